/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One answer in the app's envelope: nFlag, strError (and strMsg, read by the job screens) only on
 * failure, nTime on every reply. Lists go in with {@link #list} or {@link #page} so they are always
 * present, [] when empty. {@link #raw} answers with a plain object instead (RongCloud, QiNiu).
 */
public final class Reply {
	private final JSONObject body = new JSONObject(true);
	private boolean raw;

	public static Reply ok() {
		return flag(1, null);
	}

	public static Reply fail(String message) {
		return flag(0, message);
	}

	public static Reply flag(int nFlag, String message) {
		Reply r = new Reply();
		r.body.put("nFlag", nFlag);
		if (message != null) {
			r.body.put("strError", message);
			r.body.put("strMsg", message);
		}
		return r;
	}

	/** A reply that is exactly this object, without the envelope. */
	public static Reply raw(JSONObject json) {
		Reply r = new Reply();
		r.body.putAll(json);
		r.raw = true;
		return r;
	}

	public Reply put(String key, Object value) {
		body.put(key, value);
		return this;
	}

	/** The profile / login object under "data". */
	public Reply data(JSONObject data) {
		return put("data", data);
	}

	/** A list, [] when null. */
	public Reply list(String key, Collection<?> items) {
		return put(key, items == null ? new JSONArray() : new ArrayList<Object>(items));
	}

	/** One page of all (the caller's nPage, nPageSize), with nCurPage, nMaxPage and nTotal. */
	public Reply page(String key, List<?> all, Call c) {
		return page(key, all, c.page(), c.pageSize());
	}

	public Reply page(String key, List<?> all, int page, int size) {
		list(key, slice(all, page, size));
		return paging(all.size(), page, size);
	}

	/** nCurPage, nMaxPage (at least 1) and nTotal for total items in pages of size. */
	public Reply paging(int total, int page, int size) {
		put("nCurPage", page);
		put("nMaxPage", Math.max(1, (total + size - 1) / size));
		return put("nTotal", total);
	}

	/** Items of a 1-based page. */
	public static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.min((page - 1) * size, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
	}

	String json() {
		if (!raw) {
			body.put("nTime", ReplacementServer.now());
		}
		return Json.write(body);
	}
}
