/*
 * A WebView for the SDK's pages with JavaScript and DOM storage turned on. A plain WebViewClient
 * keeps link navigation inside the view, and loading progress goes to at most one listener.
 */
package ly.warp.sdk.views;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.warp.sdk.utils.WarplyProperty;

/**
 * A WebView for the SDK's pages, which reports its loading progress.
 */
public class WarpView extends WebView {

    public interface ProgressChangeListener {
        void onProgressChanged(WebView webView, int progress);
    }

    private ProgressChangeListener mProgressChangeListener;

    public WarpView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The listener can be set, replaced or cleared at any time; progress runs from 0
                // to 100.
                if (mProgressChangeListener != null) {
                    mProgressChangeListener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        mProgressChangeListener = listener;
    }

    public void loadWarpUrl(String url) {
        loadUrl(url);
    }

    /**
     * Loads the session's page on the SDK's server.
     */
    public void loadWarpSessionUUID(String sessionUUID) {
        // For example, base B and uuid q1 load B/session/q1, so the base must not end in a slash.
        loadUrl(WarplyProperty.getBaseUrl(getContext()) + "/session/" + sessionUUID);
    }
}
