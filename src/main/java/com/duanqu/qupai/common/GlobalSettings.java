/*
 * Reads and writes string, int and boolean values in one private SharedPreferences file, so a
 * value saved through one GlobalSettings is visible to any other built on a Context of the same
 * app. The public key constants name entries for an auth error code, an auth error message and
 * client info. Each call fetches the preferences again from the stored context, and the object
 * caches nothing.
 */
package com.duanqu.qupai.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存一些认证或其他的全局的配置
 */
public class GlobalSettings {
    private Context context;

    private static final String GLOBALSETTING = "qupai.minisdk.auth_setting";

    public static final String QUPAI_MINISDK_AUTH_ERROR_CODE = "qupai.minisdk.auth.error.code";
    public static final String QUPAI_MINISDK_AUTH_ERROR_MESSAGE= "qupai.minisdk.auth.error.message";
    public static final String QUPAI_MINISDK_CLIENT_INFO= "qupai.minisdk.client.info";

    public GlobalSettings(Context context) {
        this.context = context;
    }

    public String getStringGlobalItem(String key, String def){
        // Mode 0 is Context.MODE_PRIVATE, and def comes back when the key is absent. A key saved
        // with a different type makes the typed getter throw ClassCastException instead of
        // returning def.
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBALSETTING,0);
        return  sharedPreferences.getString(key, def);
    }

    public int getIntGlobalItem(String key, int def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBALSETTING,0);
        return  sharedPreferences.getInt(key, def);
    }

    public void saveGlobalConfigItem(String key, int value){
        SharedPreferences settings = context.getSharedPreferences(GLOBALSETTING,0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit() writes synchronously and blocks the calling thread until the change is stored;
        // its boolean result is ignored here.
        editor.commit();
    }

    public void saveGlobalConfigItem(String key, String value){
        SharedPreferences settings = context.getSharedPreferences(GLOBALSETTING,0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBooleanGlobalItem(String key,boolean def){
        SharedPreferences sharedPreferences = context.getSharedPreferences(GLOBALSETTING,0);
        return sharedPreferences.getBoolean(key,def);
    }

    public void saveGlobalConfigItem(String key, boolean value){
        SharedPreferences settings = context.getSharedPreferences(GLOBALSETTING,0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
