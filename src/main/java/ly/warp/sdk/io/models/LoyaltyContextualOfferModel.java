package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A contextual offer (CCMS) that names the loyalty campaign it belongs to.
 */
public class LoyaltyContextualOfferModel {

    private final String loyaltyCampaignId;

    public LoyaltyContextualOfferModel(JSONObject json) {
        // A missing key reads as "", so an offer can name no campaign.
        loyaltyCampaignId = json.optString("loyaltyCampaignId");
    }

    public String getLoyaltyCampaignId() {
        return loyaltyCampaignId;
    }
}
