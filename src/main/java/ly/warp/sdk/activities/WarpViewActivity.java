/*
 * Hosts a WarpView web page that is picked by the launching intent, either a session UUID or a
 * plain URL. The layout is built in code with a pulsing logo and a thin progress bar that hide
 * once loading reaches 100. onCreate and onNewIntent both route through setPageAccordingToIntent.
 * Session tracking and EventBus registration follow onStart and onStop. A WarplyEventBusManager
 * event re-posts its questionnaire or coupon and closes the screen. Opening from a notification
 * also logs engagement and schedules a network-bound worker 20 to 60 minutes later.
 */
package ly.warp.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.security.SecureRandom;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import ly.warp.sdk.Warply;
import ly.warp.sdk.services.PushEventsClickedWorkerService;
import ly.warp.sdk.utils.WarpJSONParser;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;
import ly.warp.sdk.views.WarpView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WarpViewActivity extends WarpBaseActivity {

    private WarpView mWarpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WarplySessionManager.onCreateActivity(this);

        // The views must exist before setPageAccordingToIntent, because that method loads into
        // mWarpView.
        initViews();
        Warply.getInitializer(this).init();
        setPageAccordingToIntent();

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Replaces the stored intent so that setPageAccordingToIntent, which reads getIntent, sees
        // the new extras rather than the ones from launch.
        setIntent(intent);
        setPageAccordingToIntent();

    }

    @Override
    protected void onStart() {
        super.onStart();
        WarplySessionManager.onStartActivity(this);
        // The registration is paired with the unregister in onStop, so events only reach this
        // screen while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WarplySessionManager.onStopActivity(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // Back first walks the web page history. Only when there is no history left does the
        // default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWarpView.canGoBack()) {
            mWarpView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onMessageEvent(WarplyEventBusManager event) {

        // Unregistering before re-posting stops the new WarplyEventBusManager events from being
        // delivered back to this subscriber, which would otherwise loop.
        EventBus.getDefault().unregister(this);

        if(event.getQuestionnaire() != null){
            EventBus.getDefault().post(new WarplyEventBusManager(event.getQuestionnaire()));
        }
        if(event.getCoupon() != null){
            EventBus.getDefault().post(new WarplyEventBusManager(event.getCoupon()));
        }
        finish();
    }

    private void initViews() {

        RelativeLayout rlFullLayout = new RelativeLayout(this);
        rlFullLayout.setBackgroundColor(Color.WHITE);

        ImageView ivLogo = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlFullLayout.addView(ivLogo, params);
        ivLogo.setImageDrawable(WarplyProperty.getProgressDrawable(this));
        ivLogo.startAnimation(WarpUtils.getPulseAnimation());

        // Added after the logo, so the web view sits above it in the RelativeLayout. The progress
        // bar, added last, is on top of both.
        mWarpView = new WarpView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rlFullLayout.setFitsSystemWindows(true);
        rlFullLayout.addView(mWarpView, params);

        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(WarpUtils.getHorizontalProgressDrawable(WarplyProperty.getProgressColor(this)));

        // 7dp converted to pixels
        int progressMaxHeightPixels = (int) (7 * getResources().getDisplayMetrics().density + 0.5F);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, progressMaxHeightPixels);

        mWarpView.setProgressChangeListener(new WarpView.ProgressChangeListener() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                progressBar.setProgress(progress);
                // Only a progress of exactly 100 hides the logo and the bar. Any lower value,
                // including a new load starting, shows them again.
                if (progressBar.getProgress() == 100) {
                    WarpUtils.animateVisibility(ivLogo, View.INVISIBLE);
                    WarpUtils.animateVisibility(progressBar, View.INVISIBLE);
                } else {
                    WarpUtils.animateVisibility(ivLogo, View.VISIBLE);
                    WarpUtils.animateVisibility(progressBar, View.VISIBLE);
                }
            }
        });

        rlFullLayout.addView(progressBar, params);

        setContentView(rlFullLayout);
    }

    private void setPageAccordingToIntent() {

        Intent intent = getIntent();

        String sessionUUID = intent.getStringExtra("sessionUUID");
            // Push engagement is only recorded when the intent was built with the
            // "from_notification_status" source.
            if(intent.hasExtra("source") && intent.getStringExtra("source").equalsIgnoreCase("from_notification_status")) {
                setUpPushEvents(sessionUUID);
            }

        if (Warply.INSTANCE.getLastReceivedCampaigns() != null) {
            // When the opened session is among the last received campaigns, the cached inbox
            // timestamps are cleared.
            if(Warply.INSTANCE.getLastReceivedCampaigns().containsUuid(sessionUUID)) {
                new WarplyPreferences(this).clearInboxLastCachedTimeStamps();
            }
        }
        // A non-empty session UUID takes priority. Otherwise the "sessionUrl" extra from
        // createIntentFromURL is loaded.
        if (!TextUtils.isEmpty(sessionUUID)) {
            mWarpView.loadWarpSessionUUID(sessionUUID);
        } else {
            mWarpView.loadWarpUrl(getIntent().getStringExtra("sessionUrl"));
        }
    }

    private void setUpPushEvents(String sessionUUID) {
        WarplyAnalyticsManager.logUserEngagedPush(WarpJSONParser.createJSONObjectFromString("session_uuid", sessionUUID));
        // The worker runs only with a connected network, after the random delay from
        // defineRandomStart.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest sendEvento = new OneTimeWorkRequest.Builder(PushEventsClickedWorkerService.class)
                .setConstraints(constraints)
                .setInitialDelay(defineRandomStart(), TimeUnit.MINUTES)
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueue(sendEvento);
    }

    private int defineRandomStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The upper bound is exclusive, so the result runs from 20 to 60 minutes inclusive.
            // The other branch gives the same range, since nextInt(41) returns 0 to 40.
            return ThreadLocalRandom.current().nextInt(20, 61);
        } else {
            SecureRandom rand = new SecureRandom();
            return rand.nextInt(41) + 20;
        }
    }

    public static Intent createIntentFromSessionUUID(Context context, String sessionUUID, String source) {

        Intent intent = new Intent(context, WarpViewActivity.class);

        intent.putExtra("sessionUUID", sessionUUID);
        // A null or empty source is left out, so setPageAccordingToIntent's hasExtra check fails
        // and no push events are set up.
        if(!TextUtils.isEmpty(source)){
            intent.putExtra("source", source);
        }
        return intent;
    }

    public static Intent createIntentFromSessionUUID(Context context, String sessionUUID) {

        // Passes null as the source, which means the page opens without push-event tracking.
        return createIntentFromSessionUUID(context,sessionUUID,null);
    }

    public static Intent createIntentFromURL(Context context, String url) {

        return new Intent(context, WarpViewActivity.class)
                .putExtra("sessionUrl", url);
    }
}
