/*
 * Holds one shared Android Context used to read manifest meta-data, and reads keys from the bundle
 * named "miracle". setContext must run before getMetaString or getMetaBoolean, which throw
 * NullPointerException otherwise; the bundle getters need no context.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ResourceBundle;

public class AppConfig {

    private static AppConfig instance;
    private Context context;

    private AppConfig() {

    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    public String getMetaString(String key) {
        if (context == null)
            throw new NullPointerException("Please init the context");
        if (key == null)
            return null;
        String str = null;
        try {
            // GET_META_DATA is required; without it appInfo.metaData stays null and every key
            // reads as absent.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo != null ? appInfo.metaData : null;
            // A key missing from the manifest gives null, and a lookup failure is only logged,
            // which also leaves null.
            str = bundle != null ? bundle.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    public boolean getMetaBoolean(String key) {
        if (context == null)
            throw new NullPointerException("Please init the context");
        if (key == null)
            return false;
        boolean b = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo != null ? appInfo.metaData : null;
            // A missing key or a non-boolean value reads as false through Bundle.getBoolean's
            // default.
            b = bundle != null ? bundle.getBoolean(key) : false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return b;
    }

    public String getBundleString(String key) {
        // A missing key makes getString throw MissingResourceException rather than return null.
        ResourceBundle bundle = ResourceBundle.getBundle("miracle");
        return bundle.getString(key);
    }

    public boolean getBundleBoolean(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle("miracle");
        String value = bundle.getString(key);
        // Only the exact text "true" gives true; "TRUE" or " true" give false.
        if (value.equals("true")) {
            return true;
        }
        return false;
    }


}
