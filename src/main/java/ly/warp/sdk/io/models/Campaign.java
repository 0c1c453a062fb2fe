/*
 * Holds one campaign read from server JSON; any missing text key becomes "" and a missing "is_new"
 * becomes false, the fallbacks of optString and optBoolean. Only the new flag can change after
 * construction.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * A campaign as the server sends it; "new" until its page is opened.
 */
public class Campaign {

    private final String indexUrl;
    private final String sessionUUID;
    private final String offerCategory;
    private final String extraFields;
    private final String title;
    /**
     * Not final so that setNew can clear it; ProfileCampaignAdapter shows the title in bold while
     * it is true.
     */
    private boolean isNew;

    public Campaign(JSONObject json) {
        indexUrl = json.optString("index_url");
        sessionUUID = json.optString("session_uuid");
        offerCategory = json.optString("offer_category");
        extraFields = json.optString("extra_fields");
        title = json.optString("title");
        isNew = json.optBoolean("is_new");
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public String getSessionUUID() {
        return sessionUUID;
    }

    public String getOfferCategory() {
        return offerCategory;
    }

    public String getExtraFields() {
        return extraFields;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
