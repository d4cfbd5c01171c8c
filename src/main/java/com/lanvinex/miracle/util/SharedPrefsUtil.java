/*
 * Reads and writes values in one private preferences file, named by a string resource, keyed
 * either by a raw string or by the text of a string resource id. Getters return 0, false or an
 * empty string when the context is null or the key is absent. String, result and subscription
 * writes are queued on FileUtil's executor, so a read right after them may still see the old
 * value, while int and boolean writes run on the calling thread. String lists are kept as one
 * comma-joined string.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.ResultParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefsUtil {

	/**
	 * The try turns any failure, such as the key holding a value of another type, into 0;
	 * getLongById does the same.
	 */
	public static int getIntById(Context context, int id) {
		if (context == null)
			return 0;
		try {
			SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
					Context.MODE_PRIVATE);
			// The key is the resource string's text, so two ids with equal text share one entry.
			return sharedPrefs.getInt(context.getString(id), 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLongById(Context context, int id) {
		if (context == null)
			return 0;
		try {
			SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
					Context.MODE_PRIVATE);
			return sharedPrefs.getLong(context.getString(id), 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Unlike the int and long getters, failures here reach the caller.
	 */
	public static boolean getBooleanById(Context context, int id) {
		if (context == null)
			return false;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(context.getString(id), false);
	}

	/**
	 * A null context returns false, not defValue.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		if (context == null)
			return false;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(key, defValue);
	}

	public static String getStringById(Context context, int id) {
		if (context == null)
			return "";
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		return sharedPrefs.getString(context.getString(id), "");
	}

	public static String getString(Context context, String key) {
		if (context == null)
			return "";
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		return sharedPrefs.getString(key, "");
	}

	/**
	 * The write happens later on the executor thread; context, id and value are captured by the
	 * Runnable.
	 */
	public static void putStringById(final Context context, final int id, final String value) {
		if (context == null)
			return;
		FileUtil.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
						Context.MODE_PRIVATE);
				sharedPrefs.edit().putString(context.getString(id), value).apply();
			}
		});
	}

	public static void putString(final Context context, final String key, final String value) {
		if (context == null)
			return;
		FileUtil.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
						Context.MODE_PRIVATE);
				sharedPrefs.edit().putString(key, value).apply();
			}
		});
	}

	/**
	 * The Result is turned into JSON only when the task runs, so changes made to it before then
	 * are what gets stored.
	 */
	public static void putResult(final Context context, final String key, final Result result) {
		if (context == null)
			return;
		FileUtil.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
						Context.MODE_PRIVATE);
				String value = ResultParser.toJson(result);
				sharedPrefs.edit().putString(key, value).apply();
			}
		});
	}

	// Another name callers use: a result already turned into JSON is stored as it is.
	public static void putResultById(Context context, int id, String json) {
		putStringById(context, id, json);
	}

	/**
	 * Same as putResult, but the key is the text of the resource id.
	 */
	public static void putResultById(final Context context, final int id, final Result result) {
		if (context == null)
			return;
		FileUtil.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
						Context.MODE_PRIVATE);
				String value = ResultParser.toJson(result);
				sharedPrefs.edit().putString(context.getString(id), value).apply();
			}
		});
	}

	/**
	 * The list is serialized with ResultParser when the task runs and stored as one JSON string.
	 */
	public static void putSubscriptions(final Context context, final String key, final List<Subscription> list) {
		if (context == null)
			return;
		FileUtil.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
						Context.MODE_PRIVATE);
				sharedPrefs.edit().putString(key, ResultParser.toJson(list)).apply();
			}
		});
	}

	/**
	 * Runs on the calling thread; apply() updates the in-memory values at once and writes to disk
	 * in the background.
	 */
	public static void putIntById(final Context context, final int id, final int value) {
		if (context == null)
			return;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(context.getString(id), value).apply();
	}

	public static void putBooleanById(final Context context, final int id, final boolean value) {
		if (context == null)
			return;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(context.getString(id), value).apply();
	}

	public static void putBoolean(final Context context, final String key, final boolean value) {
		if (context == null)
			return;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(key, value).apply();
	}

	/**
	 * Keeps the values only if every element is a String: ["a","b"] is stored as "a,b", while
	 * ["a", 3] empties the list at the 3 and stores "".
	 */
	public static void putSerializableListById(Context context, int id, List<Serializable> values) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < values.size(); i++) {
			Serializable serializable = values.get(i);
			if (!(serializable instanceof String)) {
				list.clear();
				break;
			}
			String value = (String) serializable;
			list.add(value);
		}
		putStringListById(context, id, list);
	}

	/**
	 * A null or empty list stores "" rather than removing the key, which getStringListById reads
	 * back as an empty list.
	 */
	public static void putStringListById(Context context, int id, List<String> values) {
		if (context == null)
			return;
		if (values == null || values.size() == 0) {
			putStringById(context, id, "");
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Joins with commas, none after the last item; a value that itself contains a comma comes
		// back as separate items, so ["a","b,c"] is read back as [a, b, c].
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			sb.append(value);
			if (i != values.size() - 1) {
				sb.append(",");
			}
		}
		putStringById(context, id, sb.toString());
	}

	/**
	 * Splits the stored string on commas and drops empty pieces, so "a,,b" gives [a, b] and an
	 * unset key gives an empty list.
	 */
	public static List<String> getStringListById(Context context, int id) {
		List<String> list = new ArrayList<String>();
		if (context == null)
			return list;
		String value = getStringById(context, id);
		String[] result = null;
		try {
			result = value.split(",");
		} catch (Exception e) {
		}
		if (result != null && result.length > 0) {
			for (int i = 0; i < result.length; i++) {
				if (TextUtils.isEmpty(result[i]))
					continue;
				list.add(result[i]);
			}
		}
		return list;
	}

	/**
	 * Removes every key in the file, not just one; clearAllPrefs does the same.
	 */
	public static void clearPrefs(Context context) {
		if (context == null)
			return;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		if (sharedPrefs != null)
			sharedPrefs.edit().clear().apply();
	}

	public static void clearAllPrefs(Context context) {
		if (context == null)
			return;
		SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.NewMiracle_List),
				Context.MODE_PRIVATE);
		if (sharedPrefs != null)
			sharedPrefs.edit().clear().apply();
	}

	public static void ensureContext(Context context) {
		if (context == null)
			return;
	}
}
