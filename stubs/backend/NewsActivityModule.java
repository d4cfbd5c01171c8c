/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's NewsActivity.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * NewsActivity.*: the events of interest groups (a group's Classify.activityid) and their members.
 * Members may add friends; the event's manager (its nUserID; an event without one takes its first
 * member) may also remove members and edit the announcement.
 *
 * <p>Tables: seeded "news_activities" (ActivityInfo keys, id nActivityID, nClassifyID, nAgencyID),
 * runtime "news_activity_members" {nActivityID, nUserID, nTime}.
 */
public final class NewsActivityModule implements Module {
	private ReplacementServer s;
	private Users users;
	private Table events;
	private Table members;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		events = ShopModule.seed(s, "news_activities");
		members = s.table("news_activity_members");
		s.on("NewsActivity.getNewsActivityInfo", this::info);
		s.on("NewsActivity.getActivityUser", this::memberList);
		s.on("NewsActivity.getFriendsLists", this::candidates);
		s.on("NewsActivity.activityApply", this::add);
		s.on("NewsActivity.activityCancel", this::remove);
		s.on("NewsActivity.editActivity", this::edit);
	}

	private JSONObject event(Call c) {
		return events.need(c.num("nActivityID"), 0, "This activity does not exist");
	}

	/** Member ids, newest first. */
	private List<Integer> memberIds(JSONObject e) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject m : members.where(m -> m.getIntValue("nActivityID") == e.getIntValue("nActivityID"))) {
			out.add(0, m.getIntValue("nUserID"));
		}
		return out;
	}

	private List<JSONObject> briefs(List<Integer> ids, JSONObject e, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (int id : ids) {
			JSONObject u = users.brief(id, viewer);
			u.put("nIsManager", id == e.getIntValue("nUserID") ? 1 : 0);
			out.add(u);
		}
		return out;
	}

	private Reply info(Call c) {
		JSONObject e = event(c);
		JSONObject me = c.meOrNull();
		List<Integer> ids = memberIds(e);
		JSONObject o = (JSONObject) e.clone();
		JSONObject agency = s.table("agencies").get(e.getIntValue("nAgencyID"));
		o.put("strAgencyName", agency == null ? "" : agency.getString("name"));
		o.put("nApplyTotal", ids.size());
		o.put("nIsManager", me != null && me.getIntValue("nUserID") == e.getIntValue("nUserID") ? 1 : 0);
		o.put("arrActivityUsers", briefs(Reply.slice(ids, c.page(), c.pageSize()), e, me));
		return Reply.ok().put("newsActivityInfo", o);
	}

	private static boolean named(JSONObject u, String word) {
		return word.isEmpty() || (u.getString("strNickName") + " " + u.getString("strRealName")).toLowerCase().contains(word);
	}

	private Reply memberList(Call c) {
		JSONObject e = event(c);
		String word = c.str("strKeyWord").trim().toLowerCase();
		List<Integer> ids = new ArrayList<>();
		for (int id : memberIds(e)) {
			if (users.get(id) != null && named(users.get(id), word)) {
				ids.add(id);
			}
		}
		return Reply.ok().list("arrActivityUsers", briefs(Reply.slice(ids, c.page(), c.pageSize()), e, c.meOrNull()))
				.paging(ids.size(), c.page(), c.pageSize());
	}

	/** Users the caller may add: nType 1 followed, 2 fans, 3 schoolmates, else anyone (by strKeyWord). */
	private Reply candidates(Call c) {
		JSONObject me = c.me();
		int id = me.getIntValue("nUserID");
		JSONObject e = event(c);
		List<Integer> taken = memberIds(e);
		String word = c.str("strKeyWord").trim().toLowerCase();
		List<Integer> pool;
		switch (c.num("nType")) {
		case 1:
			pool = users.following(id);
			break;
		case 2:
			pool = users.fans(id);
			break;
		default:
			pool = new ArrayList<>();
			for (JSONObject u : users.accounts.all()) {
				if (c.num("nType") != 3 || u.getIntValue("nAgencyID") == me.getIntValue("nAgencyID")) {
					pool.add(0, u.getIntValue("nUserID"));
				}
			}
		}
		List<Integer> ids = new ArrayList<>();
		for (int u : pool) {
			if (u != id && !taken.contains(u) && users.get(u) != null && named(users.get(u), word)) {
				ids.add(u);
			}
		}
		return Reply.ok().list("getFriendsLists", briefs(Reply.slice(ids, c.page(), c.pageSize()), e, me))
				.paging(ids.size(), c.page(), c.pageSize());
	}

	/** nUserID: a comma list; others than the caller may be added only by a member. */
	private Reply add(Call c) {
		int me = c.myId();
		JSONObject e = event(c);
		Set<Integer> ids = new LinkedHashSet<>(c.ids("nUserID"));
		if (ids.isEmpty()) {
			ids.add(me);
		}
		List<Integer> now = memberIds(e);
		if (!now.contains(me) && !(ids.size() == 1 && ids.contains(me))) {
			return Reply.fail("Join the activity before adding others");
		}
		for (int id : ids) {
			if (users.get(id) != null && !now.contains(id)) {
				members.insert(Json.of("nActivityID", e.getIntValue("nActivityID"), "nUserID", id, "nTime", ReplacementServer.now()));
				if (e.getIntValue("nUserID") == 0) {
					e.put("nUserID", id);
				}
			}
		}
		return Reply.ok();
	}

	/** The caller leaves (not the manager), or the manager removes the listed members. */
	private Reply remove(Call c) {
		int me = c.myId();
		JSONObject e = event(c);
		int manager = e.getIntValue("nUserID");
		Set<Integer> ids = new LinkedHashSet<>(c.ids("nUserID"));
		if (ids.isEmpty()) {
			ids.add(me);
		}
		if (ids.contains(manager)) {
			return Reply.fail("The manager cannot leave the activity");
		}
		if (me != manager && !(ids.size() == 1 && ids.contains(me))) {
			return Reply.fail("Only the manager can remove members");
		}
		members.removeWhere(m -> m.getIntValue("nActivityID") == e.getIntValue("nActivityID") && ids.contains(m.getIntValue("nUserID")));
		return Reply.ok();
	}

	private Reply edit(Call c) {
		JSONObject e = event(c);
		if (e.getIntValue("nUserID") != c.myId()) {
			return Reply.fail("Only the manager can edit the activity");
		}
		if (c.sent("strDescription")) {
			e.put("strDescription", c.str("strDescription"));
		}
		return Reply.ok();
	}
}
