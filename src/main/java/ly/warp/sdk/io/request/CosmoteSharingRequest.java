/*
 * Builds the body {"sharing_id"} that WarplyManager.cosmoteSharing posts to "/sharing"; an unset
 * id yields an empty object.
 */
package ly.warp.sdk.io.request;

import org.json.JSONObject;

import ly.warp.sdk.utils.WarpJSONParser;

/**
 * Asks the server about a gift sharing.
 */
public class CosmoteSharingRequest {

    private String mSharingId;

    public CosmoteSharingRequest setSharingId(String sharingId) {
        mSharingId = sharingId;
        return this;
    }

    public JSONObject toJson() {
        return WarpJSONParser.createJSONObjectFromString("sharing_id", mSharingId);
    }
}
