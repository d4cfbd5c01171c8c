/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * RongCloud's user token calls, which the app posts to the IM service (here: to this server):
 * POST /user/getToken.json and /user/refresh.json with userId, name, portraitUri, answered
 * {code: 200, userId, token}. Table "im_users" {userId, name, portraitUri, token}.
 */
public final class RongCloudModule implements Module {
	private ReplacementServer s;
	private Table imUsers;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		imUsers = s.table("im_users");
		s.onPath("/user/getToken.json", this::getToken);
		s.onPath("/user/refresh.json", this::refresh);
	}

	/** The IM user id a token was issued to, or null. */
	public String userIdOf(String token) {
		JSONObject row = imUsers.first(r -> r.getString("token").equals(token));
		return row == null ? null : row.getString("userId");
	}

	/** Issues the user's token (the same one on later calls) and records name and picture. */
	private Reply getToken(Call c) {
		if (!c.has("userId")) {
			return Reply.raw(Json.of("code", 1002, "errorMessage", "userId is required"));
		}
		JSONObject row = find(c.str("userId"));
		if (row == null) {
			row = imUsers.insert(Json.of("userId", c.str("userId"), "token", s.users.randomHex(24)));
		}
		return update(row, c);
	}

	private Reply refresh(Call c) {
		JSONObject row = find(c.str("userId"));
		if (row == null) {
			return Reply.raw(Json.of("code", 1004, "errorMessage", "no such user"));
		}
		return update(row, c);
	}

	private Reply update(JSONObject row, Call c) {
		if (c.has("name")) {
			row.put("name", c.str("name"));
		}
		if (c.has("portraitUri")) {
			row.put("portraitUri", c.str("portraitUri"));
		}
		return Reply.raw(Json.of("code", 200, "userId", row.getString("userId"), "token", row.getString("token")));
	}

	private JSONObject find(String userId) {
		return imUsers.first(r -> r.getString("userId").equals(userId));
	}
}
