/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** User.*: salt and login, social login, SMS codes, registration, passwords, profile, blacklist. */
public final class UserModule implements Module {
	private ReplacementServer s;
	private Users users;
	private Table feedback;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		this.users = s.users;
		this.feedback = s.table("feedback", "nID");
		s.on("User.getSalt", this::getSalt);
		s.on("User.login", this::login);
		s.on("User.getinfo", this::getInfo);
		s.on("User.open_login", this::openLogin);
		s.on("User.sendmobilecode", this::sendMobileCode);
		s.on("User.checkmobilecode", this::checkMobileCode);
		s.on("User.register_New", this::register);
		s.on("User.register", this::register);
		s.on("User.registerNew", this::registerWithProfile);
		s.on("User.getpassword", this::resetPassword);
		s.on("User.editpassword", this::changePassword);
		s.on("User.eituserinfo", this::editInfo);
		s.on("User.upload_photo", this::uploadPhoto);
		s.on("User.UploadStudentPhoto", this::uploadStudentPhoto);
		s.on("User.feedback", this::feedback);
		s.on("User.addBlack", this::addBlack);
		s.addSearch("users", this::search);
	}

	private Reply getSalt(Call c) {
		JSONObject u = users.byMobile(c.str("strUserName"));
		if (u == null) {
			return Reply.fail("This account does not exist");
		}
		return Reply.ok().data(Json.of("strSalt", u.getString("_salt"), "nUserID", u.getIntValue("nUserID"),
				"nTime", ReplacementServer.now()));
	}

	private Reply login(Call c) {
		JSONObject u = users.get(c.num("nUserID"));
		if (u == null || !users.loginMatches(u, c.str("strPassWord"), c.header("TIME"))) {
			return Reply.fail("Wrong account or password");
		}
		return Reply.ok().data(sessionData(u, users.openSession(u, c.str("strAppKey"))));
	}

	private static JSONObject sessionData(JSONObject u, JSONObject session) {
		return Json.of("nUserID", u.getIntValue("nUserID"), "nTokenID", session.getIntValue("nTokenID"),
				"strToken", session.getString("strToken"), "strCoreToken", session.getString("strCoreToken"),
				"strRealName", u.getString("strRealName"), "strAppKey", session.getString("strAppKey"),
				"nTime", ReplacementServer.now());
	}

	private Reply getInfo(Call c) {
		JSONObject viewer = c.meOrNull();
		JSONObject data;
		JSONObject subject;
		if (c.num("nType") == 1 && c.has("nOtherUserID")) {
			subject = users.need(c.num("nOtherUserID"));
			data = users.otherData(subject, viewer);
		} else {
			subject = c.me();
			data = users.selfData(subject);
		}
		for (ReplacementServer.Profile p : s.profiles()) {
			p.fill(data, subject, viewer);
		}
		return Reply.ok().data(data);
	}

	/** info = {openid, nickname, gender, photo, usertype, nTime}: finds or makes the account. */
	private Reply openLogin(Call c) {
		JSONObject info = c.jsonObject("info");
		String openId = info.getString("openid");
		if (openId == null || openId.isEmpty()) {
			return Reply.fail("Third-party login failed");
		}
		String key = info.getIntValue("usertype") + ":" + openId;
		JSONObject u = users.accounts.first(r -> key.equals(r.getString("_openid")));
		if (u == null) {
			u = users.newAccount();
			u.put("_openid", key);
			u.put("strNickName", info.getString("nickname") == null ? "" : info.getString("nickname"));
			u.put("strPhoto", info.getString("photo") == null ? "" : info.getString("photo"));
			u.put("nGender", info.getIntValue("gender"));
			users.accounts.insert(u);
		}
		JSONObject data = sessionData(u, users.openSession(u, c.str("strAppKey")));
		data.put("nMoblie", mobileAsNumber(u));
		return Reply.ok().data(data);
	}

	/** Data.nMoblie is a number: the bound mobile, else 0 (= none bound). */
	private static long mobileAsNumber(JSONObject u) {
		try {
			return Long.parseLong(u.getString("_mobile"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Reply sendMobileCode(Call c) {
		String mobile = c.str("strMobile");
		String type = c.str("strType");
		if (Users.mobile(mobile).isEmpty()) {
			return Reply.fail("Please enter a mobile number");
		}
		JSONObject owner = users.byMobile(mobile);
		if (type.equals("register") && owner != null) {
			return Reply.fail("This mobile number is already registered");
		}
		if (type.equals("getpassword") && owner == null) {
			return Reply.fail("This mobile number is not registered");
		}
		if (type.equals("bindmobile") && owner != null && owner != c.meOrNull()) {
			return Reply.fail("This mobile number is bound to another account");
		}
		users.sendCode(mobile, type);
		return Reply.ok();
	}

	/** Checks a code; with strType bindmobile it also binds the mobile to the caller. */
	private Reply checkMobileCode(Call c) {
		String mobile = c.str("strMobile");
		if (!users.codeMatches(mobile, c.str("strMobileCode"))) {
			return Reply.fail("Wrong or expired verification code");
		}
		if (c.str("strType").equals("bindmobile")) {
			JSONObject me = c.me();
			JSONObject owner = users.byMobile(mobile);
			if (owner != null && owner != me) {
				return Reply.fail("This mobile number is bound to another account");
			}
			users.useCode(mobile, c.str("strMobileCode"));
			me.put("_mobile", Users.mobile(mobile));
		}
		return Reply.ok();
	}

	/** register_New and register: mobile, plain password, SMS code. */
	private Reply register(Call c) {
		JSONObject u = newUser(c);
		u.put("_source", c.str("strSource"));
		return Reply.ok();
	}

	/** registerNew (the app's hand-written multipart): also nick name, gender, school, avatar. */
	private Reply registerWithProfile(Call c) {
		JSONObject u = newUser(c);
		u.put("strNickName", c.str("strNickName"));
		u.put("nGender", c.num("nGender"));
		setAgency(u, c.num("nAgencyID"), "");
		u.put("nMajorID", c.num("nMajorID"));
		if (c.file("file") != null) {
			u.put("strPhoto", s.files.save(c.file("file")));
		}
		return Reply.ok();
	}

	private JSONObject newUser(Call c) {
		String mobile = c.str("strMobile");
		if (!users.codeMatches(mobile, c.str("strMobileCode"))) {
			throw new Fail("Wrong or expired verification code");
		}
		JSONObject u = users.create(mobile, c.str("strPassWord"));
		users.useCode(mobile, c.str("strMobileCode"));
		return u;
	}

	private Reply resetPassword(Call c) {
		String mobile = c.str("strMobile");
		JSONObject u = users.byMobile(mobile);
		if (u == null) {
			return Reply.fail("This mobile number is not registered");
		}
		users.useCode(mobile, c.str("strMobileCode"));
		users.setPassword(u, c.str("strPassWord"));
		return Reply.ok();
	}

	private Reply changePassword(Call c) {
		JSONObject me = c.me();
		if (me.getIntValue("nPwStatus") > 0 && !users.passwordIs(me, c.str("strOldPassWord"))) {
			return Reply.fail("The old password is wrong");
		}
		users.setPassword(me, c.str("strPassWord"));
		me.put("nPwStatus", 2);
		return Reply.ok();
	}

	/** Profile edit: only what was sent changes; a file is the student-card photo. */
	private Reply editInfo(Call c) {
		JSONObject me = c.me();
		for (String key : new String[] {"strNickName", "strRealName", "strDepartemt", "strClass"}) {
			if (c.sent(key)) {
				me.put(key, c.str(key));
			}
		}
		for (String key : new String[] {"nGender", "nMajorID"}) {
			if (c.sent(key)) {
				me.put(key, c.num(key));
			}
		}
		if (c.sent("nAgencyID")) {
			setAgency(me, c.num("nAgencyID"), c.str("strAgencyName"));
		} else if (c.sent("strAgencyName")) {
			me.put("strAgencyName", c.str("strAgencyName"));
		}
		if (c.file("file") != null) {
			me.put("strStudentPhoto", s.files.save(c.file("file")));
			me.put("nIsPass", 1);
		}
		return Reply.ok();
	}

	/** Sets the school id and its name (the given one, else the dictionary's). */
	private void setAgency(JSONObject u, int agencyId, String name) {
		JSONObject agency = s.table("agencies").get(agencyId);
		u.put("nAgencyID", agencyId);
		u.put("strAgencyName", !name.isEmpty() ? name : agency == null ? "" : agency.getString("name"));
	}

	private Reply uploadPhoto(Call c) {
		JSONObject me = c.me();
		if (c.file("file") == null) {
			return Reply.fail("No picture received");
		}
		me.put("strPhoto", s.files.save(c.file("file")));
		return Reply.ok().put("strPhotoUrl", me.getString("strPhoto"));
	}

	/** Student-card photo: stored and waiting for review (nIsPass 1). */
	private Reply uploadStudentPhoto(Call c) {
		JSONObject me = c.me();
		if (c.file("file") == null) {
			return Reply.fail("No picture received");
		}
		me.put("strStudentPhoto", s.files.save(c.file("file")));
		me.put("nIsPass", 1);
		return Reply.ok().put("strStudentPhotoUrl", me.getString("strStudentPhoto"));
	}

	private Reply feedback(Call c) {
		if (!c.has("content")) {
			return Reply.fail("Please write your feedback");
		}
		JSONObject me = c.meOrNull();
		feedback.insert(Json.of("nUserID", me == null ? 0 : me.getIntValue("nUserID"),
				"content", c.str("content"), "email", c.str("email"), "strImage", s.files.save(c.file("image")),
				"nTime", ReplacementServer.now()));
		return Reply.ok();
	}

	/** nType 1 blocks nFollowID, 0 unblocks; nIsFollow 1 when the unblock brought a follow back. */
	private Reply addBlack(Call c) {
		int me = c.myId();
		int target = users.need(c.num("nFollowID")).getIntValue("nUserID");
		if (target == me) {
			return Reply.fail("You cannot block yourself");
		}
		if (c.num("nType") == 1) {
			users.block(me, target);
			return Reply.ok().put("nIsFollow", 0);
		}
		return Reply.ok().put("nIsFollow", users.unblock(me, target) ? 1 : 0);
	}

	/** Other users whose nick or real name contains the keyword, newest first. */
	private List<?> search(String keyword, Call c) {
		String k = keyword.toLowerCase();
		JSONObject viewer = c.meOrNull();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : users.accounts.all()) {
			if (u != viewer && (u.getString("strNickName").toLowerCase().contains(k)
					|| u.getString("strRealName").toLowerCase().contains(k))) {
				out.add(users.brief(u, viewer));
			}
		}
		Collections.reverse(out);
		return out;
	}
}
