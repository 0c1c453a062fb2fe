package ly.warp.sdk.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;

/**
 * Lists campaigns by title, new ones in bold.
 */
public class ProfileCampaignAdapter extends TextListAdapter<Campaign> {

    /**
     * @param isMoreForYou whether the list is the more-for-you one, the SDK's only list; nothing
     *                     here shows it differently
     */
    public ProfileCampaignAdapter(Context context, CampaignList campaigns, boolean isMoreForYou) {
        super(campaigns);
    }

    @Override
    void bind(TextView view, Campaign campaign) {
        view.setText(campaign.getTitle());
        // The typeface is set in both cases; otherwise a recycled row would keep the bold of an
        // earlier campaign.
        view.setTypeface(null, campaign.isNew() ? Typeface.BOLD : Typeface.NORMAL);
    }
}
