/*
 * Holds the user's first and last name from the "firstname" and "lastname" keys, each "" when
 * missing.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

public class Consumer {

    private final String firstName;
    private final String lastName;

    public Consumer(JSONObject json) {
        firstName = json.optString("firstname");
        lastName = json.optString("lastname");
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
