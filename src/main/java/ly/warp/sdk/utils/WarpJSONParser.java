package ly.warp.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WarpJSONParser {

    /**
     * A JSONObject holding this one pair.
     */
    public static JSONObject createJSONObjectFromString(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            // A null value leaves the object empty; a null key makes put throw, which is logged,
            // and an empty object is returned.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The JSONObject that the string holds, or null when it holds none.
     */
    public static JSONObject getJSONFromString(String string) {
        try {
            // A string that holds a JSON array or a plain value, not an object, also gives null.
            return new JSONObject(string);
        } catch (JSONException e) {
            return null;
        }
    }
}
