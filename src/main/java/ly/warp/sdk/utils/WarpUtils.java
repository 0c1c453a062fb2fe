package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class WarpUtils {

    static SharedPreferences getPreferences(Context context) {
        // The one preferences file of the SDK; WarplyPreferences and the test read the same name.
        return context.getSharedPreferences("warply_preferences", Context.MODE_PRIVATE);
    }

    public static String getWebId(Context context) {
        // Unset keys read as "", and so do the api key and user tag below.
        return getPreferences(context).getString("web_id", "");
    }

    public static String getApiKey(Context context) {
        return getPreferences(context).getString("api_key", "");
    }

    public static String getUserTag(Context context) {
        return getPreferences(context).getString("user_tag", "");
    }

    /**
     * Whether the more-for-you popup is still to be shown: true until it is closed.
     */
    public static boolean getMorePopup(Context context) {
        // True while the key is unset, so the popup shows until setMorePopup(false) is called.
        return getPreferences(context).getBoolean("more_popup", true);
    }

    public static void setMorePopup(Context context, boolean show) {
        getPreferences(context).edit().putBoolean("more_popup", show).apply();
    }

    /**
     * Grows and shrinks a view around its centre, without end.
     */
    public static Animation getPulseAnimation() {
        // Scales from full size to 120% on both axes, pivoting on the view's centre (0.5 of its
        // own width and height).
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 600 ms each way; REVERSE runs every other repeat backwards, so one grow-and-shrink cycle
        // takes 1.2 s.
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        return pulse;
    }

    /**
     * A bar in this colour that a horizontal ProgressBar fills up to its progress.
     */
    public static Drawable getHorizontalProgressDrawable(int color) {
        // ClipDrawable shows the share of the colour given by its level, 0 to 10000, measured from
        // the start edge; a ProgressBar at 50 of 100 sets level 5000 and shows half.
        return new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL);
    }

    /**
     * Fades the view in or out, and leaves it with this visibility.
     */
    public static void animateVisibility(View view, int visibility) {
        // Cancels a running fade, so its end action, which runs only when a fade ends uncancelled,
        // cannot set an older visibility later.
        view.animate().cancel();
        // Made visible first so a fade-in can be seen; a fade-out gets its final visibility only
        // in the end action.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(visibility == View.VISIBLE ? 1f : 0f).withEndAction(() -> view.setVisibility(visibility));
    }
}
