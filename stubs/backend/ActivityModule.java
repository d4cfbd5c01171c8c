/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Activity.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity.*: vote campaigns, their projects and the votes. One vote per campaign; a vote for a
 * second project of the same campaign first answers -2 (the app asks to confirm and resends with
 * nType 1, which moves the vote: the list then shows only the new project voted).
 *
 * <p>Tables: seeded "vote_activities" (ActivityData, id nActivityID) and "vote_projects" (Project,
 * id nProjectID; nOrganizationID names the community behind it), runtime "project_votes"
 * {nProjectID, nActivityID, nUserID, nTime}.
 */
public final class ActivityModule implements Module {
	private ReplacementServer s;
	private Table campaigns;
	private Table projects;
	private Table votes;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		campaigns = ShopModule.seed(s, "vote_activities");
		projects = ShopModule.seed(s, "vote_projects");
		votes = s.table("project_votes");
		s.on("Activity.getActivityList", c -> Reply.ok().list("activityList", campaigns.all()));
		s.on("Activity.getActivityProjectList", this::projectList);
		s.on("Activity.voteActivityProject", this::vote);
		s.on("Activity.getProjectVoteUser", this::voters);
	}

	private int count(int project) {
		return votes.count(v -> v.getIntValue("nProjectID") == project);
	}

	/** nType 3: projects of communities of nAgencyID; otherwise all. Most votes first, ranked. */
	private Reply projectList(Call c) {
		int campaign = campaigns.need(c.num("nActivityID"), 0, "This activity does not exist").getIntValue("nActivityID");
		JSONObject me = c.meOrNull();
		List<JSONObject> all = projects.where(p -> p.getIntValue("nActivityID") == campaign);
		all.sort((a, b) -> count(b.getIntValue("nProjectID")) - count(a.getIntValue("nProjectID")));
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
			JSONObject p = all.get(i);
			int id = p.getIntValue("nProjectID");
			JSONObject org = s.table("organizations").get(p.getIntValue("nOrganizationID"));
			JSONObject o = (JSONObject) p.clone();
			o.put("nAgencyID", org == null ? 0 : org.getIntValue("nAgencyID"));
			o.put("strOrganizationName", org == null ? "" : org.getString("strOrganizationName"));
			o.put("strOrganizationPhoto", org == null ? "" : org.getString("strOrganizationPhoto"));
			JSONObject agency = s.table("agencies").get(o.getIntValue("nAgencyID"));
			o.put("strAgencyName", agency == null ? "" : agency.getString("name"));
			o.put("nVoteCount", count(id));
			o.put("nRanking", i + 1);
			o.put("nUserVoteStatus", me != null && voted(id, me.getIntValue("nUserID")) ? 1 : 0);
			if (c.num("nType") != 3 || o.getIntValue("nAgencyID") == c.num("nAgencyID")) {
				out.add(o);
			}
		}
		return Reply.ok().page("activityProjectList", out, c);
	}

	private boolean voted(int project, int user) {
		return votes.first(v -> v.getIntValue("nProjectID") == project && v.getIntValue("nUserID") == user) != null;
	}

	private Reply vote(Call c) {
		int me = c.myId();
		JSONObject p = projects.need(c.num("nProjectID"), 0, "This project does not exist");
		int id = p.getIntValue("nProjectID");
		int campaign = p.getIntValue("nActivityID");
		if (voted(id, me)) {
			return Reply.fail("You have already voted for this project");
		}
		if (c.num("nType") != 1 && votes.first(v -> v.getIntValue("nActivityID") == campaign && v.getIntValue("nUserID") == me) != null) {
			return Reply.flag(-2, "You have voted in this activity already");
		}
		votes.removeWhere(v -> v.getIntValue("nActivityID") == campaign && v.getIntValue("nUserID") == me);
		votes.insert(Json.of("nProjectID", id, "nActivityID", campaign, "nUserID", me, "nTime", ReplacementServer.now()));
		return Reply.ok();
	}

	/** Voters of a project, latest first, as GroupMember rows; -1 when nobody voted. */
	private Reply voters(Call c) {
		int id = projects.need(c.num("nProjectID"), 0, "This project does not exist").getIntValue("nProjectID");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject v : votes.where(v -> v.getIntValue("nProjectID") == id)) {
			JSONObject u = s.users.brief(v.getIntValue("nUserID"), null);
			u.put("strUserName", u.getString("strRealName"));
			u.put("nTime", v.getIntValue("nTime"));
			out.add(0, u);
		}
		return Reply.flag(out.isEmpty() ? -1 : 1, null).page("voteUserList", out, c);
	}
}
