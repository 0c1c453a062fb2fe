/*
 * Lists coupons one text line each, passing name, code and discount, in that order, as the
 * arguments of the cos_coupon_item string.
 */
package ly.warp.sdk.views.adapters;

import android.content.Context;
import android.widget.TextView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.CouponList;

/**
 * Lists coupons, each with its name, code and discount.
 */
public class ActiveCouponAdapter extends TextListAdapter<Coupon> {

    public ActiveCouponAdapter(Context context, CouponList coupons) {
        super(coupons);
    }

    @Override
    void bind(TextView view, Coupon coupon) {
        view.setText(view.getContext().getString(R.string.cos_coupon_item, coupon.getName(), coupon.getCode(), coupon.getDiscount()));
    }
}
