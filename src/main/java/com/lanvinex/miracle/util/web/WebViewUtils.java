/*
 * Static shortcut that passes the context and URL unchanged to UrlNavigator.navigate.
 */
package com.lanvinex.miracle.util.web;

import android.content.Context;

import com.lanvinex.miracle.util.link.UrlNavigator;

/**
 * 打开链接, 同UrlNavigator.navigate
 */
public class WebViewUtils {

    public static void open(Context context, String url) {
        UrlNavigator.navigate(context, url);
    }
}
