/*
 * Keeps login session and profile data in the private SharedPreferences file named by
 * R.string.NewMiracle, next to the same typed getters, setters and comma-joined list helpers as
 * MiracleOthersPrefs. saveSession copies the credentials held in NetClient's static state into the
 * file, and restoreSession reads them back into NetClient. A session therefore survives a process
 * restart once saveSession has run. saveUserData writes a profile snapshot from a Data object in
 * one commit, and clear or clearAll wipe the file, after which restoreSession loads empty strings
 * and zero ids.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiraclePrefs {

    /**
     * Each stored field is pushed into NetClient; missing strings fall back to "" and missing ids
     * to 0. The ids are stored as ints but handed over as decimal strings, so a missing user id
     * becomes "0".
     */
    public static void restoreSession(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        NetClient.setSalt(pref.getString(context.getString(R.string.NewMiracle_strSalt), ""));

        // With no stored value the fallback is the current time in seconds, and that number is
        // what setServerTimeOffset receives.
        long time = pref.getLong(context.getString(R.string.NewMiracle_nTime), System.currentTimeMillis() / 1000);
        NetClient.setUserId(String.valueOf(pref.getInt(context.getString(R.string.NewMiracle_nUserID), 0)));
        NetClient.setServerTimeOffset(time);
        // saveSession writes "" to this key each time, so unless something else stores a value
        // here, NetClient gets an empty password.
        NetClient.setPassword(pref.getString(context.getString(R.string.NewMiracle_strPswd), ""));
        NetClient.setToken(pref.getString(context.getString(R.string.NewMiracle_strToken), ""));

        NetClient.setTokenId(String.valueOf(pref.getInt(context.getString(R.string.NewMiracle_nTokenID), 0)));
        NetClient.setCoreToken(pref.getString(context.getString(R.string.NewMiracle_strCoreToken), ""));
    }

    /**
     * Unlike MiracleOthersPrefs.getInt, any exception, such as a ClassCastException when the key
     * holds a non-int value, is caught and becomes 0.
     */
    public static int getInt(Context context, int resKey) {
        if (context == null) {
            return 0;
        }
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
            return pref.getInt(context.getString(resKey), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLong(Context context, int resKey) {
        if (context == null) {
            return 0;
        }
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
            return pref.getLong(context.getString(resKey), 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean getBoolean(Context context, int resKey) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        return pref.getBoolean(context.getString(resKey), false);
    }

    /**
     * Same as getBoolean except that an unset key reads as true; a null context still gives false.
     */
    public static boolean getBooleanDefaultTrue(Context context, int resKey) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        return pref.getBoolean(context.getString(resKey), true);
    }

    /**
     * The key is used as given, not as a resource id, and a null context gives false whatever
     * defValue is.
     */
    public static boolean getBooleanByKey(Context context, String resKey, boolean defValue) {
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        return pref.getBoolean(resKey, defValue);
    }

    public static String getString(Context context, int resKey) {
        if (context == null) {
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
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
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        // Pairs with putStringByKey and with the plain numeric keys written by the four-argument
        // saveImagePair.
        return pref.getString(key, "");
    }


    public static void putString(Context context, int resKey, String content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        // commit is synchronous, so the value is on disk when this returns.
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
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().putString(key, content).commit();
    }

    public static void putInt(Context context, int resKey, int content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().putInt(context.getString(resKey), content).commit();
    }

    public static void putBoolean(Context context, int resKey, boolean content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().putBoolean(context.getString(resKey), content).commit();
    }

    public static void putBooleanByKey(Context context, String key, boolean content) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, content).commit();
    }

    /**
     * Same filtering as MiracleOthersPrefs.putStringList: one non-String item empties the whole
     * list, and a null list throws before the context is checked.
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
     * Splits on commas and drops empty pieces, so "" gives an empty list and "a,,b" gives ["a",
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
     * Takes a snapshot of NetClient's current salt, time offset, ids and tokens, together with the
     * phone and real name. The password entry is reset to "". apply writes asynchronously, unlike
     * the commit used elsewhere, so the data may not be on disk when this returns. Integer.valueOf
     * throws NumberFormatException if NetClient's user id or token id is not a decimal int, and
     * then nothing is written.
     */
    public static void saveSession(Context context, String phone, String password, String realName) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().putString(context.getString(R.string.NewMiracle_strSalt), NetClient.getSalt()).putLong(context.getString(R.string.NewMiracle_nTime), NetClient.getServerTimeOffset()).putInt(context.getString(R.string.NewMiracle_nUserID), Integer.valueOf(NetClient.getUserId())).putString(context.getString(R.string.NewMiracle_strToken), NetClient.getToken()).putInt(context.getString(R.string.NewMiracle_nTokenID), Integer.valueOf(NetClient.getTokenId())).putString(context.getString(R.string.NewMiracle_strCoreToken), NetClient.getCoreToken()).putString(context.getString(R.string.NewMiracle_strPswd), "").putString(context.getString(R.string.NewMiracle_strPhone), phone).putString(context.getString(R.string.NewMiracle_strRealName), realName).apply();
    }

    /**
     * Puts every profile field into one editor and commits once, synchronously. data must not be
     * null, because the first getter call would throw, and the list of user news is stored as the
     * JSON text produced by ResultParser.toJson.
     */
    public static void saveUserData(Context context, Data data) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(context.getString(R.string.NewMiracle_nFollowCout), data.getnFollowCout());
        editor.putInt(context.getString(R.string.NewMiracle_nFansCount), data.getnFansCount());
        editor.putInt(context.getString(R.string.NewMiracle_nUserJoinNewsCount), data.getnUserJoinNewsCount());
        editor.putString(context.getString(R.string.NewMiracle_strNewestMomentJson), ResultParser.toJson(data.getArrUserNews()));
        editor.putString(context.getString(R.string.NewMiracle_strMyPostCard), data.getStrUserPostCardPhoto());
        editor.putInt(context.getString(R.string.NewMiracle_nRole), data.getnRole());
        // 存储用户身份 0 是普通用户 非0是协会管理者
        editor.putBoolean(context.getString(R.string.NewMiracle_isUnionManager), data.getnRole() != 0);
        editor.putString(context.getString(R.string.NewMiracle_strRealName), data.getStrRealName());
        editor.putString(context.getString(R.string.NewMiracle_strNickName), data.getStrNickName());
        editor.putInt(context.getString(R.string.NewMiracle_nGender), data.getnGender());
        editor.putString(context.getString(R.string.NewMiracle_strAgencyName), data.getStrAgencyName());
        editor.putString(context.getString(R.string.NewMiracle_strDepartemt), data.getStrDepartemt());
        editor.putString(context.getString(R.string.NewMiracle_strClass), data.getStrClass());
        editor.putString(context.getString(R.string.NewMiracle_strPhoto), data.getStrPhoto());
        editor.putString(context.getString(R.string.NewMiracle_strStudentPhoto), data.getStrStudentPhoto());
        editor.putString(context.getString(R.string.NewMiracle_strBackPhoto), data.getStrBackPhoto());
        // The agency id goes to the nAgency key and the major id goes to the nDepartment key, so
        // anyone reading nDepartment gets Data's nMajorID.
        editor.putInt(context.getString(R.string.NewMiracle_nAgency), data.getnAgencyid());
        editor.putInt(context.getString(R.string.NewMiracle_nDepartment), data.getnMajorID());

        editor.putInt(context.getString(R.string.NewMiracle_nFriendCount), data.getnFriendCount());
        editor.putInt(context.getString(R.string.NewMiracle_nNewsCount), data.getnNewsCount());
        editor.putInt(context.getString(R.string.NewMiracle_nIntegrity), data.getnIntegrity());
        editor.putInt(context.getString(R.string.NewMiracle_nIsPass), data.getnIsPass());
        editor.putInt(context.getString(R.string.NewMiracle_nPwStatus), data.getnPwStatus());
        editor.putInt(context.getString(R.string.NewMiracle_nScore), data.getnScore());
        editor.putInt(context.getString(R.string.NewMiracle_nFollowCout), data.getnFollowCout());
        editor.putInt(context.getString(R.string.NewMiracle_nFansCount), data.getnFansCount());
        editor.putInt(context.getString(R.string.NewMiracle_nUserJoinNewsCount), data.getnUserJoinNewsCount());
        editor.putString(context.getString(R.string.NewMiracle_strNewestMomentJson), ResultParser.toJson(data.getArrUserNews()));
        editor.putString(context.getString(R.string.NewMiracle_strMyPostCard), data.getStrUserPostCardPhoto());
        Logger.debug(context.getClass().getSimpleName(),"isRecommend :"+data.getnIsRecommended());
        // The recommendation flag is stored as an int, not a boolean, so it must be read with
        // getInt.
        editor.putInt(context.getString(R.string.NewMiracle_isRecommend), data.getnIsRecommended());
        editor.commit();
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    /**
     * A null context and an unset gender both give 1, not 0.
     */
    public static int getGender(Context context) {
        if (context == null) {
            return 1;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        return pref.getInt(context.getString(R.string.NewMiracle_nGender), 1);
    }

    /**
     * Stores two entries under plain string keys made from the int: the url under the number
     * itself and picUrl under the number plus "_pic". For key 7 that is "7" and "7_pic". These
     * keys skip resource lookup, so read them back with getStringByKey.
     */
    public static void saveImagePair(Context context, int key, String url, String picUrl) {
        if (context == null) {
            return;
        }
        MiraclePrefs.putStringByKey(context, String.valueOf(key), url);
        MiraclePrefs.putStringByKey(context, String.valueOf(key) + "_pic", picUrl);
    }

    // Other names callers use for the getters and setters above.
    public static String getPrefString(Context context, int resKey) {
        return getString(context, resKey);
    }

    public static String getStringByResId(Context context, int resKey) {
        return getString(context, resKey);
    }

    public static void putStringByResId(Context context, int resKey, String content) {
        putString(context, resKey, content);
    }

    /**
     * This overload treats the int as a resource id and stores only the url, while the
     * four-argument version uses the int itself as a key.
     */
    public static void saveImagePair(Context context, int resKey, String url) {
        putString(context, resKey, url);
    }

    /**
     * Wipes the whole NewMiracle file in the same way as clear, including the session that
     * restoreSession reads.
     */
    public static void clearAll(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.NewMiracle), Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }
}
