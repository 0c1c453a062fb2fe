/*
 * Shows one coupon, passed as a Serializable "coupon" intent extra, by filling its name, code and
 * discount into the layout's text views.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ly.warp.sdk.R;
import ly.warp.sdk.io.models.Coupon;

/**
 * Shows the coupon passed as the "coupon" extra.
 */
public class CouponInfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_info);

        Coupon coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        // Without the extra the views keep their layout text; with it, cos_value is used as a
        // format pattern whose only argument is the discount string.
        if (coupon != null) {
            ((TextView) findViewById(R.id.tv_coupon_name)).setText(coupon.getName());
            ((TextView) findViewById(R.id.tv_coupon_code)).setText(coupon.getCode());
            ((TextView) findViewById(R.id.tv_coupon_value)).setText(String.format(getString(R.string.cos_value), coupon.getDiscount()));
        }
    }
}
