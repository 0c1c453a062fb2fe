/*
 * Builds the body {"sharing_id", "accept"} that WarplyManager.cosmoteRetrieveSharing posts to
 * "/sharing/answer". The setters return this for chaining, and accept stays false until set.
 */
package ly.warp.sdk.io.request;

import org.json.JSONException;
import org.json.JSONObject;

import ly.warp.sdk.utils.WarpJSONParser;

/**
 * Answers a gift sharing: accepts or rejects it.
 */
public class CosmoteRetrieveSharingRequest {

    private String mSharingId;
    private boolean mAccept;

    public CosmoteRetrieveSharingRequest setSharingId(String sharingId) {
        mSharingId = sharingId;
        return this;
    }

    public CosmoteRetrieveSharingRequest setAccept(boolean accept) {
        mAccept = accept;
        return this;
    }

    public JSONObject toJson() {
        // A sharing id that was never set is null and leaves that key out, since JSONObject.put
        // removes a key given null.
        JSONObject json = WarpJSONParser.createJSONObjectFromString("sharing_id", mSharingId);
        try {
            json.put("accept", mAccept);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
