/*
 * Drives one event category end to end against the fake server. A posting user and a manager are
 * seeded; the manager scans the join QR code to reach the category feed, then uses the admin
 * screens to edit the announcement, read back the join QR code, and add and remove a member. Small
 * helpers turn a phone number into a user id, list member ids from news_activity_members, and tap
 * grid tiles or pick a person from a user list. Each change is checked directly in the server
 * tables, with waits of up to ten seconds.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.zxing.activity.ScanJobsTest;

import java.net.URLDecoder;
import java.util.List;

import org.junit.Test;

/** Job C14: an event category's feed (reached by its join code) and its admin screens with the join QR code. */
public class EventCategoryJobsTest extends ServerTest {

	private static List<String> texts(Activity a) {
		return AppDriver.texts(a.getWindow().getDecorView());
	}

	/**
	 * Mobile numbers are stored with the 86- prefix, so callers pass the bare number.
	 */
	private int id(String phone) {
		return server.users.byMobile("86-" + phone).getIntValue("nUserID");
	}

	/**
	 * Returns the ids of every members row in table order; the last assertion compares this list's
	 * string form.
	 */
	private List<Integer> members() {
		List<Integer> out = new java.util.ArrayList<>();
		server.table("news_activity_members").all().forEach(m -> out.add(m.getIntValue("nUserID")));
		return out;
	}

	/** A tile of the members grid: 0.. the members, then the add and the remove tile. */
	private static void tapTile(AdapterView<?> grid, int position) {
		// The tile is built fresh from the adapter rather than taken from the laid-out children,
		// so it need not be on screen to be clicked.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.griditem_contril).performClick();
	}

	/** Ticks the user's row of a people list and taps the top bar's right button (add or delete). */
	private static void pick(Activity screen, String name) {
		// Waits until the named row is present, ticks it, then confirms with the right top-bar
		// button.
		RecyclerView list = (RecyclerView) AppDriver.shown(screen, R.id.all_user_crv);
		AppDriver.waitFor(() -> AppDriver.rowWith(list, name) >= 0, 10000);
		AppDriver.item(list, AppDriver.rowWith(list, name)).findViewById(R.id.item_user_layout).performClick();
		AppDriver.tap(screen, R.id.action_bar_tv_right);
	}

	/** C14: the event's feed; as its manager: the announcement, the join QR code, adding a followed user and removing them. */
	@Test
	public void eventFeedAndItsAdminScreens() throws Exception {
		ScanJobsTest.beeps();
		signUp("13900024142", "secret1");
		server.users.byMobile("86-13900024142").put("strNickName", "Finn");
		// The first user posts a moment with an 8 by 6 picture into category 5 of activity 1, so
		// the feed has a row to show.
		ok("News.addNews", form("nUserID", NetClient.getUserId(), "strContent", "Relay team wanted", "nActViewType", 0, "nType", "0",
				"nClassifyID", 5, "activityid", 1, "file", picture(8, 6)));
		signUp("13900024141", "secret1");
		// The manager follows Finn, which puts Finn on the followed-users list used when adding a
		// member.
		server.users.follow(id("13900024141"), id("13900024142"));
		Activity main = AppDriver.firstLaunch();
		String join = ScanJobsTest.code("{\"function\":\"joinActivity\",\"nActivityID\":\"1\",\"nClassifyID\":\"5\",\"strTitle\":\"Outdoors\"}");
		// The join code is scanned twice: the first scanner is only awaited until it finishes, and
		// the feed is followed from the second.
		Activity scanner = ScanJobsTest.scanner(main);
		ScanJobsTest.show(join);
		AppDriver.waitFor(scanner::isFinishing, 10000);
		scanner = ScanJobsTest.scanner(main);
		ScanJobsTest.show(join);
		Activity feed = AppDriver.follow(scanner, 10000);
		AdapterView<?> moments = (AdapterView<?>) AppDriver.shown(feed, R.id.frag_harbin_lv);
		AppDriver.waitFor(() -> AppDriver.rowWith(moments, "Relay team wanted") >= 0, 10000);
		assertTrue(texts(feed).contains("Outdoors"));

		AppDriver.tap(feed, R.id.bt_ll_top_bar_right_right);
		Activity edit = AppDriver.follow(feed, 5000);
		// The edit screen is ready once it shows the member count (1) and the event name.
		AppDriver.waitFor(() -> texts(edit).contains("(1)"), 10000);
		assertTrue(texts(edit).contains("Campus relay run"));

		AppDriver.tap(edit, R.id.activity_detail_rl);
		Activity announcement = AppDriver.follow(edit, 5000);
		AppDriver.type(announcement, R.id.frag_edit_act_ann_et_input_content, "Meet at the stadium at 7");
		AppDriver.tap(announcement, R.id.frag_edit_act_ann_bt_confirm);
		// The announcement must land in strDescription of the news_activities row at index 1.
		AppDriver.waitFor(() -> "Meet at the stadium at 7".equals(server.table("news_activities").get(1).getString("strDescription")), 10000);

		AppDriver.tap(edit, R.id.dimension_code_rl);
		Activity qr = AppDriver.follow(edit, 5000);
		Bitmap code = ((BitmapDrawable) ((ImageView) AppDriver.shown(qr, R.id.dimension_code_iv)).getDrawable()).getBitmap();
		// The QR bitmap's ARGB pixels are copied out and decoded with ZXing to get the encoded
		// text.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertTrue(text, text.startsWith("http://mobile.qrhost.example/?data="));
		// The part after the first = is URL-decoded and parsed as JSON, which must name the join
		// function and activity 1.
		com.alibaba.fastjson.JSONObject payload = com.alibaba.fastjson.JSON.parseObject(URLDecoder.decode(text.split("=")[1], "UTF-8"));
		assertEquals("joinActivity", payload.getString("function"));
		assertEquals("1", payload.getString("nActivityID"));

		AdapterView<?> grid = (AdapterView<?>) AppDriver.shown(edit, R.id.edit_activity_person_gv);
		// the members grid is four tiles wide, as its height is reckoned: the member, + and − share one row
		AppDriver.waitFor(() -> grid.getChildCount() == 3 && grid.getChildAt(2).getTop() == grid.getChildAt(0).getTop()
				&& grid.getChildAt(2).getRight() <= grid.getWidth(), 10000);
		// With one member the tiles are 0 the member, 1 add and 2 remove, so tile 1 opens the add
		// screen.
		tapTile(grid, 1);
		Activity add = AppDriver.follow(edit, 5000);
		AppDriver.tap(add, R.id.attention_rl);
		Activity followed = AppDriver.follow(add, 5000);
		pick(followed, "Finn");
		AppDriver.waitFor(() -> members().contains(id("13900024142")), 10000);

		// The last tile is always remove; with one member getCount() is 3, so position 2.
		tapTile(grid, grid.getAdapter().getCount() - 1);
		Activity remove = AppDriver.follow(edit, 5000);
		pick(remove, "Finn");
		AppDriver.waitFor(() -> !members().contains(id("13900024142")), 10000);
		// After the removal only the manager is left in the member list.
		assertEquals("[" + id("13900024141") + "]", members().toString());
		// Removing a member leaves the event's owner unchanged.
		assertEquals(id("13900024141"), server.table("news_activities").get(1).getIntValue("nUserID"));
	}
}
