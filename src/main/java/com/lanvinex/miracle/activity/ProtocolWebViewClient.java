package com.lanvinex.miracle.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the protocol pages of ProtocolActivity in the same web view.
 */
class ProtocolWebViewClient extends WebViewClient {

    private final ProtocolActivity activity;

    ProtocolWebViewClient(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.isFinishing()) {
            return true;
        }
        view.loadUrl(url);
        return true;
    }
}
