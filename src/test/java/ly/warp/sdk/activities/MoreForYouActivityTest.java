/*
 * Robolectric tests for MoreForYouActivity against a fixed "more_for_you" campaign group. handIn
 * initializes the SDK and registers two campaigns, Trips then Books, under that key before every
 * test. open() starts the activity with a "title" extra and takes it through create, start and
 * resume. The first test drives the title, the list size, the popup and its close button, the list
 * close button, and an empty campaign map. The second collects what a row tap posts with
 * PostedEvents and checks the page the tap starts.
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.io.models.*;
import ly.warp.sdk.utils.WarplyManagerHelper;

@RunWith(RobolectricTestRunner.class)
public class MoreForYouActivityTest {

    @Before
    public void handIn() throws Exception {
        Warply.getInitializer(RuntimeEnvironment.getApplication()).init();
        CampaignList more = new CampaignList();
        // org.json accepts unquoted keys and values here; index_url and session_uuid feed the
        // campaign link built when a row is tapped.
        more.add(new Campaign(new JSONObject("{title:Trips,index_url:'https://c.test/trips',session_uuid:t1}")));
        more.add(new Campaign(new JSONObject("{title:Books,index_url:'https://c.test/books',session_uuid:b1}")));
        // Collections.singletonMap is immutable, so it is copied into a HashMap before being
        // handed over as the campaign map.
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>(Collections.singletonMap("more_for_you", more)));
    }

    static MoreForYouActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreForYouActivity.class).putExtra("title", "For you");
        return Robolectric.buildActivity(MoreForYouActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitlePopupUntilClosedCampaignsAndGoesBack() {
        MoreForYouActivity screen = open();
        assertEquals("For you", ((TextView) screen.findViewById(R.id.textView3)).getText().toString());
        // Two rows, one per campaign registered in handIn.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_more)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_more_popup).getVisibility());

        screen.findViewById(R.id.iv_popup_more_close).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ll_more_popup).getVisibility());
        // A second, freshly built screen also hides the popup, so closing it once is remembered
        // beyond the first activity.
        assertEquals(View.GONE, open().findViewById(R.id.ll_more_popup).getVisibility());

        screen.findViewById(R.id.iv_list_close).performClick();
        assertTrue(screen.isFinishing());

        // With no "more_for_you" key in the map, the list view is expected to be GONE.
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
        assertEquals(View.GONE, open().findViewById(R.id.rv_more).getVisibility());
    }

    @Test
    public void tappedCampaignPostsEventAndOpensItsPage() {
        MoreForYouActivity screen = open();
        PostedEvents events = new PostedEvents();
        // Registration spans only the tap, so events posted before or after it are not collected.
        EventBus.getDefault().register(events);
        ((RecyclerView) screen.findViewById(R.id.rv_more)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EventBus.getDefault().unregister(events);

        // The tap must post at least one event, and the first one carries a Firebase event.
        assertNotNull(events.list.get(0).getFirebaseEvent());
        String url = shadowOf(screen).getNextStartedActivity().getStringExtra("sessionUrl");
        // Row 1 is Books, so its link starts with the Books index_url followed by a query that
        // begins with web_id.
        assertTrue(url.startsWith("https://c.test/books?web_id="));
        assertEquals(WarplyManagerHelper.constructCampaignUrl(WarplyManagerHelper.getUniqueCampaignList().get("more_for_you").get(1)), url);
    }
}
