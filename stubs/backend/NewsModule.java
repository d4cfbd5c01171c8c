/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's News.* calls.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * News.*: moments (Subscription; nType 0 text and pictures or video, 1 vote, 2 punch card), their
 * likes, comments, vote options and ballots, punch cards, topics, reports and shares; the follow and
 * blacklist lists; post cards and their greeting texts; interest groups for the app's dictionary
 * (News.getClassify). Feeds Search.allSearch ("moments") and the profile's moment counts.
 *
 * <p>Tables: "news" (id nNewsID: the moment as sent, _circles = friend groups that may see it,
 * _voteEnded), "news_likes" (id nGoodID), "news_comments" (id nCommentID), "vote_options" (id nOptionID),
 * "votes", "punch_cards" (id nPushCardID), "topics" (id nTopicID), "news_reports", "news_shares", "postcards"
 * (id nPostCardID); "wishes" comes from the dictionaries. A moment is hidden from users its author
 * blocked or who blocked the author, when it names friend groups from everyone outside them, and,
 * posted for its interest group only (nActViewType 1, "本小组"), from everyone outside that group.
 */
public final class NewsModule implements Module {
	private ReplacementServer s;
	private Users users;
	private Table news;
	private Table likes;
	private Table comments;
	private Table options;
	private Table votes;
	private Table punches;
	private Table topics;
	private Table reports;
	private Table shares;
	private Table postcards;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		news = s.table("news", "nNewsID");
		likes = s.table("news_likes", "nGoodID");
		comments = s.table("news_comments", "nCommentID");
		options = s.table("vote_options", "nOptionID");
		votes = s.table("votes");
		punches = s.table("punch_cards", "nPushCardID");
		topics = s.table("topics", "nTopicID");
		reports = s.table("news_reports");
		shares = s.table("news_shares");
		postcards = s.table("postcards", "nPostCardID");
		s.on("News.getNewsList", this::newsList);
		s.on("News.getNews", this::getNews);
		s.on("News.addNews", this::addNews);
		s.on("News.delete", this::delete);
		s.on("News.isGood", this::like);
		s.on("News.getUserGoodList", this::likers);
		s.on("News.comment", this::comment);
		s.on("News.getCommentList", this::commentList);
		s.on("News.deleteComment", this::deleteComment);
		s.on("News.reportNews", c -> record(c, reports, "strType", "strContent"));
		s.on("News.shareNews", this::share);
		s.on("News.searchNews", this::searchNews);
		s.on("News.getUserNews", this::userNews);
		s.on("News.getUserJoinNews", this::userJoinNews);
		s.on("News.getUserRelationList", this::relations);
		s.on("News.followOperation", this::follow);
		s.on("News.getBlackList", this::blackList);
		s.on("News.getVoteOptionList", this::voteOptions);
		s.on("News.vote", this::vote);
		s.on("News.endVote", this::endVote);
		s.on("News.puchcard", this::punch);
		s.on("News.getPuchCardRcordList", this::punchList);
		s.on("News.getTopic", this::topicList);
		s.on("News.addTopic", this::addTopic);
		s.on("News.getClassify", this::classify);
		s.on("News.Recommend", this::recommendCard);
		s.on("News.getWishesList", c -> Reply.ok().page("arrWishesList",
				s.table("wishes").where(w -> !c.has("nType") || w.getIntValue("nType") == c.num("nType")), c));
		s.on("News.addPostCard", this::addPostCard);
		s.on("News.getPostCardList", this::postCardList);
		s.on("News.readPostCard", this::readPostCard);
		s.addSearch("moments", (k, c) -> shapes(moments(n -> matches(n, k), c.meOrNull()), c.meOrNull()));
		s.addProfile(this::profile);
	}

	// ---- moments: shared with Recommend and Alumni ------------------------------------------

	/** Moments that match and that viewer may see, newest first. */
	public List<JSONObject> moments(Predicate<JSONObject> p, JSONObject viewer) {
		List<JSONObject> out = news.where(n -> p.test(n) && visible(n, viewer));
		Collections.reverse(out);
		return out;
	}

	public boolean visible(JSONObject n, JSONObject viewer) {
		int author = n.getIntValue("nUserID");
		int me = viewer == null ? 0 : viewer.getIntValue("nUserID");
		if (me == author) {
			return true;
		}
		if (me != 0 && (users.blocked(me, author) || users.blocked(author, me))) {
			return false;
		}
		if (n.getIntValue("nActViewType") == 1 && !s.module(RecommendModule.class).isMember(n.getIntValue("nClassifyID"), me)) {
			return false;
		}
		JSONArray circles = n.getJSONArray("_circles");
		return circles == null || circles.isEmpty()
				|| s.module(FriendModule.class).inGroups(author, circles.toJavaList(Integer.class), me);
	}

	/** The author's school id (0 when unknown). */
	public int agencyOf(JSONObject n) {
		JSONObject u = users.get(n.getIntValue("nUserID"));
		return u == null ? 0 : u.getIntValue("nAgencyID");
	}

	/**
	 * One page of moments under key: with a positive nNewsID (the app's load-more cursor) the rows
	 * after that id, otherwise page nPage; nCurPage, nMaxPage, nTotal as the lists read them.
	 */
	public Reply page(Reply r, String key, List<JSONObject> rows, Call c, JSONObject viewer) {
		int size = c.pageSize();
		int page = c.page();
		int cursor = c.num("nNewsID");
		if (cursor <= 0) {
			return r.list(key, shapes(Reply.slice(rows, page, size), viewer)).paging(rows.size(), page, size);
		}
		List<JSONObject> rest = new ArrayList<>();
		for (JSONObject n : rows) {
			if (n.getIntValue("nNewsID") < cursor) {
				rest.add(n);
			}
		}
		return r.list(key, shapes(Reply.slice(rest, 1, size), viewer)).put("nCurPage", page)
				.put("nMaxPage", page - 1 + (rest.size() + size - 1) / size).put("nTotal", rows.size());
	}

	public List<JSONObject> shapes(List<JSONObject> rows, JSONObject viewer) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : rows) {
			out.add(shape(n, viewer));
		}
		return out;
	}

	/** The app's Subscription for a moment as viewer sees it. */
	public JSONObject shape(JSONObject n, JSONObject viewer) {
		int id = n.getIntValue("nNewsID");
		int me = viewer == null ? 0 : viewer.getIntValue("nUserID");
		JSONObject o = Json.pick(n, "nNewsID", "nUserID", "nType", "strContent", "nTime", "nTopicID", "imageList",
				"arrVideoList", "nHaveVideo");
		JSONObject author = users.brief(n.getIntValue("nUserID"), viewer);
		for (String k : new String[] {"strNickName", "strPhoto", "strAgencyName", "nGender", "nUserFollowStatus"}) {
			o.put(k, author.get(k));
		}
		o.put("strUserName", author.getString("strNickName"));
		JSONObject topic = topics.get(n.getIntValue("nTopicID"));
		o.put("strTopic", topic == null ? "" : topic.getString("strTopic"));
		if (topic != null) {
			int agency = agencyOf(n);
			o.put("nSchoolTopidCount", news.count(x -> x.getIntValue("nTopicID") == topic.getIntValue("nTopicID")
					&& agencyOf(x) == agency));
		}
		List<JSONObject> liked = likes.where(l -> l.getIntValue("nNewsID") == id);
		List<JSONObject> likers = new ArrayList<>();
		for (int i = liked.size() - 1; i >= 0 && likers.size() < 7; i--) {
			likers.add(users.brief(liked.get(i).getIntValue("nUserID"), viewer));
		}
		o.put("nGoodCount", liked.size());
		o.put("nUserGoodStatus", likes.first(l -> l.getIntValue("nNewsID") == id && l.getIntValue("nUserID") == me) != null ? 1 : 0);
		o.put("arrUserGoodList", likers);
		List<JSONObject> said = commentsOf(id);
		o.put("nCommentCount", said.size());
		List<JSONObject> latest = new ArrayList<>();
		for (JSONObject cm : Reply.slice(said, 1, 3)) {
			latest.add(commentShape(cm));
		}
		o.put("arrCommentList", latest);
		o.put("nOperationCount", participants(n).size());
		int classify = n.getIntValue("nClassifyID");
		JSONObject group = classify > 0 ? s.table("categories").get(classify) : null;
		o.put("activitySource", group == null ? new JSONArray()
				: Collections.singletonList(Json.of("nClassifyID", classify, "strClassifyName", group.getString("name"))));
		if (n.containsKey("_distance")) {
			o.put("nDistance", n.get("_distance"));
		}
		o.put("strHashKey", Users.md5(o.getIntValue("nGoodCount") + "/" + o.getIntValue("nCommentCount") + "/"
				+ o.getIntValue("nOperationCount") + "/" + o.getString("strContent")));
		return o;
	}

	/** Voters (vote moments) or punchers (punch-card moments). */
	private Set<Integer> participants(JSONObject n) {
		int id = n.getIntValue("nNewsID");
		Set<Integer> out = new HashSet<>();
		for (JSONObject r : (n.getIntValue("nType") == 2 ? punches : votes).where(r -> r.getIntValue("nNewsID") == id)) {
			out.add(r.getIntValue("nUserID"));
		}
		return out;
	}

	private static boolean matches(JSONObject n, String keyword) {
		return n.getString("strContent").toLowerCase().contains(keyword.toLowerCase());
	}

	private JSONObject need(Call c) {
		JSONObject n = news.get(c.num("nNewsID"));
		if (n == null || !visible(n, c.meOrNull())) {
			throw new Fail(-2, "This moment has been deleted");
		}
		return n;
	}

	// ---- feed and detail ----------------------------------------------------------------------

	/**
	 * nClassifyID: that interest group (and activityid) with its header; otherwise nType 1 topic
	 * (nTopicID), 3 the caller's school, 5 nearby (strLocation "lng,lat", nearest first), else all.
	 */
	private Reply newsList(Call c) {
		JSONObject me = c.meOrNull();
		int classify = c.num("nClassifyID");
		int type = classify > 0 ? 0 : c.num("nType");
		int myAgency = me == null ? -1 : me.getIntValue("nAgencyID");
		List<JSONObject> rows = moments(n -> {
			if (classify > 0) {
				return n.getIntValue("nClassifyID") == classify
						&& (!c.has("activityid") || n.getIntValue("nActivityID") == c.num("activityid"));
			}
			switch (type) {
			case 1:
				return c.has("nTopicID") ? n.getIntValue("nTopicID") == c.num("nTopicID") : n.getIntValue("nTopicID") > 0;
			case 3:
				return agencyOf(n) == myAgency;
			case 5:
				return n.getDoubleValue("fLatitude") != 0 || n.getDoubleValue("fLongitude") != 0;
			default:
				return true;
			}
		}, me);
		Reply r = Reply.ok();
		if (type == 5) {
			String[] at = c.str("strLocation").split(",");
			double lng = at.length == 2 ? parse(at[0]) : 0;
			double lat = at.length == 2 ? parse(at[1]) : 0;
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject n : rows) {
				JSONObject copy = n.clone();
				copy.put("_distance", distance(lat, lng, n.getDoubleValue("fLatitude"), n.getDoubleValue("fLongitude")));
				near.add(copy);
			}
			near.sort(Comparator.comparingInt(n -> n.getIntValue("_distance")));
			r.list("newsList", shapes(Reply.slice(near, c.page(), c.pageSize()), me)).paging(near.size(), c.page(), c.pageSize());
		} else {
			page(r, "newsList", rows, c, me);
		}
		if (classify > 0) {
			r.put("arrGroupInfo", s.module(RecommendModule.class).groupInfo(classify, me));
			r.list("arrAwardsTopicList", s.module(OrgActivityModule.class).awards(classify));
		}
		if (c.num("nNewsID") <= 0 && c.page() == 1) {
			advertise(r);
		}
		return r.list("arrEntrance", null);
	}

	/** The discovery banners as the feeds' Advertisement block (third row), when there are any. */
	public Reply advertise(Reply r) {
		List<JSONObject> banners = s.table("shares").all();
		return banners.isEmpty() ? r : r.put("arrShareList", Json.of("arrShareList", banners, "nPosition", 3));
	}

	private static double parse(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Metres between two points (haversine). */
	private static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) (2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	private Reply getNews(Call c) {
		return Reply.ok().put("newsData", shape(need(c), c.meOrNull()));
	}

	private Reply searchNews(Call c) {
		JSONObject me = c.meOrNull();
		String k = c.str("strContent").trim();
		List<JSONObject> found = k.isEmpty() ? new ArrayList<>() : moments(n -> matches(n, k), me);
		boolean recommend = found.isEmpty();
		Reply r = page(Reply.ok(), "newsList", recommend ? moments(n -> true, me) : found, c, me);
		return advertise(r.put("nIsRecommend", recommend ? 1 : 0));
	}

	private Reply userNews(Call c) {
		int subject = subject(c);
		return page(Reply.ok(), "newsList", moments(n -> n.getIntValue("nUserID") == subject, c.meOrNull()), c, c.meOrNull());
	}

	private Reply userJoinNews(Call c) {
		return page(Reply.ok(), "newList", joined(subject(c), c.meOrNull()), c, c.meOrNull());
	}

	/** Others' moments user voted in, punched or commented on. */
	private List<JSONObject> joined(int user, JSONObject viewer) {
		Set<Integer> ids = new HashSet<>();
		for (Table t : new Table[] {votes, punches, comments}) {
			for (JSONObject r : t.where(r -> r.getIntValue("nUserID") == user)) {
				ids.add(r.getIntValue("nNewsID"));
			}
		}
		return moments(n -> ids.contains(n.getIntValue("nNewsID")) && n.getIntValue("nUserID") != user, viewer);
	}

	/** The subject user: nUserID when it names one, else the caller. */
	private int subject(Call c) {
		return users.get(c.num("nUserID")) != null ? c.num("nUserID") : c.myId();
	}

	// ---- publish and delete -------------------------------------------------------------------

	/** Text with pictures (files) or a video (strPersistentID), a vote (strOptionJson) or a punch card. */
	private Reply addNews(Call c) {
		JSONObject me = c.me();
		int type = c.num("nType");
		String content = c.str("strContent").trim();
		JSONArray pictures = new JSONArray();
		for (Call.Part p : c.files()) {
			BufferedImage img = picture(p.data);
			pictures.add(Json.of("nImageID", pictures.size() + 1, "strImageUrl", s.files.save(p),
					"nImagePhotoWidth", img == null ? 0 : img.getWidth(), "nImagePhotoHeight", img == null ? 0 : img.getHeight()));
		}
		JSONArray video = new JSONArray();
		if (c.has("strPersistentID")) {
			Files.Stored v = s.files.get(c.str("strPersistentID"));
			if (v == null) {
				return Reply.fail("The video upload was not found");
			}
			video.add(Json.of("nVideoID", 1, "strVideoUrl", v.url, "strThumbImage",
					pictures.isEmpty() ? s.files.placeholder(320, 240) : pictures.getJSONObject(0).getString("strImageUrl")));
			pictures.clear();
		}
		List<String> choices = new ArrayList<>();
		for (Object o : c.jsonArray("strOptionJson")) {
			String name = o instanceof JSONObject ? ((JSONObject) o).getString("name") : null;
			if (name != null && !name.trim().isEmpty()) {
				choices.add(name.trim());
			}
		}
		if (type == 1 && choices.size() < 2) {
			return Reply.fail("A vote needs at least two options");
		}
		if (content.isEmpty() && pictures.isEmpty() && video.isEmpty()) {
			return Reply.fail("Please write something");
		}
		JSONArray circles = new JSONArray();
		for (Object o : c.jsonArray("strCirlesIDJson")) {
			if (o instanceof JSONObject) {
				circles.add(((JSONObject) o).getIntValue("nCirclesID"));
			}
		}
		int topic = topics.get(c.num("nTopicID")) != null ? c.num("nTopicID") : 0;
		JSONObject n = news.insert(Json.of("nUserID", me.getIntValue("nUserID"), "nType", type, "strContent", content,
				"nTime", ReplacementServer.now(), "nTopicID", topic, "nClassifyID", c.num("nClassifyID"),
				"nActivityID", c.num("activityid"), "nActViewType", c.num("nActViewType"),
				"fLatitude", c.dbl("fLatitude"), "fLongitude", c.dbl("fLongitude"), "imageList", pictures,
				"arrVideoList", video, "nHaveVideo", video.isEmpty() ? 0 : 2, "_circles", circles));
		for (String name : choices) {
			options.insert(Json.of("nNewsID", n.getIntValue("nNewsID"), "strOptionName", name));
		}
		users.addScore(me.getIntValue("nUserID"), 2);
		return Reply.ok().put("nID", n.getIntValue("nNewsID"));
	}

	/** The picture in data, or null when it is none ImageIO reads. */
	private static BufferedImage picture(byte[] data) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	private Reply delete(Call c) {
		JSONObject n = need(c);
		if (n.getIntValue("nUserID") != c.myId()) {
			return Reply.fail("You can only delete your own moments");
		}
		int id = n.getIntValue("nNewsID");
		news.remove(id);
		for (Table t : new Table[] {likes, comments, options, votes, punches}) {
			t.removeWhere(r -> r.getIntValue("nNewsID") == id);
		}
		return Reply.ok();
	}

	/**
	 * What a share's nClass names, nNewsID being its id, as the app's share screens send it: 0 a
	 * moment, 1 a vote campaign's project, 2 an association activity, 3 a job, 4 a club activity,
	 * 5 and 7 a market item, 9 a community.
	 */
	private static final String[] SHARED = {null, "vote_projects", "org_activities", "jobs", "org_activities",
			"flea_items", null, "flea_items", null, "organizations"};

	/** Stores a share against what its nClass names. */
	private Reply share(Call c) {
		int kind = c.num("nClass");
		if (kind == 0) {
			return record(c, shares, "nType", "nClass");
		}
		if (kind < 0 || kind >= SHARED.length || SHARED[kind] == null || s.table(SHARED[kind]).get(c.num("nNewsID")) == null) {
			return Reply.fail("This content does not exist");
		}
		return record(c, c.num("nNewsID"), shares, "nType", "nClass");
	}

	/** Stores a report or a share of a moment with the given fields. */
	private Reply record(Call c, Table t, String... keys) {
		return record(c, need(c).getIntValue("nNewsID"), t, keys);
	}

	private Reply record(Call c, int id, Table t, String... keys) {
		JSONObject row = Json.of("nNewsID", id, "nUserID", c.myId(), "nTime", ReplacementServer.now());
		for (String k : keys) {
			row.put(k, c.str(k));
		}
		t.insert(row);
		return Reply.ok();
	}

	// ---- likes and comments -------------------------------------------------------------------

	private Reply like(Call c) {
		JSONObject me = c.me();
		JSONObject n = need(c);
		int id = n.getIntValue("nNewsID");
		int my = me.getIntValue("nUserID");
		boolean had = likes.removeWhere(l -> l.getIntValue("nNewsID") == id && l.getIntValue("nUserID") == my) > 0;
		if (c.num("nType") == 1) {
			JSONObject l = likes.insert(Json.of("nNewsID", id, "nUserID", my, "nTime", ReplacementServer.now()));
			if (!had) {
				notify(n, me, 3, "msgGoodData", Json.of("nGoodID", l.getIntValue("nGoodID")));
			}
		}
		return Reply.ok();
	}

	private Reply likers(Call c) {
		JSONObject me = c.meOrNull();
		int id = need(c).getIntValue("nNewsID");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject l : likes.where(l -> l.getIntValue("nNewsID") == id)) {
			out.add(0, users.brief(l.getIntValue("nUserID"), me));
		}
		return Reply.ok().page("arrUserGoodList", out, c);
	}

	/**
	 * Leaves a message of nMsgType type for the moment's author (not for one's own acts): payload
	 * under key with the actor's and the moment's fields, the moment as arrMommendInfo, its link as strConUrl.
	 */
	private void notify(JSONObject n, JSONObject actor, int type, String key, JSONObject payload) {
		notify(n.getIntValue("nUserID"), n, actor, type, key, payload);
	}

	private void notify(int to, JSONObject n, JSONObject actor, int type, String key, JSONObject payload) {
		if (to == actor.getIntValue("nUserID") || users.get(to) == null) {
			return;
		}
		JSONObject topic = topics.get(n.getIntValue("nTopicID"));
		payload.putAll(Json.of("nNewsID", n.getIntValue("nNewsID"), "nNewsType", n.getIntValue("nType"),
				"nUserID", actor.getIntValue("nUserID"), "strUserName", actor.getString("strNickName"),
				"strNickName", actor.getString("strNickName"), "strPhoto", actor.getString("strPhoto"),
				"strAgencyName", actor.getString("strAgencyName"), "nTopicID", n.getIntValue("nTopicID"),
				"strTopic", topic == null ? "" : topic.getString("strTopic"), "nTime", ReplacementServer.now()));
		JSONObject msg = s.module(PushModule.class).send(to, Json.of("nMsgType", type, key, payload,
				"arrMommendInfo", shape(n, users.get(to)),
				"strConUrl", "url://client.zun1/momentDetail?=" + n.getIntValue("nNewsID") + "&type=" + n.getIntValue("nType")));
		payload.put("nMsgID", msg.getIntValue("nMsgID"));
	}

	private List<JSONObject> commentsOf(int newsId) {
		List<JSONObject> out = comments.where(cm -> cm.getIntValue("nNewsID") == newsId);
		Collections.reverse(out);
		return out;
	}

	private JSONObject commentShape(JSONObject cm) {
		JSONObject o = Json.pick(cm, "nCommentID", "nUserID", "strContent", "nIsReply", "nReplyUserID",
				"strCommentImageUrl", "nCommentTime");
		JSONObject u = users.brief(cm.getIntValue("nUserID"), null);
		o.put("strNickName", u.getString("strNickName"));
		o.put("strUserPhoto", u.getString("strPhoto"));
		o.put("strAgencyName", u.getString("strAgencyName"));
		o.put("strReplyNickName", cm.getIntValue("nReplyUserID") == 0 ? ""
				: users.brief(cm.getIntValue("nReplyUserID"), null).getString("strNickName"));
		return o;
	}

	/** A comment (nIsReply 1: a reply to nReplyID) with an optional picture; tells the author. */
	private Reply comment(Call c) {
		JSONObject me = c.me();
		JSONObject n = need(c);
		String text = c.str("strContent").trim();
		if (text.isEmpty() && c.file("file") == null) {
			return Reply.fail("Please write a comment");
		}
		JSONObject parent = c.num("nIsReply") == 1 ? comments.get(c.num("nReplyID")) : null;
		if (parent != null && parent.getIntValue("nNewsID") != n.getIntValue("nNewsID")) {
			parent = null;
		}
		JSONObject cm = comments.insert(Json.of("nNewsID", n.getIntValue("nNewsID"), "nUserID", me.getIntValue("nUserID"),
				"strContent", text, "nIsReply", parent == null ? 0 : 1,
				"nReplyUserID", parent == null ? 0 : parent.getIntValue("nUserID"),
				"_replyTo", parent == null ? 0 : parent.getIntValue("nCommentID"),
				"strCommentImageUrl", s.files.save(c.file("file")), "nCommentTime", ReplacementServer.now()));
		JSONObject payload = Json.of("commentID", cm.getIntValue("nCommentID"), "strComment", text,
				"strCommentPhoto", cm.getString("strCommentImageUrl"), "nIsReply", cm.getIntValue("nIsReply"),
				"nReplyCommentID", cm.getIntValue("_replyTo"));
		notify(n, me, 4, "msgCommentData", payload);
		if (parent != null && parent.getIntValue("nUserID") != n.getIntValue("nUserID")) {
			notify(parent.getIntValue("nUserID"), n, me, 4, "msgCommentData", payload.clone());
		}
		return Reply.ok().put("nCommentID", cm.getIntValue("nCommentID"))
				.put("strCommentImageUrl", cm.getString("strCommentImageUrl"));
	}

	/** Newest first; from page 2 on, nCommentID (the last one shown) is the cursor. */
	private Reply commentList(Call c) {
		List<JSONObject> all = commentsOf(need(c).getIntValue("nNewsID"));
		int size = c.pageSize();
		List<JSONObject> rest = all;
		if (c.page() > 1 && c.has("nCommentID")) {
			rest = new ArrayList<>();
			for (JSONObject cm : all) {
				if (cm.getIntValue("nCommentID") < c.num("nCommentID")) {
					rest.add(cm);
				}
			}
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject cm : Reply.slice(rest, rest == all ? c.page() : 1, size)) {
			out.add(commentShape(cm));
		}
		int max = rest == all ? (all.size() + size - 1) / size : c.page() - 1 + (rest.size() + size - 1) / size;
		return Reply.ok().list("commentList", out).put("nCurPage", c.page()).put("nMaxPage", Math.max(1, max))
				.put("nTotal", all.size());
	}

	/** By the comment's writer or the moment's author. */
	private Reply deleteComment(Call c) {
		int me = c.myId();
		JSONObject cm = comments.need(c.num("nCommentID"), 0, "This comment has been deleted");
		JSONObject n = news.get(cm.getIntValue("nNewsID"));
		if (cm.getIntValue("nUserID") != me && (n == null || n.getIntValue("nUserID") != me)) {
			return Reply.fail("You can only delete your own comments");
		}
		comments.remove(cm.getIntValue("nCommentID"));
		return Reply.ok();
	}

	// ---- votes and punch cards ----------------------------------------------------------------

	private Reply voteOptions(Call c) {
		JSONObject n = need(c);
		int id = n.getIntValue("nNewsID");
		int me = c.myId();
		List<JSONObject> ballots = votes.where(v -> v.getIntValue("nNewsID") == id);
		int voters = participants(n).size();
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : options.where(o -> o.getIntValue("nNewsID") == id)) {
			int count = 0;
			for (JSONObject v : ballots) {
				count += v.getIntValue("nOptionID") == o.getIntValue("nOptionID") ? 1 : 0;
			}
			out.add(Json.of("nOptionID", o.getIntValue("nOptionID"), "strOptionName", o.getString("strOptionName"),
					"nVoteCount", count, "fVoteRatio", voters == 0 ? 0f : (float) count / voters));
		}
		boolean voted = participants(n).contains(me);
		int state = n.getBooleanValue("_voteEnded") ? 2 : voted ? 1 : 0;
		return Reply.ok().list("voteOptionList", out).put("nCount", voters).put("nIsVote", state);
	}

	/** strOptionJson = [{nOptionID}], once per user while the vote is open; tells the author. */
	private Reply vote(Call c) {
		JSONObject me = c.me();
		JSONObject n = need(c);
		int id = n.getIntValue("nNewsID");
		int my = me.getIntValue("nUserID");
		if (n.getBooleanValue("_voteEnded")) {
			return Reply.fail("This vote has ended");
		}
		if (participants(n).contains(my)) {
			return Reply.fail("You have already voted");
		}
		List<JSONObject> picked = new ArrayList<>();
		for (Object o : c.jsonArray("strOptionJson")) {
			JSONObject opt = o instanceof JSONObject ? options.get(((JSONObject) o).getIntValue("nOptionID")) : null;
			if (opt != null && opt.getIntValue("nNewsID") == id && !picked.contains(opt)) {
				picked.add(opt);
			}
		}
		if (picked.isEmpty()) {
			return Reply.fail("Please choose an option");
		}
		for (JSONObject opt : picked) {
			votes.insert(Json.of("nNewsID", id, "nUserID", my, "nOptionID", opt.getIntValue("nOptionID"),
					"nTime", ReplacementServer.now()));
		}
		users.addScore(my, 2);
		notify(n, me, 1, "msgVoteData", Json.of("nOptionID", picked.get(0).getIntValue("nOptionID"),
				"strOptionName", picked.get(0).getString("strOptionName")));
		return Reply.ok();
	}

	private Reply endVote(Call c) {
		JSONObject n = need(c);
		if (n.getIntValue("nUserID") != c.myId()) {
			return Reply.fail("Only the author can end this vote");
		}
		n.put("_voteEnded", true);
		return Reply.ok();
	}

	private Reply punch(Call c) {
		JSONObject me = c.me();
		JSONObject n = need(c);
		if (n.getIntValue("nType") != 2) {
			return Reply.fail("This moment is not a punch card");
		}
		JSONObject p = punches.insert(Json.of("nNewsID", n.getIntValue("nNewsID"), "nUserID", me.getIntValue("nUserID"),
				"nTime", ReplacementServer.now()));
		notify(n, me, 2, "msgPushCardData", Json.of("nPushCardID", p.getIntValue("nPushCardID")));
		return Reply.ok();
	}

	/** One row per puncher: punches, distinct days, last time; latest first. -1 when none. */
	private Reply punchList(Call c) {
		int id = need(c).getIntValue("nNewsID");
		Map<Integer, JSONObject> byUser = new LinkedHashMap<>();
		Map<Integer, Set<Long>> days = new LinkedHashMap<>();
		for (JSONObject p : punches.where(p -> p.getIntValue("nNewsID") == id)) {
			int u = p.getIntValue("nUserID");
			JSONObject row = byUser.remove(u);
			if (row == null) {
				JSONObject b = users.brief(u, null);
				row = Json.of("nUserID", u, "strNickName", b.getString("strNickName"), "strPhoto", b.getString("strPhoto"),
						"strAgencyName", b.getString("strAgencyName"), "nAgencyid", b.getIntValue("nAgencyID"),
						"nPushCardCount", 0);
				days.put(u, new HashSet<>());
			}
			days.get(u).add((p.getLongValue("nTime") + 8 * 3600) / 86400);
			row.put("nPushCardCount", row.getIntValue("nPushCardCount") + 1);
			row.put("nPushCardTime", p.getIntValue("nTime"));
			row.put("nPushCardDay", days.get(u).size());
			byUser.put(u, row);
		}
		List<JSONObject> rows = new ArrayList<>(byUser.values());
		Collections.reverse(rows);
		if (rows.isEmpty()) {
			return Reply.flag(-1, "Nobody has punched in yet").list("puchCardRcordList", rows).paging(0, 1, c.pageSize());
		}
		return Reply.ok().page("puchCardRcordList", rows, c);
	}

	// ---- topics and groups --------------------------------------------------------------------

	/** nType 0: most used first; with strKeyWord: names containing it. -1 when none. */
	private Reply topicList(Call c) {
		String k = c.str("strKeyWord").trim().toLowerCase();
		List<JSONObject> rows = topics.where(t -> t.getString("strTopic").toLowerCase().contains(k));
		Map<Integer, Integer> uses = new LinkedHashMap<>();
		for (JSONObject n : news.all()) {
			uses.merge(n.getIntValue("nTopicID"), 1, Integer::sum);
		}
		rows.sort((a, b) -> uses.getOrDefault(b.getIntValue("nTopicID"), 0) - uses.getOrDefault(a.getIntValue("nTopicID"), 0));
		if (rows.isEmpty()) {
			return Reply.flag(-1, "No topics found").list("topicList", rows).paging(0, 1, c.pageSize());
		}
		return Reply.ok().page("topicList", rows, c);
	}

	/** A new topic, or the one of that name. */
	private Reply addTopic(Call c) {
		int me = c.myId();
		String name = c.str("strTopic").trim();
		if (name.isEmpty()) {
			return Reply.fail("Please enter a topic");
		}
		JSONObject t = topics.first(r -> r.getString("strTopic").equalsIgnoreCase(name));
		if (t == null) {
			t = topics.insert(Json.of("strTopic", name, "nType", 0, "_by", me, "_time", ReplacementServer.now()));
		}
		return Reply.ok().data(Json.of("strTopic", t.getString("strTopic"), "nTopicID", t.getIntValue("nTopicID")));
	}

	/** Interest groups changed after nUpdateTime, under "Data" (read with org.json). */
	private Reply classify(Call c) {
		return Reply.ok().put("Data", s.table("categories").where(g -> g.getLongValue("updatetime") > c.num("nUpdateTime")));
	}

	// ---- relations ----------------------------------------------------------------------------

	/** nType 0 the subject's fans, 1 whom they follow, 2 users matching strKeyWords. */
	private Reply relations(Call c) {
		JSONObject me = c.meOrNull();
		int type = c.num("nType");
		List<JSONObject> out = new ArrayList<>();
		boolean recommend = false;
		if (type == 2) {
			ReplacementServer.Searcher found = s.searcher("users");
			List<?> hits = found == null ? Collections.emptyList() : found.find(c.str("strKeyWords").trim(), c);
			recommend = hits.isEmpty();
			for (Object o : recommend ? s.module(RecommendModule.class).candidates(me, this::fans) : hits) {
				out.add(recommend ? users.brief((JSONObject) o, me) : (JSONObject) o);
			}
		} else {
			int subject = subject(c);
			for (int id : type == 0 ? users.fans(subject) : users.following(subject)) {
				out.add(users.brief(id, me));
			}
		}
		return Reply.ok().page("arrUserRelationList", out, c).put("nIsRecommend", recommend ? 1 : 0);
	}

	private Reply follow(Call c) {
		int me = c.myId();
		int target = users.need(c.num("nFollowID")).getIntValue("nUserID");
		if (c.num("nType") == 1) {
			if (target == me) {
				return Reply.fail("You cannot follow yourself");
			}
			if (users.blocked(target, me)) {
				return Reply.fail("This user does not accept your follow");
			}
			users.unblock(me, target);
			users.follow(me, target);
		} else {
			users.unfollow(me, target);
		}
		return Reply.ok();
	}

	private Reply blackList(Call c) {
		JSONObject me = c.me();
		List<JSONObject> out = new ArrayList<>();
		for (int id : users.blacklist(me.getIntValue("nUserID"))) {
			out.add(users.brief(id, me));
		}
		return Reply.ok().page("arrUserRelationList", out, c);
	}

	private int fans(JSONObject u) {
		return users.fans(u.getIntValue("nUserID")).size();
	}

	/** The pop-up card: a user worth following (nType 0); nFlag 0 when there is none. */
	private Reply recommendCard(Call c) {
		JSONObject me = c.me();
		List<JSONObject> picks = s.module(RecommendModule.class).candidates(me, this::fans);
		if (picks.isEmpty()) {
			return Reply.fail("Nothing to recommend");
		}
		JSONObject u = users.get(picks.get(0).getIntValue("nUserID"));
		JSONObject card = users.brief(u, me);
		int fans = users.fans(u.getIntValue("nUserID")).size();
		card.put("strCommon", fans > 0 ? fans + " followers"
				: u.getString("strAgencyName").isEmpty() ? "New here" : u.getString("strAgencyName"));
		if (card.getString("strNickName").isEmpty()) {
			return Reply.fail("Nothing to recommend");
		}
		return Reply.ok().put("nType", 0).put("arrUser", card);
	}

	// ---- post cards ---------------------------------------------------------------------------

	private Reply addPostCard(Call c) {
		int me = c.myId();
		if (c.file("file") == null) {
			return Reply.fail("No post card picture received");
		}
		if (!c.has("strToName")) {
			return Reply.fail("Please enter the receiver's name");
		}
		postcards.insert(Json.of("nUserID", me, "nTemplateID", c.num("nTemplateID"), "nTime", ReplacementServer.now(),
				"strContent", c.str("strContent"), "strToName", c.str("strToName"), "strToMobile", c.str("strToMobile"),
				"strPostCardPhoto", s.files.save(c.file("file")), "nPostCardStatus", 0, "_provinceId", c.num("nProvinceID"),
				"_toAgencyId", c.num("nToAgencyID"), "_address", c.str("strAddress")));
		return Reply.ok();
	}

	/** nType 1: the subject's cards, sent and received (type 1, by their mobile); else all sent. */
	private Reply postCardList(Call c) {
		JSONObject subject = users.need(subject(c));
		int id = subject.getIntValue("nUserID");
		String mobile = subject.getString("_mobile");
		List<JSONObject> rows = c.num("nType") == 1
				? postcards.where(p -> p.getIntValue("nUserID") == id || received(p, mobile))
				: postcards.all();
		Collections.reverse(rows);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : Reply.slice(rows, c.page(), c.pageSize())) {
			JSONObject o = Json.pick(p, "nPostCardID", "nUserID", "nTemplateID", "nTime", "strContent", "strToName",
					"strToMobile", "strPostCardPhoto", "nPostCardStatus");
			JSONObject from = users.brief(p.getIntValue("nUserID"), null);
			o.put("strUserName", from.getString("strNickName"));
			o.put("strNickName", from.getString("strNickName"));
			o.put("strAgencyName", from.getString("strAgencyName"));
			o.put("strPhoto", from.getString("strPhoto"));
			o.put("nPostCardType", c.num("nType") == 1 && p.getIntValue("nUserID") != id ? 1 : 0);
			out.add(o);
		}
		return Reply.ok().list("arrPostCardList", out).paging(rows.size(), c.page(), c.pageSize());
	}

	private static boolean received(JSONObject card, String mobile) {
		return mobile != null && !mobile.isEmpty() && Users.mobile(card.getString("strToMobile")).equals(mobile);
	}

	/** The receiver has read the card. */
	private Reply readPostCard(Call c) {
		JSONObject me = c.me();
		JSONObject p = postcards.need(c.num("nPostCardID"), 0, "No such post card");
		if (received(p, me.getString("_mobile"))) {
			p.put("nPostCardStatus", 1);
		}
		return Reply.ok();
	}

	// ---- profile ------------------------------------------------------------------------------

	private void profile(JSONObject data, JSONObject subject, JSONObject viewer) {
		int id = subject.getIntValue("nUserID");
		List<JSONObject> own = moments(n -> n.getIntValue("nUserID") == id, viewer);
		data.put("nNewsCount", own.size());
		data.put("nUserJoinNewsCount", joined(id, viewer).size());
		if (!own.isEmpty()) {
			data.put("arrUserNews", shape(own.get(0), viewer));
		}
		if (data.containsKey("strUserPostCardPhoto")) {
			JSONObject card = null;
			for (JSONObject p : postcards.where(p -> p.getIntValue("nUserID") == id)) {
				card = p;
			}
			data.put("strUserPostCardPhoto", card == null ? "" : card.getString("strPostCardPhoto"));
		}
	}
}
