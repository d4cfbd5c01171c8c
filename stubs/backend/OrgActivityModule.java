/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's OrgActivity.* calls (the caller's id is sent as nUserid).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * OrgActivity.*: the communities' events (ClubActivity; the old screens see the same rows as
 * UnionActivity through Organization.*): lists with filters, detail, follow, sign-up, comments,
 * rewards, search; also joining or leaving an interest group (OrgActivity.joinGroup).
 *
 * <p>Sign-up is open from strRstart to strRend, up to nApplyLimit people; nApplyType 1 events are
 * signed up for by a community the caller is admin of (nOrgid). A sign-up gives the member's
 * community 5 points.
 *
 * <p>Tables: seeded "org_activities" (id nId; ClubActivity keys + nOrganizationID), runtime
 * "org_activity_regs" {nId, nUserID, nOrgid, strContactor, nMobile, strEmail, nQQ, nTime},
 * "org_activity_follows" and "org_activity_likes" {nId, nUserID}, "org_activity_comments" (id
 * nCommentID; Comment keys + nId, nParentid), "org_activity_rewards" (id nCommentID; Comment keys
 * with nMoney + nId; the app has no call that gives a reward; a group's feed shows an event's rewards
 * as its awards topic). Interest-group membership is
 * "group_members" {nClassifyID, nUserID, nTime}.
 */
