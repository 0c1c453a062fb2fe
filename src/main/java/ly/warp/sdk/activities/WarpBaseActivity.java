package ly.warp.sdk.activities;

import android.app.Activity;

/**
 * Base of the SDK's web page screen.
 */
public class WarpBaseActivity extends Activity {
}
