/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts and what hangs on them: sessions (nTokenID + strToken), SMS codes (the SMS is a device:
 * codes are printed and readable through {@link ReplacementServer#latestSmsCode}), the follow graph,
 * the blacklist, score, and the JSON shapes a user takes in replies.
 *
 * <p>Tables: "users" (id nUserID; public keys are the app's User/Data keys, private ones start with
 * '_': _mobile, _salt, _pw = md5(salt + password), _openid), "sessions" (id nTokenID), "follows"
 * {nUserID follows nFollowID}, "blacks" {nUserID blocked nBlackID}, "scores" {nUserID, nScore, nTime}.
 */
public final class Users {
	private static final int CODE_LIFETIME = 30 * 60;
	private static final int LOGIN_WINDOW = 300;

	public final Table accounts;
	public final Table follows;
	public final Table blacks;
	private final Table sessions;
	private final Table scores;
	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	Users(ReplacementServer s) {
		accounts = s.table("users", "nUserID");
		sessions = s.table("sessions", "nTokenID");
		follows = s.table("follows");
		blacks = s.table("blacks");
		scores = s.table("scores");
	}

	// ---- accounts -----------------------------------------------------------------------------

	public JSONObject get(int id) {
		return accounts.get(id);
	}

	public JSONObject need(int id) {
		return accounts.need(id, 0, "No such user");
	}

	/** The mobile without its country code: "86-13800000000" -> "13800000000". */
	public static String mobile(String raw) {
		String m = raw == null ? "" : raw.trim();
		return m.substring(m.lastIndexOf('-') + 1);
	}

	public JSONObject byMobile(String raw) {
		String m = mobile(raw);
		return m.isEmpty() ? null : accounts.first(u -> m.equals(u.getString("_mobile")));
	}

	/** A new account for that mobile and plain password; fails if the mobile is taken. */
	public JSONObject create(String rawMobile, String password) {
		String m = mobile(rawMobile);
		if (m.isEmpty()) {
			throw new Fail("Please enter a mobile number");
		}
		if (byMobile(m) != null) {
			throw new Fail("This mobile number is already registered");
		}
		JSONObject u = newAccount();
		u.put("_mobile", m);
		setPassword(u, password);
		return accounts.insert(u);
	}

	/** A new account with an empty profile (not yet in the table). */
	JSONObject newAccount() {
		return Json.of("strNickName", "", "strRealName", "", "nGender", 0, "strPhoto", "",
				"strBackPhoto", "", "strStudentPhoto", "", "nAgencyID", 0, "strAgencyName", "",
				"nMajorID", 0, "strDepartemt", "", "strClass", "", "nIsPass", 0, "nRole", 0,
				"nScore", 0, "nIsRecommended", 0, "nPwStatus", 0, "nTime", ReplacementServer.now());
	}

	/** New salt, stored md5(salt + password), nPwStatus 1 (set). */
	public void setPassword(JSONObject u, String password) {
		if (password == null || password.isEmpty()) {
			throw new Fail("Please enter a password");
		}
		String salt = randomHex(4);
		u.put("_salt", salt);
		u.put("_pw", md5(salt + password));
		u.put("nPwStatus", Math.max(1, u.getIntValue("nPwStatus")));
	}

	public boolean passwordIs(JSONObject u, String password) {
		return u.getString("_pw") != null && u.getString("_pw").equals(md5(u.getString("_salt") + password));
	}

	/** Whether signature = md5(md5(salt + password) + t) for t near now or near the TIME header. */
	public boolean loginMatches(JSONObject u, String signature, String timeHeader) {
		String stored = u.getString("_pw");
		if (stored == null || signature.isEmpty()) {
			return false;
		}
		long now = ReplacementServer.now();
		for (long t = now - LOGIN_WINDOW; t <= now + LOGIN_WINDOW; t++) {
			if (md5(stored + t).equals(signature)) {
				return true;
			}
		}
		try {
			long hint = Long.parseLong(timeHeader.trim());
			for (long t = hint - 10; t <= hint + 10; t++) {
				if (md5(stored + t).equals(signature)) {
					return true;
				}
			}
		} catch (NumberFormatException ignored) {
			// no usable TIME header
		}
		return false;
	}

	// ---- sessions -----------------------------------------------------------------------------

	/** A new session row {nTokenID, nUserID, strToken, strCoreToken, strAppKey}. */
	public JSONObject openSession(JSONObject u, String appKey) {
		return sessions.insert(Json.of("nUserID", u.getIntValue("nUserID"), "strToken", randomHex(16),
				"strCoreToken", randomHex(16), "strAppKey", appKey.isEmpty() ? randomHex(8) : appKey));
	}

	/** The user of the session these headers name, or null. TOKENID may be missing or 0. */
	public JSONObject caller(String tokenId, String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		JSONObject session = null;
		try {
			session = sessions.get(Integer.parseInt(tokenId.trim()));
		} catch (NumberFormatException ignored) {
			// look up by token alone
		}
		if (session == null || !token.equals(session.getString("strToken"))) {
			session = sessions.first(r -> token.equals(r.getString("strToken")));
		}
		return session == null ? null : get(session.getIntValue("nUserID"));
	}

	// ---- SMS codes ----------------------------------------------------------------------------

	/** Makes, keeps and "sends" (prints) a 6-digit code for that mobile. */
	public String sendCode(String rawMobile, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile(rawMobile), new String[] {code, String.valueOf(ReplacementServer.now())});
		System.out.println("backend SMS to " + rawMobile + " (" + type + "): code " + code);
		return code;
	}

	public String latestCode(String rawMobile) {
		String[] c = codes.get(mobile(rawMobile));
		return c == null ? null : c[0];
	}

	public boolean codeMatches(String rawMobile, String code) {
		String[] c = codes.get(mobile(rawMobile));
		return c != null && c[0].equals(code.trim())
				&& ReplacementServer.now() - Integer.parseInt(c[1]) <= CODE_LIFETIME;
	}

	/** Checks the code and uses it up; a failure reply when it does not match. */
	public void useCode(String rawMobile, String code) {
		if (!codeMatches(rawMobile, code)) {
			throw new Fail("Wrong or expired verification code");
		}
		codes.remove(mobile(rawMobile));
	}

	// ---- follows and blacklist ----------------------------------------------------------------

	public boolean follows(int user, int target) {
		return follows.first(r -> r.getIntValue("nUserID") == user && r.getIntValue("nFollowID") == target) != null;
	}

	public void follow(int user, int target) {
		if (user != target && !follows(user, target)) {
			follows.insert(Json.of("nUserID", user, "nFollowID", target, "nTime", ReplacementServer.now()));
		}
	}

	public boolean unfollow(int user, int target) {
		return follows.removeWhere(r -> r.getIntValue("nUserID") == user && r.getIntValue("nFollowID") == target) > 0;
	}

	/** Ids user follows, newest first. */
	public List<Integer> following(int user) {
		return column(follows.where(r -> r.getIntValue("nUserID") == user), "nFollowID");
	}

	/** Ids following user, newest first. */
	public List<Integer> fans(int user) {
		return column(follows.where(r -> r.getIntValue("nFollowID") == user), "nUserID");
	}

	public boolean blocked(int user, int target) {
		return blacks.first(r -> r.getIntValue("nUserID") == user && r.getIntValue("nBlackID") == target) != null;
	}

	/** Blocks target: ends user's follow of target, remembering it for an unblock. */
	public void block(int user, int target) {
		if (user != target && !blocked(user, target)) {
			boolean followed = unfollow(user, target);
			blacks.insert(Json.of("nUserID", user, "nBlackID", target, "nTime", ReplacementServer.now(),
					"_refollow", followed));
		}
	}

	/** Unblocks target; returns whether the follow that the block ended is back. */
	public boolean unblock(int user, int target) {
		JSONObject row = blacks.first(r -> r.getIntValue("nUserID") == user && r.getIntValue("nBlackID") == target);
		if (row == null) {
			return false;
		}
		blacks.removeWhere(r -> r == row);
		if (row.getBooleanValue("_refollow")) {
			follow(user, target);
			return true;
		}
		return false;
	}

	/** Ids user has blocked, newest first. */
	public List<Integer> blacklist(int user) {
		return column(blacks.where(r -> r.getIntValue("nUserID") == user), "nBlackID");
	}

	private static List<Integer> column(List<JSONObject> rows, String key) {
		List<Integer> out = new ArrayList<>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.add(rows.get(i).getIntValue(key));
		}
		return out;
	}

	// ---- score --------------------------------------------------------------------------------

	/** Adds points to a user's score (logged, for the day ranking). */
	public void addScore(int user, int points) {
		JSONObject u = get(user);
		if (u != null) {
			u.put("nScore", u.getIntValue("nScore") + points);
			scores.insert(Json.of("nUserID", user, "nScore", points, "nTime", ReplacementServer.now()));
		}
	}

	/** Points a user gained since that time. */
	public int scoreSince(int user, int since) {
		int sum = 0;
		for (JSONObject r : scores.where(r -> r.getIntValue("nUserID") == user && r.getIntValue("nTime") >= since)) {
			sum += r.getIntValue("nScore");
		}
		return sum;
	}

	// ---- shapes -------------------------------------------------------------------------------

	/** The app's User model for u; with a viewer, nUserFollowStatus is whether the viewer follows u. */
	public JSONObject brief(JSONObject u, JSONObject viewer) {
		JSONObject o = Json.pick(u, "nUserID", "strNickName", "strRealName", "strPhoto", "nGender",
				"nAgencyID", "strAgencyName", "nMajorID", "strDepartemt", "strClass");
		if (viewer != null) {
			o.put("nUserFollowStatus", follows(viewer.getIntValue("nUserID"), u.getIntValue("nUserID")) ? 1 : 0);
		}
		return o;
	}

	/** brief() by id; a bare {nUserID} for an unknown id. */
	public JSONObject brief(int id, JSONObject viewer) {
		JSONObject u = get(id);
		return u == null ? Json.of("nUserID", id, "strNickName", "", "strPhoto", "") : brief(u, viewer);
	}

	/** The Data object of User.getinfo for the user themself. */
	public JSONObject selfData(JSONObject u) {
		int id = u.getIntValue("nUserID");
		JSONObject d = Json.pick(u, "nUserID", "strRealName", "strNickName", "nGender", "strAgencyName",
				"strDepartemt", "strClass", "strPhoto", "strStudentPhoto", "strBackPhoto", "nMajorID",
				"nIsPass", "nPwStatus", "nScore", "nIsRecommended", "nRole");
		d.put("nAgencyid", u.getIntValue("nAgencyID"));
		d.put("nFollowCout", following(id).size());
		d.put("nFansCount", fans(id).size());
		d.put("nFriendCount", 0);
		d.put("nNewsCount", 0);
		d.put("nUserJoinNewsCount", 0);
		d.put("strUserPostCardPhoto", "");
		boolean complete = !u.getString("strNickName").isEmpty() && u.getIntValue("nAgencyID") > 0
				&& u.getIntValue("nGender") > 0;
		d.put("nIntegrity", complete ? 1 : 0);
		return d;
	}

	/** The Data object of User.getinfo (nType 1) for another user as the viewer sees them. */
	public JSONObject otherData(JSONObject u, JSONObject viewer) {
		int id = u.getIntValue("nUserID");
		int me = viewer == null ? 0 : viewer.getIntValue("nUserID");
		JSONObject d = Json.pick(u, "nUserID", "strNickName", "strAgencyName", "strPhoto", "strBackPhoto",
				"nGender", "nScore", "strDepartemt");
		d.put("nIsBlack", blocked(me, id) ? 1 : 0);
		d.put("nUserFollowStatus", follows(me, id) ? 1 : 0);
		d.put("nFollowCout", following(id).size());
		d.put("nFansCount", fans(id).size());
		d.put("nNewsCount", 0);
		d.put("nUserJoinNewsCount", 0);
		return d;
	}

	// ---- helpers ------------------------------------------------------------------------------

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes, as the app's Md5Util. */
	public static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
