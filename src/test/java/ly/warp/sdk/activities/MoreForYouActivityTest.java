package ly.warp.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.utils.WarplyManagerHelper;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

@RunWith(RobolectricTestRunner.class)
public class MoreForYouActivityTest {

    private final List<WarplyEventBusManager> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(WarplyEventBusManager event) {
        posted.add(event);
    }

    @Before
    public void handIn() throws Exception {
        Warply.getInitializer(RuntimeEnvironment.getApplication()).init();
        CampaignList more = new CampaignList();
        more.add(new Campaign(new JSONObject("{title:Trips,index_url:'https://c.test/trips',session_uuid:t1}")));
        more.add(new Campaign(new JSONObject("{title:Books,index_url:'https://c.test/books',session_uuid:b1}")));
        HashMap<String, CampaignList> unique = new HashMap<>();
        unique.put("more_for_you", more);
        WarplyManagerHelper.setUniqueCampaignList(unique);
    }

    private static MoreForYouActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreForYouActivity.class).putExtra("title", "For you");
        return Robolectric.buildActivity(MoreForYouActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitlePopupUntilClosedCampaignsAndGoesBack() {
        MoreForYouActivity screen = open();
        assertEquals("For you", ((TextView) screen.findViewById(R.id.textView3)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_more)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_more_popup).getVisibility());

        screen.findViewById(R.id.iv_popup_more_close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_more_popup).getVisibility());
        assertEquals(View.GONE, open().findViewById(R.id.ll_more_popup).getVisibility());

        screen.findViewById(R.id.iv_list_close).performClick();
        assertTrue(screen.isFinishing());

        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
        assertEquals(View.GONE, open().findViewById(R.id.rv_more).getVisibility());
    }

    @Test
    public void tappedCampaignPostsEventAndOpensItsPage() {
        MoreForYouActivity screen = open();
        EventBus.getDefault().register(this);
        ((RecyclerView) screen.findViewById(R.id.rv_more)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EventBus.getDefault().unregister(this);

        assertNotNull(posted.get(0).getFirebaseEvent());
        String url = shadowOf(screen).getNextStartedActivity().getStringExtra("sessionUrl");
        Campaign books = WarplyManagerHelper.getUniqueCampaignList().get("more_for_you").get(1);
        assertEquals(WarplyManagerHelper.constructCampaignUrl(books), url);
        assertTrue(url.startsWith("https://c.test/books?"));
    }
}
