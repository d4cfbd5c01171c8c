/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.ToIntFunction;

/** Share.*: discovery banners and function menu, talent and fan rankings, shake for a job. */
public final class ShareModule implements Module {
	private final Random random = new Random();
	private ReplacementServer s;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		s.on("Share.getShareList", c -> Reply.ok().list("arrShareListt", s.table("shares").all()));
		s.on("Share.getFunctionList", this::functions);
		s.on("Share.getUserRankList", this::talentRanking);
		s.on("Share.getFansTop", this::fanRanking);
		s.on("Share.Rocking", this::shake);
	}

	private Reply functions(Call c) {
		List<JSONObject> shown = s.table("functions").where(r -> r.getIntValue("nStatus") == 1);
		shown.sort(Comparator.comparingInt(r -> r.getIntValue("nOrder")));
		return Reply.ok().list("arrFunctionList", shown);
	}

	/** nType 3: by total score; otherwise (the day tab, 0): by score gained today. */
	private Reply talentRanking(Call c) {
		int today = (int) LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		ToIntFunction<JSONObject> score = c.num("nType") == 3
				? u -> u.getIntValue("nScore")
				: u -> s.users.scoreSince(u.getIntValue("nUserID"), today);
		return ranking(c, "arrUserRankList", score);
	}

	private Reply fanRanking(Call c) {
		return ranking(c, "arrFanRankList", u -> s.users.fans(u.getIntValue("nUserID")).size());
	}

	/**
	 * All users ranked by value (ties: older account first). Page 1 starts with the subject's own
	 * row (nUserID, else the caller), which the app shows in its header.
	 */
	private Reply ranking(Call c, String key, ToIntFunction<JSONObject> value) {
		List<JSONObject> users = s.users.accounts.all();
		users.sort((a, b) -> value.applyAsInt(b) - value.applyAsInt(a));
		List<JSONObject> rows = new ArrayList<>();
		JSONObject mine = null;
		int subject = c.has("nUserID") ? c.num("nUserID") : c.me().getIntValue("nUserID");
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = users.get(i);
			JSONObject row = Json.pick(u, "strPhoto", "nUserID", "strNickName", "strRealName", "nGender", "strAgencyName");
			row.put("nRank", i + 1);
			row.put("nScore", String.valueOf(value.applyAsInt(u)));
			row.put("nFan", String.valueOf(s.users.fans(u.getIntValue("nUserID")).size()));
			rows.add(row);
			if (u.getIntValue("nUserID") == subject) {
				mine = row;
			}
		}
		List<JSONObject> shown = Reply.slice(rows, c.page(), c.pageSize());
		if (c.page() == 1 && mine != null) {
			shown.add(0, mine);
		}
		return Reply.ok().list(key, shown).paging(rows.size(), c.page(), c.pageSize());
	}

	/**
	 * nType 1 = a job: a random one of the "jobs" table (rows in the app's Job shape), filtered by
	 * nAreaID / nTradeID when both the request and the row carry them (0 = any). nPositionID -1 = none.
	 */
	private Reply shake(Call c) {
		List<JSONObject> jobs = s.table("jobs").where(j ->
				matches(c, j, "nAreaID") && matches(c, j, "nTradeID"));
		if (jobs.isEmpty()) {
			return Reply.ok().put("nType", 1).put("arrJob", Json.of("nPositionID", -1))
					.put("strResult", "No job turned up this time, shake again later");
		}
		return Reply.ok().put("nType", 1).put("arrJob", jobs.get(random.nextInt(jobs.size())));
	}

	private static boolean matches(Call c, JSONObject row, String key) {
		return !c.has(key) || c.num(key) == 0 || !row.containsKey(key) || row.getIntValue(key) == c.num(key);
	}
}
