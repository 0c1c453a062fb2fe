package ly.warp.sdk.io.models;

import java.util.ArrayList;

public class CampaignList extends ArrayList<Campaign> {

    /**
     * Whether one of the campaigns has this session uuid.
     */
    public boolean containsUuid(String sessionUUID) {
        for (Campaign campaign : this) {
            // Exact, case-sensitive match; a null argument never matches, because equals(null) is
            // false.
            if (campaign.getSessionUUID().equals(sessionUUID)) {
                return true;
            }
        }
        return false;
    }
}
