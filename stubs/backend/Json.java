/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;

/** Small JSON helpers, and the writer every reply goes through. */
public final class Json {
	/** Keys starting with '_' are server-side bookkeeping and never leave the server. */
	private static final PropertyFilter PUBLIC = (object, name, value) -> !name.startsWith("_");

	private Json() {
	}

	/** An ordered object from key, value, key, value ... */
	public static JSONObject of(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	/** A copy of the given keys of row (keys it lacks are left out). */
	public static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			if (row.containsKey(k)) {
				o.put(k, row.get(k));
			}
		}
		return o;
	}

	/** ASCII-only JSON (non-ASCII as \\uXXXX), no $ref back-references, without '_' keys. */
	public static String write(Object o) {
		String json = JSON.toJSONString(o, PUBLIC, SerializerFeature.DisableCircularReferenceDetect);
		StringBuilder out = new StringBuilder(json.length());
		for (char ch : json.toCharArray()) {
			// Non-ASCII only occurs inside strings, where an escape means the same.
			out.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		}
		return out.toString();
	}
}
