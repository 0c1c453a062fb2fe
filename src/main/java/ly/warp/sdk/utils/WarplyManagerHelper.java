/*
 * Holds process-wide SDK state in static fields and handles the offer-sharing dialog flow. Callers
 * store the consumer, campaigns, coupons, couponsets, customer state, seasonal packages, CCMS
 * offers and active DFY coupons, then read back the same objects, so any change made through a
 * getter's result is seen by every other caller. Campaigns are grouped by trimmed offer category
 * into a map, and setCCMSLoyaltyCampaigns then prunes its "gifts_for_you" entry in place against
 * the stored CCMS offers. handleSharing asks the server about a sharing id and, from the reply,
 * opens one of several dialogs whose buttons may send a second accept or reject request.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import ly.warp.sdk.R;
import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.models.ActiveDFYCouponModel;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.Consumer;
import ly.warp.sdk.io.models.CouponList;
import ly.warp.sdk.io.models.CouponsetsList;
import ly.warp.sdk.io.models.CustomerStateModel;
import ly.warp.sdk.io.models.LoyaltyContextualOfferModel;
import ly.warp.sdk.io.models.LoyaltyGiftsForYouPackage;
import ly.warp.sdk.io.request.CosmoteRetrieveSharingRequest;
import ly.warp.sdk.io.request.CosmoteSharingRequest;
import ly.warp.sdk.utils.managers.WarplyManager;

import org.json.JSONObject;

public class WarplyManagerHelper
{
    /**
     * Stays null until setConsumer is called.
     */
    private static Consumer                              mConsumer           = null;
    /**
     * Maps a trimmed offer category, such as "gifts_for_you" or "questionnaire", to its campaigns.
     * setUniqueCampaignList(CampaignList) fills it, setCCMSLoyaltyCampaigns prunes it and
     * openQuestionnaire reads it.
     */
    private static HashMap<String, CampaignList>         mUniqueCampaignList = new HashMap<>();
    private static CouponList                            mCouponList         = new CouponList();
    private static CouponsetsList                        mCouponsetsList     = new CouponsetsList();
    /**
     * Stays null until saveCustomerState is called, so loadCustomerState can return null.
     */
    private static CustomerStateModel mCustomerStateModel = null;
    private static CampaignList                          mCampaignList = null;
    /**
     * Replaced as a whole by setActiveDFYCoupons, never edited here.
     */
    private static ArrayList<ActiveDFYCouponModel>       mDfyCoupons   = new ArrayList<>();
    private static ArrayList<LoyaltyGiftsForYouPackage>  mSeasonalList = new ArrayList<>();
    private static ArrayList<LoyaltyContextualOfferModel>mCCMSList     = new ArrayList<>();

    /**
     * Each field keeps the last dialog of its kind that was shown; every new show overwrites the
     * reference.
     */
    private static AlertDialog mAlertDialogSharing;
    private static AlertDialog mAlertDialogAcceptSharing;
    private static AlertDialog mAlertDialogRejectSharing;
    private static AlertDialog mAlertDialogReturnSharing;
    private static AlertDialog mAlertDialogErrorSharing;

    /**
     * Builds the campaign's index URL with a query string of the web id, app uuid, api key,
     * session uuid, the stored access and refresh tokens and the stored client id and secret, in
     * that order.
     */
    public static String constructCampaignUrl(Campaign item)
    {
        String url;
        // Side effect: building the link marks the campaign as no longer new, even if the URL is
        // never opened.
        item.setNew(false);

        url = item.getIndexUrl() + "?web_id=" + WarpUtils.getWebId(Warply.getWarplyContext())
                + "&app_uuid=" + WarplyProperty.getAppUuid(Warply.getWarplyContext())
                + "&api_key=" + WarpUtils.getApiKey(Warply.getWarplyContext())
                + "&session_uuid=" + item.getSessionUUID()
                + "&access_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("access_token")
                + "&refresh_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("refresh_token")
                + "&client_id=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_id")
                + "&client_secret=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_secret");

        return url;
    }

    /**
     * Sends a sharing request for the id, and the reply chooses the dialog. A status other than 1,
     * or a failed call, shows the error dialog. Status 1 with result status "pending" or "reject"
     * opens the matching dialog, and any other result, or a missing result object, shows nothing.
     */
    public static void handleSharing(Context ctx, String sharing_id)
    {
        WarplyManager.cosmoteSharing(new CosmoteSharingRequest()
                        .setSharingId(sharing_id)
                , new CallbackReceiver<JSONObject>()
                {
                    @Override
                    public void onSuccess(JSONObject object)
                    {
                        Log.v("CosmoteSharing", "Success");
                        // A reply with no "status" key falls back to 2, so it takes the error
                        // branch rather than the success one.
                        int flag   = object.optInt("status", 2);
                        if (flag == 1)
                        {
                            JSONObject data   = object.optJSONObject("result");
                            // A successful status with no result object ends silently, with no
                            // dialog and no error.
                            if (data != null)
                            {
                                String m_text     = data.optString("modal_text", "");
                                // pending -> ask to accept or reject, reject -> show the return dialog
                                String m_status   = data.optString("status", "");
                                if (!TextUtils.isEmpty(m_status) && m_status.equals("pending"))
                                {
                                    initialSharingDialog(ctx, m_text, sharing_id);
                                }
                                else if (!TextUtils.isEmpty(m_status) && m_status.equals("reject"))
                                {
                                    returnSharingDialog(ctx, m_text);
                                }
                            }
                        }
                        else
                        {
                            // something went wrong, show the error dialog
                            errorSharingDialog(ctx);
                        }

                    }

                    @Override
                    public void onFailure(int i)
                    {
                        Log.v("CosmoteSharing", "Error");
                        errorSharingDialog(ctx);
                    }
                });
    }

    /**
     * Asks the user to accept the shared offer. Accept sends a retrieve-sharing request with
     * accept true; Reject does not call the server yet and opens a confirmation dialog instead.
     */
    private static void initialSharingDialog(Context ctx, String m_text, String sharing_id)
    {
        mAlertDialogSharing = new AlertDialog
                .Builder(ctx)
                .setTitle(R.string.cos_dlg_success_title)
                .setMessage(m_text)
                .setPositiveButton(R.string.cos_dlg_positive_button, (dialog, which) ->
                        WarplyManager.cosmoteRetrieveSharing(new CosmoteRetrieveSharingRequest()
                                .setSharingId(sharing_id)
                                .setAccept(true), new CallbackReceiver<JSONObject>()
                        {
                            @Override
                            public void onSuccess(JSONObject object)
                            {
                                // Only status 1 counts as accepted; a missing status defaults to 2
                                // and shows the error dialog.
                                int flag   = object.optInt("status", 2);
                                if(flag == 1)
                                {
                                    acceptSharingDialog(ctx);
                                }
                                else
                                {
                                    errorSharingDialog(ctx);
                                }
                            }

                            @Override
                            public void onFailure(int i)
                            {
                                errorSharingDialog(ctx);
                            }
                        })).setNegativeButton(R.string.cos_dlg_negative_button, (dialog, which) ->
                {
                    // A rejection needs a second confirmation before the server is told, so the
                    // sharing id is passed on.
                    rejectSharingDialog(ctx, sharing_id);
                }).show();
    }

    /**
     * Shown after an accepted share succeeds, with a single button that only dismisses it.
     */
    private static void acceptSharingDialog(Context ctx)
    {
        mAlertDialogAcceptSharing = new AlertDialog
                .Builder(ctx)
                .setTitle(R.string.cos_dlg_success_title)
                .setMessage(R.string.cos_dlg_positive_button_text)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialog, which) ->
                {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Confirms the rejection. Its positive button, labelled with the reject text, sends accept
     * false. A successful reply shows nothing more, and only a failure or non-1 status shows the
     * error dialog. The negative button dismisses without any request, leaving the share pending.
     */
    private static void rejectSharingDialog(Context ctx, String sharing_id)
    {
        mAlertDialogRejectSharing = new AlertDialog
                .Builder(ctx)
                .setTitle(R.string.cos_dlg_reject_title)
                .setMessage(R.string.cos_dlg_reject_text)
                .setPositiveButton(R.string.cos_dlg_negative_button, (dialog, which) ->
                        WarplyManager.cosmoteRetrieveSharing(new CosmoteRetrieveSharingRequest()
                                .setSharingId(sharing_id)
                                .setAccept(false), new CallbackReceiver<JSONObject>()
                        {
                            @Override
                            public void onSuccess(JSONObject object)
                            {
                                // Success is silent here, unlike the accept path, which shows a
                                // confirmation.
                                if (object.optInt("status", 2) != 1)
                                {
                                    errorSharingDialog(ctx);
                                }
                            }

                            @Override
                            public void onFailure(int i)
                            {
                                errorSharingDialog(ctx);
                            }
                        }))
                .setNegativeButton(R.string.cos_dlg_negative_button2, (dialog, which) ->
                {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Tells the user that the share was rejected, showing the server's modal text as the message.
     */
    private static void returnSharingDialog(Context ctx, String m_text)
    {
        mAlertDialogReturnSharing = new AlertDialog
                .Builder(ctx)
                .setTitle(R.string.cod_dlg_return_title)
                .setMessage(m_text)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialog, which) ->
                {
                    dialog.dismiss();
                }).show();
    }

    /**
     * A generic error dialog shared by every failing branch of the sharing flow.
     */
    private static void errorSharingDialog(Context ctx)
    {
        mAlertDialogErrorSharing = new AlertDialog
                .Builder(ctx)
                .setTitle(R.string.cos_dlg_error_title)
                .setMessage(R.string.cos_dlg_error_subtitle)
                .setPositiveButton(R.string.cos_dlg_positive_button2, (dialog, which) ->
                {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Same URL as constructCampaignUrl, with a session_id parameter appended last; it also marks
     * the campaign as not new.
     */
    public static String constructCcmsUrl(Campaign item, String session_id)
    {
        String url;
        item.setNew(false);

        url = item.getIndexUrl() + "?web_id=" + WarpUtils.getWebId(Warply.getWarplyContext())
                + "&app_uuid=" + WarplyProperty.getAppUuid(Warply.getWarplyContext())
                + "&api_key=" + WarpUtils.getApiKey(Warply.getWarplyContext())
                + "&session_uuid=" + item.getSessionUUID()
                + "&access_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("access_token")
                + "&refresh_token=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getAuthValue("refresh_token")
                + "&client_id=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_id")
                + "&client_secret=" + WarplyDBHelper.getInstance(Warply.getWarplyContext()).getClientValue("client_secret")
                + "&session_id=" + session_id;

        return url;
    }

    /**
     * This Method adjust the loyalty gifts for you tab based on ccms list
     * @param mCCMSList
     */
    public static void setCCMSLoyaltyCampaigns(ArrayList<LoyaltyContextualOfferModel> mCCMSList)
    {
        // The list is stored before pruning, including null or empty lists, so
        // getCCMSLoyaltyCampaigns returns exactly what was passed in.
        WarplyManagerHelper.mCCMSList = mCCMSList;

        // ccms returned no campaigns, so drop the gifts that depend on a loyalty campaign
        if(mCCMSList != null && mCCMSList.size() == 0)
        {
            // With an empty CCMS list, gifts that carry a "loyaltyCampaignId" in their extra
            // fields are collected and removed; gifts without one stay. A gift whose extra fields
            // fail to parse is only logged and stays.
            CampaignList tmpGifts = new CampaignList();
            if(mUniqueCampaignList != null && mUniqueCampaignList.get("gifts_for_you") != null && mUniqueCampaignList.get("gifts_for_you").size() > 0)
            {
                for (Campaign camp : mUniqueCampaignList.get("gifts_for_you"))
                {
                    try
                    {
                        boolean hasLoyaltyId = WarpJSONParser.getJSONFromString(camp.getExtraFields()).has("loyaltyCampaignId");

                        if (hasLoyaltyId)
                        {
                            tmpGifts.add(camp);
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.v("WarplyManagerHelper_CCMS_Upper", ex.toString());
                    }
                }

                // Removes in place from the shared map entry, so earlier holders of that
                // CampaignList see the shorter list.
                mUniqueCampaignList.get("gifts_for_you").removeAll(tmpGifts);
            }
        }
        else
        {
            // Otherwise, keeping is the default: tmpGifts collects the campaigns to keep, then
            // retainAll drops the rest. For example, gifts A with id "7", B with no id and C with
            // id "9", against CCMS ids ["7"], leave A and B.
            CampaignList tmpGifts = new CampaignList();
            if(mUniqueCampaignList != null && mUniqueCampaignList.get("gifts_for_you") != null && mUniqueCampaignList.get("gifts_for_you").size() > 0)
            {
                for (Campaign camp : mUniqueCampaignList.get("gifts_for_you"))
                {
                    try
                    {
                        boolean hasLoyaltyId = WarpJSONParser.getJSONFromString(camp.getExtraFields()).has("loyaltyCampaignId");

                        if (hasLoyaltyId)
                        {
                            String receivedValue = WarpJSONParser.getJSONFromString(camp.getExtraFields()).optString("loyaltyCampaignId");

                            // check if the loyalty campaign id exists inside the ccms models
                            boolean present = false;

                            // A null CCMS list also reaches this branch; the loop then throws, and
                            // the catch below keeps the gift, so every gift survives.
                            for (LoyaltyContextualOfferModel ccms : mCCMSList)
                            {
                                if (ccms.getLoyaltyCampaignId().equals(receivedValue))
                                {
                                    present = true;
                                    break;
                                }
                            }

                            if (present)
                            {
                                tmpGifts.add(camp);
                            }
                        }
                        else
                        {
                            // Gifts with no loyalty campaign id do not depend on CCMS and are
                            // kept.
                            tmpGifts.add(camp);
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.v("WarplyManagerHelper_CCMS", ex.toString());
                        // Any exception while checking a gift keeps it, so parse errors never
                        // remove campaigns.
                        tmpGifts.add(camp);
                    }
                }

                // retainAll edits the stored list in place, so pruning depends on the gifts
                // already being grouped by setUniqueCampaignList before this is called.
                mUniqueCampaignList.get("gifts_for_you").retainAll(tmpGifts);
            }
        }
    }

    public static ArrayList<LoyaltyContextualOfferModel> getCCMSLoyaltyCampaigns()
    {
        return mCCMSList;
    }

    public static void setSeasonalList(ArrayList<LoyaltyGiftsForYouPackage> seasonalCoupons)
    {
        mSeasonalList = seasonalCoupons;
    }

    public static ArrayList<LoyaltyGiftsForYouPackage> getSeasonalList()
    {
        return mSeasonalList;
    }

    /**
     * Returns the URL of the first "questionnaire" campaign, or an empty string if there is none.
     * Building it also marks that campaign as not new.
     */
    public static String openQuestionnaire()
    {
        String questionaireLink = "";

        if (mUniqueCampaignList != null && mUniqueCampaignList.get("questionnaire") != null && mUniqueCampaignList.get("questionnaire").size() > 0)
        {
            questionaireLink = constructCampaignUrl(mUniqueCampaignList.get("questionnaire").get(0));
        }

        return questionaireLink;
    }

    /**
     * Stores the reference as given; loadCustomerState returns the same object.
     */
    public static void saveCustomerState(CustomerStateModel customerState)
    {
        mCustomerStateModel = customerState;
    }

    public static CustomerStateModel loadCustomerState()
    {
        return mCustomerStateModel;
    }

    /**
     * Reads the tag through WarpUtils using the SDK's global context, not a caller's context.
     */
    public static String getUserTag()
    {
        return WarpUtils.getUserTag(Warply.getWarplyContext());
    }

    public static void setDFYCouponPurchase(String couponcode, String merchantid)
    {

    }

    /**
     * Stores the caller's list itself, so later edits to that list show up through
     * getActiveDFYCoupons.
     */
    public static void setActiveDFYCoupons(ArrayList<ActiveDFYCouponModel> dfyCoupons)
    {
        mDfyCoupons = dfyCoupons;
    }

    public static ArrayList<ActiveDFYCouponModel> getActiveDFYCoupons()
    {
        return mDfyCoupons;
    }

    // Getters & Setters
    public static Consumer getConsumer()
    {
        return mConsumer;
    }

    /**
     * Returns the live map, so callers can change the grouping that setCCMSLoyaltyCampaigns and
     * openQuestionnaire rely on.
     */
    public static HashMap<String, CampaignList> getUniqueCampaignList()
    {
        return mUniqueCampaignList;
    }

    public static CouponList getCouponList()
    {
        return mCouponList;
    }

    public static void setConsumer(Consumer consumer)
    {
        mConsumer = consumer;
    }

    /**
     * Replaces the whole map; a null map makes the later grouping call throw.
     */
    public static void setUniqueCampaignList(HashMap<String, CampaignList> uniqueCampaignList)
    {
        mUniqueCampaignList = uniqueCampaignList;
    }

    /**
     * Saves the flat list and appends each campaign to the map under its trimmed offer category.
     * The map is not cleared first, so repeated calls add the same campaigns again. Offer
     * categories " gifts_for_you" and "gifts_for_you" end up under one key.
     */
    public static void setUniqueCampaignList(CampaignList campaignList)
    {
        mCampaignList = campaignList;

        for (Campaign campaign : campaignList)
        {
            // Trimming the category before every lookup keeps stray spaces from splitting one
            // category into two keys; a null category throws here.
            if (mUniqueCampaignList.containsKey(campaign.getOfferCategory().trim()))
            {
                CampaignList tempCampaignList = mUniqueCampaignList.get(campaign.getOfferCategory().trim());

                tempCampaignList.add(campaign);

                mUniqueCampaignList.put(campaign.getOfferCategory().trim(), tempCampaignList);
            }
            else
            {
                CampaignList tempCampaignList = new CampaignList();

                tempCampaignList.add(campaign);

                mUniqueCampaignList.put(campaign.getOfferCategory().trim(), tempCampaignList);
            }
        }
    }

    public static void setCampaignList(CampaignList campaignList)
    {
        mCampaignList = campaignList;
    }

    public static CampaignList getCampaignList()
    {
        return mCampaignList;
    }

    public static void setCouponList(CouponList couponList)
    {
        mCouponList = couponList;
    }

    public static CouponsetsList getCouponsets()
    {
        return mCouponsetsList;
    }

    public static void setCouponsets(CouponsetsList couponsets)
    {
        mCouponsetsList = couponsets;
    }
}
