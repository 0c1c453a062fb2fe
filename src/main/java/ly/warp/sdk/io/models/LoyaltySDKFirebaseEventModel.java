package ly.warp.sdk.io.models;

/**
 * The analytics event posted on EventBus before a campaign opens.
 */
public class LoyaltySDKFirebaseEventModel {
}
