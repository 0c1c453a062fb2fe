/*
 * Drives LoyaltyWallet under Robolectric with coupons, DFY coupons, a consumer and a user tag
 * handed in before each test. One test checks the shown totals, the earliest DFY code, the expiry,
 * the name and the badge, also after clearing preferences and with no coupon list. The other taps
 * a coupon, the badge, the deals banner and back.
 */
package ly.warp.sdk.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.*;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.io.models.*;
import ly.warp.sdk.utils.WarplyManagerHelper;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyWalletTest {

    /**
     * Dates a DFY coupon hoursLeft hours from now in local time; the long literal keeps the
     * product long, so 37 hours give 133,200,000 ms.
     */
    static ActiveDFYCouponModel dfy(String code, String value, int hoursLeft) throws Exception {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + hoursLeft * 3600_000L));
        return new ActiveDFYCouponModel(new JSONObject().put("code", code).put("value", value).put("date", date));
    }

    /**
     * Saved so that restoreZone can put back the default zone that handIn changes.
     */
    final TimeZone zone = TimeZone.getDefault();

    /**
     * handIn sets the offset to (39 - UTC hour) mod 24, so the local hour is 39 mod 24, which is
     * 15. For example, UTC hour 10 gives GMT+5.
     */
    @Before
    public void handIn() throws Exception {
        // Local time is put in the afternoon, where a 12-hour clock would be twelve hours off.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24));
        Warply.getInitializer(RuntimeEnvironment.getApplication()).init();
        CouponList coupons = new CouponList();
        // Only A1 and D4 are expected to count, giving 5 + 2.5 = 7.5 in 2 coupons. C3 is left out
        // for its status 0 and B2 for its discount "n/a".
        for (String json : new String[]{"{coupon:A1,discount:'5',status:1}", "{coupon:B2,discount:'n/a',status:1}",
                "{coupon:C3,discount:'7',status:0}", "{coupon:D4,discount:'2.5',status:1}"}) {
            coupons.add(new Coupon(new JSONObject(json)));
        }
        WarplyManagerHelper.setCouponList(coupons);
        // The test expects 3 + 2.5 = 5.5 as the deals value and SOON as the earliest to expire.
        // Its 37 hours, one full day plus 13 hours, are expected to show as 1 day.
        WarplyManagerHelper.setActiveDFYCoupons(new ArrayList<>(Arrays.asList(dfy("LATER", "3", 120), dfy("SOON", "2.5", 37))));
        WarplyManagerHelper.setConsumer(new Consumer(new JSONObject("{firstname:Maria,lastname:Papa}")));
        // The "Gold" tag is what tv_type is expected to show.
        RuntimeEnvironment.getApplication().getSharedPreferences("warply_preferences", 0).edit().putString("user_tag", "Gold").commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static String text(android.app.Activity wallet, int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsEarliestDfyCodeNameAndBadge() {
        LoyaltyWallet wallet = Robolectric.setupActivity(LoyaltyWallet.class);
        assertEquals("7.5€ in 2 active coupons", text(wallet, R.id.tv_gifts_value_all));
        assertEquals("5.5€", text(wallet, R.id.tv_deals_value));
        assertEquals("SOON", text(wallet, R.id.tv_active_deals_text));
        assertEquals("Expires in 1 days", text(wallet, R.id.tv_active_deals_date_text));
        assertEquals("Maria Papa", text(wallet, R.id.tv_name));
        assertEquals("Gold", text(wallet, R.id.tv_type));
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_user_questionnaire).getVisibility());
        assertEquals(2, ((RecyclerView) wallet.findViewById(R.id.rv_active_coupons)).getAdapter().getItemCount());

        // With the preferences cleared the tag is gone, and the questionnaire row is expected to
        // show while the badge is hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("warply_preferences", 0).edit().clear().commit();
        wallet = Robolectric.setupActivity(LoyaltyWallet.class);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_user_questionnaire).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_user_badge).getVisibility());

        WarplyManagerHelper.setCouponList(null);
        wallet = Robolectric.setupActivity(LoyaltyWallet.class);
        assertEquals(0, ((RecyclerView) wallet.findViewById(R.id.rv_active_coupons)).getAdapter().getItemCount());
    }

    @Test
    public void actionsOpenCouponQuestionnairePostDealsAndGoBack() throws Exception {
        CampaignList questionnaires = new CampaignList();
        questionnaires.add(new Campaign(new JSONObject("{index_url:'https://q.test/',session_uuid:q1}")));
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>(Collections.singletonMap("questionnaire", questionnaires)));
        LoyaltyWallet wallet = Robolectric.setupActivity(LoyaltyWallet.class);

        ((RecyclerView) wallet.findViewById(R.id.rv_active_coupons)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 holds D4, as the rows are A1 then D4; the coupon reaches CouponInfoActivity
        // through the started intent.
        Intent info = shadowOf(wallet).getNextStartedActivity();
        assertEquals("D4", text(Robolectric.buildActivity(CouponInfoActivity.class, info).setup().get(), R.id.tv_coupon_code));

        wallet.findViewById(R.id.ll_user_badge).performClick();
        // The badge tap is expected to start a screen whose "sessionUrl" extra equals what
        // openQuestionnaire returns.
        assertEquals(WarplyManagerHelper.openQuestionnaire(), shadowOf(wallet).getNextStartedActivity().getStringExtra("sessionUrl"));

        PostedEvents posted = new PostedEvents();
        // Registered only around the tap, so the list holds just the event that the deals banner
        // posts.
        EventBus.getDefault().register(posted);
        wallet.findViewById(R.id.cl_deals_cos).performClick();
        EventBus.getDefault().unregister(posted);
        assertTrue(posted.list.get(0).getDealsAnalysis().isPressed());

        wallet.findViewById(R.id.iv_back).performClick();
        assertTrue(wallet.isFinishing());
    }
}
