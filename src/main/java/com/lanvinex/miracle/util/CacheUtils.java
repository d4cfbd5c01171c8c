/*
 * Reads and writes cached strings and ints keyed by resource ids, passing every call straight to
 * MiraclePrefs; getCache returns the same value as getString. It also reports the active network
 * type.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 列表等数据的本地缓存(存于应用配置), 以及当前网络类型
 */
public class CacheUtils {

    public static String getString(Context context, int resKey) {
        return MiraclePrefs.getString(context, resKey);
    }

    public static void putString(Context context, int resKey, String value) {
        MiraclePrefs.putString(context, resKey, value);
    }

    public static int getInt(Context context, int resKey) {
        return MiraclePrefs.getInt(context, resKey);
    }

    public static String getCache(Context context, int resKey) {
        return getString(context, resKey);
    }

    /**
     * 当前网络类型(ConnectivityManager.TYPE_*), 无网络时为-1
     */
    public static int getNetworkType(Context context) {
        // Returns -1 for a null context, a missing connectivity service, no active network, or a
        // network that is not connected. Otherwise it returns the platform type constant, such as
        // TYPE_WIFI.
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
