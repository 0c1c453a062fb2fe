package ly.warp.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.io.models.ActiveDFYCouponModel;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyWalletTest {

    private final List<WarplyEventBusManager> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        posted.add(event);
    }

    private static String inHours(long hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    @Before
    public void handIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Warply.getInitializer(context).init();
        CouponList coupons = new CouponList();
        for (String json : Arrays.asList("{coupon:A1,name:Coffee,discount:'5',status:1}", "{coupon:B2,discount:'n/a',status:1}",
                "{coupon:C3,discount:'7',status:0}", "{coupon:D4,discount:'2.5',status:1}")) {
            coupons.add(new Coupon(new JSONObject(json)));
        }
        WarplyManagerHelper.setCouponList(coupons);
        WarplyManagerHelper.setActiveDFYCoupons(new ArrayList<>(Arrays.asList(
                new ActiveDFYCouponModel(new JSONObject().put("code", "LATER").put("value", "3").put("date", inHours(120))),
                new ActiveDFYCouponModel(new JSONObject().put("code", "SOON").put("value", "2.5").put("date", inHours(37))))));
        WarplyManagerHelper.setConsumer(new Consumer(new JSONObject("{firstname:Maria,lastname:Papa}")));
        context.getSharedPreferences("warply_preferences", 0).edit().putString("user_tag", "Gold").commit();
    }

    private static String text(LoyaltyWallet wallet, int id) {
        return ((TextView) wallet.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsEarliestDfyCodeNameAndBadge() {
        LoyaltyWallet wallet = Robolectric.buildActivity(LoyaltyWallet.class).setup().get();

        assertEquals("7.5€", text(wallet, R.id.tv_gifts_value));
        assertEquals("7.5€ in 2 active coupons", text(wallet, R.id.tv_gifts_value_all));
        assertEquals("5.5€", text(wallet, R.id.tv_deals_value));
        assertEquals("SOON", text(wallet, R.id.tv_active_deals_text));
        assertEquals("Expires in 1 days", text(wallet, R.id.tv_active_deals_date_text));
        assertEquals("Maria Papa", text(wallet, R.id.tv_name));
        assertEquals("Gold", text(wallet, R.id.tv_type));
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_user_questionnaire).getVisibility());
        assertEquals(2, ((RecyclerView) wallet.findViewById(R.id.rv_active_coupons)).getAdapter().getItemCount());

        RuntimeEnvironment.getApplication().getSharedPreferences("warply_preferences", 0).edit().remove("user_tag").commit();
        wallet = Robolectric.buildActivity(LoyaltyWallet.class).setup().get();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_user_questionnaire).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.ll_user_badge).getVisibility());
    }

    @Test
    public void actionsOpenCouponQuestionnairePostDealsAndGoBack() throws Exception {
        HashMap<String, CampaignList> unique = new HashMap<>();
        unique.put("questionnaire", new CampaignList());
        unique.get("questionnaire").add(new Campaign(new JSONObject("{index_url:'https://q.test/',session_uuid:q1}")));
        WarplyManagerHelper.setUniqueCampaignList(unique);
        LoyaltyWallet wallet = Robolectric.buildActivity(LoyaltyWallet.class).setup().get();

        RecyclerView coupons = wallet.findViewById(R.id.rv_active_coupons);
        coupons.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent info = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CouponInfoActivity.class.getName(), info.getComponent().getClassName());
        CouponInfoActivity infoScreen = Robolectric.buildActivity(CouponInfoActivity.class, info).setup().get();
        assertEquals("D4", ((TextView) infoScreen.findViewById(R.id.tv_coupon_code)).getText().toString());

        wallet.findViewById(R.id.ll_user_badge).performClick();
        assertEquals(WarplyManagerHelper.openQuestionnaire(), shadowOf(wallet).getNextStartedActivity().getStringExtra("sessionUrl"));

        EventBus.getDefault().register(this);
        wallet.findViewById(R.id.cl_deals_cos).performClick();
        EventBus.getDefault().unregister(this);
        assertTrue(posted.get(0).getDealsAnalysis().isPressed());

        wallet.findViewById(R.id.iv_back).performClick();
        assertTrue(wallet.isFinishing());
    }
}
