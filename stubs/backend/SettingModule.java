/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setting.*: version and patch checks, cache-clearing commands, launch / guide pictures, the
 * dictionary sync, the profile background photo. All read the dictionary tables loaded at start.
 */
public final class SettingModule implements Module {
	/** The app's table keys in Setting.rsyncDtaa's arrUpateData -> the dictionary tables. */
	private static final Map<String, String> SYNCED = new LinkedHashMap<>();

	static {
		SYNCED.put("category_deu_agency_mobile_2014_6_4", "agencies");
		SYNCED.put("54qj_category_area", "areas");
		SYNCED.put("54qj_category_edu_major", "majors");
		SYNCED.put("qj_second_hand_category", "flea_categories");
		SYNCED.put("54qj_category_type", "job_types");
		SYNCED.put("54qj_category_salary", "salaries");
		SYNCED.put("54qj_category_trade", "trades");
		SYNCED.put("mobile_sn", "mobile_sn");
	}

	private ReplacementServer s;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		s.on("Setting.detectversion", this::detectVersion);
		s.on("Setting.detectPatch", this::detectPatch);
		s.on("Setting.cleanCache", this::cleanCache);
		s.on("Setting.getGuidance", this::guidance);
		s.on("Setting.rsyncDtaa", this::syncData);
		s.on("Setting.backPhoto", this::backPhoto);
	}

	/** nFlag 1 + data when a newer release than nVersionCode exists, 2 when up to date. */
	private Reply detectVersion(Call c) {
		JSONObject newest = null;
		for (JSONObject r : s.table("app_versions").all()) {
			if (newest == null || r.getIntValue("nVersionCode") > newest.getIntValue("nVersionCode")) {
				newest = r;
			}
		}
		if (newest == null || newest.getIntValue("nVersionCode") <= c.num("nVersionCode")) {
			return Reply.flag(2, null);
		}
		return Reply.ok().data(Json.pick(newest, "strVersion", "strDownUrl", "strUpdateInfo", "strMD5", "strFileSize"));
	}

	/** The newest patch for strVersion whose fileName differs from strName (the one applied). */
	private Reply detectPatch(Call c) {
		JSONObject found = null;
		for (JSONObject r : s.table("patches").all()) {
			if (c.str("strVersion").equals(r.getString("strVersion"))) {
				found = r;
			}
		}
		Reply reply = Reply.ok();
		if (found != null && !c.str("strName").equals(found.getString("fileName"))) {
			reply.put("arrFixData", Json.pick(found, "strVsersion", "strDownUrl", "strDownInfo", "nFileSize", "fileName"));
		}
		return reply;
	}

	/** The newest cache command for strVersion with a code above the last applied one (nTime). */
	private Reply cleanCache(Call c) {
		JSONObject found = null;
		for (JSONObject r : s.table("cache_commands").all()) {
			String v = r.getString("version");
			if (r.getIntValue("code") > c.num("nTime") && (v == null || v.isEmpty() || v.equals(c.str("strVersion")))
					&& (found == null || r.getIntValue("code") > found.getIntValue("code"))) {
				found = r;
			}
		}
		Reply reply = Reply.ok();
		if (found != null) {
			reply.put("arrCacheData", Json.pick(found, "value", "code", "version", "type", "time"));
		}
		return reply;
	}

	/** nType 0 launch picture, 1 guide pages, in nOrder. */
	private Reply guidance(Call c) {
		List<JSONObject> images = new ArrayList<>();
		for (JSONObject r : s.table("guides").where(r -> r.getIntValue("nType") == c.num("nType"))) {
			images.add(Json.pick(r, "strImage", "nOrder", "nCode"));
		}
		images.sort((a, b) -> a.getIntValue("nOrder") - b.getIntValue("nOrder"));
		return Reply.ok().list("arrimageList", images);
	}

	/**
	 * strTableJson = {"<table>": {"updatetime": t, "id": n}} for each table the app already has
	 * rows of (the trade table writes UpdateTime / Id). Sends the rows changed since, and whole
	 * tables the app does not mention.
	 */
	private Reply syncData(Call c) {
		JSONObject have = c.jsonObject("strTableJson");
		JSONObject out = new JSONObject(true);
		for (Map.Entry<String, String> e : SYNCED.entrySet()) {
			JSONObject mark = have.getJSONObject(e.getKey());
			long since = mark == null ? -1 : mark.containsKey("updatetime") ? mark.getLongValue("updatetime") : mark.getLongValue("UpdateTime");
			long lastId = mark == null ? -1 : mark.containsKey("id") ? mark.getLongValue("id") : mark.getLongValue("Id");
			List<JSONObject> rows = s.table(e.getValue()).where(r -> r.getLongValue("updatetime") > since
					|| r.getLongValue("updatetime") == since && r.getLongValue("id") > lastId);
			out.put(e.getKey(), rows);
		}
		return Reply.ok().put("arrUpateData", out);
	}

	private Reply backPhoto(Call c) {
		JSONObject me = c.me();
		if (c.file("file") == null) {
			return Reply.fail("No picture received");
		}
		me.put("strBackPhoto", s.files.save(c.file("file")));
		return Reply.ok().put("strBackPhotoUrl", me.getString("strBackPhoto"));
	}
}
