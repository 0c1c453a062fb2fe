/*
 * Lists the "more_for_you" campaigns in a vertical list and shows an optional popup above them.
 * The title comes from the launching intent's "title" extra. Tapping a campaign posts a Firebase
 * analytics event and opens the campaign URL in WarpViewActivity. Closing the popup hides it and
 * stores false through WarpUtils.setMorePopup, and initViews shows the popup only when
 * WarpUtils.getMorePopup returns true.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.LoyaltySDKFirebaseEventModel;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.adapters.ProfileCampaignAdapter;

import org.greenrobot.eventbus.EventBus;

public class MoreForYouActivity extends Activity implements View.OnClickListener {

    private  ImageView                      mIvBack, mIvPopupClose;
    private TextView                        mTvTitle;
    private LinearLayout                    mLlMorePopup;
    private RecyclerView                    mRecyclerMore;

    private ProfileCampaignAdapter          mAdapterMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_for_you);

        mIvBack             = findViewById(R.id.iv_list_close);
        // This TextView shows the screen title set from the intent in initViews.
        mTvTitle            = findViewById(R.id.textView3);
        mIvPopupClose       = findViewById(R.id.iv_popup_more_close);
        mLlMorePopup        = findViewById(R.id.ll_more_popup);
        mRecyclerMore       = findViewById(R.id.rv_more);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_list_close){
            onBackPressed();
        } else if (v.getId() == R.id.iv_popup_more_close) {
            // Hides the popup now and stores false, so that the next initViews check of
            // getMorePopup can keep it hidden.
            mLlMorePopup.setVisibility(View.GONE);
            WarpUtils.setMorePopup(this,false);
        }
    }

    private void initViews() {

        mIvBack.setOnClickListener(MoreForYouActivity.this);
        // A missing "title" extra gives null, which shows an empty title.
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mIvPopupClose.setOnClickListener(MoreForYouActivity.this);


        // The popup is only ever made visible here. Otherwise it keeps the visibility set in the
        // layout.
        if (WarpUtils.getMorePopup(this)) {
            mLlMorePopup.setVisibility(View.VISIBLE);
        }

        // The "more_for_you" entry is read from the map each time. A missing or empty entry hides
        // the recycler.
        if (WarplyManagerHelper.getUniqueCampaignList().get("more_for_you") != null &&
                WarplyManagerHelper.getUniqueCampaignList().get("more_for_you").size() > 0) {

            mRecyclerMore.setLayoutManager(new LinearLayoutManager(MoreForYouActivity.this, LinearLayoutManager.VERTICAL, false));
            mAdapterMore = new ProfileCampaignAdapter(MoreForYouActivity.this, WarplyManagerHelper.getUniqueCampaignList().get("more_for_you"), true);
            mRecyclerMore.setAdapter(mAdapterMore);

            // Each tap first posts the analytics event on the default EventBus and then starts
            // WarpViewActivity with the URL built for that campaign. Errors are swallowed by the
            // empty handler.
            mAdapterMore.getPositionClicks().doOnNext(
                    myGift -> {
                        EventBus.getDefault().post(new WarplyEventBusManager(new LoyaltySDKFirebaseEventModel()));
                        startActivity(WarpViewActivity.createIntentFromURL(MoreForYouActivity.this, WarplyManagerHelper.constructCampaignUrl(myGift)));
                    }
            ).doOnError(
                    error -> {

                    }).subscribe();
        } else {
            mRecyclerMore.setVisibility(View.GONE);
        }

    }
}
