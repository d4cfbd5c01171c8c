package com.lanvinex.miracle.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the loading progress of a WebViewActivity page in its progress bar, hidden at 100.
 */
class PageWebChromeClient extends WebChromeClient {

    private final WebViewActivity activity;

    PageWebChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(newProgress);
            activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }
}
