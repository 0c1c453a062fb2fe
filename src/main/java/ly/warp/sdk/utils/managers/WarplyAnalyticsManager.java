package ly.warp.sdk.utils.managers;

import org.json.JSONObject;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;

/**
 * Logs the SDK's analytics events in its database, where they stay until
 * PushEventsClickedWorkerService has sent them to the server.
 */
public class WarplyAnalyticsManager {

    public static void logUserEngagedPush(JSONObject params) {
        logEvent("engaged_push", params);
    }

    static void logEvent(String event, JSONObject params) {
        // Warply's init must have run first, because the database is opened with getWarplyContext.
        WarplyDBHelper.getInstance(Warply.getWarplyContext()).addEvent(event, params);
    }
}
