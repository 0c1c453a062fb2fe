/*
 * Robolectric tests for WarplyManagerHelper's link building, campaign grouping and gift-sharing
 * dialogs. Each test starts from an initialized SDK, an empty campaign map and an SdkServer on
 * port 18765, which the After method stops. campaign() and list() build campaigns from JSON text,
 * and sharing() puts a sharing on the server and starts handleSharing on a plain activity.
 * awaitDialog() waits for the next dialog that flow shows. Link tests seed preferences and the
 * auth and client tables, and grouping tests pass a CampaignList to the overload of
 * setUniqueCampaignList that groups it.
 */
package ly.warp.sdk.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.models.*;
import ly.warp.sdk.stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WarplyManagerHelperTest {

    final Application app = RuntimeEnvironment.getApplication();
    SdkServer server;

    @Before
    public void setUp() throws Exception {
        Warply.getInitializer(app).init();
        WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
        server = new SdkServer(18765);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Campaign campaign(String json) throws Exception {
        return new Campaign(new JSONObject(json));
    }

    static CampaignList list(String... campaigns) throws Exception {
        CampaignList list = new CampaignList();
        for (String json : campaigns) {
            list.add(campaign(json));
        }
        return list;
    }

    @Test
    public void campaignLinksCarryTheStoredCredentials() throws Exception {
        // web_id and api_key are read from these preferences into the link.
        app.getSharedPreferences("warply_preferences", 0).edit().putString("web_id", "W1").putString("api_key", "K1").commit();
        WarplyDBHelper db = WarplyDBHelper.getInstance(app);
        // auth and client hold key/value rows; the tokens and client credentials in the link come
        // from here.
        db.getWritableDatabase().execSQL("INSERT INTO auth VALUES ('access_token', ?), ('refresh_token', ?)", new Object[]{"AT", "RT"});
        db.getWritableDatabase().execSQL("INSERT INTO client VALUES ('client_id', ?), ('client_secret', ?)", new Object[]{"CI", "CS"});
        Campaign campaign = campaign("{index_url:'https://c.test/x',session_uuid:u1,is_new:true}");

        // Parameter order is fixed: web_id, app_uuid, api_key, session_uuid, then the access and
        // refresh tokens, then the client id and secret; any reordering breaks the exact match.
        String expected = "https://c.test/x?web_id=W1&app_uuid=4d4b4cd4c5cf4e8e9e3d35fa2b8b1b7e&api_key=K1&session_uuid=u1"
                + "&access_token=AT&refresh_token=RT&client_id=CI&client_secret=CS";
        assertEquals(expected, WarplyManagerHelper.constructCampaignUrl(campaign));
        // Building the link marks a campaign created with is_new:true as no longer new.
        assertFalse(campaign.isNew());
        // The CCMS link is the campaign link with session_id appended last.
        assertEquals(expected + "&session_id=77", WarplyManagerHelper.constructCcmsUrl(campaign, "77"));
    }

    @Test
    public void questionnaireLinkIsTheFirstQuestionnaireCampaignsOrEmpty() throws Exception {
        // With no campaigns the result is an empty string, not null.
        assertEquals("", WarplyManagerHelper.openQuestionnaire());
        WarplyManagerHelper.setUniqueCampaignList(list(
                "{offer_category:questionnaire,index_url:'https://q.test/1',session_uuid:q1}",
                "{offer_category:questionnaire,index_url:'https://q.test/2',session_uuid:q2}"));
        assertEquals("https://q.test/1?", WarplyManagerHelper.openQuestionnaire().substring(0, 17));
    }

    /**
     * Polls up to 250 times, idling the main looper and then sleeping 20 ms, so the sharing flow
     * gets about five seconds to show a dialog. A dialog counts as new only if it is a different
     * object from previous; a null previous accepts any dialog.
     */
    static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    Activity sharing(String id, String status) throws Exception {
        // A null status leaves the id unknown to the server.
        if (status != null) {
            server.sharings.put(id, new JSONObject().put("status", status).put("modal_text", "A gift from Nikos"));
        }
        // A bare activity is enough to host the dialogs that handleSharing shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WarplyManagerHelper.handleSharing(activity, id);
        return activity;
    }

    @Test
    public void acceptingAPendingSharingTellsTheServer() throws Exception {
        sharing("g1", "pending");
        AlertDialog ask = awaitDialog(null);
        // A pending sharing first shows the server's modal_text.
        assertEquals("A gift from Nikos", message(ask));

        // Accepting is expected to answer the server and then show a second dialog with the
        // outcome.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("The gift is yours.", message(awaitDialog(ask)));
        assertEquals("accept", server.sharings.get("g1").getString("status"));
    }

    @Test
    public void rejectReturnedUnknownAndUnreachableSharings() throws Exception {
        sharing("g2", "pending");
        AlertDialog ask = awaitDialog(null);
        // Declining the first dialog does not reject yet; it asks for confirmation.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog confirm = awaitDialog(ask);
        assertEquals("Do you want to reject this gift?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the confirmed reject start; the loop then waits up to about five seconds
        // for the server to record it.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && server.sharings.get("g2").getString("status").equals("pending"); i++) {
            Thread.sleep(20);
        }
        assertEquals("reject", server.sharings.get("g2").getString("status"));

        // A sharing already rejected on the server still shows its modal_text.
        sharing("g3", "reject");
        AlertDialog returned = awaitDialog(confirm);
        assertEquals("A gift from Nikos", message(returned));

        // The server answers status 2 for an id it does not hold, and the user sees the retry
        // message.
        sharing("unknown", null);
        AlertDialog error = awaitDialog(returned);
        assertEquals("Please try again later.", message(error));

        // With the server stopped the request cannot connect, which gives the same retry message.
        server.stop();
        sharing("g1", null);
        assertEquals("Please try again later.", message(awaitDialog(error)));
    }

    @Test
    public void groupsCampaignsByTrimmedOfferCategory() throws Exception {
        // ' more_for_you' and 'more_for_you' trim to one key and 'gifts_for_you ' trims to
        // another, so two groups result, with a and c under more_for_you in list order.
        CampaignList campaigns = list("{offer_category:' more_for_you',session_uuid:a}",
                "{offer_category:'gifts_for_you ',session_uuid:b}", "{offer_category:more_for_you,session_uuid:c}");
        WarplyManagerHelper.setUniqueCampaignList(campaigns);

        assertEquals(2, WarplyManagerHelper.getUniqueCampaignList().size());
        assertEquals("c", WarplyManagerHelper.getUniqueCampaignList().get("more_for_you").get(1).getSessionUUID());
        // The CampaignList overload also keeps the very same list object as Warply's last received
        // campaigns.
        assertSame(campaigns, Warply.INSTANCE.getLastReceivedCampaigns());
    }

    static String gift(String uuid, String extraFields) throws Exception {
        // extra_fields is stored as a string of JSON text, not as a nested object.
        return new JSONObject().put("offer_category", "gifts_for_you").put("session_uuid", uuid).put("extra_fields", extraFields).toString();
    }

    @Test
    public void offersFilterTheGiftsForYou() throws Exception {
        // Pass 0 sets no CCMS offers and pass 1 sets one for L1.
        for (int offers = 0; offers < 2; offers++) {
            // Clears the groups so that each pass starts from the same four gifts.
            WarplyManagerHelper.setUniqueCampaignList(new HashMap<>());
            WarplyManagerHelper.setUniqueCampaignList(list(
                    gift("L1", "{loyaltyCampaignId:L1}"), gift("L2", "{loyaltyCampaignId:L2}"),
                    gift("other", "{other:x}"), gift("none", "")));
            ArrayList<LoyaltyContextualOfferModel> ccms = new ArrayList<>();
            if (offers == 1) {
                ccms.add(new LoyaltyContextualOfferModel(new JSONObject("{loyaltyCampaignId:L1}")));
            }
            WarplyManagerHelper.setCCMSLoyaltyCampaigns(ccms);

            StringBuilder kept = new StringBuilder();
            for (Campaign campaign : WarplyManagerHelper.getUniqueCampaignList().get("gifts_for_you")) {
                kept.append(campaign.getSessionUUID()).append(' ');
            }
            // Gifts with no loyaltyCampaignId in extra_fields are kept in both passes. With no
            // offers, L1 and L2 are dropped; with an L1 offer only L2 is dropped, which gives "L1
            // other none ".
            assertEquals(offers == 0 ? "other none " : "L1 other none ", kept.toString());
        }
    }
}
