package ly.warp.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.QuestionnaireEventModel;
import ly.warp.sdk.services.PushEventsClickedWorkerService;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.WarpView;

@RunWith(RobolectricTestRunner.class)
public class WarpViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<WarplyEventBusManager> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        posted.add(event);
    }

    @Before
    public void lastReceived() throws Exception {
        CampaignList campaigns = new CampaignList();
        campaigns.add(new Campaign(new JSONObject("{session_uuid:s1}")));
        WarplyManagerHelper.setCampaignList(campaigns);
    }

    /** The screen's views, in the order it adds them: logo, WarpView, progress bar. */
    private static View child(WarpViewActivity screen, int index) {
        return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static List<String> loggedEvents() {
        JSONArray events = WarplyDBHelper.getInstance(RuntimeEnvironment.getApplication()).getEvents();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.optJSONObject(i).optString("event") + " " + events.optJSONObject(i).optJSONObject("params"));
        }
        return names;
    }

    @Test
    public void loadsUrlOrSessionPageAndShowsProgressUntilLoaded() {
        WarpViewActivity screen = Robolectric.buildActivity(WarpViewActivity.class,
                WarpViewActivity.createIntentFromURL(app, "https://pages.test/a")).setup().get();
        ShadowWebView web = shadowOf((WarpView) child(screen, 1));
        assertEquals("https://pages.test/a", web.getLastLoadedUrl());

        web.getWebChromeClient().onProgressChanged((WarpView) child(screen, 1), 40);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, child(screen, 0).getVisibility());
        assertEquals(View.VISIBLE, child(screen, 2).getVisibility());
        web.getWebChromeClient().onProgressChanged((WarpView) child(screen, 1), 100);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, child(screen, 0).getVisibility());
        assertEquals(View.INVISIBLE, child(screen, 2).getVisibility());

        SharedPreferences preferences = app.getSharedPreferences("warply_preferences", 0);
        preferences.edit().putString("inbox_last_cached_timestamp_inbox", "1700000000").commit();
        screen = Robolectric.buildActivity(WarpViewActivity.class, WarpViewActivity.createIntentFromSessionUUID(app, "s2")).setup().get();
        assertEquals("http://127.0.0.1:18765/session/s2", shadowOf((WarpView) child(screen, 1)).getLastLoadedUrl());
        assertTrue(preferences.contains("inbox_last_cached_timestamp_inbox"));
        Robolectric.buildActivity(WarpViewActivity.class, WarpViewActivity.createIntentFromSessionUUID(app, "s1")).setup();
        assertFalse(preferences.contains("inbox_last_cached_timestamp_inbox"));
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        WarpViewActivity screen = Robolectric.buildActivity(WarpViewActivity.class,
                WarpViewActivity.createIntentFromURL(app, "https://pages.test/a")).setup().get();
        ShadowWebView web = shadowOf((WarpView) child(screen, 1));
        web.pushEntryToHistory("https://pages.test/a");
        ((WarpView) child(screen, 1)).loadWarpUrl("https://pages.test/b");
        web.pushEntryToHistory("https://pages.test/b");

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eventRepostsItsQuestionnaireOrCouponAndCloses() throws Exception {
        QuestionnaireEventModel questionnaire = new QuestionnaireEventModel();
        Coupon coupon = new Coupon(new JSONObject("{coupon:X}"));
        EventBus.getDefault().register(this);
        for (WarplyEventBusManager event : new WarplyEventBusManager[]{
                new WarplyEventBusManager(questionnaire), new WarplyEventBusManager(coupon)}) {
            WarpViewActivity screen = Robolectric.buildActivity(WarpViewActivity.class,
                    WarpViewActivity.createIntentFromURL(app, "https://pages.test/q")).setup().get();
            EventBus.getDefault().post(event);
            assertTrue(screen.isFinishing());
        }
        EventBus.getDefault().unregister(this);

        assertEquals(4, posted.size());
        assertSame(questionnaire, posted.get(1).getQuestionnaire());
        assertSame(coupon, posted.get(3).getCoupon());
    }

    @Test
    public void notificationLogsEngagedPushAndSchedulesWorker() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.buildActivity(WarpViewActivity.class, WarpViewActivity.createIntentFromSessionUUID(app, "s7", "other")).setup();
        Robolectric.buildActivity(WarpViewActivity.class, WarpViewActivity.createIntentFromSessionUUID(app, "s8")).setup();
        String worker = PushEventsClickedWorkerService.class.getName();
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(worker).get().isEmpty());
        assertFalse(loggedEvents().toString().contains("engaged_push"));

        Robolectric.buildActivity(WarpViewActivity.class,
                WarpViewActivity.createIntentFromSessionUUID(app, "s9", "from_notification_status")).setup();
        assertTrue(loggedEvents().contains("engaged_push {\"session_uuid\":\"s9\"}"));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(worker).get();
        assertEquals(1, work.size());
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(work.get(0).getId().toString())).get();
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        assertTrue(spec.initialDelay >= TimeUnit.MINUTES.toMillis(20) && spec.initialDelay <= TimeUnit.MINUTES.toMillis(60));
    }
}
