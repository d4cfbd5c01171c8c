/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Job.* calls to the job server.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Job.* (the job server, same route table): ads, special topics, hot jobs, job lists with filters
 * (each filtered list is kept as a saved search), job detail, likes, applications, companies.
 * Job screens read strMsg on failure (every failure reply has it) and some check strCode "10000"
 * and arrResultList / entity, which every success reply here carries as well.
 *
 * <p>Tables: seeded "jobs" (id nPositionID; Job rows with nCompanyID, nAreaID, nTradeID, nSalaryID,
 * nType = job type, nTopicID, nHot; Share.Rocking reads them too), "companies" (id nCompanyID;
 * EnterpriseSummary), "job_ads" (JobHeadData), "job_topics" (SpecialTopic); runtime "job_searches"
 * (id nSearchID; JobSearch + nUserID), "job_applications" and "job_likes" {nPositionID, nUserID}.
 */
public final class JobModule implements Module {
	private ReplacementServer s;
	private Table jobs;
	private Table companies;
	private Table searches;
	private Table applications;
	private Table likes;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		companies = ShopModule.seed(s, "companies");
		jobs = ShopModule.seed(s, "jobs");
		for (JSONObject j : jobs.all()) {
			JSONObject co = companies.get(j.getIntValue("nCompanyID"));
			j.put("strCompanyName", co.getString("strCompanyName"));
			j.put("strCompanyPhoto", co.getString("strCompanyPhoto"));
		}
		ShopModule.seed(s, "job_ads");
		ShopModule.seed(s, "job_topics");
		searches = s.table("job_searches", "nSearchID");
		applications = s.table("job_applications");
		likes = s.table("job_likes");
		s.on("Job.getAdList", c -> ok().list("arrAdList", s.table("job_ads").all()));
		s.on("Job.getTopicList", c -> ok().list("arrTopicList", s.table("job_topics").all()));
		s.on("Job.getHotJobList", this::hotJobs);
		s.on("Job.getJobList", this::jobList);
		s.on("Job.getJobInfo", this::jobInfo);
		s.on("Job.send", this::apply);
		s.on("Job.setGood", this::like);
		s.on("Job.getUserJobList", this::myApplications);
		s.on("Job.getCompanyInfo", this::company);
		s.on("Job.getCompanyJobList", this::companyJobs);
		s.on("Job.getJobSearchList", this::searchList);
		s.on("Job.deleteJobSearch", this::deleteSearch);
	}

	private static Reply ok() {
		return Reply.ok().put("strCode", "10000");
	}

	/** A page of jobs under arrJobList and arrResultList. */
	private Reply jobPage(List<JSONObject> rows, Call c) {
		List<JSONObject> shown = shapes(Reply.slice(rows, c.page(), c.pageSize()), c.meOrNull());
		return ok().list("arrJobList", shown).list("arrResultList", shown).paging(rows.size(), c.page(), c.pageSize());
	}

	private List<JSONObject> shapes(List<JSONObject> rows, JSONObject me) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject j : rows) {
			out.add(shape(j, me));
		}
		return out;
	}

	/** The Job with its like count and the caller's like / application (nSendStatus 1 applied, 2 liked). */
	private JSONObject shape(JSONObject j, JSONObject me) {
		int id = j.getIntValue("nPositionID");
		int user = me == null ? 0 : me.getIntValue("nUserID");
		boolean liked = has(likes, id, user);
		JSONObject o = (JSONObject) j.clone();
		o.put("nGoodCount", likes.count(l -> l.getIntValue("nPositionID") == id));
		o.put("nUserGoodStatus", liked ? 1 : 0);
		o.put("nSendStatus", has(applications, id, user) ? 1 : liked ? 2 : 0);
		return o;
	}

	private static boolean has(Table t, int job, int user) {
		return t.first(r -> r.getIntValue("nPositionID") == job && r.getIntValue("nUserID") == user) != null;
	}

	/** Newest first. */
	private List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort(Comparator.comparingInt((JSONObject j) -> j.getIntValue("nTime")).reversed());
		return rows;
	}

	private Reply hotJobs(Call c) {
		return jobPage(newest(jobs.where(j -> j.getIntValue("nHot") == 1)), c);
	}

	/**
	 * Filters nType, nAreaID, nSalaryID, nTradeID (0 / -1 = any), strKeyWord, nTopicID (with its
	 * SpecialTopic as arrTopic). A filtered list made by a logged-in caller is saved as a search.
	 */
	private Reply jobList(Call c) {
		String word = c.str("strKeyWord").trim().toLowerCase();
		String[] keys = {"nType", "nAreaID", "nSalaryID", "nTradeID", "nTopicID"};
		List<JSONObject> rows = newest(jobs.where(j -> {
			for (String k : keys) {
				if (c.num(k) > 0 && j.getIntValue(k) != c.num(k)) {
					return false;
				}
			}
			return word.isEmpty() || (j.getString("strPositionName") + " " + j.getString("strCompanyName") + " "
					+ j.getString("strDetail")).toLowerCase().contains(word);
		}));
		Reply r = jobPage(rows, c);
		if (c.num("nTopicID") > 0) {
			r.put("arrTopic", s.table("job_topics").get(c.num("nTopicID")));
		}
		JSONObject me = c.meOrNull();
		if (me != null && c.page() == 1 && (c.num("nType") > 0 || c.num("nAreaID") > 0 || c.num("nSalaryID") > 0 || c.num("nTradeID") > 0)) {
			save(me.getIntValue("nUserID"), c);
		}
		return r;
	}

	/** The search as a JobSearch row, replacing an equal older one. */
	private void save(int user, Call c) {
		JSONObject row = Json.of("nUserID", user, "nType", Math.max(0, c.num("nType")),
				"nTradeID", Math.max(0, c.num("nTradeID")), "strTradeName", name("trades", c.num("nTradeID")),
				"nAreaID", Math.max(0, c.num("nAreaID")), "strAreaName", name("areas", c.num("nAreaID")),
				"nSalaryID", Math.max(0, c.num("nSalaryID")), "strSalaryName", name("salaries", c.num("nSalaryID")));
		searches.removeWhere(r -> r.getIntValue("nUserID") == user && r.getIntValue("nType") == row.getIntValue("nType")
				&& r.getIntValue("nTradeID") == row.getIntValue("nTradeID") && r.getIntValue("nAreaID") == row.getIntValue("nAreaID")
				&& r.getIntValue("nSalaryID") == row.getIntValue("nSalaryID"));
		searches.insert(row);
	}

	private String name(String dictionary, int id) {
		JSONObject r = s.table(dictionary).get(id);
		return r == null ? "" : r.getString("name");
	}

	private JSONObject job(Call c) {
		return jobs.need(c.num("nPositionID"), 0, "This job is no longer available");
	}

	private Reply jobInfo(Call c) {
		JSONObject o = shape(job(c), c.meOrNull());
		return ok().put("arrJobInfo", o).put("entity", o);
	}

	private Reply apply(Call c) {
		int me = c.myId();
		int id = job(c).getIntValue("nPositionID");
		if (has(applications, id, me)) {
			return Reply.fail("You have already applied for this job");
		}
		applications.insert(Json.of("nPositionID", id, "nUserID", me, "nTime", ReplacementServer.now()));
		return ok();
	}

	private Reply like(Call c) {
		int me = c.myId();
		int id = job(c).getIntValue("nPositionID");
		if (has(likes, id, me)) {
			return Reply.fail("You already like this job");
		}
		likes.insert(Json.of("nPositionID", id, "nUserID", me, "nTime", ReplacementServer.now()));
		return ok().put("nGoodCount", likes.count(l -> l.getIntValue("nPositionID") == id));
	}

	/** Jobs the caller applied for, latest application first; the list is under arrUserJobList too. */
	private Reply myApplications(Call c) {
		int me = c.myId();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : applications.where(a -> a.getIntValue("nUserID") == me)) {
			JSONObject j = jobs.get(a.getIntValue("nPositionID"));
			if (j != null) {
				rows.add(0, j);
			}
		}
		Reply r = jobPage(rows, c);
		return r.list("arrUserJobList", shapes(Reply.slice(rows, c.page(), c.pageSize()), c.me()));
	}

	private JSONObject companyOf(Call c) {
		return companies.need(c.num("nCompanyID"), 0, "This company does not exist");
	}

	private Reply company(Call c) {
		JSONObject co = companyOf(c);
		return ok().put("arrCompanyInfo", co).put("entity", co);
	}

	private Reply companyJobs(Call c) {
		int id = companyOf(c).getIntValue("nCompanyID");
		return jobPage(newest(jobs.where(j -> j.getIntValue("nCompanyID") == id)), c);
	}

	/** The caller's saved searches, newest first, under arrSearchList and arrResultList. */
	private Reply searchList(Call c) {
		int me = c.myId();
		List<JSONObject> rows = searches.where(r -> r.getIntValue("nUserID") == me);
		Collections.reverse(rows);
		List<JSONObject> shown = Reply.slice(rows, c.page(), c.pageSize());
		return ok().list("arrSearchList", shown).list("arrResultList", shown).paging(rows.size(), c.page(), c.pageSize());
	}

	private Reply deleteSearch(Call c) {
		int me = c.myId();
		if (searches.removeWhere(r -> r.getIntValue("nSearchID") == c.num("nSearchID") && r.getIntValue("nUserID") == me) == 0) {
			return Reply.fail("This search record does not exist");
		}
		return ok();
	}
}
