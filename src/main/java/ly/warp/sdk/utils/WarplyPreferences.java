package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences.
 */
public class WarplyPreferences {

    private static final String INBOX_LAST_CACHED_TIMESTAMP = "inbox_last_cached_timestamp";

    private final SharedPreferences mPreferences;

    public WarplyPreferences(Context context) {
        mPreferences = WarpUtils.getPreferences(context);
    }

    /**
     * Removes the time stamps of the cached inbox, so that it is fetched again.
     */
    public void clearInboxLastCachedTimeStamps() {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (String key : mPreferences.getAll().keySet()) {
            // A prefix match, so every key that starts with this name is removed, whatever follows
            // it.
            if (key.startsWith(INBOX_LAST_CACHED_TIMESTAMP)) {
                editor.remove(key);
            }
        }
        // One apply for all the removals; apply writes in the background.
        editor.apply();
    }
}
