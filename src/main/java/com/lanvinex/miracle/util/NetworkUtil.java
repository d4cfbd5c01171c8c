/*
 * Decides whether a network is usable from CacheUtils.getNetworkType and can show a toast when it
 * is not.
 */
package com.lanvinex.miracle.util;

import android.content.Context;

import com.lanvinex.miracle.R;

/**
 * 网络是否可用
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        // A type of -1 counts as no network; any other value counts as available.
        return CacheUtils.getNetworkType(context) != -1;
    }

    /**
     * @param showTips 网络不可用时是否提示
     */
    public static boolean check(Context context, boolean showTips) {
        boolean available = isNetworkAvailable(context);
        // The toast shows only when the network is unavailable and the caller asked for tips; the
        // result is returned either way.
        if (!available && showTips) {
            ToastUtil.show(context, R.string.error_connect_failed);
        }
        return available;
    }
}
