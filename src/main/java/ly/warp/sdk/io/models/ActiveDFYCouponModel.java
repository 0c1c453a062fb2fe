/*
 * Holds the code, value and date of an active coupon read from JSON; optString gives "" for any of
 * the three keys that is absent.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * An active DFY coupon: its code, value and date ("yyyy-MM-dd HH:mm").
 */
public class ActiveDFYCouponModel {

    private final String code;
    private final String value;
    private final String date;

    public ActiveDFYCouponModel(JSONObject json) {
        code = json.optString("code");
        value = json.optString("value");
        date = json.optString("date");
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }
}
