/*
 * Part of the replacement for the app's backend server, which can't be had here: the message
 * relay of the stand-in RongCloud IM client (stubs/io/rong/imlib), so that two users can talk.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * IM messages, all by POST (answers are plain objects with a code, 200 when it went well):
 * <ul>
 * <li>/im/connect (token): the IM user id that RongCloudModule issued the token to,
 * {code: 200, userId}; {code: 31004} for a token it never issued.</li>
 * <li>/im/send (from, to, type "text"|"image"|"location", content, extra; multipart with a "file"
 * part for a picture, which is stored and whose address becomes the content):
 * {code: 200, message}.</li>
 * <li>/im/poll?user=&lt;id&gt;&amp;since=&lt;ms&gt;: {code: 200, messages: [...]}, the user's messages,
 * sent and received, with a sentTime after since, oldest first. A received one has fresh: true the
 * first time a poll hands it out.</li>
 * </ul>
 * A message: {id, from, to, type, content, extra, sentTime (ms, unique and increasing), fresh}.
 * Table "im_messages" keeps them with _delivered.
 */
public final class ImModule implements Module {
	private ReplacementServer s;
	private Table messages;
	private long lastTime;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		messages = s.table("im_messages", "id");
		s.onPath("/im/connect", this::connect);
		s.onPath("/im/send", this::send);
		s.onPath("/im/poll", this::poll);
	}

	private Reply connect(Call c) {
		RongCloudModule rong = s.module(RongCloudModule.class);
		String userId = rong == null ? null : rong.userIdOf(c.str("token"));
		if (userId == null) {
			return Reply.raw(Json.of("code", 31004, "errorMessage", "token incorrect"));
		}
		return Reply.raw(Json.of("code", 200, "userId", userId));
	}

	private Reply send(Call c) {
		String type = c.str("type");
		if (!c.has("from") || !c.has("to") || !(type.equals("text") || type.equals("image") || type.equals("location"))) {
			return Reply.raw(Json.of("code", 1002, "errorMessage", "from, to and a known type are required"));
		}
		String content = c.str("content");
		if (type.equals("image") && c.file("file") != null) {
			content = s.files.save(c.file("file"));
		}
		if (content.isEmpty()) {
			return Reply.raw(Json.of("code", 1002, "errorMessage", "content is required"));
		}
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		JSONObject row = messages.insert(Json.of("from", c.str("from"), "to", c.str("to"), "type", type,
				"content", content, "extra", c.str("extra"), "sentTime", lastTime, "_delivered", false));
		return Reply.raw(Json.of("code", 200, "message", wire(row, false)));
	}

	private Reply poll(Call c) {
		final String user = c.str("user");
		long since;
		try {
			since = Long.parseLong(c.str("since").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		final long after = since;
		JSONArray out = new JSONArray();
		for (JSONObject row : messages.where(r -> r.getLongValue("sentTime") > after
				&& (r.getString("from").equals(user) || r.getString("to").equals(user)))) {
			boolean fresh = row.getString("to").equals(user) && !row.getBooleanValue("_delivered");
			if (row.getString("to").equals(user)) {
				row.put("_delivered", true);
			}
			out.add(wire(row, fresh));
		}
		return Reply.raw(Json.of("code", 200, "messages", out));
	}

	private static JSONObject wire(JSONObject row, boolean fresh) {
		JSONObject m = Json.pick(row, "id", "from", "to", "type", "content", "extra", "sentTime");
		m.put("fresh", fresh);
		return m;
	}
}