public final class OrgActivityModule implements Module {
	private static final int DAY = 86400;
	private ReplacementServer s;
	private Users users;
	private Table events;
	private Table regs;
	private Table follows;
	private Table likes;
	private Table comments;
	private Table rewards;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		events = ShopModule.seed(s, "org_activities");
		regs = s.table("org_activity_regs");
		follows = s.table("org_activity_follows");
		likes = s.table("org_activity_likes");
		comments = s.table("org_activity_comments", "nCommentID");
		rewards = s.table("org_activity_rewards", "nCommentID");
		s.on("OrgActivity.orgActivityList", this::list);
		s.on("OrgActivity.orgActivityInfo", c -> Reply.ok().put("activity", club(event(c, "nId"), me(c), true)));
		s.on("OrgActivity.orgActivityFollow", this::follow);
		s.on("OrgActivity.orgActivityRegistration", c -> {
			signUp(event(c, "nId"), c);
			return Reply.ok().put("strResult", "You have signed up");
		});
		s.on("OrgActivity.orgActivityApplyList", this::applicants);
		s.on("OrgActivity.orgActivityCommentList", c -> Reply.ok().page("orgComments", commentsOf(comments, event(c, "nId")), c));
		s.on("OrgActivity.orgActivityComment", this::comment);
		s.on("OrgActivity.orgActivityRewardList", c -> Reply.ok().page("arrRewardList", commentsOf(rewards, event(c, "nId")), c));
		s.on("OrgActivity.orgActivitySearch", this::search);
		s.on("OrgActivity.myOrgActivityList", c -> {
			int user = c.has("nUserid") ? c.num("nUserid") : c.myId();
			return page(c, "activities", rows(a -> registered(a, user)));
		});
		s.on("OrgActivity.getOrgActivitys", c -> page(c, "orgActList", rows(a -> a.getIntValue("nOrganizationID") == c.num("nOrgID"))));
		s.on("OrgActivity.getOrgActList", this::goodList);
		s.on("OrgActivity.joinGroup", this::joinGroup);
		s.addSearch("activities", (word, c) -> clubs(found(word), me(c)));
	}

	/** The caller: nUserid is not trusted, the session is. */
	private static JSONObject me(Call c) {
		return c.meOrNull();
	}

	// ---- helpers (also used by Organization.*) ------------------------------------------------

	JSONObject event(Call c, String key) {
		return events.need(c.num(key), 0, "This activity does not exist");
	}

	/** Matching events, newest first. */
	List<JSONObject> rows(Predicate<JSONObject> p) {
		List<JSONObject> out = events.where(p);
		Collections.reverse(out);
		return out;
	}

	boolean registered(JSONObject a, int user) {
		return has(regs, a, user);
	}

	private static boolean has(Table t, JSONObject a, int user) {
		return t.first(r -> r.getIntValue("nId") == a.getIntValue("nId") && r.getIntValue("nUserID") == user) != null;
	}

	private static int count(Table t, JSONObject a) {
		return t.count(r -> r.getIntValue("nId") == a.getIntValue("nId"));
	}

	private OrganizationModule orgs() {
		return s.module(OrganizationModule.class);
	}

	/** Signs the caller up (nOrgid: for that community, which they must run, when nApplyType is 1). */
	void signUp(JSONObject a, Call c) {
		int me = c.myId();
		int now = ReplacementServer.now();
		int org = c.num("nOrgid");
		if (registered(a, me)) {
			throw new Fail("You have signed up already");
		}
		if (now < a.getIntValue("strRstart") || now > a.getIntValue("strRend")) {
			throw new Fail(now < a.getIntValue("strRstart") ? "Sign-up has not started yet" : "Sign-up has ended");
		}
		if (a.getIntValue("nApplyLimit") > 0 && count(regs, a) >= a.getIntValue("nApplyLimit")) {
			throw new Fail("This activity is full");
		}
		if (a.getIntValue("nApplyType") == 1 && !orgs().isAdmin(org, me)) {
			throw new Fail("Please choose a club you manage");
		}
		regs.insert(Json.of("nId", a.getIntValue("nId"), "nUserID", me, "nOrgid", org, "strContactor", c.str("strContactor"),
				"nMobile", c.str("nMobile"), "strEmail", c.str("strEmail"), "nQQ", c.str("nQQ"), "nTime", now));
		orgs().contribute(org > 0 ? org : a.getIntValue("nOrganizationID"), me, 5, "Signed up for " + a.getString("strName"));
	}

	void like(JSONObject a, int user) {
		if (!has(likes, a, user)) {
			likes.insert(Json.of("nId", a.getIntValue("nId"), "nUserID", user, "nTime", ReplacementServer.now()));
		}
	}

	private List<JSONObject> regUsers(JSONObject a, JSONObject viewer, int max) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : regs.where(r -> r.getIntValue("nId") == a.getIntValue("nId"))) {
			out.add(0, users.brief(r.getIntValue("nUserID"), viewer));
		}
		return Reply.slice(out, 1, max);
	}

	/**
	 * The ClubActivity as the viewer sees it; detail adds all sign-ups and the viewer's clubs (orglist).
	 * Its nType is the state the lists tag it with (0 signing up, 1 running, 2 ended), not the stored event type.
	 */
	JSONObject club(JSONObject a, JSONObject viewer, boolean detail) {
		int me = viewer == null ? 0 : viewer.getIntValue("nUserID");
		int now = ReplacementServer.now();
		JSONObject org = orgs().org(a.getIntValue("nOrganizationID"));
		JSONObject o = (JSONObject) a.clone();
		o.put("strOrganiserName", org == null ? "" : org.getString("strOrganizationName"));
		o.put("strAgencyname", org == null ? "" : orgs().agencyName(org.getIntValue("nAgencyID")));
		o.put("nAttrention", count(follows, a));
		o.put("nFtype", has(follows, a, me) ? 1 : 0);
		o.put("nRstatu", registered(a, me) ? 1 : 0);
		o.put("nRcount", count(regs, a));
		o.put("nType", now <= a.getIntValue("strRend") ? 0 : now <= a.getIntValue("strEend") ? 1 : 2);
		o.put("nCurrentTime", now);
		o.put("regUserList", regUsers(a, viewer, detail ? Integer.MAX_VALUE : 8));
		List<JSONObject> clubs = new ArrayList<>();
		if (detail) {
			for (JSONObject c : orgs().adminOf(me)) {
				clubs.add(Json.of("nId", c.getIntValue("nOrganizationID"), "strName", c.getString("strOrganizationName")));
			}
		}
		o.put("orglist", clubs);
		return o;
	}

	List<JSONObject> clubs(List<JSONObject> rows, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : rows) {
			out.add(club(a, viewer, false));
		}
		return out;
	}

	/** The UnionActivity of the old screens: nActivityStatus 2 sign-up / 6 running / 4 ended; nJoinStatus 0 can / 2 signed up / 4 cannot. */
	JSONObject union(JSONObject a, JSONObject viewer) {
		int me = viewer == null ? 0 : viewer.getIntValue("nUserID");
		int now = ReplacementServer.now();
		JSONObject org = orgs().org(a.getIntValue("nOrganizationID"));
		boolean open = now >= a.getIntValue("strRstart") && now <= a.getIntValue("strRend")
				&& (a.getIntValue("nApplyLimit") == 0 || count(regs, a) < a.getIntValue("nApplyLimit"));
		return Json.of("nActivityID", a.getIntValue("nId"), "strActivityName", a.getString("strName"),
				"nOrganizationID", a.getIntValue("nOrganizationID"),
				"strOrganizationName", org == null ? "" : org.getString("strOrganizationName"),
				"strOrganizationPhoto", org == null ? "" : org.getString("strOrganizationPhoto"),
				"nOrganizationPhotoWidth", org == null ? 0 : org.getIntValue("nOrganizationPhotoWidth"),
				"nOrganizationPhotoHeight", org == null ? 0 : org.getIntValue("nOrganizationPhotoHeight"),
				"nAgencyID", org == null ? 0 : org.getIntValue("nAgencyID"),
				"strAgencyName", org == null ? "" : orgs().agencyName(org.getIntValue("nAgencyID")),
				"nStartTime", a.getIntValue("strEstart"), "nEndTime", a.getIntValue("strEend"), "nTime", a.getIntValue("strRstart"),
				"strAddress", a.getString("strAddress"), "strContent", a.getString("strDetails"), "nPeople", a.getIntValue("nNumber"),
				"strActivityPhoto", a.getString("strImg"), "nJoinPeople", count(regs, a), "nGoodCount", count(likes, a),
				"nUserGoodStatus", has(likes, a, me) ? 1 : 0,
				"nActivityStatus", now <= a.getIntValue("strRend") ? 2 : now <= a.getIntValue("strEend") ? 6 : 4,
				"nJoinStatus", registered(a, me) ? 2 : open ? 0 : 4);
	}

	private Reply page(Call c, String key, List<JSONObject> rows) {
		return Reply.ok().list(key, clubs(Reply.slice(rows, c.page(), c.pageSize()), me(c))).paging(rows.size(), c.page(), c.pageSize());
	}

	private List<JSONObject> hottest(List<JSONObject> rows) {
		rows.sort(Comparator.comparingInt((JSONObject a) -> count(regs, a)).reversed());
		return rows;
	}

	// ---- lists --------------------------------------------------------------------------------

	/**
	 * Filters: nType (event type, 1 club / 2 union activity), nStatu 1 sign-up open / 2 running / 3 ended, nTime 1, 2, 3 =
	 * starting within a day, a week, a month (type_array, time_array), nRange (school_array item) 2 = the caller's school,
	 * 3 = schools in the caller's city; nSort 2 (the sort list's "most popular") or 4 (the hot list) = most signed up first, else newest.
	 */
	private Reply list(Call c) {
		JSONObject me = me(c);
		int now = ReplacementServer.now();
		int[] within = {0, DAY, 7 * DAY, 30 * DAY};
		int time = c.num("nTime");
		List<JSONObject> rows = rows(a -> {
			JSONObject org = orgs().org(a.getIntValue("nOrganizationID"));
			switch (c.num("nStatu")) {
			case 1:
				if (now < a.getIntValue("strRstart") || now > a.getIntValue("strRend")) {
					return false;
				}
				break;
			case 2:
				if (now < a.getIntValue("strEstart") || now > a.getIntValue("strEend")) {
					return false;
				}
				break;
			case 3:
				if (now <= a.getIntValue("strEend")) {
					return false;
				}
				break;
			default:
			}
			int range = c.num("nRange");
			return (c.num("nType") <= 0 || a.getIntValue("nType") == c.num("nType"))
					&& (time <= 0 || time > 3 || a.getIntValue("strEstart") >= now && a.getIntValue("strEstart") <= now + within[time])
					&& (range != 2 || me != null && org != null && org.getIntValue("nAgencyID") == me.getIntValue("nAgencyID"))
					&& (range != 3 || me != null && org != null && orgs().sameCity(org.getIntValue("nAgencyID"), me.getIntValue("nAgencyID")));
		});
		if (c.num("nSort") == 2 || c.num("nSort") == 4) {
			hottest(rows);
		}
		return banner(page(c, "activities", rows));
	}

	/** The discovery banners as the list's Advertisement. */
	private Reply banner(Reply r) {
		return r.put("arrShareList", Json.of("arrShareList", s.table("shares").all(), "nPosition", 1));
	}

	/** The community home: events still open or running, most signed up first. */
	private Reply goodList(Call c) {
		int now = ReplacementServer.now();
		List<JSONObject> rows = hottest(rows(a -> a.getIntValue("strEend") >= now));
		JSONObject good = Json.of("arrGoodActList", clubs(Reply.slice(rows, c.page(), c.pageSize()), me(c)), "nCurPage", c.page(),
				"nMaxPage", Math.max(1, (rows.size() + c.pageSize() - 1) / c.pageSize()));
		return banner(Reply.ok().put("arrGoodActivityList", good).put("nTotal", events.size()));
	}

	private List<JSONObject> found(String word) {
		String w = word.trim().toLowerCase();
		return rows(a -> {
			JSONObject org = orgs().org(a.getIntValue("nOrganizationID"));
			return (a.getString("strName") + " " + a.getString("strTheme") + " " + a.getString("strSummary") + " "
					+ (org == null ? "" : org.getString("strOrganizationName"))).toLowerCase().contains(w);
		});
	}

	/** strSearch; when nothing matches, the most signed-up events with nIsRecommend 1. */
	private Reply search(Call c) {
		List<JSONObject> rows = found(c.str("strSearch"));
		boolean recommend = rows.isEmpty();
		return page(c, "activities", recommend ? hottest(rows(a -> true)) : rows).put("nIsRecommend", recommend ? 1 : 0);
	}

	// ---- follow, applicants, comments ---------------------------------------------------------

	private Reply follow(Call c) {
		int me = c.myId();
		JSONObject a = event(c, "nId");
		if (has(follows, a, me)) {
			return Reply.ok().put("strResult", "You follow this activity already");
		}
		follows.insert(Json.of("nId", a.getIntValue("nId"), "nUserID", me, "nTime", ReplacementServer.now()));
		return Reply.ok().put("strResult", "Following");
	}

	private Reply applicants(Call c) {
		List<JSONObject> all = regUsers(event(c, "nId"), me(c), Integer.MAX_VALUE);
		return Reply.ok().page("regUserList", all, c);
	}

	/** Comments (or rewards) of an event, newest first, in the Comment shape. */
	private List<JSONObject> commentsOf(Table t, JSONObject a) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : t.where(m -> m.getIntValue("nId") == a.getIntValue("nId"))) {
			out.add(0, commentShape(m));
		}
		return out;
	}

	private JSONObject commentShape(JSONObject m) {
		JSONObject o = (JSONObject) m.clone();
		JSONObject u = users.brief(m.getIntValue("nUserID"), null);
		o.put("strNickName", u.getString("strNickName"));
		o.put("strUserPhoto", u.getString("strPhoto"));
		o.put("strAgencyName", u.getString("strAgencyName"));
		o.put("strReplyNickName", m.getIntValue("nReplyUserID") == 0 ? "" : users.brief(m.getIntValue("nReplyUserID"), null).getString("strNickName"));
		return o;
	}

	/** nParentid: the comment replied to. nType 1: a comment the list shows with a reply button (0 is a reward with its amount). */
	private Reply comment(Call c) {
		int me = c.myId();
		JSONObject a = event(c, "nId");
		if (c.str("strContent").trim().isEmpty()) {
			return Reply.fail("Please enter a comment");
		}
		JSONObject parent = comments.get(c.num("nParentid"));
		JSONObject m = comments.insert(Json.of("nId", a.getIntValue("nId"), "nUserID", me, "strContent", c.str("strContent"),
				"nParentid", parent == null ? 0 : parent.getIntValue("nCommentID"), "nIsReply", parent == null ? 0 : 1,
				"nReplyUserID", parent == null ? 0 : parent.getIntValue("nUserID"), "strCommentImageUrl", "", "nType", 1,
				"nMoney", 0, "nCommentTime", ReplacementServer.now()));
		return Reply.ok().put("comment", commentShape(m));
	}

	/** The awards topics (AwardsInfo) of a group's feed: one per event of the group that has rewards. */
	List<JSONObject> awards(int group) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : rows(a -> a.getIntValue("nClassifyID") == group && count(rewards, a) > 0)) {
			out.add(Json.of("nTopicID", a.getIntValue("nId"), "strTopic", "Awards of " + a.getString("strName"), "strPhoto", a.getString("strImg"),
					"nHot", count(rewards, a), "nCommentCount", count(comments, a), "nClickCount", count(likes, a),
					"nCreatetime", a.getLongValue("strRstart") * 1000, "nEndTime", a.getLongValue("strEend") * 1000));
		}
		return out;
	}

	// ---- interest groups ----------------------------------------------------------------------

	/** Joins nClassifyID, or leaves it when already in; nStatu = now a member. */
	private Reply joinGroup(Call c) {
		int me = c.myId();
		int group = c.num("nClassifyID");
		JSONObject g = s.table("categories").get(group);
		if (g == null) {
			return Reply.fail("This group does not exist");
		}
		Table members = s.table("group_members");
		if (members.removeWhere(m -> m.getIntValue("nClassifyID") == group && m.getIntValue("nUserID") == me) > 0) {
			return Reply.ok().put("nStatu", 0).put("strTips", "You left " + g.getString("name"));
		}
		members.insert(Json.of("nClassifyID", group, "nUserID", me, "nTime", ReplacementServer.now()));
		return Reply.ok().put("nStatu", 1).put("strTips", "You joined " + g.getString("name"));
	}
}
