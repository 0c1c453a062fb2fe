package ly.warp.sdk.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;

/**
 * Lists coupons, each with its name, code and discount; a tapped coupon is emitted by
 * getPositionClicks.
 */
public class ActiveCouponAdapter extends RecyclerView.Adapter<ActiveCouponAdapter.ViewHolder> {

    private final Context mContext;
    private final CouponList mCoupons;
    private final PublishSubject<Coupon> onClickSubject = PublishSubject.create();

    public ActiveCouponAdapter(Context context, CouponList coupons) {
        mContext = context;
        mCoupons = coupons;
    }

    public Observable<Coupon> getPositionClicks() {
        return onClickSubject;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(mContext).inflate(R.layout.item_active_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Coupon coupon = mCoupons.get(position);
        holder.mTvCoupon.setText(mContext.getString(R.string.cos_coupon_item, coupon.getName(), coupon.getCode(), coupon.getDiscount()));
        holder.itemView.setOnClickListener(v -> onClickSubject.onNext(coupon));
    }

    @Override
    public int getItemCount() {
        return mCoupons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mTvCoupon;

        ViewHolder(TextView view) {
            super(view);
            mTvCoupon = view;
        }
    }
}
