/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search.*: the all-in-one search, hot keywords (the most searched) and interest-group search.
 * Search.allSearch asks the searchers other modules register with
 * {@code s.addSearch(section, searcher)}, sections "moments" (Subscription rows), "users" (User),
 * "activities" (ClubActivity), "organizations" (Community); a section without a searcher is empty.
 * When nothing matches, the section holds the searcher's picks for "" and nIsRecommend 1.
 */
public final class SearchModule implements Module {
	private static final int SECTION_SIZE = 10;
	private ReplacementServer s;
	private Table keywords;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		keywords = s.table("search_keywords");
		s.on("Search.allSearch", this::allSearch);
		s.on("Search.hotSearch", this::hotSearch);
		s.on("Search.classifySearch", this::classifySearch);
	}

	private Reply allSearch(Call c) {
		String keyword = c.str("strKeyword").trim();
		if (keyword.isEmpty()) {
			return Reply.fail("Please enter a keyword");
		}
		count(keyword);
		JSONObject result = new JSONObject(true);
		result.put("nClassifyCount", groups(keyword).size());
		result.put("arrMoments", section("moments", "arrMomentlist", keyword, c));
		result.put("arrUser", section("users", "arrUserlist", keyword, c));
		result.put("arrActivities", section("activities", "arrActlist", keyword, c));
		result.put("arrOrganization", section("organizations", "arrOrganizationList", keyword, c));
		return Reply.ok().put("arrData", result);
	}

	private JSONObject section(String name, String listKey, String keyword, Call c) {
		ReplacementServer.Searcher searcher = s.searcher(name);
		List<?> found = searcher == null ? Collections.emptyList() : searcher.find(keyword, c);
		boolean recommend = found.isEmpty() && searcher != null;
		if (recommend) {
			found = searcher.find("", c);
		}
		return Json.of(listKey, Reply.slice(found, 1, SECTION_SIZE), "nIsRecommend", recommend ? 1 : 0);
	}

	private void count(String keyword) {
		JSONObject row = keywords.first(r -> r.getString("strKeyword").equalsIgnoreCase(keyword));
		if (row == null) {
			keywords.insert(Json.of("strKeyword", keyword, "nCount", 1));
		} else {
			row.put("nCount", row.getIntValue("nCount") + 1);
		}
	}

	/** The ten most searched keywords. */
	private Reply hotSearch(Call c) {
		List<JSONObject> rows = keywords.all();
		rows.sort((a, b) -> b.getIntValue("nCount") - a.getIntValue("nCount"));
		List<String> hot = new ArrayList<>();
		for (JSONObject r : Reply.slice(rows, 1, 10)) {
			hot.add(r.getString("strKeyword"));
		}
		return Reply.ok().list("arrHotSearchList", hot);
	}

	/** Interest groups (the "categories" table, Classify rows) whose name contains strKeyword. */
	private Reply classifySearch(Call c) {
		return Reply.ok().page("arrClassifyList", groups(c.str("strKeyword").trim()), c);
	}

	private List<JSONObject> groups(String keyword) {
		String k = keyword.toLowerCase();
		return s.table("categories").where(g -> g.getIntValue("isdeleted") == 0
				&& g.getString("name").toLowerCase().contains(k));
	}
}
