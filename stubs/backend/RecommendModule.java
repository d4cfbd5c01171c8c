/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Recommend.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Recommend.*: users to follow (by score, by friends' follows, by fans, schoolmates), the
 * following feed, the sign-up wizard (talents, classmates, interest types, groups) and the
 * interest-group lists. Interest groups are the "categories" dictionary rows (Classify).
 *
 * <p>Tables: "group_members" {nClassifyID, nUserID, nTime} (who is in which interest group; other
 * modules that join users to groups write here too), "interests" (dictionary: RecommendInteresting
 * rows); a user's chosen interest ids are kept on the user row as _interests.
 */
public final class RecommendModule implements Module {
	private ReplacementServer s;
	private Users users;
	private Table members;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		members = s.table("group_members");
		s.on("Recommend.getRecommendFollowList", this::followList);
		s.on("Recommend.focusList", this::focusList);
		s.on("Recommend.focusRecommentList", c -> Reply.ok().page("arrUserList", briefs(candidates(c.me(), score()), c.me()), c));
		s.on("Recommend.recommendUser", this::recommendUser);
		s.on("Recommend.followUsers", this::followUsers);
		s.on("Recommend.interestedActTypeList", this::interests);
		s.on("Recommend.recommendGroupList", c -> Reply.ok().put("arrRecommendGroups", otherGroups(c)));
		s.on("Recommend.getGroupList", this::groupList);
		s.on("Recommend.getMyGroupList", this::myGroups);
		s.on("Recommend.getAllGroupList", this::allGroups);
	}

	// ---- users --------------------------------------------------------------------------------

	/** Users me might follow (not me, not followed, not blocked either way), highest rank first. */
	public List<JSONObject> candidates(JSONObject me, ToIntFunction<JSONObject> rank) {
		int id = me == null ? 0 : me.getIntValue("nUserID");
		List<JSONObject> out = users.accounts.where(u -> {
			int other = u.getIntValue("nUserID");
			return other != id && !users.follows(id, other) && !users.blocked(id, other) && !users.blocked(other, id);
		});
		out.sort((a, b) -> rank.applyAsInt(b) - rank.applyAsInt(a));
		return out;
	}

	private ToIntFunction<JSONObject> score() {
		return u -> u.getIntValue("nScore");
	}

	private ToIntFunction<JSONObject> fans() {
		return u -> users.fans(u.getIntValue("nUserID")).size();
	}

	/** How many of the users me follows follow u. */
	private ToIntFunction<JSONObject> friendFollows(JSONObject me) {
		List<Integer> mine = users.following(me.getIntValue("nUserID"));
		return u -> {
			int n = 0;
			for (int f : mine) {
				n += users.follows(f, u.getIntValue("nUserID")) ? 1 : 0;
			}
			return n;
		};
	}

	private List<JSONObject> schoolmates(JSONObject me) {
		int agency = me.getIntValue("nAgencyID");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : candidates(me, score())) {
			if (agency > 0 && u.getIntValue("nAgencyID") == agency) {
				out.add(u);
			}
		}
		return out;
	}

	private List<JSONObject> briefs(List<JSONObject> rows, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject u : rows) {
			out.add(users.brief(u, viewer));
		}
		return out;
	}

	/**
	 * No nType: four previews (UserListData). nType 1 hot (by score), 2 followed by whom I follow,
	 * 3 hot accounts (by fans), 4 schoolmates: one paged list.
	 */
	private Reply followList(Call c) {
		JSONObject me = c.me();
		List<JSONObject> hot = candidates(me, score());
		List<JSONObject> viaFriends = new ArrayList<>();
		ToIntFunction<JSONObject> common = friendFollows(me);
		for (JSONObject u : candidates(me, common)) {
			if (common.applyAsInt(u) > 0) {
				viaFriends.add(u);
			}
		}
		List<JSONObject> accounts = candidates(me, fans());
		List<JSONObject> school = schoolmates(me);
		switch (c.num("nType")) {
		case 1:
			return Reply.ok().page("arrRecommendUserLists", briefs(hot, me), c);
		case 2:
			return Reply.ok().page("arrFriendFollows", briefs(viaFriends, me), c);
		case 3:
			return Reply.ok().page("arrHotUsers", briefs(accounts, me), c);
		case 4:
			return Reply.ok().page("arrSameSchoolLists", briefs(school, me), c);
		default:
			return Reply.ok().put("arrRecommendUserList", preview(hot, "Popular", c, me))
					.put("arrSameSchoolList", preview(school, "Schoolmates", c, me))
					.put("arrFriendFollow", preview(viaFriends, "Followed by people you follow", c, me))
					.put("arrHotUser", preview(accounts, "Hot accounts", c, me));
		}
	}

	private JSONObject preview(List<JSONObject> rows, String name, Call c, JSONObject me) {
		return Json.of("arrList", briefs(Reply.slice(rows, 1, c.pageSize()), me), "nTotal", rows.size(), "strGroupName", name);
	}

	/** Moments of whom I follow and my own; nIsShow 1 adds schoolmates' others (arrSameSchool). */
	private Reply focusList(Call c) {
		JSONObject me = c.me();
		int id = me.getIntValue("nUserID");
		NewsModule news = s.module(NewsModule.class);
		List<Integer> followed = users.following(id);
		Reply r = news.page(Reply.ok(), "arrNewsList", news.moments(n -> n.getIntValue("nUserID") == id
				|| followed.contains(n.getIntValue("nUserID")), me), c, me);
		List<JSONObject> same = new ArrayList<>();
		if (c.num("nIsShow") == 1 && me.getIntValue("nAgencyID") > 0) {
			same = news.moments(n -> n.getIntValue("nUserID") != id && !followed.contains(n.getIntValue("nUserID"))
					&& news.agencyOf(n) == me.getIntValue("nAgencyID"), me);
		}
		List<JSONObject> focus = new ArrayList<>();
		for (int f : followed) {
			focus.add(users.brief(f, me));
		}
		return r.list("arrSameSchool", news.shapes(Reply.slice(same, 1, 1), me)).list("arrFocusUserList", focus);
	}

	/** Wizard pages of 8: nPageSchool = classmates (else, isRecommend 1, talents); otherwise talents. */
	private Reply recommendUser(Call c) {
		JSONObject me = c.me();
		int size = c.num("nPageSize", 8);
		if (c.has("nPageSchool")) {
			List<JSONObject> school = schoolmates(me);
			boolean recommend = school.isEmpty();
			List<JSONObject> rows = recommend ? candidates(me, score()) : school;
			int page = Math.max(1, c.num("nPageSchool"));
			Reply r = Reply.ok().list("arrSchoolList", ranked(rows, page, size)).put("isRecommend", recommend ? 1 : 0);
			return r.put("nCurPageSchool", page).put("nMaxPageSchool", Math.max(1, (rows.size() + size - 1) / size))
					.put("nTotalSchool", rows.size());
		}
		List<JSONObject> rows = candidates(me, score());
		return Reply.ok().list("arrRecommendList", ranked(rows, c.page(), size)).paging(rows.size(), c.page(), size);
	}

	/** RecommendUser rows of one page, ranked by place in rows, preselected. */
	private List<JSONObject> ranked(List<JSONObject> rows, int page, int size) {
		List<JSONObject> out = new ArrayList<>();
		int rank = (page - 1) * size;
		for (JSONObject u : Reply.slice(rows, page, size)) {
			JSONObject o = Json.pick(u, "nUserID", "strPhoto", "strNickName", "strAgencyName", "strRealName", "nScore", "nGender");
			o.put("nRank", ++rank);
			o.put("nIsSelect", 1);
			out.add(o);
		}
		return out;
	}

	/** The wizard's end: follows strUserIDs, keeps strTypeIDs, joins strClassifyIds. */
	private Reply followUsers(Call c) {
		JSONObject me = c.me();
		int id = me.getIntValue("nUserID");
		for (int other : c.ids("strUserIDs")) {
			if (users.get(other) != null && !users.blocked(other, id)) {
				users.follow(id, other);
			}
		}
		if (c.sent("strTypeIDs")) {
			me.put("_interests", c.ids("strTypeIDs"));
		}
		for (int g : c.ids("strClassifyIds")) {
			if (s.table("categories").get(g) != null) {
				join(g, id);
			}
		}
		me.put("nIsRecommended", 1);
		return Reply.ok();
	}

	private Reply interests(Call c) {
		List<?> mine = c.me().getJSONArray("_interests") == null ? Collections.emptyList() : c.me().getJSONArray("_interests");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : s.table("interests").all()) {
			JSONObject o = Json.pick(t, "nID", "strName", "strPhoto");
			o.put("nIsSelect", mine.contains(t.getIntValue("nID")) ? 1 : 0);
			out.add(o);
		}
		return Reply.ok().list("arrTypeList", out);
	}

	// ---- interest groups ----------------------------------------------------------------------

	public boolean isMember(int group, int user) {
		return members.first(m -> m.getIntValue("nClassifyID") == group && m.getIntValue("nUserID") == user) != null;
	}

	public void join(int group, int user) {
		if (!isMember(group, user)) {
			members.insert(Json.of("nClassifyID", group, "nUserID", user, "nTime", ReplacementServer.now()));
		}
	}

	/** Member ids of a group, newest first. */
	public List<Integer> memberIds(int group) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject m : members.where(m -> m.getIntValue("nClassifyID") == group)) {
			out.add(0, m.getIntValue("nUserID"));
		}
		return out;
	}

	/** The group header of a group's feed (GroupInfo); nId is the group's club activity ("act detail" opens it), if it has one. */
	public JSONObject groupInfo(int group, JSONObject viewer) {
		JSONObject g = s.table("categories").get(group);
		if (g == null) {
			return null;
		}
		JSONObject event = s.table("org_activities").first(a -> a.getIntValue("nClassifyID") == group);
		List<Integer> ids = memberIds(group);
		List<JSONObject> shown = new ArrayList<>();
		for (int id : Reply.slice(ids, 1, 8)) {
			shown.add(users.brief(id, viewer));
		}
		return Json.of("nId", event != null ? event.getIntValue("nId") : group, "nClassifyID", group, "strClassifyName", g.getString("name"),
				"strClassifyDescription", g.getString("strContent"), "strPhoto", g.getString("pic"), "strActPhoto", g.getString("pic"),
				"strUrl", g.getString("url"),
				"nIsOfficial", g.getIntValue("nIsOfficial"), "nActivityID", g.getIntValue("activityid"),
				"nIsMember", viewer != null && isMember(group, viewer.getIntValue("nUserID")) ? 1 : 0,
				"nMemberCount", ids.size(), "arrGroupMemberList", shown);
	}

	/** Shown groups as Classify rows: isselected = the user is in it, nMomentCount its moments. */
	private List<JSONObject> groups(int user, Boolean member) {
		Map<Integer, Integer> moments = new HashMap<>();
		for (JSONObject n : s.table("news").all()) {
			moments.merge(n.getIntValue("nClassifyID"), 1, Integer::sum);
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : s.table("categories").where(g -> g.getIntValue("isdeleted") == 0 && g.getIntValue("isshow") == 1)) {
			int id = g.getIntValue("classifyid");
			boolean in = isMember(id, user);
			if (member == null || member == in) {
				JSONObject o = g.clone();
				o.put("isselected", in ? 1 : 0);
				o.put("nMomentCount", moments.getOrDefault(id, 0));
				out.add(o);
			}
		}
		return out;
	}

	/** RecommendGroupList of groups the caller is not in: one page. */
	private JSONObject otherGroups(Call c) {
		List<JSONObject> rows = groups(c.myId(), false);
		return Json.of("arrGroups", Reply.slice(rows, c.page(), c.pageSize()), "nGroupCount", rows.size(),
				"nCurPage", c.page(), "nMaxPage", Math.max(1, (rows.size() + c.pageSize() - 1) / c.pageSize()));
	}

	private Reply groupList(Call c) {
		List<JSONObject> mine = groups(c.myId(), true);
		JSONObject others = otherGroups(c);
		return Reply.ok().list("arrShareListt", s.table("shares").all())
				.put("arrMyGroups", Json.of("arrMyGroupList", mine, "nMyGroupCount", mine.size()))
				.put("arrRecommendGroups", others).put("nTotal", others.getIntValue("nGroupCount"));
	}

	private Reply myGroups(Call c) {
		List<JSONObject> mine = groups(c.myId(), true);
		return Reply.ok().put("arrMyGroups", Json.of("arrMyGroupList", Reply.slice(mine, c.page(), c.pageSize()),
				"nMyGroupCount", mine.size())).paging(mine.size(), c.page(), c.pageSize());
	}

	private Reply allGroups(Call c) {
		List<JSONObject> all = groups(c.myId(), null);
		int max = Math.max(1, (all.size() + c.pageSize() - 1) / c.pageSize());
		return Reply.ok().put("arrAllGroups", Json.of("arrGroups", Reply.slice(all, c.page(), c.pageSize()),
				"nGroupCount", all.size(), "nCurPage", c.page(), "nMaxPage", max)).paging(all.size(), c.page(), c.pageSize());
	}
}
