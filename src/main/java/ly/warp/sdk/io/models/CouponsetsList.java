package ly.warp.sdk.io.models;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The coupon sets the host hands in, each as the server sent it.
 */
public class CouponsetsList extends ArrayList<JSONObject> {
}
