/*
 * Static forwarding to MiraclePrefs with the same Context and string-resource key. Reads and
 * writes here share MiraclePrefs' storage, so values saved through either class are visible to
 * both.
 */
package com.lanvinex.miracle.util;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * 以字符串资源为key读写应用配置, 存储与MiraclePrefs相同
 */
public class PreferenceUtil {

    public static String getString(Context context, int resKey) {
        return MiraclePrefs.getString(context, resKey);
    }

    public static void putString(Context context, int resKey, String value) {
        MiraclePrefs.putString(context, resKey, value);
    }

    public static int getInt(Context context, int resKey) {
        return MiraclePrefs.getInt(context, resKey);
    }

    public static void putInt(Context context, int resKey, int value) {
        MiraclePrefs.putInt(context, resKey, value);
    }

    public static boolean getBoolean(Context context, int resKey) {
        return MiraclePrefs.getBoolean(context, resKey);
    }

    public static void saveStringList(Context context, int resKey, List<String> strings) {
        MiraclePrefs.saveStringList(context, resKey, strings);
    }

    public static List<String> getStringList(Context context, int resKey) {
        return MiraclePrefs.getStringList(context, resKey);
    }

    /**
     * 保存列表, 列表中有非字符串元素时保存为空
     */
    public static void putList(Context context, int resKey, List<Serializable> list) {
        // A List<Serializable> is handed to putStringList, which reads back through getStringList
        // and getList alike.
        MiraclePrefs.putStringList(context, resKey, list);
    }

    public static List<String> getList(Context context, int resKey) {
        // Reads what saveStringList or putList stored under the same key; it is the same call as
        // getStringList.
        return MiraclePrefs.getStringList(context, resKey);
    }
}
