package ly.warp.sdk.io.models;

/**
 * The customer's state, kept by WarplyManagerHelper for the host.
 */
public class CustomerStateModel {
}
