package com.lanvinex.miracle.activity;

import com.lanvinex.miracle.fragment.impl.EcShopWebPageFragment;

/**
 * Runs on the main thread after the page of WebViewShareActivity handed over its share data:
 * shares title, text and link to the platform chosen in the share dialog, when the page comes
 * from the app's server.
 */
class ShareRunnable implements Runnable {

    private final WebViewShareActivity activity;
    private final String title;
    private final String content;
    private final String url;

    ShareRunnable(WebViewShareActivity activity, String title, String content, String url) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    @Override
    public void run() {
        if (activity.shareMedia == null || activity.isFinishing()
                || !EcShopWebPageFragment.isServerPage(activity.webView.getUrl())) {
            return;
        }
        activity.shareManager.setTitle(title).setContent(content).setTargetUrl(url)
                .share(activity, activity.shareMedia);
    }
}
