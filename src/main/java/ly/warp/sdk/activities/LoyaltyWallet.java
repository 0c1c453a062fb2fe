/*
 * Shows the user's loyalty wallet. It totals the active DFY coupons and the active coupons into
 * values and a count, lists the active coupons, and fills the name and badge or questionnaire
 * areas. onCreate does the totalling and fills cpnlist before initViews runs, and initViews builds
 * its adapter and text from those fields. Taps on the back arrow, the questionnaire or badge, and
 * the deals banner all go through onClick, and a tapped coupon opens CouponInfoActivity.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.ActiveDFYCouponModel;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.WarplyDealsAnalysisEventModel;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;
import ly.warp.sdk.views.adapters.ActiveCouponAdapter;

import org.greenrobot.eventbus.EventBus;

public class LoyaltyWallet extends Activity implements View.OnClickListener {

    private ImageView                   mIvBack;
    private TextView                    mTvUsername, mTvDealsValue, mTvDealsValueAll,
                                        mTvUserBadge, mTvGiftsValue, mTvGiftsValueAll,
                                        mTvActiveCode, mTvActiveDate;

    private ConstraintLayout            mClDealsBanner, mClGiftsBanner;

    private LinearLayout                mLlQuestionnaire, mLlUserBadge;


    /**
     * Sum of the discounts of the coupons kept in cpnlist. couponCount always equals the number of
     * coupons in cpnlist, because a failed parse undoes both the add and the increment.
     */
    float couponValue = 0;
    /**
     * Sum of the DFY coupon values that parse as floats. Values that fail to parse add nothing.
     */
    float couponDfyValue = 0;
    int couponCount = 0;

    private RecyclerView                mRecyclerCoupons;
    private ActiveCouponAdapter         mAdapterCoupons;

    /**
     * Holds only coupons with status 1 whose discount parses. initViews hands it to the adapter.
     */
    CouponList cpnlist = new CouponList();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyalty_wallet);

        mIvBack             = findViewById(R.id.iv_back);
        mTvUsername         = findViewById(R.id.tv_name);
        mLlQuestionnaire    = findViewById(R.id.ll_user_questionnaire);
        mLlUserBadge        = findViewById(R.id.ll_user_badge);
        mTvUserBadge        = findViewById(R.id.tv_type);
        mTvGiftsValue       = findViewById(R.id.tv_gifts_value);
        mTvGiftsValueAll    = findViewById(R.id.tv_gifts_value_all);
        mClDealsBanner      = findViewById(R.id.cl_deals_cos);
        mClGiftsBanner      = findViewById(R.id.cl_deals_win);
        mTvDealsValue       = findViewById(R.id.tv_deals_value);
        mTvDealsValueAll    = findViewById(R.id.tv_deals_value_all);
        mTvActiveCode       = findViewById(R.id.tv_active_deals_text);
        mTvActiveDate       = findViewById(R.id.tv_active_deals_date_text);

        if (WarplyManagerHelper.getActiveDFYCoupons() != null) {
            // Sorts the helper's list in place, in ascending order of the date strings. The order
            // is only chronological when every date uses the same fixed-width layout, such as
            // "yyyy-MM-dd HH:mm". initViews later shows element 0 as the active coupon.
            Collections.sort(WarplyManagerHelper.getActiveDFYCoupons(), new Comparator<ActiveDFYCouponModel>() {
                @Override
                public int compare(ActiveDFYCouponModel o1, ActiveDFYCouponModel o2) {
                    return o1.getDate().compareTo(o2.getDate());
                }
            });
            for (ActiveDFYCouponModel dfycoupon : WarplyManagerHelper.getActiveDFYCoupons()) {
                // A value that is not numeric is skipped silently, so the total can be lower than
                // the number of coupons suggests.
                try {
                    couponDfyValue += Float.parseFloat(dfycoupon.getValue());
                } catch (NumberFormatException e) {
                }
            }
        }

        if (WarplyManagerHelper.getCouponList() != null) {

            for (Coupon coupon : WarplyManagerHelper.getCouponList()) {
                if (coupon.getStatus() == 1) {
                    try {
                        // The add and the increment happen before the parse. If the parse throws,
                        // the catch reverses both, while couponValue is untouched because the
                        // throw comes before +=. For example, discounts "5" and "abc" give a count
                        // of 1 and a value of 5.0.
                        cpnlist.add(coupon);
                        couponCount++;
                        couponValue += Float.parseFloat(coupon.getDiscount());
                    } catch (NumberFormatException e) {
                        cpnlist.remove(coupon);
                        couponCount--;
                    }
                }
            }

        }

        // The recycler is set up even without a coupon list, since initViews uses it afterwards.
        mRecyclerCoupons = findViewById(R.id.rv_active_coupons);
        mRecyclerCoupons.setNestedScrollingEnabled(false);
        mRecyclerCoupons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_back) {
            onBackPressed();

        } else if (v.getId() == R.id.ll_user_questionnaire || v.getId() == R.id.ll_user_badge) {

            startActivity(WarpViewActivity.createIntentFromURL(this, WarplyManagerHelper.openQuestionnaire()));

        } else if (v.getId() == R.id.cl_deals_cos) {

            WarplyDealsAnalysisEventModel warplyDealsAnalysisEventModel = new WarplyDealsAnalysisEventModel();
            warplyDealsAnalysisEventModel.setPressed(true);
            EventBus.getDefault().post(new WarplyEventBusManager(warplyDealsAnalysisEventModel));

        } else if (v.getId() == R.id.cl_deals_win) {
        }
    }

    private void initViews() {

        // The adapter receives cpnlist after filtering has finished. A tapped coupon is passed to
        // CouponInfoActivity as the "coupon" extra.
        mAdapterCoupons = new ActiveCouponAdapter(this, cpnlist);
        mRecyclerCoupons.setAdapter(mAdapterCoupons);


        // The click stream is subscribed here with an empty error handler, so an error ends the
        // stream without telling the user.
        mAdapterCoupons.getPositionClicks().doOnNext(
                coupon -> {
                    Intent intent = new Intent(this, CouponInfoActivity.class);
                    intent.putExtra("coupon", coupon);
                    startActivity(intent);
                }
        ).doOnError(
                error -> {

                }).subscribe();

        // String.valueOf on a float always prints a decimal part, so a total of 5 is shown as
        // "5.0".
        mTvGiftsValue.setText(String.format(getString(R.string.cos_value), String.valueOf(couponValue)));
        mTvGiftsValueAll.setText(String.format(getString(R.string.cos_deals_win_title), String.valueOf(couponValue), String.valueOf(couponCount)));

        mTvDealsValue.setText(String.format(getString(R.string.cos_value), String.valueOf(couponDfyValue)));
        mTvDealsValueAll.setText(String.format(getString(R.string.cos_deals_win_title_cos), String.valueOf(couponDfyValue)));

        if (WarplyManagerHelper.getActiveDFYCoupons() != null && WarplyManagerHelper.getActiveDFYCoupons().size() > 0) {

            // Uses the first coupon after the sort in onCreate, which is the one with the smallest
            // date string.
            mTvActiveCode.setText(WarplyManagerHelper.getActiveDFYCoupons().get(0).getCode());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            String date1 = WarplyManagerHelper.getActiveDFYCoupons().get(0).getDate();
            // The current time is formatted and then parsed again, which drops seconds and
            // milliseconds so that both dates have minute precision.
            String date2 = df.format(new Date());

            Date toDate;
            Date fromDate;
            long daysInt;
            try {
                toDate = df.parse(date2);
                fromDate = df.parse(date1);
                // The difference is in whole days and is truncated toward zero. A coupon 2 days
                // and 5 hours after now gives 2, one 20 hours ahead gives 0, and a past date gives
                // 0 or a negative number.
                daysInt = TimeUnit.MILLISECONDS.toDays(fromDate.getTime() - toDate.getTime());
                mTvActiveDate.setText(String.format(getString(R.string.cos_active_coupon_date), String.valueOf(daysInt)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }


        if (WarplyManagerHelper.getConsumer() != null) {

            mTvUsername.setText(String.format(getResources().getString(R.string.cos_profile_loyalty_name), WarplyManagerHelper.getConsumer().getFirstName(), WarplyManagerHelper.getConsumer().getLastName()));

            // When a user tag exists the badge replaces the questionnaire link, and otherwise the
            // link is shown. Both views open the same questionnaire in onClick.
            if (!TextUtils.isEmpty(WarplyManagerHelper.getUserTag())) {
                mTvUserBadge.setText(WarplyManagerHelper.getUserTag());
                mLlQuestionnaire.setVisibility(View.GONE);
                mLlUserBadge.setVisibility(View.VISIBLE);
            } else {
                mLlUserBadge.setVisibility(View.GONE);
                mLlQuestionnaire.setVisibility(View.VISIBLE);
            }

        }

        // Set click listeners

        mIvBack.setOnClickListener(LoyaltyWallet.this);
        mLlQuestionnaire.setOnClickListener(LoyaltyWallet.this);
        mLlUserBadge.setOnClickListener(LoyaltyWallet.this);
        mClDealsBanner.setOnClickListener(LoyaltyWallet.this);
        mClGiftsBanner.setOnClickListener(LoyaltyWallet.this);
    }
}
