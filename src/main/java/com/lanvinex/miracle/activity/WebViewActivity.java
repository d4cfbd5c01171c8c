/*
 * Shows a web page in a WebView, taking the URL and the top-bar title from the intent extras
 * URL_KEY and TITLE_KEY. JavaScript and pinch zoom are turned on, and the on-screen zoom buttons
 * are hidden on API 11 and up. When the URL extra is missing, onCreate stops after setting the
 * layout: the view fields stay null and no listeners are bound. bindListeners attaches the page
 * clients and the click listeners before the page loads. The back key steps back through the page
 * history and leaves the activity only when the WebView has no earlier page.
 */
package com.lanvinex.miracle.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;

public class WebViewActivity extends BaseUMFragmentActivity implements View.OnClickListener {

    /**
     * Names of the intent extras that onCreate reads.
     */
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    /**
     * Protected so that subclasses can use them after super.onCreate; all three stay null when the
     * URL extra is missing.
     */
    protected WebView webView;
    protected Button rightButton;
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_fragment);

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        String title = intent.getStringExtra(TITLE_KEY);
        // Without a URL, none of the setup below runs, and no listeners are bound.
        if (url == null) return;

        TextView topBarTitleTv = (TextView) findViewById(R.id.tv_top_bar_title);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress);
        rightButton = (Button) findViewById(R.id.bt_top_bar_right);
        webView = (WebView) findViewById(R.id.web_view);
        // A null or empty title is shown as an empty string.
        topBarTitleTv.setText(TextUtils.isEmpty(title) ? "" : title);

        webView.requestFocus();
        // Background color 0 together with background alpha 0 makes the WebView transparent, so
        // the layout behind it shows through.
        webView.setBackgroundColor(0);
        webView.getBackground().setAlpha(0);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11; there, pinch zoom stays on while the
        // zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }

        // Listeners are bound before loadUrl, so the page clients are already in place for the
        // first load.
        bindListeners();
        webView.loadUrl(url);
    }

    public void bindListeners() {
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new PageWebChromeClient(this));
        findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        // This onClick handles only the back button; a subclass that shows rightButton handles it
        // in its own onClick.
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webView is null when onCreate returned early, and in that case every key goes to the
        // default handling.
        boolean handled = false;
        // The back key walks the page history before leaving the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
