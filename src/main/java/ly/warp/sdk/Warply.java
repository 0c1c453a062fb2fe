package ly.warp.sdk;

import android.content.Context;

import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.utils.WarplyManagerHelper;

/**
 * The SDK's entry point: the host initializes it with a context, which the SDK's helpers then use.
 */
public enum Warply {
    INSTANCE;

    /**
     * Null until some Initializer's init has run, so getWarplyContext returns null before that.
     */
    private static Context sContext;

    public static Initializer getInitializer(Context context) {
        return new Initializer(context);
    }

    public static Context getWarplyContext() {
        return sContext;
    }

    /**
     * The campaign list the SDK last received, the one WarplyManagerHelper keeps.
     */
    public CampaignList getLastReceivedCampaigns() {
        return WarplyManagerHelper.getCampaignList();
    }

    public static class Initializer {

        private final Context mContext;

        Initializer(Context context) {
            // The application context is kept, not the caller's activity, so this static field
            // never holds a screen alive.
            mContext = context.getApplicationContext();
        }

        /**
         * Makes the application context the one getWarplyContext returns.
         */
        public void init() {
            sContext = mContext;
        }
    }
}
