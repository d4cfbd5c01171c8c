/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * One in-memory store: JSONObject rows in insertion order. With an id key, insert gives each row
 * without a positive id the next one (1, 2, ...). Rows are live objects: change them in place. The server's
 * threads and the tests share it, so each call holds the table.
 */
public final class Table {
	public final String name;
	public final String idKey;
	private final Map<Integer, JSONObject> rows = new LinkedHashMap<>();
	private int lastId;

	Table(String name, String idKey) {
		this.name = name;
		this.idKey = idKey;
	}

	public synchronized JSONObject insert(JSONObject row) {
		int id = idKey == null ? 0 : row.getIntValue(idKey);
		if (id <= 0) {
			id = lastId + 1;
			if (idKey != null) {
				row.put(idKey, id);
			}
		}
		lastId = Math.max(lastId, id);
		rows.put(id, row);
		return row;
	}

	/** The row with that id, or null. */
	public synchronized JSONObject get(int id) {
		return rows.get(id);
	}

	/** The row with that id, or a {@link Fail} with that flag and message. */
	public synchronized JSONObject need(int id, int flag, String message) {
		JSONObject row = rows.get(id);
		if (row == null) {
			throw new Fail(flag, message);
		}
		return row;
	}

	public synchronized JSONObject remove(int id) {
		return rows.remove(id);
	}

	/** A copy of all rows, oldest first. */
	public synchronized List<JSONObject> all() {
		return new ArrayList<>(rows.values());
	}

	/** Matching rows, oldest first. */
	public synchronized List<JSONObject> where(Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows.values()) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	public synchronized JSONObject first(Predicate<JSONObject> p) {
		for (JSONObject r : rows.values()) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	public int count(Predicate<JSONObject> p) {
		return where(p).size();
	}

	/** Removes the matching rows; returns how many. */
	public synchronized int removeWhere(Predicate<JSONObject> p) {
		int n = 0;
		for (Iterator<JSONObject> it = rows.values().iterator(); it.hasNext(); ) {
			if (p.test(it.next())) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	public synchronized int size() {
		return rows.size();
	}
}
