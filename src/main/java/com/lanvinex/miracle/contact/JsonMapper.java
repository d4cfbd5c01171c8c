/*
 * Converts JSON text to plain Java collections and back, and pretty-prints it. toMap parses into
 * nested HashMap and ArrayList values, dropping null members of objects. toJson walks such maps
 * back into JSONObject and also expands primitive and String arrays. toFormattedJson goes through
 * toMap and writes the tree with one tab per nesting level. Failures are logged and yield an empty
 * map or empty string instead of an exception.
 */
package com.lanvinex.miracle.contact;

import android.text.TextUtils;

import com.lanvinex.miracle.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
	private static String TAG = "TAG_CONTACT_OBJECT";

	// === 解析
	public HashMap<String, Object> toMap(String json) {
		// Null or empty input gives an empty map, not null.
		if (TextUtils.isEmpty(json))
			return new HashMap<String, Object>();

		// A top-level array is wrapped under the key "fakelist", so "[1,2]" parses as
		// {"fakelist":[1,2]} and the caller gets a map with one ArrayList entry. Leading or
		// trailing whitespace around the brackets skips this wrapping.
		try {
			// 兼容JsonArray类型
			if (json.startsWith("[") && json.endsWith("]"))
				json = "{\"fakelist\":" + json + "}";
			return parseObject(new JSONObject(json));

		} catch (Throwable t) {
			Logger.error(TAG, json);
			Logger.warning(TAG, t);
			return new HashMap<String, Object>();
		}
	}
	/**
	 * Recursively turns a JSONObject into a HashMap. Keys whose value is JSON null are left out
	 * entirely, so {"a":null,"b":1} yields a map holding only b.
	 */
	private HashMap<String, Object> parseObject(JSONObject jsonObject)
			throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
			String key = iter.next();
			Object value = jsonObject.opt(key);
			if (JSONObject.NULL.equals(value))
				value = null;
			if (value == null)
				continue;

			if (value instanceof JSONObject)
				value = parseObject((JSONObject) value);
			else if (value instanceof JSONArray)
				value = parseArray((JSONArray) value);
			map.put(key, value);
		}
		return map;
	}
	/**
	 * Same recursion for arrays, but every position is kept so indexes line up with the source. A
	 * JSON null stays as JSONObject.NULL rather than Java null.
	 */
	private ArrayList<Object> parseArray(JSONArray jsonArray)
			throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			Object value = jsonArray.opt(i);
			if (value instanceof JSONObject)
				value = parseObject((JSONObject) value);
			else if (value instanceof JSONArray)
				value = parseArray((JSONArray) value);
			list.add(value);
		}
		return list;
	}

	// === 重组
	public String toJson(HashMap<String, Object> data) {
		// An empty map gives "{}", while any failure, such as a non-finite double that
		// JSONObject.put rejects, is logged and returns "".
		try {
			JSONObject object = toJsonObject(data);
			return object == null ? "" : object.toString();
		} catch (Throwable t) {
			Logger.warning(TAG, t);
			return "";
		}
	}
	/**
	 * Mirror of parseObject: nested HashMap and ArrayList values become JSONObject and JSONArray,
	 * and other values go to put unchanged.
	 */
	private JSONObject toJsonObject(HashMap<String, Object> map)
			throws JSONException {
		JSONObject object = new JSONObject();
		for (Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof HashMap) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> vmap = (HashMap<String, Object>) value;
				value = toJsonObject(vmap);
			} else if (value instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> vlist = (ArrayList<Object>) value;
				value = toJsonArray(vlist);
			} else if (isPrimitiveArray(value))
				value = toJsonArray((ArrayList<Object>) primitiveArrayToList(value));

			// A null value makes JSONObject.put drop the key rather than store JSON null.
			object.put(entry.getKey(), value);
		}
		return object;
	}
	/**
	 * String[] is grouped with the eight primitive array types so each is expanded element by
	 * element. Any other array type, such as Object[] or int[][], reaches put unchanged.
	 */
	private boolean isPrimitiveArray(Object array) {
		if (array instanceof byte[])
			return true;
		if (array instanceof short[])
			return true;
		if (array instanceof int[])
			return true;
		if (array instanceof long[])
			return true;
		if (array instanceof float[])
			return true;
		if (array instanceof double[])
			return true;
		if (array instanceof char[])
			return true;
		if (array instanceof boolean[])
			return true;
		if (array instanceof String[])
			return true;
		return false;
	}
	/**
	 * Boxes each element into a new list of the matching wrapper type. It returns null for types
	 * isPrimitiveArray rejects, which toJsonObject never passes in because it checks first.
	 */
	private ArrayList<?> primitiveArrayToList(Object array) {
		if (array instanceof byte[]) {
			ArrayList<Byte> list = new ArrayList<Byte>();
			byte[] source = (byte[]) array;
			for (byte v : source)
				list.add(v);
			return list;
		}
		if (array instanceof short[]) {
			ArrayList<Short> list = new ArrayList<Short>();
			short[] source = (short[]) array;
			for (short v : source)
				list.add(v);
			return list;
		}
		if (array instanceof int[]) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			int[] source = (int[]) array;
			for (int v : source)
				list.add(v);
			return list;
		}
		if (array instanceof long[]) {
			ArrayList<Long> list = new ArrayList<Long>();
			long[] source = (long[]) array;
			for (long v : source)
				list.add(v);
			return list;
		}
		if (array instanceof float[]) {
			ArrayList<Float> list = new ArrayList<Float>();
			float[] source = (float[]) array;
			for (float v : source)
				list.add(v);
			return list;
		}
		if (array instanceof double[]) {
			ArrayList<Double> list = new ArrayList<Double>();
			double[] source = (double[]) array;
			for (double v : source)
				list.add(v);
			return list;
		}
		if (array instanceof char[]) {
			ArrayList<Character> list = new ArrayList<Character>();
			char[] source = (char[]) array;
			for (char v : source)
				list.add(v);
			return list;
		}
		if (array instanceof boolean[]) {
			ArrayList<Boolean> list = new ArrayList<Boolean>();
			boolean[] source = (boolean[]) array;
			for (boolean v : source)
				list.add(v);
			return list;
		}
		if (array instanceof String[]) {
			ArrayList<String> list = new ArrayList<String>();
			String[] source = (String[]) array;
			for (String v : source)
				list.add(v);
			return list;
		}
		return null;
	}
	/**
	 * Only HashMap and ArrayList elements are converted here; a primitive array inside a list is
	 * not expanded the way it is in toJsonObject.
	 */
	private JSONArray toJsonArray(ArrayList<Object> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (Object value : list) {
			if (value instanceof HashMap) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> vmap = (HashMap<String, Object>) value;
				value = toJsonObject(vmap);
			} else if (value instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> vlist = (ArrayList<Object>) value;
				value = toJsonArray(vlist);
			}
			array.put(value);
		}
		return array;
	}
	/**
	 * Reformats by round-tripping through toMap, so null members vanish and key order follows
	 * HashMap iteration. Unparseable input gives the empty map's output, "{", a blank line and
	 * "}", instead of an error.
	 */
	public String toFormattedJson(String json) {
		try {
			HashMap<String, Object> data = toMap(json);
			return formatObject("", data);
		} catch (Throwable t) {
			Logger.error(TAG, t.getMessage());
			return "";
		}
	}
	/**
	 * Writes one key per line, indented one tab deeper than padding, with the closing brace at
	 * padding. Strings are wrapped in quotes without escaping embedded characters; other values,
	 * including JSONObject.NULL, use their toString.
	 */
	private String formatObject(String padding, HashMap<String, Object> map) {
		int index = 0;
		StringBuffer builder = new StringBuffer();
		builder.append("{\n");
		String childPadding = padding + "\t";
		for (Entry<String, Object> entry : map.entrySet()) {
			// index++ > 0 puts the separator before every entry except the first, so no trailing
			// comma appears.
			if (index++ > 0)
				builder.append(",\n");
			builder.append(childPadding);
			builder.append('"');
			builder.append(entry.getKey());
			builder.append("\":");

			Object value = entry.getValue();
			if (value instanceof HashMap) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> vmap = (HashMap<String, Object>) value;
				builder.append(formatObject(childPadding, vmap));
			} else if (value instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> vlist = (ArrayList<Object>) value;
				builder.append(formatArray(childPadding, vlist));
			} else {
				if (value instanceof String) {
					builder.append('"');
					builder.append(value);
					builder.append('"');
				} else
					builder.append(value);
			}
		}
		builder.append('\n').append(padding).append('}');
		return builder.toString();
	}
	/**
	 * Same layout as formatObject but with brackets and no keys; an empty list prints "[", a blank
	 * line and "]".
	 */
	private String formatArray(String padding, ArrayList<Object> list) {
		int index = 0;
		StringBuffer builder = new StringBuffer();
		builder.append("[\n");
		String childPadding = padding + "\t";
		for (Object value : list) {
			if (index++ > 0)
				builder.append(",\n");
			builder.append(childPadding);

			if (value instanceof HashMap) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> vmap = (HashMap<String, Object>) value;
				builder.append(formatObject(childPadding, vmap));
			} else if (value instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<Object> vlist = (ArrayList<Object>) value;
				builder.append(formatArray(childPadding, vlist));
			} else {
				if (value instanceof String) {
					builder.append('"');
					builder.append(value);
					builder.append('"');
				} else
					builder.append(value);
			}
		}
		builder.append('\n').append(padding).append(']');
		return builder.toString();
	}
}
