/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Alumni.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Alumni.*: outstanding alumni and their likes, the experience and Friday-talk articles with their
 * comments and comment likes, the classmates page, campus life (moments) and the campus ranking.
 *
 * <p>Tables: dictionaries "alumni" (OutStandingClassmate rows, id nAlumniID), "alumni_topics"
 * (ShareExperience rows, id nTopicID; _kind "experience" or "talk"), "classmate_modules"
 * (ClassmateModule); runtime "alumni_likes" {nAlumniID, nUserID}, "alumni_comments" (id
 * nCommentID), "alumni_comment_likes" {nCommentID, nUserID}. Banners are the discovery "shares".
 */
public final class AlumniModule implements Module {
	private static final int HOT_COMMENTS = 3;
	private ReplacementServer s;
	private Users users;
	private Table alumni;
	private Table topics;
	private Table likes;
	private Table comments;
	private Table commentLikes;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		alumni = s.table("alumni", "nAlumniID");
		topics = s.table("alumni_topics", "nTopicID");
		likes = s.table("alumni_likes");
		comments = s.table("alumni_comments", "nCommentID");
		commentLikes = s.table("alumni_comment_likes");
		s.on("Alumni.outstanding", this::outstanding);
		s.on("Alumni.outstandingTop10", c -> Reply.ok().list("arrOutstandingList", Reply.slice(ranked(c, a -> true), 1, 10))
				.put("nCurPage", 1).put("nMaxPage", 1));
		s.on("Alumni.outstandingDetail", this::detail);
		s.on("Alumni.upperOutstanding", this::likeAlumnus);
		s.on("Alumni.experience", c -> Reply.ok().list("arrADList", banners(c))
				.page("arrDiscussionTopicList", articles(t -> "experience".equals(t.getString("_kind"))), c));
		s.on("Alumni.afternoonTalk", c -> Reply.ok()
				.page("arrDiscussionTopicList", articles(t -> "talk".equals(t.getString("_kind"))), c));
		s.on("Alumni.hotSubject", this::hotSubjects);
		s.on("Alumni.getCover", this::cover);
		s.on("Alumni.topicCommentDetail", this::topicDetail);
		s.on("Alumni.addComment", this::addComment);
		s.on("Alumni.upperComment", this::likeComment);
		s.on("Alumni.campusLife", this::campusLife);
		s.on("Alumni.campusSort", this::campusSort);
	}

	/** The banners, on page 1 only: the app adds them to its banner row with every page. */
	private List<JSONObject> banners(Call c) {
		return c.page() == 1 ? s.table("shares").all() : null;
	}

	private static int viewer(Call c) {
		JSONObject me = c.meOrNull();
		return me == null ? 0 : me.getIntValue("nUserID");
	}

	// ---- outstanding alumni -------------------------------------------------------------------

	private int likesOf(int alumnus) {
		return likes.count(l -> l.getIntValue("nAlumniID") == alumnus);
	}

	/** Alumni matching p, most liked first, with counts, rank and the caller's like. */
	private List<JSONObject> ranked(Call c, Predicate<JSONObject> p) {
		int me = viewer(c);
		List<JSONObject> all = alumni.all();
		all.sort((a, b) -> likesOf(b.getIntValue("nAlumniID")) - likesOf(a.getIntValue("nAlumniID")));
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
			JSONObject a = all.get(i);
			int id = a.getIntValue("nAlumniID");
			if (p.test(a)) {
				JSONObject o = a.clone();
				o.put("nUppercount", likesOf(id));
				o.put("nHot", likesOf(id));
				o.put("nRankNum", i + 1);
				o.put("nAlumniUpperStatus", likes.first(l -> l.getIntValue("nAlumniID") == id && l.getIntValue("nUserID") == me) != null ? 1 : 0);
				out.add(o);
			}
		}
		return out;
	}

	/** nAgencyID: that school's alumni only. */
	private Reply outstanding(Call c) {
		return Reply.ok().list("arrADList", banners(c)).page("arrOutstandingList",
				ranked(c, a -> !c.has("nAgencyID") || a.getIntValue("nAgencyid") == c.num("nAgencyID")), c);
	}

	private Reply detail(Call c) {
		int id = alumni.need(c.num("nAlumniID"), 0, "No such alumnus").getIntValue("nAlumniID");
		return Reply.ok().put("arrOutstandingDetail", ranked(c, a -> a.getIntValue("nAlumniID") == id).get(0));
	}

	private Reply likeAlumnus(Call c) {
		int me = c.myId();
		int id = alumni.need(c.num("nAlumniID"), 0, "No such alumnus").getIntValue("nAlumniID");
		if (likes.first(l -> l.getIntValue("nAlumniID") == id && l.getIntValue("nUserID") == me) != null) {
			return Reply.fail("You have already liked this alumnus");
		}
		likes.insert(Json.of("nAlumniID", id, "nUserID", me, "nTime", ReplacementServer.now()));
		return Reply.ok();
	}

	// ---- articles and comments ----------------------------------------------------------------

	private List<JSONObject> commentsOf(int topic) {
		List<JSONObject> out = comments.where(cm -> cm.getIntValue("nTopicID") == topic);
		Collections.reverse(out);
		return out;
	}

	/** ShareExperience rows, newest first. */
	private List<JSONObject> articles(Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : topics.where(p)) {
			JSONObject o = Json.pick(t, "nTopicID", "strTopic", "arrContent", "strPhoto", "strVoteTitle", "nClickCount",
					"nCreatetime");
			o.put("nCommentCount", commentsOf(t.getIntValue("nTopicID")).size());
			o.put("nHot", o.getIntValue("nCommentCount") + o.getIntValue("nClickCount"));
			out.add(0, o);
		}
		return out;
	}

	/** ShareExperienceTopic of an article. */
	private JSONObject subject(JSONObject t) {
		JSONObject o = Json.pick(t, "nTopicID", "strTopic", "strPhoto", "nCreatetime", "arrContent");
		o.put("nTopicCommentCount", commentsOf(t.getIntValue("nTopicID")).size());
		return o;
	}

	/** All articles, most commented first. */
	private Reply hotSubjects(Call c) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : topics.all()) {
			out.add(subject(t));
		}
		out.sort((a, b) -> b.getIntValue("nTopicCommentCount") - a.getIntValue("nTopicCommentCount"));
		return Reply.ok().page("arrHotSubjectList", out, c);
	}

	/** The classmates page: the three hottest articles and the page's entries. */
	private Reply cover(Call c) {
		List<JSONObject> hot = articles(t -> true);
		hot.sort((a, b) -> b.getIntValue("nHot") - a.getIntValue("nHot"));
		return Reply.ok().list("arrHotSubject", Reply.slice(hot, 1, 3))
				.page("arrCateList", s.table("classmate_modules").all(), c);
	}

	private JSONObject commentShape(JSONObject cm, int me, boolean hot) {
		int id = cm.getIntValue("nCommentID");
		JSONObject o = Json.pick(cm, "nCommentID", "nTopicID", "nUserID", "strCommentContent", "nIsReply",
				"nCommentCreatetime", "nReplyUserID");
		JSONObject u = users.brief(cm.getIntValue("nUserID"), null);
		o.put("strUserName", u.getString("strNickName"));
		o.put("strNickName", u.getString("strNickName"));
		o.put("strUserPhoto", u.getString("strPhoto"));
		o.put("strCommentPhoto", u.getString("strPhoto"));
		o.put("strAgencyName", u.getString("strAgencyName"));
		if (cm.getIntValue("nReplyUserID") > 0) {
			JSONObject r = users.brief(cm.getIntValue("nReplyUserID"), null);
			o.put("strReplyUserName", r.getString("strNickName"));
			o.put("strReplyNickName", r.getString("strNickName"));
		}
		o.put("nCommentUppercount", commentLikes.count(l -> l.getIntValue("nCommentID") == id));
		o.put("nUserCommentUpperStatus", commentLikes.first(l -> l.getIntValue("nCommentID") == id
				&& l.getIntValue("nUserID") == me) != null ? 1 : 0);
		o.put("nHot", hot ? 1 : 0);
		return o;
	}

	/**
	 * The article (viewing page 1 counts a click), its most liked comments (on page 1 only: the app
	 * adds them to the list with every page) and a page of the newest.
	 */
	private Reply topicDetail(Call c) {
		int me = viewer(c);
		JSONObject t = topics.need(c.num("nTopicID"), 0, "This article has been removed");
		if (c.page() == 1) {
			t.put("nClickCount", t.getIntValue("nClickCount") + 1);
		}
		List<JSONObject> all = commentsOf(t.getIntValue("nTopicID"));
		List<JSONObject> hot = new ArrayList<>(all);
		hot.sort((a, b) -> commentLikes.count(l -> l.getIntValue("nCommentID") == b.getIntValue("nCommentID"))
				- commentLikes.count(l -> l.getIntValue("nCommentID") == a.getIntValue("nCommentID")));
		List<JSONObject> hotOut = new ArrayList<>();
		for (JSONObject cm : Reply.slice(hot, 1, c.page() == 1 ? HOT_COMMENTS : 0)) {
			hotOut.add(commentShape(cm, me, true));
		}
		List<JSONObject> latest = new ArrayList<>();
		for (JSONObject cm : Reply.slice(all, c.page(), c.pageSize())) {
			latest.add(commentShape(cm, me, false));
		}
		return Reply.ok().put("arrTopicDetail", subject(t)).list("arrHotComment", hotOut).list("arrLatestComment", latest)
				.paging(all.size(), c.page(), c.pageSize());
	}

	/** A comment (nIsReply 1: to nReplyID); answers the new count and the comment itself. */
	private Reply addComment(Call c) {
		int me = c.myId();
		JSONObject t = topics.need(c.num("nTopicID"), 0, "This article has been removed");
		String text = c.str("strContent").trim();
		if (text.isEmpty()) {
			return Reply.fail("Please write a comment");
		}
		JSONObject parent = c.num("nIsReply") == 1 ? comments.get(c.num("nReplyID")) : null;
		JSONObject cm = comments.insert(Json.of("nTopicID", t.getIntValue("nTopicID"), "nUserID", me,
				"strCommentContent", text, "nIsReply", parent == null ? 0 : 1,
				"nReplyUserID", parent == null ? 0 : parent.getIntValue("nUserID"), "nCommentCreatetime", ReplacementServer.now()));
		return Reply.ok().put("nTopicCommentCount", commentsOf(t.getIntValue("nTopicID")).size())
				.put("nCommentID", cm.getIntValue("nCommentID"))
				.list("arrLatestCommentList", Collections.singletonList(commentShape(cm, me, false)));
	}

	private Reply likeComment(Call c) {
		int me = c.myId();
		int id = comments.need(c.num("nCommentID"), 0, "This comment has been removed").getIntValue("nCommentID");
		if (commentLikes.first(l -> l.getIntValue("nCommentID") == id && l.getIntValue("nUserID") == me) != null) {
			return Reply.fail("You have already liked this comment");
		}
		commentLikes.insert(Json.of("nCommentID", id, "nUserID", me, "nTime", ReplacementServer.now()));
		return Reply.ok();
	}

	// ---- campus life --------------------------------------------------------------------------

	/** Moments of interest group nClassifyID (of school nAgencyID when sent), with the banners. */
	private Reply campusLife(Call c) {
		JSONObject me = c.meOrNull();
		NewsModule news = s.module(NewsModule.class);
		int group = c.num("nClassifyID");
		List<JSONObject> rows = news.moments(n -> (group <= 0 || n.getIntValue("nClassifyID") == group)
				&& (!c.has("nAgencyID") || news.agencyOf(n) == c.num("nAgencyID")), me);
		Reply r = news.page(Reply.ok(), "newsList", rows, c, me);
		return c.num("nNewsID") <= 0 && c.page() == 1 ? news.advertise(r) : r;
	}

	/** Schools by how many moments their students posted. */
	private Reply campusSort(Call c) {
		NewsModule news = s.module(NewsModule.class);
		List<JSONObject> posted = s.table("news").all();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : s.table("agencies").where(a -> a.getIntValue("isdeleted") == 0)) {
			int id = a.getIntValue("id");
			int n = 0;
			for (JSONObject m : posted) {
				n += news.agencyOf(m) == id ? 1 : 0;
			}
			out.add(Json.of("nCounter", n, "nAgentID", id, "strAgentName", a.getString("name")));
		}
		out.sort((a, b) -> b.getIntValue("nCounter") - a.getIntValue("nCounter"));
		return Reply.ok().page("arrAgentList", out, c);
	}
}
