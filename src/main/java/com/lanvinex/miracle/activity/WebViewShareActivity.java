/*
 * Adds sharing to the web page screen, and exposes this activity to page script under the name
 * "zun1Js". Tapping the top-bar right button opens a ShareDialog once the WebView has a URL.
 * Picking a target in the dialog records shareMedia and asks the page to run getShareInfo(). The
 * page answers by calling share() through the bridge. The bridge methods post their work to a
 * Handler created on the UI thread, so the share step and the job-list navigation run on the main
 * thread.
 */
package com.lanvinex.miracle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.EcShopWebPageFragment;
import com.lanvinex.miracle.share.ShareBuilder;
import com.lanvinex.miracle.share.ShareBuilderProvider;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.ShareDialog;

public class WebViewShareActivity extends WebViewActivity {

    /**
     * Obtained from ShareBuilderProvider in the constructor, before onCreate runs.
     */
    ShareBuilder shareManager;
    /**
     * Set by ShareTargetClickListener just before the page is asked for its share data.
     */
    SHARE_MEDIA shareMedia;
    private ShareDialog shareDialog;
    /**
     * Created in onCreate on the UI thread, so runnables posted to it from bridge calls run on the
     * main thread.
     */
    private Handler handler;

    private View.OnClickListener shareClickListener = new ShareTargetClickListener();

    public WebViewShareActivity(){
        this.shareManager = ShareBuilderProvider.getShareBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rightButton and webView are found by super.onCreate; the button is made visible and
        // labelled here.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.share));
        shareDialog = new ShareDialog(this, shareClickListener);
        // Page script can call this activity's @JavascriptInterface methods, share and
        // navigationToJobList, as methods of window.zun1Js.
        webView.addJavascriptInterface(WebViewShareActivity.this, "zun1Js");
        handler = new Handler();
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles the back button, and this switch adds the right button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_top_bar_right:
                // The dialog opens only when the WebView reports a non-empty URL.
                if (!TextUtils.isEmpty(webView.getUrl())) {
                    shareDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by page script on a WebView thread rather than the UI thread, so the title, content
     * and URL are passed to a ShareRunnable posted to handler.
     */
    @JavascriptInterface
    public void share(final String shareTitle, final String shareContent, final String shareUrl){
        handler.post(new ShareRunnable(WebViewShareActivity.this, shareTitle, shareContent, shareUrl));
    }

    /**
     * Also called from page script, so the URL check and startActivity run in a runnable posted to
     * the UI-thread handler.
     */
    @JavascriptInterface
    public void navigationToJobList(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a page of the app's server may open the job list
                if (!EcShopWebPageFragment.isServerPage(webView.getUrl())) return;
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 32);
                Intent intent = new Intent();
                intent.setClass(WebViewShareActivity.this, SubActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared by every target in the ShareDialog; the id of the tapped view chooses the share
     * medium.
     */
    private class ShareTargetClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // An id outside these four cases keeps the previous shareMedia, but the page is still
            // asked for its share info.
            switch (v.getId()){
                case R.id.tv_wxcircle:
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case R.id.tv_wxfriend:
                    shareMedia = SHARE_MEDIA.WEIXIN;
                    break;
                case R.id.tv_renren:
                    shareMedia = SHARE_MEDIA.RENREN;
                    break;
                case R.id.tv_weibo:
                    shareMedia = SHARE_MEDIA.SINA;
                    break;
            }

            // The page answers by calling share() with its share data
            webView.loadUrl("javascript:getShareInfo()");
        }
    }
}
