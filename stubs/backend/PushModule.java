/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Push.*: device registration and the message lists. Other modules leave a message for a user with
 * {@code s.module(PushModule.class).send(userId, message)}; message is a MessageData object with its
 * nMsgType (3 like, 4 comment, 0 system, ...) and the payload key of that type (msgGoodData,
 * msgCommentData, msgSysData ...).
 */
public final class PushModule implements Module {
	private Table messages;
	private Table devices;

	@Override
	public void register(ReplacementServer s) {
		messages = s.table("messages", "nMsgID");
		devices = s.table("devices");
		s.on("Push.init", this::init);
		s.on("Push.getMsgListNew", this::list);
		s.on("Push.getMsglist", this::list);
	}

	/** Stores message for user to (adds nMsgID, nMsgTime, nIsRead 0) and returns it. */
	public JSONObject send(int to, JSONObject message) {
		message.put("_to", to);
		message.put("nMsgTime", ReplacementServer.now());
		message.put("nIsRead", 0);
		return messages.insert(message);
	}

	/** The device's push token (nPushID) now belongs to the caller (else to nUserID). */
	private Reply init(Call c) {
		JSONObject me = c.meOrNull();
		int user = me != null ? me.getIntValue("nUserID") : c.num("nUserID");
		devices.removeWhere(d -> d.getString("nPushID").equals(c.str("nPushID")));
		devices.insert(Json.of("nUserID", user, "nPushID", c.str("nPushID"), "nDeviceType", c.num("nDeviceType"),
				"nPlatformType", c.num("nPlatformType"), "nTime", ReplacementServer.now()));
		return Reply.ok();
	}

	/**
	 * The caller's messages, newest first: nType 6 (or none) = comments and likes, otherwise that nMsgType.
	 * nMsgID = the last one shown: with nPage above 1 the page after it, with nCurPage and nMaxPage still
	 * counted in the caller's nPage (a pull-down sends nPage 1 with the old nMsgID: the newest page).
	 * Listed messages become read.
	 */
	private Reply list(Call c) {
		int me = c.myId();
		int type = c.has("nType") ? c.num("nType") : 6;
		boolean after = c.has("nMsgID") && c.page() > 1;
		int before = after ? c.num("nMsgID") : Integer.MAX_VALUE;
		List<JSONObject> mine = messages.where(m -> m.getIntValue("_to") == me
				&& (type == 6 ? m.getIntValue("nMsgType") == 3 || m.getIntValue("nMsgType") == 4 : m.getIntValue("nMsgType") == type)
				&& m.getIntValue("nMsgID") < before);
		Collections.reverse(mine);
		int page = after ? 1 : c.page();
		List<JSONObject> shown = new ArrayList<>();
		for (JSONObject m : Reply.slice(mine, page, c.pageSize())) {
			shown.add(m.clone());
			m.put("nIsRead", 1);
		}
		int earlier = c.has("nMsgID") ? (c.page() - 1) * c.pageSize() : 0;
		return Reply.ok().list("msgList", shown).paging(earlier + mine.size(), c.page(), c.pageSize());
	}
}
