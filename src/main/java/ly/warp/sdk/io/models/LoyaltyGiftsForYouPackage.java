package ly.warp.sdk.io.models;

/**
 * A seasonal gifts package, kept by WarplyManagerHelper for the host.
 */
public class LoyaltyGiftsForYouPackage {
}
