/*
 * Holds one coupon read from JSON, with its code taken from the "coupon" key; missing strings
 * become "" and a missing status becomes 0. It is Serializable and holds only strings and an int,
 * so it can travel as an intent extra.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A coupon of the user, as the server sends it.
 */
public class Coupon implements Serializable {

    private final String code;
    private final String name;
    private final String discount;
    private final int status;

    public Coupon(JSONObject json) {
        code = json.optString("coupon");
        name = json.optString("name");
        discount = json.optString("discount");
        status = json.optInt("status");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDiscount() {
        return discount;
    }

    public int getStatus() {
        return status;
    }
}
