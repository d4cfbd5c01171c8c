/*
 * Static helpers read and write one private SharedPreferences file, named by the
 * R.string.NewMiracle_Others resource and kept apart from the file MiraclePrefs uses. Most methods
 * take a string resource id and turn it into the real preference key through context.getString.
 * The ByKey variants use the given string as the key directly, so both forms can reach the same
 * entry. Each getter returns a fixed default (0, false or "") and each writer does nothing when
 * the context is null. String lists are stored as one comma-joined string and split back on read.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvinex.miracle.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiracleOthersPrefs {

    public static int getInt(Context context, int resKey) {
        if (context == null) {
            return 0;
        }
        // The file name and the key are both looked up from resources on every call, so a key's
        // resource string must stay the same between releases or earlier values are no longer
        // found.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        // A key that was never written reads as 0, the same as a null context, so callers cannot
        // tell an unset value from a stored 0.
        return pref.getInt(context.getString(resKey), 0);
    }

    /**
     * If the key holds a value of another type, such as an int written by putInt,
     * SharedPreferences throws ClassCastException, and this class does not catch it.
     */
    public static long getLong(Context context, int resKey) {
        if (context == null) {
            return 0;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        return pref.getLong(context.getString(resKey), 0);
    }

    public static boolean getBoolean(Context context, int resKey) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        return pref.getBoolean(context.getString(resKey), false);
    }

    /**
     * The key is used as given, not as a resource id; with a null context the result is false even
     * when defValue is true.
     */
    public static boolean getBooleanByKey(Context context, String resKey, boolean defValue) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        return pref.getBoolean(resKey, defValue);
    }

    public static String getString(Context context, int resKey) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        // A missing key reads as "", which getStringList turns into an empty list.
        return pref.getString(context.getString(resKey), "");
    }

    /**
     * 根据key获取sharedPreferences中的参数
     *
     * @param context
     * @param key
     * @return 获取不到则返回空字符串
     */
    public static String getStringByKey(Context context, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static void putString(Context context, int resKey, String content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is on disk when this returns; commit's boolean
        // result is discarded.
        pref.edit().putString(context.getString(resKey), content).commit();
    }

    /**
     * 给sharedPreferences中赋值，以string形式进行保存
     *
     * @param context
     * @param key
     * @param content
     */
    public static void putStringByKey(Context context, String key, String content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        pref.edit().putString(key, content).commit();
    }

    public static void putInt(Context context, int resKey, int content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        pref.edit().putInt(context.getString(resKey), content).commit();
    }

    public static void putBoolean(Context context, int resKey, boolean content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        pref.edit().putBoolean(context.getString(resKey), content).commit();
    }

    public static void putBooleanByKey(Context context, String key, boolean content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, content).commit();
    }

    /**
     * Copies the items into a String list, but the first item that is not a String empties the
     * copy and stops the loop, so a mixed list such as ["a", 5] stores "" instead of "a". A null
     * list throws here, before saveStringList checks the context.
     */
    public static void putStringList(Context context, int resKey, List<Serializable> strings) {
        List<String> temp = new ArrayList<String>();
        for (int i = 0; i < strings.size(); i++) {
            Serializable s = strings.get(i);
            if (s instanceof String) {
                temp.add((String) s);
            } else {
                temp.clear();
                break;
            }
        }
        saveStringList(context, resKey, temp);
    }

    // 以逗号分隔的形式保存字符串列表
    public static void saveStringList(Context context, int resKey, List<String> strings) {
        if (context == null) {
            return;
        }
        if (strings == null || strings.size() == 0) {
            putString(context, resKey, "");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strings.size(); i++) {
                sb.append(strings.get(i));
                if (i != strings.size() - 1) {
                    sb.append(",");
                }
            }
            putString(context, resKey, sb.toString());
        }
    }

    /**
     * Splits the stored string on commas and keeps only non-empty pieces. An unset key gives "",
     * whose single empty piece is skipped, so the result is an empty list, and "a,,b" gives ["a",
     * "b"].
     */
    public static List<String> getStringList(Context context, int resKey) {
        List<String> ret = new ArrayList<String>();
        if (context == null) {
            return ret;
        }
        String strings = getString(context, resKey);
        String[] temp = null;
        try {
            temp = strings.split(",");
        } catch (Exception ex) {
        }
        if (temp == null || temp.length <= 0) {
        } else {
            for (int i = 0; i < temp.length; i++) {
                if (!TextUtils.isEmpty(temp[i])) {
                    ret.add(temp[i]);
                }
            }
        }
        return ret;
    }

    /**
     * Removes every entry in this preferences file, including keys written through the ByKey
     * methods; clearAll does the same.
     */
    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
    }


    public static void clearAll(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle_Others), Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
