/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Friend.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Friend.*: friend groups and circles, friend requests, the phone book and IM names.
 *
 * <p>Every user has a circle "Following" (Group nType 0: whom they follow, read-only) and friend
 * groups (nType 1; "My friends" is made when needed). Friendship is a row in "friends" {_owner,
 * nUserID, nGroupID} per group the friend is in; a friend in no group of the owner's is no friend.
 * Tables: "friend_groups" (id nGroupID, _owner, _following), "friends", "friend_requests" (id
 * nRequestID: nUserID asks _to, to go into group _group; nStatus 0 open, 1 accepted, 2 rejected),
 * "contacts" {_owner, strName, strMobile}. Moments shown to groups (strCirlesIDJson) ask
 * {@link #inGroups}.
 */
public final class FriendModule implements Module {
	private ReplacementServer s;
	private Users users;
	private Table groups;
	private Table friends;
	private Table requests;
	private Table contacts;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		groups = s.table("friend_groups", "nGroupID");
		friends = s.table("friends");
		requests = s.table("friend_requests", "nRequestID");
		contacts = s.table("contacts");
		s.on("Friend.getUserGroup", this::userGroups);
		s.on("Friend.addGroup", this::addGroup);
		s.on("Friend.deletedGroup", this::deleteGroup);
		s.on("Friend.getCirlesUser", this::members);
		s.on("Friend.getFriendList", this::members);
		s.on("Friend.operationFriend", this::operate);
		s.on("Friend.requestAdd", this::requestAdd);
		s.on("Friend.getRequestList", this::requestList);
		s.on("Friend.requestHandle", this::requestHandle);
		s.on("Friend.getInFrom", c -> Reply.ok().put("isNewInFrom", open(c.myId()).size()));
		s.on("Friend.getUserContacts", this::userContacts);
		s.on("Friend.synchronizationContacts", this::syncContacts);
		s.on("Friend.getUserDataList", this::userData);
		s.addProfile((data, subject, viewer) -> {
			if (data.containsKey("nFriendCount")) {
				data.put("nFriendCount", friendIds(subject.getIntValue("nUserID")).size());
			}
		});
	}

	/** Whether viewer is in any of owner's groups (circle "Following": owner follows viewer). */
	public boolean inGroups(int owner, Collection<Integer> groupIds, int viewer) {
		for (int id : groupIds) {
			JSONObject g = groups.get(id);
			if (g != null && g.getIntValue("_owner") == owner && memberIds(g).contains(viewer)) {
				return true;
			}
		}
		return false;
	}

	// ---- groups -------------------------------------------------------------------------------

	/** The user's groups, the circle "Following" first (made on first use). */
	private List<JSONObject> groupsOf(int user) {
		if (groups.first(g -> g.getIntValue("_owner") == user) == null) {
			groups.insert(Json.of("_owner", user, "strGroupName", "Following", "nType", 0, "_following", true));
			defaultGroup(user);
		}
		return groups.where(g -> g.getIntValue("_owner") == user);
	}

	/** The user's first friend group, "My friends" when there is none. */
	private int defaultGroup(int user) {
		JSONObject g = groups.first(x -> x.getIntValue("_owner") == user && x.getIntValue("nType") == 1);
		if (g == null) {
			g = groups.insert(Json.of("_owner", user, "strGroupName", "My friends", "nType", 1));
		}
		return g.getIntValue("nGroupID");
	}

	private JSONObject myGroup(Call c, String key) {
		int me = c.myId();
		JSONObject g = groups.get(c.num(key));
		if (g == null || g.getIntValue("_owner") != me) {
			throw new Fail("No such group");
		}
		return g;
	}

	private List<Integer> memberIds(JSONObject g) {
		if (g.getBooleanValue("_following")) {
			return users.following(g.getIntValue("_owner"));
		}
		List<Integer> out = new ArrayList<>();
		for (JSONObject f : friends.where(f -> f.getIntValue("nGroupID") == g.getIntValue("nGroupID"))) {
			out.add(f.getIntValue("nUserID"));
		}
		return out;
	}

	public Set<Integer> friendIds(int user) {
		Set<Integer> out = new LinkedHashSet<>();
		for (JSONObject f : friends.where(f -> f.getIntValue("_owner") == user)) {
			out.add(f.getIntValue("nUserID"));
		}
		return out;
	}

	private boolean inGroup(int owner, int friend, int group) {
		return friends.first(f -> f.getIntValue("_owner") == owner && f.getIntValue("nUserID") == friend
				&& f.getIntValue("nGroupID") == group) != null;
	}

	private void addFriend(int owner, int friend, int group) {
		if (!inGroup(owner, friend, group)) {
			friends.insert(Json.of("_owner", owner, "nUserID", friend, "nGroupID", group, "nTime", ReplacementServer.now()));
		}
	}

	/** nType 1: the friend groups only (targets for adding, moving, accepting); else all. */
	private Reply userGroups(Call c) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : groupsOf(c.myId())) {
			if (c.num("nType") != 1 || g.getIntValue("nType") == 1) {
				JSONObject o = Json.pick(g, "nGroupID", "strGroupName", "nType");
				o.put("nGroupUserCount", memberIds(g).size());
				out.add(o);
			}
		}
		return Reply.ok().list("arrUserGroup", out);
	}

	/** A friend group with the chosen users: friends go in, others are asked (a request). */
	private Reply addGroup(Call c) {
		int me = c.myId();
		String name = c.str("strGroupName").trim();
		if (name.isEmpty()) {
			return Reply.fail("Please enter a group name");
		}
		groupsOf(me);
		JSONObject g = groups.insert(Json.of("_owner", me, "strGroupName", name, "nType", 1));
		int id = g.getIntValue("nGroupID");
		Set<Integer> mine = friendIds(me);
		for (Object o : c.jsonArray("strUserIDJson")) {
			int user = o instanceof JSONObject ? ((JSONObject) o).getIntValue("nUserID") : o instanceof Number ? ((Number) o).intValue() : 0;
			if (mine.contains(user)) {
				addFriend(me, user, id);
			} else if (users.get(user) != null && user != me) {
				ask(me, user, id);
			}
		}
		return Reply.ok().put("nGroupid", id);
	}

	/** A friend group goes; friends in no other group move to the first remaining one. */
	private Reply deleteGroup(Call c) {
		JSONObject g = myGroup(c, "nGroupID");
		if (g.getIntValue("nType") != 1) {
			return Reply.fail("This circle cannot be deleted");
		}
		int me = g.getIntValue("_owner");
		int id = g.getIntValue("nGroupID");
		List<Integer> moved = memberIds(g);
		groups.remove(id);
		friends.removeWhere(f -> f.getIntValue("nGroupID") == id);
		Set<Integer> still = friendIds(me);
		for (int user : moved) {
			if (!still.contains(user)) {
				addFriend(me, user, defaultGroup(me));
			}
		}
		return Reply.ok();
	}

	/** A group's members (GroupMember) with nStatus: 2 friend, 3 asked, 1 may be asked. */
	private Reply members(Call c) {
		JSONObject g = myGroup(c, "nGroupID");
		int me = g.getIntValue("_owner");
		Set<Integer> mine = friendIds(me);
		List<JSONObject> out = new ArrayList<>();
		for (int id : memberIds(g)) {
			JSONObject u = users.get(id);
			if (u == null) {
				continue;
			}
			JSONObject o = users.brief(u, null);
			o.put("strUserName", u.getString("strNickName"));
			o.put("nTime", u.getIntValue("nTime"));
			o.put("nStatus", mine.contains(id) ? 2 : asked(me, id) != null ? 3 : 1);
			out.add(o);
		}
		return Reply.ok().page("friendsList", out, c);
	}

	/**
	 * nType 0 copy / 1 move a friend from nOldGroupID to nNewGroupID, 2 take them out of the old
	 * group (nFlag -2 when it is their last: ask to force), 3 end the friendship on both sides.
	 */
	private Reply operate(Call c) {
		int me = c.myId();
		int friend = c.num("nFriendID");
		int type = c.num("nType");
		if (!friendIds(me).contains(friend)) {
			return Reply.fail("This user is not your friend");
		}
		if (type == 3) {
			friends.removeWhere(f -> f.getIntValue("_owner") == me && f.getIntValue("nUserID") == friend
					|| f.getIntValue("_owner") == friend && f.getIntValue("nUserID") == me);
			return Reply.ok();
		}
		int old = myGroup(c, "nOldGroupID").getIntValue("nGroupID");
		if (type != 0 && !inGroup(me, friend, old)) {
			return Reply.fail("This friend is not in that group");
		}
		if (type == 0 || type == 1) {
			JSONObject target = myGroup(c, "nNewGroupID");
			if (target.getIntValue("nType") != 1) {
				return Reply.fail("Friends can only go into friend groups");
			}
			addFriend(me, friend, target.getIntValue("nGroupID"));
			if (type == 0 || target.getIntValue("nGroupID") == old) {
				return Reply.ok();
			}
		} else if (friends.count(f -> f.getIntValue("_owner") == me && f.getIntValue("nUserID") == friend) <= 1) {
			return Reply.flag(-2, "This is the friend's last group");
		}
		friends.removeWhere(f -> f.getIntValue("_owner") == me && f.getIntValue("nUserID") == friend
				&& f.getIntValue("nGroupID") == old);
		return Reply.ok();
	}

	// ---- requests -----------------------------------------------------------------------------

	private JSONObject asked(int from, int to) {
		return requests.first(r -> r.getIntValue("nUserID") == from && r.getIntValue("_to") == to && r.getIntValue("nStatus") == 0);
	}

	private List<JSONObject> open(int to) {
		return requests.where(r -> r.getIntValue("_to") == to && r.getIntValue("nStatus") == 0);
	}

	private void ask(int from, int to, int group) {
		JSONObject r = asked(from, to);
		if (r == null) {
			requests.insert(Json.of("nUserID", from, "_to", to, "_group", group, "nStatus", 0, "nTime", ReplacementServer.now()));
		} else {
			r.put("_group", group);
		}
	}

	/** Asks nFriendID to be a friend in my group nGroupID. */
	private Reply requestAdd(Call c) {
		int me = c.myId();
		int group = myGroup(c, "nGroupID").getIntValue("nGroupID");
		int to = users.need(c.num("nFriendID")).getIntValue("nUserID");
		if (to == me) {
			return Reply.fail("You cannot add yourself");
		}
		if (friendIds(me).contains(to)) {
			addFriend(me, to, group);
			return Reply.ok();
		}
		if (users.blocked(to, me)) {
			return Reply.fail("This user does not accept your request");
		}
		ask(me, to, group);
		return Reply.ok();
	}

	/** Requests to me, newest first (Request). */
	private Reply requestList(Call c) {
		int me = c.myId();
		List<JSONObject> rows = requests.where(r -> r.getIntValue("_to") == me);
		Collections.reverse(rows);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : rows) {
			JSONObject from = users.brief(r.getIntValue("nUserID"), null);
			out.add(Json.of("nRequestID", r.getIntValue("nRequestID"), "nUserID", r.getIntValue("nUserID"),
					"strNickName", from.getString("strNickName"), "strUserName", from.getString("strNickName"),
					"strPhoto", from.getString("strPhoto"), "nStatus", r.getIntValue("nStatus")));
		}
		return Reply.ok().page("requestList", out, c);
	}

	/** nStatus 0 accepts (into my nGroupID, else my first group), 1 rejects. */
	private Reply requestHandle(Call c) {
		int me = c.myId();
		JSONObject r = requests.get(c.num("nRequestID"));
		if (r == null || r.getIntValue("_to") != me) {
			return Reply.fail("No such request");
		}
		if (r.getIntValue("nStatus") != 0) {
			return Reply.fail("This request has been handled");
		}
		if (c.num("nStatus") != 0) {
			r.put("nStatus", 2);
			return Reply.ok();
		}
		int from = r.getIntValue("nUserID");
		groupsOf(me);
		int mine = c.has("nGroupID") ? myGroup(c, "nGroupID").getIntValue("nGroupID") : defaultGroup(me);
		JSONObject theirs = groups.get(r.getIntValue("_group"));
		addFriend(me, from, mine);
		addFriend(from, me, theirs != null && theirs.getIntValue("_owner") == from ? theirs.getIntValue("nGroupID") : defaultGroup(from));
		r.put("nStatus", 1);
		return Reply.ok();
	}

	// ---- phone book and IM names --------------------------------------------------------------

	/** Replaces the caller's phone book: [{strNickName | strContactName, strMobile}]. */
	private Reply syncContacts(Call c) {
		int me = c.myId();
		contacts.removeWhere(r -> r.getIntValue("_owner") == me);
		for (Object o : c.jsonArray("strContactsJson")) {
			if (o instanceof JSONObject && !Users.mobile(((JSONObject) o).getString("strMobile")).isEmpty()) {
				JSONObject p = (JSONObject) o;
				String name = p.getString("strContactName") != null ? p.getString("strContactName") : p.getString("strNickName");
				contacts.insert(Json.of("_owner", me, "strName", name == null ? "" : name,
						"strMobile", Users.mobile(p.getString("strMobile"))));
			}
		}
		return Reply.ok();
	}

	/** The phone book against the accounts: nRelation 1 followed, 0 registered, 2 not registered. */
	private Reply userContacts(Call c) {
		JSONObject me = c.me();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : contacts.where(r -> r.getIntValue("_owner") == me.getIntValue("nUserID"))) {
			JSONObject u = users.byMobile(p.getString("strMobile"));
			JSONObject o = Json.of("strMobile", p.getString("strMobile"), "strRealName", p.getString("strName"));
			if (u == null || u == me) {
				o.put("nRelation", 2);
			} else {
				o.putAll(Json.pick(u, "strNickName", "strPhoto", "strAgencyName"));
				o.put("userid", u.getIntValue("nUserID"));
				o.put("nRelation", users.follows(me.getIntValue("nUserID"), u.getIntValue("nUserID")) ? 1 : 0);
			}
			out.add(o);
		}
		Reply r = Reply.ok().page("contactsList", out, c);
		return r.list("arrContactList", c.has("nPage") ? Reply.slice(out, c.page(), c.pageSize()) : out);
	}

	/** strUserIDJson = [{nUserID}] -> their names and photos. */
	private Reply userData(Call c) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : c.jsonArray("strUserIDJson")) {
			int id = o instanceof JSONObject ? ((JSONObject) o).getIntValue("nUserID") : o instanceof Number ? ((Number) o).intValue() : 0;
			JSONObject u = users.get(id);
			if (u != null) {
				out.add(Json.pick(u, "nUserID", "strNickName", "strPhoto"));
			}
		}
		return Reply.ok().list("arrUserDataList", out);
	}
}
