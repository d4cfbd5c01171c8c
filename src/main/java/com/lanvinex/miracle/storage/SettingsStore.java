/*
 * Stores boolean settings in the private SharedPreferences file "AppGlobalSetting". The file is
 * opened through the stored context on every call.
 */
package com.lanvinex.miracle.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	private static final String PREF_NAME = "AppGlobalSetting";
	private Context context;

	public SettingsStore(Context context) {
		this.context = context;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		return prefs.getBoolean(key, defaultValue);
	}

    public void putBoolean(String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes to storage synchronously and blocks the calling thread until it finishes.
        // Its success result is not checked.
        editor.commit();

    }


}
