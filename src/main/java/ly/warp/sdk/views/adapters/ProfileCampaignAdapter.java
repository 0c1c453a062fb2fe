package ly.warp.sdk.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;

/**
 * Lists campaigns by title, new ones in bold; a tapped campaign is emitted by getPositionClicks.
 */
public class ProfileCampaignAdapter extends RecyclerView.Adapter<ProfileCampaignAdapter.ViewHolder> {

    private final Context mContext;
    private final CampaignList mCampaigns;
    private final PublishSubject<Campaign> onClickSubject = PublishSubject.create();

    /**
     * @param isMoreForYou whether the list is the more-for-you one; the SDK's only list, which
     *                     nothing here shows differently
     */
    public ProfileCampaignAdapter(Context context, CampaignList campaigns, boolean isMoreForYou) {
        mContext = context;
        mCampaigns = campaigns;
    }

    public Observable<Campaign> getPositionClicks() {
        return onClickSubject;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(mContext).inflate(R.layout.item_profile_campaign, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Campaign campaign = mCampaigns.get(position);
        holder.mTvTitle.setText(campaign.getTitle());
        holder.mTvTitle.setTypeface(null, campaign.isNew() ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> onClickSubject.onNext(campaign));
    }

    @Override
    public int getItemCount() {
        return mCampaigns.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mTvTitle;

        ViewHolder(TextView view) {
            super(view);
            mTvTitle = view;
        }
    }
}
