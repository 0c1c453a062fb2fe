/*
 * Reads the SDK's settings from the host's manifest meta-data, each through getMetaData.
 * getMetaData gives the default when the package, the meta-data bundle or the key is missing.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import ly.warp.sdk.R;

/**
 * The SDK's settings, read from the host's manifest meta-data.
 */
public class WarplyProperty {

    public static String getAppUuid(Context context) {
        return getMetaData(context, "Uuid", "");
    }

    /**
     * The SDK server's base URL, without a trailing slash.
     */
    public static String getBaseUrl(Context context) {
        return getMetaData(context, "BaseURL", "");
    }

    public static int getProgressColor(Context context) {
        // Color.parseColor throws IllegalArgumentException for a value that is not a colour string
        // like the default "#0072C6".
        return Color.parseColor(getMetaData(context, "ProgressColor", "#0072C6"));
    }

    public static Drawable getProgressDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_progress, context.getTheme());
    }

    private static String getMetaData(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none, and Bundle.getString gives null
            // for a non-string value such as a number, so both cases fall back to the default.
            String value = metaData == null ? null : metaData.getString(key);
            return value == null ? defaultValue : value;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
