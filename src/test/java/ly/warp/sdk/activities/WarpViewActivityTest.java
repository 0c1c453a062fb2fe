/*
 * Robolectric tests for WarpViewActivity opened from its URL and session-UUID intent factories.
 * Before each test the SDK's campaign list holds one campaign, s1, which decides whether opening a
 * session clears the cached inbox timestamp. Tests reach the screen's views by position through
 * child() and drive the web view through Robolectric's ShadowWebView. They post events on the
 * default EventBus and collect the screen's replies with PostedEvents. They also read the SDK's
 * event log and WorkManager's database to check what a notification-sourced open records and
 * schedules.
 */
package ly.warp.sdk.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.models.*;
import ly.warp.sdk.services.PushEventsClickedWorkerService;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.WarpView;

@RunWith(RobolectricTestRunner.class)
public class WarpViewActivityTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void lastReceived() throws Exception {
        CampaignList campaigns = new CampaignList();
        campaigns.add(new Campaign(new JSONObject("{session_uuid:s1}")));
        // Only s1 is listed, so the session tests below can tell a known session (s1) from an
        // unknown one (s2).
        WarplyManagerHelper.setCampaignList(campaigns);
    }

    static WarpViewActivity open(android.content.Intent intent) {
        return Robolectric.buildActivity(WarpViewActivity.class, intent).setup().get();
    }

    /** The screen's views in the order it adds them: logo, WarpView, progress bar. */
    static View child(WarpViewActivity screen, int index) {
        // android.R.id.content is the frame that holds the set content view; its child 0 is the
        // screen's root layout, and index selects among that layout's children.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void loadsUrlOrSessionPageAndShowsProgressUntilLoaded() {
        WarpViewActivity screen = open(WarpViewActivity.createIntentFromURL(app, "https://pages.test/a"));
        WarpView web = (WarpView) child(screen, 1);
        assertEquals("https://pages.test/a", shadowOf(web).getLastLoadedUrl());
        // 40 stands for a partial load, 100 for a finished one.
        for (int progress : new int[]{40, 100}) {
            shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
            // Advances the main looper by a second so that any delayed UI updates run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            // At 100 both the logo and the progress bar turn INVISIBLE; at 40 both stay VISIBLE.
            int visibility = progress == 100 ? View.INVISIBLE : View.VISIBLE;
            assertEquals(visibility, child(screen, 0).getVisibility());
            assertEquals(visibility, child(screen, 2).getVisibility());
        }

        SharedPreferences preferences = app.getSharedPreferences("warply_preferences", 0);
        preferences.edit().putString("inbox_last_cached_timestamp", "1700000000").commit();
        screen = open(WarpViewActivity.createIntentFromSessionUUID(app, "s2"));
        // A session intent loads the session path on the local address and port 18765, the same
        // port the other tests give SdkServer.
        assertEquals("http://127.0.0.1:18765/session/s2", shadowOf((WarpView) child(screen, 1)).getLastLoadedUrl());
        // s2 is not in the campaign list set in lastReceived, so the cached timestamp survives.
        assertTrue(preferences.contains("inbox_last_cached_timestamp"));
        open(WarpViewActivity.createIntentFromSessionUUID(app, "s1"));
        // s1 is in that list, and opening it removes the cached timestamp.
        assertFalse(preferences.contains("inbox_last_cached_timestamp"));
    }

    void back(WarpViewActivity screen) {
        // The back key is sent as a down event then an up event, as a real key press delivers it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        WarpViewActivity screen = open(WarpViewActivity.createIntentFromURL(app, "https://pages.test/a"));
        ShadowWebView web = shadowOf((WarpView) child(screen, 1));
        // ShadowWebView does not record loads as history, so entries are pushed by hand to give
        // the page something to go back to.
        web.pushEntryToHistory("https://pages.test/a");
        ((WarpView) child(screen, 1)).loadWarpUrl("https://pages.test/b");
        web.pushEntryToHistory("https://pages.test/b");

        back(screen);
        // With a page to go back to, the first press calls goBack once and the screen stays open.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        back(screen);
        // The second press is expected to leave the screen rather than go back again.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eventRepostsItsQuestionnaireOrCouponAndCloses() throws Exception {
        QuestionnaireEventModel questionnaire = new QuestionnaireEventModel();
        Coupon coupon = new Coupon(new JSONObject("{coupon:X}"));
        PostedEvents posted = new PostedEvents();
        EventBus.getDefault().register(posted);
        // Each event gets its own freshly opened screen, since handling one closes the screen.
        for (WarplyEventBusManager event : new WarplyEventBusManager[]{
                new WarplyEventBusManager(questionnaire), new WarplyEventBusManager(coupon)}) {
            WarpViewActivity screen = open(WarpViewActivity.createIntentFromURL(app, "https://pages.test/q"));
            EventBus.getDefault().post(event);
            assertTrue(screen.isFinishing());
        }
        EventBus.getDefault().unregister(posted);

        // Each pass yields two collected events, the one the test posts and the one the screen
        // posts in reply, so the replies sit at indexes 1 and 3.
        assertEquals(4, posted.list.size());
        // The reply carries the same questionnaire object, not a copy.
        assertSame(questionnaire, posted.list.get(1).getQuestionnaire());
        assertSame(coupon, posted.list.get(3).getCoupon());
    }

    @Test
    public void notificationLogsEngagedPushAndSchedulesWorker() throws Exception {
        // Runs androidx.startup's provider so that WorkManager is initialized before the activity
        // asks for it.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // A session opened with source "other" or with no source must neither log engaged_push nor
        // schedule the worker.
        open(WarpViewActivity.createIntentFromSessionUUID(app, "s7", "other"));
        open(WarpViewActivity.createIntentFromSessionUUID(app, "s8"));
        String worker = PushEventsClickedWorkerService.class.getName();
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(worker).get().isEmpty());
        assertFalse(WarplyDBHelper.getInstance(app).getEvents().toString().contains("engaged_push"));

        // The "from_notification_status" source is the one that logs the event and enqueues the
        // worker.
        open(WarpViewActivity.createIntentFromSessionUUID(app, "s9", "from_notification_status"));
        String logged = WarplyDBHelper.getInstance(app).getEvents().toString();
        // The logged engaged_push event carries the session UUID as its params object.
        assertTrue(logged.contains("engaged_push") && logged.contains("{\"session_uuid\":\"s9\"}"));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(worker).get();
        assertEquals(1, work.size());
        // The DAO query runs on another thread because Room refuses database queries on the main
        // thread unless they are allowed, and under Robolectric the test runs on the main thread.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(work.get(0).getId().toString())).get();
        // The worker may run only when a network is connected.
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        // Any initial delay from 20 to 60 minutes inclusive passes, so the test does not pin the
        // exact value chosen.
        assertTrue(spec.initialDelay >= TimeUnit.MINUTES.toMillis(20) && spec.initialDelay <= TimeUnit.MINUTES.toMillis(60));
    }
}
