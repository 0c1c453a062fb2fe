package ly.warp.sdk.utils.managers;

import android.app.Activity;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpJSONParser;

/**
 * The session across the SDK's screens: it starts when the first of them starts and ends when the
 * last one stops, each logged as an analytics event.
 */
public class WarplySessionManager {

    /**
     * Read and changed without locks; activity lifecycle callbacks all run on the main thread.
     */
    private static int sStartedActivities = 0;

    /**
     * Gives the SDK the context its session log needs.
     */
    public static void onCreateActivity(Activity activity) {
        Warply.getInitializer(activity).init();
    }

    public static void onStartActivity(Activity activity) {
        // Post-increment: logs only on the step from 0 to 1. When one SDK screen opens another,
        // the new one starts before the old one stops, so one session continues.
        if (sStartedActivities++ == 0) {
            WarplyAnalyticsManager.logEvent("session_start", WarpJSONParser.createJSONObjectFromString("screen", activity.getClass().getSimpleName()));
        }
    }

    public static void onStopActivity(Activity activity) {
        // Pre-decrement: logs only on the step from 1 to 0, when the last started SDK screen
        // stops.
        if (--sStartedActivities == 0) {
            WarplyAnalyticsManager.logEvent("session_end", WarpJSONParser.createJSONObjectFromString("screen", activity.getClass().getSimpleName()));
        }
    }
}
