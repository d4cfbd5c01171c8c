/*
 * Shows one of three bundled HTML asset pages in a WebView: the privacy terms, the user agreement
 * or the activity introduction. The page is chosen by an int extra, and the title bar text matches
 * the page. The only click listener is on the back button, which leaves the screen.
 */
package com.lanvinex.miracle.activity.impl;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;

/**
 * @description 显示用户协议,隐私权规定,课程简介的activity
 */

public class ProtocolActivity extends BaseUMFragmentActivity implements View.OnClickListener {

    public static final String EXTRA_PROTOCOL_TYPE = "protocol_type";
    public static final int PROTOCOL_PRIVATE = 1;
    public static final int PROTOCOL_USER = 2;
    public static final int PROTOCOL_INTRODUCE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initWebView();
        initBackButton();

    }

    public void initWebView() {

        // A missing extra opens the privacy page. A value other than 1 to 3 loads nothing and
        // leaves the title as the layout sets it.
        int protocolType = getIntent().getIntExtra(EXTRA_PROTOCOL_TYPE, PROTOCOL_PRIVATE);

        TextView titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        WebView webView = (WebView) findViewById(R.id.web_view_protocol_content);
        webView.requestFocus();
        // 透明背景
        webView.setBackgroundColor(0);
        // The background drawable's alpha is cleared too, so whatever sits behind the WebView
        // shows through.
        webView.getBackground().setAlpha(0);

        // 设置滚动条的样式
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        WebSettings ws = webView.getSettings();

        // JavaScript is on for the bundled pages; built-in pinch zoom is on, while the on-screen
        // zoom buttons are hidden on API 11 and above.
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);// 显示放大缩小 controler
        ws.setLoadWithOverviewMode(true);
        // 缩放至屏幕的大小
        if (Build.VERSION.SDK_INT >= 11) {
            // 去掉 zoom controls
            ws.setDisplayZoomControls(false);
        }

        switch (protocolType) {
            case PROTOCOL_PRIVATE:
                titleView.setText(getResources().getString(R.string.user_private_protocol));
                webView.loadUrl("file:///android_asset/html/private_protocol.html");
                break;
            case PROTOCOL_USER:
                titleView.setText(getResources().getString(R.string.user_user_protocol));
                webView.loadUrl("file:///android_asset/html/user_protocol.html");
                break;
            case PROTOCOL_INTRODUCE:
                titleView.setText(getResources().getString(R.string.activity_introduce));
                webView.loadUrl("file:///android_asset/html/activity_introduce.html");
                break;
        }

        // The page label is built from the title shown plus a suffix, so it follows whichever page
        // was picked.
        setPageFunction(titleView.getText().toString().trim() +getResources().getString(R.string.page));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link taps inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }


    public void initBackButton() {
        findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click here comes from the back button, the only view registered.
        onBackPressed();
    }
}
