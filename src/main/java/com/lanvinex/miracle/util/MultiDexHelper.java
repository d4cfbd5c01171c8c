/*
 * Writes a shared-preference flag once dex loading is done and lists the class names from the
 * app's package code path that start with its package name. The flag is written with
 * MODE_MULTI_PROCESS and commit, so another process reading the same preference file can see it.
 */
package com.lanvinex.miracle.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * MultiDex的加载记录与主dex类列表
 */
public class MultiDexHelper {

    private static final String PREF_NAME = "multidex";
    private static final String KEY_LOADED = "dex_loaded";

    /**
     * 记录dex已加载完成(LoadResActivity在独立进程中调用)
     */
    public static void markLoadFinished(Application application) {
        SharedPreferences prefs = application.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously and returns after the value is stored, not asynchronously as
        // apply does.
        prefs.edit().putBoolean(KEY_LOADED, true).commit();
    }

    /**
     * 安装包主dex中本应用的类名, 供生成maindexlist; 读取失败时返回null
     */
    public List<String> getKeepList(Context context) {
        DexFile dexFile = null;
        try {
            // Opens the DexFile on the installed package's code path and reads its class entries.
            dexFile = new DexFile(context.getPackageCodePath());
            List<String> classes = new ArrayList<String>();
            // The trailing dot keeps only classes inside the package. With package a.b, a.b.Main
            // is kept, while a.bc.Main and other libraries' classes are dropped.
            String prefix = context.getPackageName() + ".";
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement();
                if (name.startsWith(prefix)) {
                    classes.add(name);
                }
            }
            return classes;
        } catch (IOException e) {
            // Only IOException is caught here: the caller gets null, not an empty list.
            return null;
        } finally {
            if (dexFile != null) {
                try {
                    // Closed in finally on both paths, and a failure while closing is ignored so
                    // that it cannot replace the result.
                    dexFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
