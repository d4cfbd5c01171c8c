/*
 * Exercises the Mine tab and other users' pages against the test server. Each test signs users up
 * and edits their server records and follow links directly. It then launches the app and walks
 * through the profile screens by tapping. The checks read both what the screens show and the
 * server's state, including the files that uploads store. The helpers fill in a profile, open a
 * page's popup menu, load an uploaded file from its URL, read a text view and pick a camera dialog
 * entry.
 */
package com.lanvinex.miracle.fragment.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.popupwindow.ItemModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyPageJobsTest extends ServerTest {

	/** H1: the Mine tab shows the profile counts; tapping the header picks, crops and uploads a new cover photo. */
	@Test
	public void minePageShowsCountsAndChangesTheCoverPhoto() throws Exception {
		signUp("13900002801", "secret1");
		JSONObject me = server.users.byMobile("13900002801");
		int id = me.getIntValue("nUserID");
		me.put("strNickName", "Mia");
		me.put("nScore", 12);
		// Two users follow this one and this one follows one back, so the page should show 2 fans
		// and 1 followed.
		int fan = server.users.create("13900002802", "secret1").getIntValue("nUserID");
		int star = server.users.create("13900002803", "secret1").getIntValue("nUserID");
		server.users.follow(fan, id);
		server.users.follow(star, id);
		server.users.follow(id, star);
		Activity main = AppDriver.firstLaunch();

		// The counts load after the tab opens, so the wait holds until the fans text reads 2.
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.waitFor(() -> AppDriver.shown(main, R.id.frag_my_pager_tv_fans) != null
				&& "2".equals(text(main, R.id.frag_my_pager_tv_fans)), 20000);
		assertEquals("1", text(main, R.id.frag_my_pager_tv_focus));
		assertEquals("12", text(main, R.id.frag_my_pager_tv_integration));
		assertEquals("Mia", text(main, R.id.frag_my_pager_tv_nick_name));

		AppDriver.tap(main, R.id.top_view);
		// Entry 0 picks from the album. The 900x600 picture then goes through the crop and is
		// uploaded as the cover.
		cameraDialogItem(0);
		AppDriver.pickPicture(main, picture(900, 600));
		// First wait for the server record to get a cover, then for the app's saved prefs to hold
		// the same URL.
		await(() -> !me.getString("strBackPhoto").isEmpty());
		await(() -> me.getString("strBackPhoto").equals(MiraclePrefs.getString(main, R.string.NewMiracle_strBackPhoto)));
		assertEquals(main.getString(R.string.upload_background_success), ShadowToast.getTextOfLatestToast());
		// The stored upload must decode as an image with a width.
		assertTrue(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(stored(me.getString("strBackPhoto")))).getWidth() > 0);

		// Keeping the first cover's URL lets the next wait notice when the photo taken with entry
		// 1 replaces it.
		String fromGallery = me.getString("strBackPhoto");
		AppDriver.tap(main, R.id.top_view);
		cameraDialogItem(1);
		AppDriver.pickPicture(main, picture(1280, 960));
		await(() -> !me.getString("strBackPhoto").equals(fromGallery));
		assertTrue(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(stored(me.getString("strBackPhoto")))).getWidth() > 0);
	}

	/** H3: from my fans list, another user's page: their profile, follow them, block and unblock them. */
	@Test
	public void othersPageFollowsBlocksAndUnblocks() throws Exception {
		signUp("13900002821", "secret1");
		JSONObject other = server.users.byMobile("13900002821");
		other.put("strNickName", "Bo");
		other.put("strAgencyName", "North College");
		signUp("13900002820", "secret1");
		JSONObject me = complete(server.users.byMobile("13900002820"));
		int meId = me.getIntValue("nUserID");
		int otherId = other.getIntValue("nUserID");
		// The other user follows this one, so they appear in this user's fans list.
		server.users.follow(otherId, meId);
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_llyt_fans);
		Activity fans = AppDriver.follow(main, 10000);
		ListView list = (ListView) fans.findViewById(R.id.lv);
		AppDriver.tapRow(list, "Bo");
		Activity page = AppDriver.follow(fans, 10000);
		AppDriver.waitFor(() -> "Bo".equals(text(page, R.id.frag_my_pager_tv_nick_name)), 10000);
		assertEquals("North College", text(page, R.id.frag_my_pager_tv_agency));
		// Their page shows 1 followed, the user they follow, and a follow button, because this
		// user does not follow them yet.
		assertEquals("1", text(page, R.id.frag_my_pager_tv_focus));
		assertEquals(page.getString(R.string.follow), text(page, R.id.frag_my_pager_tv_isfocus));

		AppDriver.tap(page, R.id.frag_my_pager_tv_isfocus);
		await(() -> server.users.follows(meId, otherId));
		AppDriver.waitFor(() -> page.getString(R.string.unfollow).equals(text(page, R.id.frag_my_pager_tv_isfocus)), 10000);
		// After the follow, the other user has one fan.
		assertEquals("1", text(page, R.id.frag_my_pager_tv_fans));

		ListView menu = blackListMenu(page);
		// Menu position 1 is the block entry while the user is not blocked.
		assertEquals(page.getString(R.string.add_black_plan), ((ItemModel) menu.getAdapter().getItem(1)).getContentStr());
		menu.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Blocking also removes this user's follow of them.
		await(() -> server.users.blocked(meId, otherId));
		assertFalse(server.users.follows(meId, otherId));
		// The menu list read earlier gets its text updated to the unblock entry once the block
		// lands, so the test waits on that same list.
		AppDriver.waitFor(() -> page.getString(R.string.remove_black_plan).equals(((ItemModel) menu.getAdapter().getItem(1)).getContentStr()), 10000);

		blackListMenu(page).performItemClick(null, 1, 1);
		// the unblock dialog asks its question in the text and names the act on its button
		assertEquals(page.getString(R.string.remove_black_plan), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		await(() -> !server.users.blocked(meId, otherId));
		// After unblocking, the follow that the block removed is back.
		assertTrue(server.users.follows(meId, otherId));
	}

	/** H4: another user's moments and the moments they took part in; my own from the Mine tab. */
	@Test
	public void momentsAndParticipatedMomentsOfAUser() throws Exception {
		signUp("13900002832", "secret1");
		server.users.byMobile("13900002832").put("strNickName", "Cy");
		// The third user's moment id is kept, to check which moment the participated row opens.
		int third = ok("News.addNews", form("nType", "0", "strContent", "Lake walk")).getnID();
		signUp("13900002831", "secret1");
		ok("News.addNews", form("nType", "0", "strContent", "Bo's first moment"));
		// The second user comments on the third user's moment, which is what puts it in their
		// participated moments.
		ok("News.comment", form("nNewsID", String.valueOf(third), "strContent", "Nice"));
		JSONObject other = server.users.byMobile("13900002831");
		other.put("strNickName", "Bo");
		signUp("13900002830", "secret1");
		ok("News.addNews", form("nType", "0", "strContent", "My own moment"));
		// The follow puts the second user in the signed-in user's fans list, which is how the test
		// reaches their page.
		server.users.follow(other.getIntValue("nUserID"), server.users.byMobile("13900002830").getIntValue("nUserID"));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.moment_rl);
		Activity mine = AppDriver.follow(main, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(mine.getWindow().getDecorView()).contains("My own moment"), 10000);

		AppDriver.tap(main, R.id.frag_my_pager_llyt_fans);
		Activity fans = AppDriver.follow(main, 10000);
		ListView list = (ListView) fans.findViewById(R.id.lv);
		AppDriver.tapRow(list, "Bo");
		Activity page = AppDriver.follow(fans, 10000);
		// The participated count of 1 is the single commented moment.
		AppDriver.waitFor(() -> "1".equals(text(page, R.id.frag_my_pager_tv_user_join_news)), 10000);
		AppDriver.tap(page, R.id.moment_rl);
		Activity moments = AppDriver.follow(page, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(moments.getWindow().getDecorView()).contains("Bo's first moment"), 10000);
		// The other user's moments list holds only their own moment and none of the signed-in
		// user's.
		assertFalse(AppDriver.texts(moments.getWindow().getDecorView()).contains("My own moment"));

		AppDriver.tap(page, R.id.frag_my_pager_llyt_user_join);
		Activity joined = AppDriver.follow(page, 10000);
		ListView rows = (ListView) joined.findViewById(R.id.lv_my_involved);
		// Row 0 shows the poster of the commented moment. No row shows the commenter's own name.
		AppDriver.waitFor(() -> AppDriver.rowWith(rows, "Cy") == 0, 10000);
		assertEquals(-1, AppDriver.rowWith(rows, "Bo"));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.ln_adapter_my_involved).performClick();
		// The tapped row starts the moment's screen with the third user's moment id as
		// subcription_id.
		assertEquals(third, shadowOf(joined).getNextStartedActivity().getIntExtra("subcription_id", 0));
	}

	/** Profile complete enough to follow (nick name, school, gender). */
	private static JSONObject complete(JSONObject u) {
		// The profile is changed in place and returned, so a call can wrap the user lookup.
		u.put("strNickName", "Ann");
		u.put("nAgencyID", 1);
		u.put("strAgencyName", "South College");
		u.put("nGender", 2);
		return u;
	}

	/** Opens the page's "more" menu and returns its list (private chat, block or unblock). */
	private static ListView blackListMenu(Activity page) {
		AppDriver.tap(page, R.id.more_iv);
		// The popup is looked up through the application's shadow, as the most recent popup window
		// shown.
		PopupWindow popup = shadowOf(page.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.popupwindow_topbar_lv);
	}

	private byte[] stored(String url) {
		return server.files.get(url.replaceAll(".*/files/(\\d+)/.*", "$1")).data;
	}

	private static String text(Activity a, int id) {
		// shown returns the view with that id, and the cast expects it to be a TextView.
		return ((TextView) AppDriver.shown(a, id)).getText().toString();
	}

	/** Picks an item of the camera dialog now shown: 0 from the album, 1 take a photo. */
	static void cameraDialogItem(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list)).performItemClick(null, position, position);
	}
}
