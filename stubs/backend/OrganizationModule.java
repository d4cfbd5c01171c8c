/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Organization.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Organization.*: communities (clubs) with members, one admin, followers, join requests, admin
 * handover and their messages, contribution points (experience) and rankings; also the old "union"
 * screens' activity calls, which act on the OrgActivity events.
 *
 * <p>The app cannot create a community: they are seeded. A community without an admin takes its
 * first applicant as member and admin; later applications wait for the admin (a message of
 * nOrgMsgType 5). Experience = the community's contribution points (join +10, a member's event
 * sign-up +5); star level = experience / 100 + 1 (at most 5).
 *
 * <p>Tables: seeded "organizations" (id nOrganizationID; Community/Organization keys, nOrgType),
 * runtime "org_members" {nOrganizationID, nUserID, _state 0 waiting / 1 member / 3 declined,
 * nIsAdmin, nTime}, "org_follows" {nOrganizationID, nUserID}, "org_messages" (id nPushMsgID;
 * MsgCommunity + _to; nOrgMsgType 1 member invitation, 3 admin handover, 5 join request;
 * nOrgChildType 1 open, 2 agreed, 3 declined), "org_contributions" (id nID;
 * CommunityPersonalRanking keys).
 */
public final class OrganizationModule implements Module {
	private static final int WEEK = 7 * 86400;
	private ReplacementServer s;
	private Users users;
	private Table orgs;
	private Table members;
	private Table follows;
	private Table messages;
	private Table contributions;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		orgs = ShopModule.seed(s, "organizations");
		members = s.table("org_members");
		follows = s.table("org_follows");
		messages = s.table("org_messages", "nPushMsgID");
		contributions = s.table("org_contributions", "nID");
		s.on("Organization.getOrganizationList", this::list);
		s.on("Organization.getInfo", c -> Reply.ok().put("arrOrganizationInfo", shape(org(c), c.meOrNull())));
		s.on("Organization.OrganizationInfo", c -> Reply.ok().put("arrOrganizationData", shape(org(c), c.meOrNull())));
		s.on("Organization.apply", this::apply);
		s.on("Organization.applyOrganization", this::apply);
		s.on("Organization.followOrganization", this::follow);
		s.on("Organization.OrgIndex", this::index);
		s.on("Organization.getMyOrganization", this::mine);
		s.on("Organization.getOrganizationMemberList", this::memberList);
		s.on("Organization.delOrganizationMember", this::removeMembers);
		s.on("Organization.getUserRelationList", this::invitable);
		s.on("Organization.getContribution", this::contributionList);
		s.on("Organization.getRanking", this::ranking);
		s.on("Organization.getOrganizationMessageList", c -> messagePage(c, "arrOrgMessageList", m -> true));
		s.on("Organization.setMemberStatusList", c -> messagePage(c, "arrSetMemberStatusList",
				m -> m.getIntValue("nOrgMsgType") == 5 && m.getIntValue("nOrgID") == c.num("nOrganizationID")));
		s.on("Organization.setMemberStatus", this::decideJoin);
		s.on("Organization.sendOrgMemberInvitationOK", this::answerInvitation);
		s.on("Organization.sendOrgAdminInvitation", this::offerAdmin);
		s.on("Organization.ChangeOrgAdmin", this::takeAdmin);
		s.on("Organization.ChangeOrgAdminNo", this::declineAdmin);
		s.on("Organization.getActivityList", c -> unionPage(c, events().rows(a -> c.num("nType") != 1
				|| a.getIntValue("nOrganizationID") == c.num("nOrganizationID"))));
		s.on("Organization.getUserActivityList", c -> unionPage(c, events().rows(a -> events().registered(a, c.myId()))));
		s.on("Organization.getActivityInfo", c -> Reply.ok().put("arrActivityInfo",
				events().union(events().event(c, "nActivityID"), c.meOrNull())));
		s.on("Organization.activityApply", c -> {
			events().signUp(events().event(c, "nActivityID"), c);
			return Reply.ok();
		});
		s.on("Organization.setGood", c -> {
			events().like(events().event(c, "nActivityID"), c.myId());
			return Reply.ok();
		});
		s.addSearch("organizations", (word, c) -> shapes(orgs.where(o -> matches(o, word)), c.meOrNull()));
	}

	private OrgActivityModule events() {
		return s.module(OrgActivityModule.class);
	}

	private Reply unionPage(Call c, List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : Reply.slice(rows, c.page(), c.pageSize())) {
			out.add(events().union(a, c.meOrNull()));
		}
		return Reply.ok().list("arrActivityList", out).paging(rows.size(), c.page(), c.pageSize());
	}

	// ---- helpers for other modules ------------------------------------------------------------

	public JSONObject org(int id) {
		return orgs.get(id);
	}

	private JSONObject org(Call c) {
		return orgs.need(c.num("nOrganizationID"), 0, "This community does not exist");
	}

	private JSONObject membership(int org, int user) {
		return members.first(m -> m.getIntValue("nOrganizationID") == org && m.getIntValue("nUserID") == user);
	}

	/** Whether the two schools (agency ids) lie in one city. */
	public boolean sameCity(int school, int other) {
		JSONObject a = s.table("agencies").get(school);
		JSONObject b = s.table("agencies").get(other);
		return a != null && b != null && a.getIntValue("soncityid") == b.getIntValue("soncityid");
	}

	public boolean isMember(int org, int user) {
		JSONObject m = membership(org, user);
		return m != null && m.getIntValue("_state") == 1;
	}

	public boolean isAdmin(int org, int user) {
		JSONObject m = membership(org, user);
		return m != null && m.getIntValue("_state") == 1 && m.getIntValue("nIsAdmin") == 1;
	}

	/** Communities the user is admin of. */
	public List<JSONObject> adminOf(int user) {
		return orgs.where(o -> isAdmin(o.getIntValue("nOrganizationID"), user));
	}

	/** Adds contribution points of a member to the community. */
	public void contribute(int org, int user, int points, String what) {
		if (isMember(org, user)) {
			contributions.insert(Json.of("nOrganizationID", org, "nUserID", user, "nSumScore", points,
					"strContributionName", what, "nCreatetime", ReplacementServer.now()));
		}
	}

	public String agencyName(int agency) {
		JSONObject a = s.table("agencies").get(agency);
		return a == null ? "" : a.getString("name");
	}

	private int exp(int org, int since) {
		int sum = 0;
		for (JSONObject r : contributions.where(r -> r.getIntValue("nOrganizationID") == org && r.getIntValue("nCreatetime") >= since)) {
			sum += r.getIntValue("nSumScore");
		}
		return sum;
	}

	private List<Integer> memberIds(int org) {
		List<Integer> out = new ArrayList<>();
		for (JSONObject m : members.where(m -> m.getIntValue("nOrganizationID") == org && m.getIntValue("_state") == 1)) {
			if (m.getIntValue("nIsAdmin") == 1) {
				out.add(0, m.getIntValue("nUserID"));
			} else {
				out.add(m.getIntValue("nUserID"));
			}
		}
		return out;
	}

	private List<JSONObject> byExp(List<JSONObject> rows, int since) {
		rows.sort((a, b) -> exp(b.getIntValue("nOrganizationID"), since) - exp(a.getIntValue("nOrganizationID"), since));
		return rows;
	}

	/** The Community (with the old Organization keys) as the viewer sees it. */
	public JSONObject shape(JSONObject o, JSONObject viewer) {
		int id = o.getIntValue("nOrganizationID");
		int me = viewer == null ? 0 : viewer.getIntValue("nUserID");
		int exp = exp(id, 0);
		int level = Math.min(4, exp / 100);
		JSONObject m = membership(id, me);
		int state = m == null ? -1 : m.getIntValue("_state");
		List<Integer> ids = memberIds(id);
		List<JSONObject> shown = new ArrayList<>();
		for (int u : Reply.slice(ids, 1, 8)) {
			shown.add(users.brief(u, viewer));
		}
		JSONObject c = (JSONObject) o.clone();
		c.put("strAgencyName", agencyName(o.getIntValue("nAgencyID")));
		c.put("nStar", level + 1);
		c.put("nNowExp", exp);
		c.put("nTotalExp", (level + 1) * 100);
		c.put("nNextExp", Math.max(0, (level + 1) * 100 - exp));
		c.put("nRanking", byExp(orgs.all(), 0).indexOf(o) + 1);
		c.put("nIsAdmin", isAdmin(id, me) ? 1 : 0);
		c.put("nApplyStatus", state == 1 ? 1 : state == 0 ? 0 : 2);
		c.put("nStatus", state == 1 ? 2 : state == 0 ? 1 : state == 3 ? 3 : 0);
		c.put("nFollowStatus", followed(id, me) ? 1 : 0);
		c.put("nFollowCount", follows.count(f -> f.getIntValue("nOrganizationID") == id));
		c.put("nActivityCount", s.table("org_activities").count(a -> a.getIntValue("nOrganizationID") == id));
		c.put("nOrganizationMemberCount", ids.size());
		c.put("arrOrganizationMemberList", shown);
		return c;
	}

	private List<JSONObject> shapes(List<JSONObject> rows, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : rows) {
			out.add(shape(o, viewer));
		}
		return out;
	}

	private boolean matches(JSONObject o, String word) {
		String w = word.trim().toLowerCase();
		return (o.getString("strOrganizationName") + " " + o.getString("strOrganizationSummary") + " "
				+ o.getString("strOrgType")).toLowerCase().contains(w);
	}

	private boolean followed(int org, int user) {
		return follows.first(f -> f.getIntValue("nOrganizationID") == org && f.getIntValue("nUserID") == user) != null;
	}

	// ---- lists --------------------------------------------------------------------------------

	/**
	 * Filters nCity (the school's province or city), nAgencyID (school_array item: 1 all, 2 the caller's school, 3 schools
	 * in the caller's city), nOrgType, nStar (size_array item: 1 any, 2 under 50 members, 3 50-200, 4 over 200);
	 * strKeywords (no hit: recommendations).
	 */
	private Reply list(Call c) {
		JSONObject me = c.meOrNull();
		int school = me == null ? 0 : me.getIntValue("nAgencyID");
		String word = c.str("strKeywords");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : byExp(orgs.all(), 0)) {
			JSONObject agency = s.table("agencies").get(o.getIntValue("nAgencyID"));
			JSONObject shaped = shape(o, me);
			int n = shaped.getIntValue("nOrganizationMemberCount");
			if ((c.num("nCity") <= 0 || agency != null && (agency.getIntValue("cityid") == c.num("nCity") || agency.getIntValue("soncityid") == c.num("nCity")))
					&& (c.num("nAgencyID") <= 1 || (c.num("nAgencyID") == 2 ? o.getIntValue("nAgencyID") == school
							: sameCity(o.getIntValue("nAgencyID"), school)))
					&& (c.num("nOrgType") <= 0 || o.getIntValue("nOrgType") == c.num("nOrgType"))
					&& (c.num("nStar") <= 1 || (n < 50 ? 2 : n <= 200 ? 3 : 4) == c.num("nStar")) && matches(o, word)) {
				rows.add(shaped);
			}
		}
		List<JSONObject> recommended = word.isEmpty() || !rows.isEmpty() ? null : Reply.slice(shapes(byExp(orgs.all(), 0), me), 1, 5);
		return Reply.ok().page("arrOrganizationList", rows, c).list("arrOrganizationRecommendList", recommended);
	}

	/** Recommended = communities the caller is not in, by experience; ranking by sponsorship. */
	private Reply index(Call c) {
		JSONObject me = c.meOrNull();
		int id = me == null ? 0 : me.getIntValue("nUserID");
		List<JSONObject> rec = byExp(orgs.where(o -> !isMember(o.getIntValue("nOrganizationID"), id)), 0);
		List<JSONObject> rich = orgs.all();
		rich.sort((a, b) -> b.getIntValue("nTotalSponsorship") - a.getIntValue("nTotalSponsorship"));
		List<JSONObject> ranking = new ArrayList<>();
		for (JSONObject o : Reply.slice(rich, 1, 10)) {
			ranking.add(Json.of("nOrganizationID", o.getIntValue("nOrganizationID"), "strOrganizationName", o.getString("strOrganizationName"),
					"strOrganizationPhoto", o.getString("strOrganizationPhoto"), "nTotalMoney", o.getIntValue("nTotalSponsorship")));
		}
		return Reply.ok().list("arrRecommendedList", shapes(Reply.slice(rec, 1, 5), me)).list("arrRankingList", ranking)
				.put("nTotal", s.table("org_activities").size());
	}

	/** nType 0: communities nUserID (else the caller) is in; 1: that they follow. */
	private Reply mine(Call c) {
		int user = c.has("nUserID") ? c.num("nUserID") : c.myId();
		List<JSONObject> rows = orgs.where(o -> c.num("nType") == 1 ? followed(o.getIntValue("nOrganizationID"), user)
				: isMember(o.getIntValue("nOrganizationID"), user));
		return Reply.ok().page("arrOrgList", shapes(rows, c.meOrNull()), c);
	}

	/**
	 * nRankStatus 2: by sponsorship, else by experience (nWeek 1: of the last seven days).
	 * Page 1 starts with the caller's best-ranked community, which also keeps its place in the list: the strength and rich
	 * lists move that first row into their header, the "check all" list (nMyRanking 1) shows it on top.
	 */
	private Reply ranking(Call c) {
		JSONObject me = c.meOrNull();
		int since = c.num("nWeek") == 1 ? ReplacementServer.now() - WEEK : 0;
		List<JSONObject> rows = orgs.all();
		if (c.num("nRankStatus") == 2) {
			rows.sort((a, b) -> b.getIntValue("nTotalSponsorship") - a.getIntValue("nTotalSponsorship"));
		} else {
			byExp(rows, since);
		}
		List<JSONObject> ranked = new ArrayList<>();
		JSONObject mine = null;
		for (int i = 0; i < rows.size(); i++) {
			JSONObject o = shape(rows.get(i), me);
			o.put("nRanking", i + 1);
			ranked.add(o);
			if (mine == null && o.getIntValue("nApplyStatus") == 1) {
				mine = o;
			}
		}
		List<JSONObject> shown = Reply.slice(ranked, c.page(), c.pageSize());
		if (c.page() == 1 && mine != null) {
			shown.add(0, mine);
		}
		return Reply.ok().list("arrOrganizationRankingList", shown).paging(ranked.size(), c.page(), c.pageSize());
	}

	// ---- joining and following ----------------------------------------------------------------

	private Reply apply(Call c) {
		JSONObject me = c.me();
		int user = me.getIntValue("nUserID");
		JSONObject o = org(c);
		int id = o.getIntValue("nOrganizationID");
		JSONObject m = membership(id, user);
		if (m != null && m.getIntValue("_state") == 1) {
			return Reply.fail("You are already a member");
		}
		if (m != null && m.getIntValue("_state") == 0) {
			return Reply.fail("Your application is waiting for approval");
		}
		members.removeWhere(r -> r == m);
		boolean founder = members.first(r -> r.getIntValue("nOrganizationID") == id && r.getIntValue("nIsAdmin") == 1) == null;
		members.insert(Json.of("nOrganizationID", id, "nUserID", user, "_state", founder ? 1 : 0, "nIsAdmin", founder ? 1 : 0,
				"nTime", ReplacementServer.now()));
		if (founder) {
			contribute(id, user, 10, "Joined " + o.getString("strOrganizationName"));
		} else {
			String name = users.brief(me, null).getString("strNickName");
			message(memberIds(id).get(0), o, 5, user, name + " asks to join " + o.getString("strOrganizationName"),
					Json.of("strHead", name, "strName", name, "strContent", ": asks to join"));
		}
		return Reply.ok().put("nApplyStatus", founder ? 1 : 0);
	}

	/** nActID 1 follow, 2 unfollow; answers the new nFollowStatus. */
	private Reply follow(Call c) {
		int user = c.myId();
		int id = org(c).getIntValue("nOrganizationID");
		follows.removeWhere(f -> f.getIntValue("nOrganizationID") == id && f.getIntValue("nUserID") == user);
		if (c.num("nActID", 1) == 1) {
			follows.insert(Json.of("nOrganizationID", id, "nUserID", user, "nTime", ReplacementServer.now()));
		}
		return Reply.ok().put("nFollowStatus", followed(id, user) ? 1 : 0);
	}

	// ---- members ------------------------------------------------------------------------------

	private Reply memberList(Call c) {
		JSONObject me = c.meOrNull();
		int user = me == null ? 0 : me.getIntValue("nUserID");
		int id = org(c).getIntValue("nOrganizationID");
		List<JSONObject> out = new ArrayList<>();
		for (int u : memberIds(id)) {
			JSONObject b = users.brief(u, me);
			b.put("nIsAdmin", isAdmin(id, u) ? 1 : 0);
			out.add(b);
		}
		return Reply.ok().page("arrOrganizationMemberList", out, c).put("nIsAdmin", isAdmin(id, user) ? 1 : 0)
				.put("nIsMember", isMember(id, user) ? 1 : 0);
	}

	private Reply removeMembers(Call c) {
		int me = c.myId();
		int id = org(c).getIntValue("nOrganizationID");
		if (!isAdmin(id, me)) {
			return Reply.fail("Only the admin can remove members");
		}
		List<Integer> gone = c.ids("strUserID");
		gone.remove(Integer.valueOf(me));
		members.removeWhere(m -> m.getIntValue("nOrganizationID") == id && gone.contains(m.getIntValue("nUserID")));
		return Reply.ok();
	}

	/** Users the caller follows or is followed by who are not members (strKeyWords filters), nIsInvited. */
	private Reply invitable(Call c) {
		JSONObject me = c.me();
		int user = me.getIntValue("nUserID");
		int id = org(c).getIntValue("nOrganizationID");
		String word = c.str("strKeyWords").trim().toLowerCase();
		List<Integer> pool = new ArrayList<>(users.following(user));
		for (int f : users.fans(user)) {
			if (!pool.contains(f)) {
				pool.add(f);
			}
		}
		List<JSONObject> out = new ArrayList<>();
		for (int u : pool) {
			JSONObject row = users.get(u);
			if (row != null && !isMember(id, u) && (row.getString("strNickName") + " " + row.getString("strRealName")).toLowerCase().contains(word)) {
				JSONObject b = users.brief(row, me);
				b.put("nIsInvited", messages.first(m -> m.getIntValue("_to") == u && m.getIntValue("nOrgID") == id
						&& m.getIntValue("nOrgMsgType") == 1 && m.getIntValue("nOrgChildType") == 1) != null ? 1 : 0);
				out.add(b);
			}
		}
		return Reply.ok().page("arrUserRelationList", out, c);
	}

	// ---- contribution -------------------------------------------------------------------------

	/** Members of nOrganizationID (else everyone with points) by points; page 1 starts with the caller's row. */
	private Reply contributionList(Call c) {
		JSONObject me = c.me();
		int org = c.num("nOrganizationID");
		Map<Integer, Integer> points = new HashMap<>();
		Map<Integer, JSONObject> last = new HashMap<>();
		if (org > 0) {
			for (int u : memberIds(org)) {
				points.put(u, 0);
			}
		}
		for (JSONObject r : contributions.where(r -> org <= 0 || r.getIntValue("nOrganizationID") == org)) {
			points.merge(r.getIntValue("nUserID"), r.getIntValue("nSumScore"), Integer::sum);
			last.put(r.getIntValue("nUserID"), r);
		}
		List<Integer> ids = new ArrayList<>(points.keySet());
		ids.sort((a, b) -> points.get(b) - points.get(a));
		int total = org > 0 ? exp(org, 0) : 0;
		List<JSONObject> rows = new ArrayList<>();
		JSONObject mine = null;
		for (int i = 0; i < ids.size(); i++) {
			int u = ids.get(i);
			JSONObject b = users.brief(u, null);
			JSONObject r = last.get(u);
			JSONObject row = Json.of("nID", r == null ? "0" : r.getString("nID"), "nUserID", String.valueOf(u),
					"nOrganizationID", String.valueOf(org), "nCreatetime", r == null ? "0" : r.getString("nCreatetime"),
					"strContributionName", r == null ? "" : r.getString("strContributionName"), "strNickName", b.getString("strNickName"),
					"strPhoto", b.getString("strPhoto"), "strAgencyName", b.getString("strAgencyName"), "nRank", i + 1,
					"nSumScore", String.valueOf(points.get(u)), "nTotalExp", String.valueOf(org > 0 ? total : points.get(u)));
			rows.add(row);
			if (u == me.getIntValue("nUserID")) {
				mine = row;
			}
		}
		List<JSONObject> shown = Reply.slice(rows, c.page(), c.pageSize());
		if (c.page() == 1) {
			shown.add(0, mine != null ? mine : Json.of("nUserID", me.getString("nUserID"), "strNickName", me.getString("strNickName"),
					"strPhoto", me.getString("strPhoto"), "strAgencyName", me.getString("strAgencyName"), "nRank", 0,
					"nSumScore", "0", "nTotalExp", String.valueOf(total)));
		}
		return Reply.ok().list("arrContribution", shown).paging(rows.size(), c.page(), c.pageSize());
	}

	// ---- messages -----------------------------------------------------------------------------

	private JSONObject message(int to, JSONObject o, int type, int from, String text, JSONObject content) {
		return messages.insert(Json.of("_to", to, "nOrgID", o.getIntValue("nOrganizationID"), "nOrgMsgType", type, "nOrgChildType", 1,
				"nApplyUserID", String.valueOf(from), "strTitle", o.getString("strOrganizationName"), "strContent", text,
				"strOrganizationName", o.getString("strOrganizationName"), "strPhoto", users.brief(from, null).getString("strPhoto"),
				"strMsgTime", ReplacementServer.now(), "nIsPush", 1, "nIsRead", 0, "messageContent", content));
	}

	private Reply messagePage(Call c, String key, java.util.function.Predicate<JSONObject> p) {
		int me = c.myId();
		List<JSONObject> rows = messages.where(m -> m.getIntValue("_to") == me && p.test(m));
		Collections.reverse(rows);
		return Reply.ok().page(key, rows, c);
	}

	/** The caller's open message nMsgID of that type. */
	private JSONObject openMessage(Call c, int type) {
		JSONObject m = messages.get(c.num("nMsgID"));
		if (m == null || m.getIntValue("_to") != c.myId() || m.getIntValue("nOrgMsgType") != type) {
			throw new Fail("This message does not exist");
		}
		if (m.getIntValue("nOrgChildType") != 1) {
			throw new Fail("This message has been handled already");
		}
		return m;
	}

	/** Marks a message agreed (2) or declined (3) and answers with it as strCommunityMsg. */
	private Reply close(JSONObject m, boolean agreed, String text) {
		m.put("nOrgChildType", agreed ? 2 : 3);
		m.put("nIsRead", 1);
		m.put("strContent", text);
		m.getJSONObject("messageContent").put("strContent", agreed ? ": agreed" : ": declined");
		return Reply.ok().put("strCommunityMsg", m);
	}

	/**
	 * The admin agrees (nStatus 1) or declines (2) a join request. The check screen colours the
	 * nickname (messageContent strName) after the text's first 4 characters: "OK: Bella joined ...".
	 */
	private Reply decideJoin(Call c) {
		JSONObject m = openMessage(c, 5);
		int id = m.getIntValue("nOrgID");
		int user = Integer.parseInt(m.getString("nApplyUserID"));
		JSONObject o = orgs.need(id, 0, "This community does not exist");
		if (!isAdmin(id, c.myId())) {
			return Reply.fail("Only the admin can do this");
		}
		JSONObject r = membership(id, user);
		boolean agree = c.num("nStatus") == 1;
		if (r != null && r.getIntValue("_state") == 0) {
			r.put("_state", agree ? 1 : 3);
			if (agree) {
				contribute(id, user, 10, "Joined " + o.getString("strOrganizationName"));
			}
		}
		String name = users.brief(user, null).getString("strNickName");
		return close(m, agree, agree ? "OK: " + name + " joined " + o.getString("strOrganizationName") : "No: " + name + " was declined");
	}

	/** An invited user accepts (nType 1) or declines (2) membership. */
	private Reply answerInvitation(Call c) {
		JSONObject m = openMessage(c, 1);
		int id = m.getIntValue("nOrgID");
		int me = c.myId();
		boolean agree = c.num("nType") == 1;
		if (agree && !isMember(id, me)) {
			members.removeWhere(r -> r.getIntValue("nOrganizationID") == id && r.getIntValue("nUserID") == me);
			members.insert(Json.of("nOrganizationID", id, "nUserID", me, "_state", 1, "nIsAdmin", 0, "nTime", ReplacementServer.now()));
			contribute(id, me, 10, "Joined " + m.getString("strOrganizationName"));
		}
		return close(m, agree, agree ? "You joined " + m.getString("strOrganizationName") : "You declined the invitation");
	}

	/** The admin, with an SMS code for strAdminMobile, offers the admin role to member nNextUserID. */
	private Reply offerAdmin(Call c) {
		JSONObject me = c.me();
		JSONObject o = org(c);
		int id = o.getIntValue("nOrganizationID");
		int next = c.num("nNextUserID");
		if (!isAdmin(id, me.getIntValue("nUserID"))) {
			return Reply.fail("Only the admin can hand over the community");
		}
		if (next == me.getIntValue("nUserID") || !isMember(id, next)) {
			return Reply.fail("Please choose another member of the community");
		}
		users.useCode(c.str("strAdminMobile"), c.str("nMobileCode"));
		String name = users.brief(me, null).getString("strNickName");
		message(next, o, 3, me.getIntValue("nUserID"), name + " asks you to become admin of " + o.getString("strOrganizationName"),
				Json.of("strHead", name, "strName", o.getString("strOrganizationName"), "strContent", ": become admin"));
		return Reply.ok();
	}

	/** The invited member, with an SMS code for strAdminMobile, takes over as admin. */
	private Reply takeAdmin(Call c) {
		JSONObject m = openMessage(c, 3);
		int id = m.getIntValue("nOrgID");
		int me = c.myId();
		if (!isMember(id, me)) {
			return Reply.fail("You are no longer a member of this community");
		}
		users.useCode(c.str("strAdminMobile"), c.str("nMobileCode"));
		for (JSONObject r : members.where(r -> r.getIntValue("nOrganizationID") == id)) {
			r.put("nIsAdmin", r.getIntValue("nUserID") == me ? 1 : 0);
		}
		return close(m, true, "You are now admin of " + m.getString("strOrganizationName"));
	}

	private Reply declineAdmin(Call c) {
		JSONObject m = openMessage(c, 3);
		return close(m, false, "You declined to become admin of " + m.getString("strOrganizationName"));
	}
}
