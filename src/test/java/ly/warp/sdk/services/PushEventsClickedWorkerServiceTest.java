/*
 * Tests PushEventsClickedWorkerService by calling doWork directly with hand-built
 * WorkerParameters. Two engaged-push events are logged to the SDK's database, then the worker runs
 * while an SdkServer listens on port 18765. It must report success, deliver both events in order
 * and empty the log. A third event, logged after the server is stopped, must leave the worker
 * asking for a retry and stay in the log.
 */
package ly.warp.sdk.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.stubs.SdkServer;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;

@RunWith(RobolectricTestRunner.class)
public class PushEventsClickedWorkerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ListenableWorker.Result runWorker() {
        // Gives the worker empty input Data, no tags and run attempt 0, with the remaining
        // parameters null; runWorker does not go through WorkManager.
        return new PushEventsClickedWorkerService(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null)).doWork();
    }

    @Test
    public void sendsLoggedEventsAndEmptiesLogOrKeepsThemForRetry() throws Exception {
        Warply.getInitializer(app).init();
        WarplyAnalyticsManager.logUserEngagedPush(WarpJSONParser.createJSONObjectFromString("session_uuid", "s1"));
        WarplyAnalyticsManager.logUserEngagedPush(WarpJSONParser.createJSONObjectFromString("session_uuid", "s2"));

        SdkServer server = new SdkServer(18765);
        try {
            assertEquals(ListenableWorker.Result.success(), runWorker());
        } finally {
            // Stopping in finally frees the port even if the worker throws.
            server.stop();
        }
        assertEquals(2, server.events.size());
        // Events reach the server in the order they were logged, so s2 is second.
        assertEquals("s2", server.events.get(1).getJSONObject("params").getString("session_uuid"));
        assertEquals(0, WarplyDBHelper.getInstance(app).getEvents().length());

        WarplyAnalyticsManager.logUserEngagedPush(WarpJSONParser.createJSONObjectFromString("session_uuid", "s3"));
        // Nothing listens on the port now, so the send fails and the worker asks for a retry.
        assertEquals(ListenableWorker.Result.retry(), runWorker());
        // The unsent event stays in the log for the next attempt.
        assertEquals(1, WarplyDBHelper.getInstance(app).getEvents().length());
    }
}
