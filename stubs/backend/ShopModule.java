/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's Shop.* calls.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shop.*: the second-hand market (items, photos, favourites, comments, reports), the shake-for-a-
 * prize events and their prizes, and coupons.
 *
 * <p>Tables: "flea_items" (id nSecID; FleaMarketList keys, position in _lat/_lng), "flea_favs"
 * {nSecID, nUserID}, "flea_comments" (id nCommentID), "flea_reports"; seeded "shop_activities"
 * (ShakeActivityInfo, _shakesPerDay), "shop_goods" (ShakeGoodsInfo + nActivityID, _stock, _chance
 * in percent), runtime "shop_shakes" {nActivityID, nUserID, nTime}, "shop_prizes" (id nPrizeNo;
 * won goods, _claimed once fetched with getPrize); seeded "coupons" (Coupon; _code to redeem,
 * nUserID 0 until redeemed, _used) and "coupon_goods" (CouponGoodList, nCID = coupon).
 *
 * <p>Also holds {@link #seed}, which fills a table from data/seed-shop-jobs.json for this
 * module and the Organization, OrgActivity, NewsActivity, Activity and Job modules.
 */
public final class ShopModule implements Module {
	private static final Pattern DAYS = Pattern.compile("now([+-]\\d+)d");
	private final Random random = new Random();
	private ReplacementServer s;
	private Users users;
	private Table items;
	private Table favs;
	private Table comments;
	private Table events;
	private Table goods;
	private Table shakes;
	private Table prizes;
	private Table coupons;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		users = s.users;
		items = s.table("flea_items", "nSecID");
		favs = s.table("flea_favs");
		comments = s.table("flea_comments", "nCommentID");
		events = seed(s, "shop_activities");
		goods = seed(s, "shop_goods");
		shakes = s.table("shop_shakes");
		prizes = s.table("shop_prizes", "nPrizeNo");
		coupons = seed(s, "coupons");
		seed(s, "coupon_goods");
		s.on("Shop.getFleaList", this::fleaList);
		s.on("Shop.getMyFleaList", this::myFleaList);
		s.on("Shop.getSecDetail", this::detail);
		s.on("Shop.addSecondHand", this::publish);
		s.on("Shop.addFavorite", this::favourite);
		s.on("Shop.changeStatus", this::changeStatus);
		s.on("Shop.deleteSecond", this::delete);
		s.on("Shop.reportSecond", this::report);
		s.on("Shop.getCommentList", this::commentList);
		s.on("Shop.addComment", this::addComment);
		s.on("Shop.deleteComment", this::deleteComment);
		s.on("Shop.activity", this::event);
		s.on("Shop.rockActivity", this::shake);
		s.on("Shop.getPrize", this::claim);
		s.on("Shop.activityPrizes", this::eventPrizes);
		s.on("Shop.getMyCouponList", this::myCoupons);
		s.on("Shop.addMyCoupon", this::redeem);
	}

	// ---- seed data ----------------------------------------------------------------------------

	/**
	 * The table of that name filled with its rows from data/seed-shop-jobs.json: "img:WxH" becomes a
	 * generated picture, "{base}" the server URL, "now+Nd" the epoch second N days from now.
	 */
	static Table seed(ReplacementServer s, String name) {
		JSONObject spec;
		try (InputStream in = open()) {
			spec = JSON.parseObject(new String(Call.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField)
					.getJSONObject(name);
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot read data/seed-shop-jobs.json", e);
		}
		Table t = s.table(name, spec.getString("key"));
		for (Object o : spec.getJSONArray("rows")) {
			JSONObject row = (JSONObject) o;
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (e.getValue() instanceof String) {
					String v = (String) e.getValue();
					Matcher m = DAYS.matcher(v);
					if (m.matches()) {
						e.setValue(ReplacementServer.now() + Integer.parseInt(m.group(1)) * 86400);
					} else if (v.startsWith("img:")) {
						String[] wh = v.substring(4).split("x");
						e.setValue(s.files.placeholder(Integer.parseInt(wh[0]), Integer.parseInt(wh[1])));
					} else {
						e.setValue(v.replace("{base}", s.base));
					}
				}
			}
			t.insert(row);
		}
		return t;
	}

	private static InputStream open() throws IOException {
		InputStream in = ShopModule.class.getResourceAsStream("data/seed-shop-jobs.json");
		return in != null ? in : new FileInputStream(new File("stubs/backend/data/seed-shop-jobs.json"));
	}

	// ---- second-hand market -------------------------------------------------------------------

	/** nType 1 sell / 2 gift (0 all), nCateID, nCityID (0 all); strTitle searches; nSortType 2 cheapest, 3 dearest, else newest. */
	private Reply fleaList(Call c) {
		String word = c.str("strTitle").trim().toLowerCase();
		List<JSONObject> rows = items.where(i -> (c.num("nType") == 0 || i.getIntValue("nType") == c.num("nType"))
				&& (c.num("nCateID") <= 0 || i.getIntValue("nCateID") == c.num("nCateID"))
				&& (c.num("nCityID") <= 0 || i.getIntValue("nCityID") == c.num("nCityID"))
				&& (word.isEmpty() || (i.getString("strTitle") + " " + i.getString("strDescription")).toLowerCase().contains(word)));
		Collections.reverse(rows);
		if (c.num("nSortType") == 2) {
			rows.sort(Comparator.comparingDouble(i -> i.getDoubleValue("nPrice")));
		} else if (c.num("nSortType") == 3) {
			rows.sort(Comparator.comparingDouble(i -> -i.getDoubleValue("nPrice")));
		}
		return Reply.ok().list("arrFleaList", shapes(Reply.slice(rows, c.page(), c.pageSize()), c))
				.paging(rows.size(), c.page(), c.pageSize());
	}

	private Reply myFleaList(Call c) {
		int subject = c.has("nUserID") ? c.num("nUserID") : c.myId();
		List<JSONObject> rows = items.where(i -> i.getIntValue("nUserID") == subject);
		Collections.reverse(rows);
		return Reply.ok().list("arrMyFleaList", shapes(Reply.slice(rows, c.page(), c.pageSize()), c))
				.paging(rows.size(), c.page(), c.pageSize());
	}

	private List<JSONObject> shapes(List<JSONObject> rows, Call c) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : rows) {
			out.add(shape(i, c));
		}
		return out;
	}

	/** The FleaMarketList of an item as the caller sees it. */
	private JSONObject shape(JSONObject i, Call c) {
		JSONObject me = c.meOrNull();
		int id = i.getIntValue("nSecID");
		JSONObject o = (JSONObject) i.clone();
		JSONObject u = users.brief(i.getIntValue("nUserID"), null);
		o.put("strNickName", u.getString("strNickName"));
		o.put("strPhoto", u.getString("strPhoto"));
		o.put("strAgencyName", u.getString("strAgencyName"));
		o.put("nFavCount", favs.count(f -> f.getIntValue("nSecID") == id));
		o.put("nUserFavStatus", me != null && fav(id, me.getIntValue("nUserID")) != null ? 1 : 0);
		o.put("nCommentCount", comments.count(m -> m.getIntValue("nSecID") == id));
		// an item published without a place (0, 0) has no distance
		boolean placed = i.getDoubleValue("_lat") != 0 || i.getDoubleValue("_lng") != 0;
		o.put("nDistance", c.has("nLatitude") && placed ? distance(c, i) : 0);
		o.put("strUrl", "");
		return o;
	}

	/** Metres from the caller's nLatitude/nLongitude to the item (haversine). */
	private static int distance(Call c, JSONObject i) {
		double lat1 = Math.toRadians(c.dbl("nLatitude"));
		double lat2 = Math.toRadians(i.getDoubleValue("_lat"));
		double dLng = Math.toRadians(i.getDoubleValue("_lng") - c.dbl("nLongitude"));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) (2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a))));
	}

	private JSONObject fav(int item, int user) {
		return favs.first(f -> f.getIntValue("nSecID") == item && f.getIntValue("nUserID") == user);
	}

	private JSONObject item(Call c) {
		return items.need(c.num("nSecID"), -2, "This item has been removed");
	}

	private JSONObject mine(Call c) {
		JSONObject i = item(c);
		if (i.getIntValue("nUserID") != c.myId()) {
			throw new Fail("This is not your item");
		}
		return i;
	}

	private Reply detail(Call c) {
		JSONObject o = shape(item(c), c);
		List<JSONObject> latest = comments.where(m -> m.getIntValue("nSecID") == o.getIntValue("nSecID"));
		Collections.reverse(latest);
		o.put("arrCommentList", commentShapes(Reply.slice(latest, 1, 3)));
		return Reply.ok().put("secData", o);
	}

	/** file0, file1 ... (gaps allowed) become arrPictureList, in order. */
	private Reply publish(Call c) {
		JSONObject me = c.me();
		if (c.str("strTitle").trim().isEmpty()) {
			return Reply.fail("Please enter a title");
		}
		JSONArray pictures = new JSONArray();
		for (Call.Part p : c.files()) {
			if (p.name.startsWith("file") && p.data.length > 0) {
				String url = s.files.save(p);
				int w = 0;
				int h = 0;
				try {
					BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
					if (img != null) {
						w = img.getWidth();
						h = img.getHeight();
					}
				} catch (IOException ignored) {
					// not a picture we can measure
				}
				pictures.add(Json.of("nPicID", pictures.size() + 1, "strPicUrl", url, "strThumbUrl", url, "nWidth", w, "nHeight", h));
			}
		}
		JSONObject agency = s.table("agencies").get(me.getIntValue("nAgencyID"));
		items.insert(Json.of("nUserID", me.getIntValue("nUserID"), "nType", c.num("nType", 1), "nGiftType", c.num("nGiftType"),
				"nCateID", c.num("nCateID"), "strTitle", c.str("strTitle").trim(), "strDescription", c.str("strDescription"),
				"nPrice", c.dbl("nPrice"), "nOriginalPrice", c.dbl("nOriginalPrice"), "nStatus", 1,
				"nAgencyID", me.getIntValue("nAgencyID"), "nCityID", agency == null ? 0 : agency.getIntValue("soncityid"),
				"nTime", ReplacementServer.now(), "arrPictureList", pictures, "_lat", c.dbl("nLatitude"), "_lng", c.dbl("nLongitude")));
		return Reply.ok();
	}

	private Reply favourite(Call c) {
		int me = c.myId();
		int id = item(c).getIntValue("nSecID");
		if (fav(id, me) != null) {
			return Reply.fail("You already like this item");
		}
		favs.insert(Json.of("nSecID", id, "nUserID", me, "nTime", ReplacementServer.now()));
		return Reply.ok().put("nGoodCount", favs.count(f -> f.getIntValue("nSecID") == id));
	}

	/** nStatus 1 on offer / 2 done. */
	private Reply changeStatus(Call c) {
		int status = c.num("nStatus", 2);
		if (status != 1 && status != 2) {
			return Reply.fail("Unknown status");
		}
		mine(c).put("nStatus", status);
		return Reply.ok();
	}

	private Reply delete(Call c) {
		int id = mine(c).getIntValue("nSecID");
		items.remove(id);
		favs.removeWhere(f -> f.getIntValue("nSecID") == id);
		comments.removeWhere(m -> m.getIntValue("nSecID") == id);
		return Reply.ok();
	}

	private Reply report(Call c) {
		int me = c.myId();
		int id = item(c).getIntValue("nSecID");
		Table reports = s.table("flea_reports");
		if (reports.first(r -> r.getIntValue("nSecID") == id && r.getIntValue("nUserID") == me) != null) {
			return Reply.fail("You have already reported this item");
		}
		reports.insert(Json.of("nSecID", id, "nUserID", me, "strType", c.str("strType"), "strContent", c.str("strContent"),
				"nTime", ReplacementServer.now()));
		return Reply.ok();
	}

	// ---- item comments ------------------------------------------------------------------------

	private Reply commentList(Call c) {
		int id = item(c).getIntValue("nSecID");
		List<JSONObject> rows = comments.where(m -> m.getIntValue("nSecID") == id);
		Collections.reverse(rows);
		if (rows.isEmpty()) {
			return Reply.flag(-1, null).list("arrCommentList", null).paging(0, c.page(), c.pageSize());
		}
		return Reply.ok().list("arrCommentList", commentShapes(Reply.slice(rows, c.page(), c.pageSize())))
				.paging(rows.size(), c.page(), c.pageSize());
	}

	private List<JSONObject> commentShapes(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : rows) {
			JSONObject o = (JSONObject) m.clone();
			JSONObject u = users.brief(m.getIntValue("nUserID"), null);
			for (String k : new String[] {"strNickName", "strPhoto", "nAgencyID", "strAgencyName", "nGender"}) {
				o.put(k, u.get(k));
			}
			o.put("strReplyNickName", m.getIntValue("nReplyUserID") == 0 ? ""
					: users.brief(m.getIntValue("nReplyUserID"), null).getString("strNickName"));
			out.add(o);
		}
		return out;
	}

	/** nParentID 0 = on the item, else a reply to that comment; file = an optional picture. */
	private Reply addComment(Call c) {
		int me = c.myId();
		int id = item(c).getIntValue("nSecID");
		if (c.str("strContent").trim().isEmpty() && c.file("file") == null) {
			return Reply.fail("Please enter a comment");
		}
		JSONObject parent = comments.get(c.num("nParentID"));
		JSONObject m = comments.insert(Json.of("nSecID", id, "nUserID", me, "strContent", c.str("strContent"),
				"nParentid", parent == null ? 0 : parent.getIntValue("nCommentID"),
				"nReplyUserID", parent == null ? 0 : parent.getIntValue("nUserID"),
				"strCommentImageUrl", s.files.save(c.file("file")), "nTime", ReplacementServer.now()));
		return Reply.ok().put("nCommentID", m.getIntValue("nCommentID")).put("strCommentImageUrl", m.getString("strCommentImageUrl"));
	}

	/** The comment's author or the item's owner may delete it. */
	private Reply deleteComment(Call c) {
		int me = c.myId();
		JSONObject m = comments.need(c.num("nCommentID"), 0, "This comment has been deleted");
		JSONObject i = items.get(m.getIntValue("nSecID"));
		if (m.getIntValue("nUserID") != me && (i == null || i.getIntValue("nUserID") != me)) {
			return Reply.fail("You cannot delete this comment");
		}
		comments.remove(m.getIntValue("nCommentID"));
		return Reply.ok();
	}

	// ---- shake for a prize --------------------------------------------------------------------

	private JSONObject shakeEvent(Call c) {
		return events.need(c.num("nActivityID"), 0, "This activity does not exist");
	}

	/** 1 while the event runs and the caller has shakes left today. */
	private int canShake(JSONObject e, int user) {
		int now = ReplacementServer.now();
		int today = (int) LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		int id = e.getIntValue("nActivityID");
		int used = shakes.count(k -> k.getIntValue("nActivityID") == id && k.getIntValue("nUserID") == user && k.getIntValue("nTime") >= today);
		return now >= e.getIntValue("nStartTime") && now < e.getIntValue("nEndTime")
				&& used < e.getIntValue("_shakesPerDay") ? 1 : 0;
	}

	private Reply event(Call c) {
		JSONObject e = shakeEvent(c);
		JSONObject me = c.meOrNull();
		return Reply.ok().put("arrShopActivity", e).put("nISJoin", me == null ? 0 : canShake(e, me.getIntValue("nUserID")));
	}

	/** One shake: each goods in stock wins with its _chance; a win is held as a prize until claimed. */
	private Reply shake(Call c) {
		int me = c.myId();
		JSONObject e = shakeEvent(c);
		if (canShake(e, me) == 0) {
			return Reply.fail("No shakes left for this activity today");
		}
		shakes.insert(Json.of("nActivityID", e.getIntValue("nActivityID"), "nUserID", me, "nTime", ReplacementServer.now()));
		Reply r = Reply.ok().list("arrGoods", null).put("strHint", "Not this time, shake again");
		for (JSONObject g : goods.where(g -> g.getIntValue("nActivityID") == e.getIntValue("nActivityID") && g.getIntValue("_stock") > 0)) {
			if (random.nextInt(100) < g.getIntValue("_chance")) {
				g.put("_stock", g.getIntValue("_stock") - 1);
				JSONObject p = prizes.insert(Json.of("nActivityID", e.getIntValue("nActivityID"), "nGoodsID", g.getIntValue("nGoodsID"),
						"nUserID", me, "nTime", ReplacementServer.now(), "_claimed", false));
				r.list("arrGoods", Collections.singletonList(g)).put("nPrizeNo", p.getIntValue("nPrizeNo"))
						.put("strHint", "You won " + g.getString("strGoodsName") + "! Tap to take it.");
				break;
			}
		}
		return r.put("nISJoin", canShake(e, me));
	}

	private Reply claim(Call c) {
		int me = c.myId();
		JSONObject e = shakeEvent(c);
		JSONObject p = prizes.get(c.num("nPrizeNo"));
		if (p == null || p.getIntValue("nUserID") != me || p.getIntValue("nActivityID") != e.getIntValue("nActivityID")) {
			return Reply.fail("No such prize");
		}
		if (p.getBooleanValue("_claimed")) {
			return Reply.fail("You have already taken this prize");
		}
		p.put("_claimed", true);
		return Reply.ok().put("strHint", "Taken: " + goods.get(p.getIntValue("nGoodsID")).getString("strGoodsName"))
				.put("nISJoin", canShake(e, me));
	}

	/** Claimed prizes of the event (newest first); page 1 also lists the caller's own. */
	private Reply eventPrizes(Call c) {
		int me = c.myId();
		int id = shakeEvent(c).getIntValue("nActivityID");
		List<JSONObject> all = new ArrayList<>();
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject p : prizes.where(p -> p.getIntValue("nActivityID") == id && p.getBooleanValue("_claimed"))) {
			JSONObject u = users.brief(p.getIntValue("nUserID"), null);
			JSONObject g = goods.get(p.getIntValue("nGoodsID"));
			JSONObject o = Json.of("nUserID", p.getIntValue("nUserID"), "strNickName", u.getString("strNickName"),
					"strAgencyName", u.getString("strAgencyName"), "strPhoto", u.getString("strPhoto"),
					"strGoodsName", g.getString("strGoodsName"), "strGoodsUrl", g.getString("strGoodsURL"));
			all.add(0, o);
			if (p.getIntValue("nUserID") == me) {
				mine.add(0, o);
			}
		}
		return Reply.ok().list("arrUserPrizes", c.page() == 1 ? mine : null).page("arrActivityPrizes", all, c);
	}

	// ---- coupons ------------------------------------------------------------------------------

	/** nStatus 1 = usable, 0 = used or expired. */
	private static int usable(JSONObject k) {
		return !k.getBooleanValue("_used") && k.getLongValue("nExpiredate") > ReplacementServer.now() ? 1 : 0;
	}

	/** Usable coupons first (nType 1: only used or expired ones), each with its goods. */
	private Reply myCoupons(Call c) {
		int me = c.myId();
		boolean history = c.num("nType") == 1;
		List<JSONObject> mine = coupons.where(k -> k.getIntValue("nUserID") == me && (!history || usable(k) == 0));
		Collections.reverse(mine);
		mine.sort((a, b) -> usable(b) - usable(a));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject k : Reply.slice(mine, c.page(), c.pageSize())) {
			JSONObject coupon = (JSONObject) k.clone();
			coupon.put("nStatus", usable(k));
			coupon.put("nIsUsed", k.getBooleanValue("_used") ? 1 : 0);
			out.add(Json.of("arrCoupon", coupon, "arrGoodList",
					s.table("coupon_goods").where(g -> g.getIntValue("nCID") == k.getIntValue("nCouponID"))));
		}
		return Reply.ok().list("arrCouponList", out).put("strUrl", "").paging(mine.size(), c.page(), c.pageSize());
	}

	private Reply redeem(Call c) {
		int me = c.myId();
		String code = c.str("nCode").trim();
		JSONObject k = coupons.first(r -> code.equalsIgnoreCase(r.getString("_code")));
		if (code.isEmpty() || k == null) {
			return Reply.fail("This coupon code is not valid");
		}
		if (k.getIntValue("nUserID") != 0) {
			return Reply.fail(k.getIntValue("nUserID") == me ? "You already have this coupon" : "This coupon code has been used");
		}
		if (usable(k) == 0) {
			return Reply.fail("This coupon has expired");
		}
		k.put("nUserID", me);
		return Reply.ok();
	}
}
