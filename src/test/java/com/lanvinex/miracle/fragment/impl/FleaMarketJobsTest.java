/*
 * Drives the second-hand market screens end to end under Robolectric against the test server that
 * ServerTest provides. Each test signs users up, seeds items through server calls and opens the
 * market from the Discovery tab. It then taps, types and polls views before checking both what the
 * screen shows and the rows the server stored. Gallery feeds the photo picker from a static list
 * of files registered under the media-store authority, so each publishing test clears and refills
 * that list before opening the picker. Lists, popups and publishing steps fill in asynchronously,
 * so every check after an action waits with await or waitFor instead of reading at once.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PublishMarketActivity;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs E1-E4: the second-hand market, reached from Discovery > Market and Me > my items. */
public class FleaMarketJobsTest extends ServerTest {

	/** E1: browse the market, narrow it to a category, search it, like an item; a user without a full profile may not publish. */
	@Test
	public void browseFilterSearchAndLike() throws Exception {
		// The first user owns both seeded items, so the second user who browses later sees them as
		// someone else's.
		signUp("13900002601", "secret1");
		publish("1", "Calculus textbook", "20");
		// Set between the two publishes, so only the bicycle carries the city the city filter
		// matches further down.
		ok("User.eituserinfo", form("nAgencyID", "4")); // River City College: its items carry River City
		publish("3", "Red bicycle", "150");
		// This browsing user never fills in a profile, which is why the publish button at the end
		// is refused.
		signUp("13900002602", "secret1");
		Activity main = AppDriver.firstLaunch();
		Activity market = openMarket(main);
		ListView list = (ListView) waitShown(market, R.id.frag_flea_market_lv);
		// Rows come newest first: the bicycle, published last, is row 0 and the textbook row 1.
		await(() -> items(list).size() == 2);
		assertTrue(items(list).get(0).contains("Red bicycle"));
		assertTrue(items(list).get(1).contains("Calculus textbook"));

		// The category popup lists the categories the app stores locally, so the test waits for
		// all three before opening it.
		await(() -> DaoMasterManager.getInstance().getDaoSession().getFleaCategoryDao().queryAll().size() == 3);
		AppDriver.tap(market, R.id.headview_flea_market_shakespinner_classify);
		// The popup is not part of the activity's views, so its list is reached through the
		// application's latest popup window.
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_shake_fragment_province);
		await(() -> AppDriver.rowWith(categories, "Bicycles") >= 0);
		AppDriver.tapRow(categories, AppDriver.rowWith(categories, "Bicycles"));
		await(() -> items(list).size() == 1);
		assertTrue(items(list).get(0).contains("Red bicycle"));

		// A market opened again starts unfiltered; items published without a place show no distance.
		Activity again = openMarket(main);
		ListView all = (ListView) waitShown(again, R.id.frag_flea_market_lv);
		await(() -> items(all).size() == 2);
		// The row texts are the failure message, so a stray distance shows up in the report.
		assertFalse(items(all).toString(), items(all).toString().contains("km"));
		// Closing the second market leaves the first one in front for the steps that follow.
		again.finish();

		AppDriver.tap(market, R.id.headview_flea_market_shakespinner_classify); // back to all
		AppDriver.tapRow(categories, AppDriver.rowWith(categories, context.getString(R.string.all_text)));
		await(() -> items(list).size() == 2);

		AppDriver.tap(market, R.id.headview_flea_market_shakespinner_sort); // price rising, then falling
		// The sort popup uses the same list id as the category popup, so the lookup is the same.
		ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_shake_fragment_province);
		AppDriver.tapRow(sorts, AppDriver.rowWith(sorts, "价格从低到高"));
		// Rising price puts the 20 textbook before the 150 bicycle; the size check also guards
		// against reading a half-filled list.
		await(() -> items(list).size() == 2 && items(list).get(0).contains("Calculus textbook"));
		AppDriver.tap(market, R.id.headview_flea_market_shakespinner_sort);
		AppDriver.tapRow(sorts, AppDriver.rowWith(sorts, "价格从高到低"));
		// Falling price swaps them: 150 before 20.
		await(() -> items(list).size() == 2 && items(list).get(0).contains("Red bicycle"));

		AppDriver.tap(market, R.id.headview_flea_market_shakespinner_city); // the cities under 2151
		ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_shake_fragment_province);
		await(() -> AppDriver.rowWith(cities, "River City") >= 0);
		AppDriver.tapRow(cities, AppDriver.rowWith(cities, "River City"));
		// Only the bicycle was published after the agency change, so the city filter leaves one
		// row.
		await(() -> items(list).size() == 1 && items(list).get(0).contains("Red bicycle"));
		AppDriver.tap(market, R.id.headview_flea_market_shakespinner_city);
		AppDriver.tapRow(cities, AppDriver.rowWith(cities, context.getString(R.string.all_text)));
		await(() -> items(list).size() == 2);

		// rowWith gives a position that counts the header, which is what the list's adapter
		// expects in getView.
		list.getAdapter().getView(AppDriver.rowWith(list, "Red bicycle"), null, list).findViewById(R.id.listite_flea_market_llyt_like).performClick();
		// items() drops the header rows, so the header count is subtracted to reach the same row;
		// a like count of 1 shows up in its texts.
		await(() -> items(list).get(AppDriver.rowWith(list, "Red bicycle") - list.getHeaderViewsCount()).contains("1"));
		// The like is checked on the server as well, as one favourite row for this user.
		assertEquals(1, server.table("flea_favs").count(f -> f.getIntValue("nUserID") == myId()));
		list.getAdapter().getView(AppDriver.rowWith(list, "Red bicycle"), null, list).findViewById(R.id.listite_flea_market_llyt_like).performClick();
		// A second like on the same item is refused with a toast instead of adding a second
		// favourite.
		assertEquals(context.getString(R.string.moment_erroe_liked), ShadowToast.getTextOfLatestToast());

		AppDriver.tap(market, R.id.headview_flea_market_llyt_search);
		Activity search = AppDriver.follow(market, 10000);
		// The lowercase query still finds the capitalised title, and the bicycle is left out.
		AppDriver.type(search, R.id.headview_fragment_flea_market_search_list_et_search, "calculus");
		AppDriver.tap(search, R.id.headview_fragment_flea_market_search_list_bt_search);
		ListView found = (ListView) waitShown(search, R.id.frag_flea_market_search_list_lv);
		await(() -> items(found).size() == 1);
		assertTrue(items(found).get(0).contains("Calculus textbook"));

		AppDriver.tap(market, R.id.frag_flea_market_flb_publish);
		assertEquals(context.getString(R.string.publish_error_no_restricted), ShadowToast.getTextOfLatestToast());
		// No activity was started, so the refusal happens before any publishing screen opens.
		assertNull(shadowOf(market).getNextStartedActivity());
	}

	/** E2: another user's item: its details, a comment, a report. */
	@Test
	public void itemDetailCommentAndReport() throws Exception {
		signUp("13900002603", "secret1");
		// Published with the fixed description "Rides well" from the publish helper, which the
		// detail check below looks for.
		publish("3", "Red bicycle", "150");
		signUp("13900002604", "secret1");
		Activity market = openMarket(AppDriver.firstLaunch());
		ListView list = (ListView) waitShown(market, R.id.frag_flea_market_lv);
		await(() -> AppDriver.rowWith(list, "Red bicycle") >= 0);
		AppDriver.tapRow(list, AppDriver.rowWith(list, "Red bicycle"));
		Activity detail = AppDriver.follow(market, 10000);
		waitShown(detail, R.id.tv_shop_name);
		List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
		// A buyer's detail page offers private chat and report; the owner's page in the next test
		// shows delete and the close label instead.
		assertTrue(shown.toString(), shown.contains("Red bicycle") && shown.contains("Rides well")
				&& shown.contains(context.getString(R.string.private_chat)) && shown.contains(context.getString(R.string.report)));

		AppDriver.type(detail, R.id.et_comment, "Is it still for sale?");
		AppDriver.tap(detail, R.id.bt_send_comment);
		ListView comments = (ListView) waitShown(detail, R.id.lv_shop_detail);
		await(() -> AppDriver.rowWith(comments, "Is it still for sale?") >= 0);
		// The comment is also read back from the server table, not only from the list.
		assertEquals("Is it still for sale?", server.table("flea_comments").first(c -> true).getString("strContent"));

		// For a non-owner this button opens the report dialog; for the owner the same id closes
		// the trade.
		AppDriver.tap(detail, R.id.llyt_report_close);
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.rl_report_false).performClick();
		((EditText) report.findViewById(R.id.et_report)).setText("Same photo as a stolen one");
		report.findViewById(R.id.report).performClick();
		await(() -> server.table("flea_reports").size() == 1);
		JSONObject filed = server.table("flea_reports").first(r -> true);
		// The report type is stored as the shown label text, so it is compared with the string
		// resource.
		assertEquals(context.getString(R.string.false_info), filed.getString("strType"));
		assertEquals("Same photo as a stolen one", filed.getString("strContent"));
	}

	/** E4 and the owner's side of E2: my items list only mine; I close the trade, then delete the item. */
	@Test
	public void myItemsCloseAndDelete() throws Exception {
		signUp("13900002605", "secret1");
		// An item of another user, which the second user's own list must leave out.
		publish("3", "Red bicycle", "150");
		signUp("13900002606", "secret1");
		publish("1", "Old novels", "5");
		publish("2", "Desk lamp", "8");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.freedom_rl);
		Activity mine = AppDriver.follow(main, 10000);
		ListView list = (ListView) waitShown(mine, R.id.frag_individual_flea_market_lv);
		// Two rows, not three: only the logged-in user's items are listed.
		await(() -> items(list).size() == 2);
		assertTrue(items(list).get(0).contains("Desk lamp"));
		assertTrue(items(list).get(1).contains("Old novels"));

		AppDriver.tapRow(list, AppDriver.rowWith(list, "Desk lamp"));
		Activity detail = AppDriver.follow(mine, 10000);
		waitShown(detail, R.id.tv_shop_name);
		List<String> shown = AppDriver.texts(detail.getWindow().getDecorView());
		// The owner's bar shows delete and the text of R.string.camera_flash_off as its second
		// action.
		assertTrue(shown.toString(), shown.contains(context.getString(R.string.delete)) && shown.contains(context.getString(R.string.camera_flash_off)));
		AppDriver.tap(detail, R.id.llyt_report_close);
		await(() -> AppDriver.texts(detail.getWindow().getDecorView()).contains(context.getString(R.string.trade_close)));
		// Closing the trade sets the server item's nStatus to 2.
		assertEquals(2, server.table("flea_items").first(i -> i.getString("strTitle").equals("Desk lamp")).getIntValue("nStatus"));

		AppDriver.tap(detail, R.id.llyt_chat_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		await(detail::isFinishing);
		// Deleting removes the server row, so first returns null for the title.
		assertNull(server.table("flea_items").first(i -> i.getString("strTitle").equals("Desk lamp")));
		// The owner's list drops the deleted item once the detail page finishes, with no manual
		// refresh.
		await(() -> items(list).size() == 1);
		assertTrue(items(list).get(0).contains("Old novels"));
	}

	/** E3: publish in three steps: two photos from the gallery; title, description, category; price. */
	@Test
	public void publishInThreeSteps() throws Exception {
		signUp("13900002607", "secret1");
		// A filled profile lets this user publish, unlike the browsing user of the first test.
		ok("User.eituserinfo", form("strNickName", "Ann", "nGender", "2", "nAgencyID", "1"));
		// pictures is static and shared by every test, so it is emptied before it is filled.
		Gallery.pictures.clear();
		Gallery.pictures.add(picture(64, 48));
		Gallery.pictures.add(picture(32, 32));
		// Registered under the media-store authority, so the picker's gallery queries reach
		// Gallery.query.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Activity market = openMarket(AppDriver.firstLaunch());
		await(() -> DaoMasterManager.getInstance().getDaoSession().getFleaCategoryDao().queryAll().size() == 3);
		FragmentActivity publish = startPublishing(market);

		View one = step(publish, PublishMarketStepOneFragment.class);
		AppDriver.tap(publish, R.id.ln_camera_bg_publish_market_step_one);
		Activity picker = AppDriver.follow(publish, 10000);
		GridView grid = (GridView) waitShown(picker, R.id.gv_multi_photo);
		// Tile 0 is the camera, so a gallery of two gives three tiles.
		await(() -> grid.getAdapter().getCount() == 3); // the camera, then the two pictures
		// Starting at 1 skips the camera tile and ticks both pictures.
		for (int i = 1; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_gallery_item).performClick();
		}
		AppDriver.tap(picker, R.id.bt_multi_photo_subimit);
		ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
		// The picker's result is passed to the publishing activity by hand, since the test does
		// not route activity results itself.
		shadowOf(publish).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Two chosen pictures plus the add button give three tiles.
		assertEquals(3, ((GridView) one.findViewById(R.id.gv_publish_market_step_one)).getAdapter().getCount()); // and the add button
		one.findViewById(R.id.bt_bottom_market_next).performClick();

		View two = awaitStep(publish, PublishMarketStepTwoFragment.class);
		((EditText) two.findViewById(R.id.et_title)).setText("Blue bicycle");
		((EditText) two.findViewById(R.id.et_desc)).setText("New tyres, one owner");
		pickCategory(two, "Bicycles");
		two.findViewById(R.id.bt_bottom_market_next).performClick();

		// A place picked on a step three left by back is not the place of the step three that follows.
		View left = awaitStep(publish, PublishMarketStepThreeFragment.class);
		// Picks the second place row on this first step three, before leaving it.
		left.findViewById(R.id.frag_flea_price_publish_sell_rlyt_location).performClick();
		Activity places = AppDriver.follow(publish, 10000);
		ListView placeList = (ListView) places.findViewById(R.id.frag_location_show_top_lv);
		await(() -> placeList.getAdapter().getCount() > 1);
		AppDriver.tapRow(placeList, 1);
		AppDriver.returnResult(publish, places);
		// Back returns to step two, and next then builds a fresh step three.
		publish.onBackPressed();
		two.findViewById(R.id.bt_bottom_market_next).performClick();
		// Waits until the step-three view differs from the one left, so the fields below are
		// filled on the new step.
		await(() -> step(publish, PublishMarketStepThreeFragment.class) != left);

		View three = awaitStep(publish, PublishMarketStepThreeFragment.class);
		((EditText) three.findViewById(R.id.frag_price_publish_sell_et_price)).setText("120");
		((EditText) three.findViewById(R.id.frag_price_publish_sell_et_original_price)).setText("300");
		three.findViewById(R.id.bt_bottom_market_next).performClick();
		await(publish::isFinishing);
		assertEquals(context.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());

		JSONObject item = server.table("flea_items").first(i -> true);
		assertEquals("Blue bicycle", item.getString("strTitle"));
		assertEquals("New tyres, one owner", item.getString("strDescription"));
		// Bicycles is category 3, the same id the seeded red bicycle was published with.
		assertEquals(3, item.getIntValue("nCateID"));
		assertEquals(120, item.getIntValue("nPrice"));
		assertEquals(300, item.getIntValue("nOriginalPrice"));
		assertEquals(2, item.getJSONArray("arrPictureList").size());
		// The first picture is the 64 by 48 one, so the pictures keep the order in which they were
		// ticked.
		assertEquals(64, item.getJSONArray("arrPictureList").getJSONObject(0).getIntValue("nWidth"));
		// A latitude of 0 shows the place picked on the left step three did not carry over.
		assertEquals(0, item.getDoubleValue("_lat"), 0);
		ListView list = (ListView) waitShown(market, R.id.frag_flea_market_lv);
		// The new item also appears in the market list once publishing finishes.
		await(() -> AppDriver.rowWith(list, "Blue bicycle") >= 0);
	}

	/** E3's checks: no photo, no title, no price, a price over the limit: the item stays unpublished. */
	@Test
	public void publishRefusesAnItemWithoutPhotoTitleOrPrice() throws Exception {
		signUp("13900002608", "secret1");
		ok("User.eituserinfo", form("strNickName", "Bo", "nGender", "1", "nAgencyID", "1"));
		Gallery.pictures.clear();
		Gallery.pictures.add(picture(20, 20));
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		FragmentActivity publish = startPublishing(openMarket(AppDriver.firstLaunch()));

		View one = step(publish, PublishMarketStepOneFragment.class);
		one.findViewById(R.id.bt_bottom_market_next).performClick();
		// Next with no photo shows a toast and step two is never added.
		assertEquals(context.getString(R.string.warn_select_one_photo), ShadowToast.getTextOfLatestToast());
		assertNull(step(publish, PublishMarketStepTwoFragment.class));
		AppDriver.tap(publish, R.id.ln_camera_bg_publish_market_step_one);
		Activity picker = AppDriver.follow(publish, 10000);
		GridView grid = (GridView) waitShown(picker, R.id.gv_multi_photo);
		// One picture gives two tiles: the camera and that picture.
		await(() -> grid.getAdapter().getCount() == 2);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb_gallery_item).performClick();
		AppDriver.tap(picker, R.id.bt_multi_photo_subimit);
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		one.findViewById(R.id.bt_bottom_market_next).performClick();

		View two = awaitStep(publish, PublishMarketStepTwoFragment.class);
		((EditText) two.findViewById(R.id.et_desc)).setText("Works fine, small scratch");
		two.findViewById(R.id.bt_bottom_market_next).performClick();
		// A description alone is not enough; without a title step three is not added.
		assertEquals(context.getString(R.string.good_title_tip_require), ShadowToast.getTextOfLatestToast());
		assertNull(step(publish, PublishMarketStepThreeFragment.class));
		((EditText) two.findViewById(R.id.et_title)).setText("Desk fan");
		pickCategory(two, "Bicycles");
		two.findViewById(R.id.bt_bottom_market_next).performClick();

		View three = awaitStep(publish, PublishMarketStepThreeFragment.class);
		((EditText) three.findViewById(R.id.frag_price_publish_sell_et_original_price)).setText("40");
		three.findViewById(R.id.bt_bottom_market_next).performClick();
		// An original price without a price is refused.
		assertEquals(context.getString(R.string.warn_no_pirce), ShadowToast.getTextOfLatestToast());
		((EditText) three.findViewById(R.id.frag_price_publish_sell_et_price)).setText("20000");
		three.findViewById(R.id.bt_bottom_market_next).performClick();
		// 20000 is over the limit; the toast only starts with the limit warning, so the rest of
		// its text is not checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.warn_price_max)));
		assertFalse(publish.isFinishing());
		// Every refusal leaves the server table empty.
		assertEquals(0, server.table("flea_items").size());
	}

	/** E3: the picker over a gallery of many pictures: its grid is told of each picture its list holds. */
	@Test
	public void pickerShowsAManyPictureGallery() throws Exception {
		File[] pictures = new File[3000];
		// Every slot holds the same File object.
		Arrays.fill(pictures, picture(8, 8));
		GridView grid = (GridView) waitShown(openPicker("13900002609", pictures), R.id.gv_multi_photo);
		// 3001 tiles: the camera plus the 3000 pictures.
		await(() -> grid.getAdapter().getCount() == 3001);
		// The grid's own count matching the adapter shows the grid was told of every picture, not
		// just the adapter.
		assertEquals(3001, grid.getCount());
	}

	/** E3: a picture taken while the picker is open: the reloaded grid holds the camera and each picture once. */
	@Test
	public void pickerReloadsAChangedGallery() throws Exception {
		FragmentActivity picker = openPicker("13900002610", picture(8, 8), picture(8, 8));
		GridView grid = (GridView) waitShown(picker, R.id.gv_multi_photo);
		await(() -> grid.getAdapter().getCount() == 3);
		Gallery.pictures.add(picture(8, 8));
		// Loader 0 is the picker's gallery loader; onContentChanged makes it query Gallery again.
		picker.getSupportLoaderManager().getLoader(0).onContentChanged(); // what the media store's change notice does
		await(() -> grid.getAdapter().getCount() > 3);
		// Exactly four, the camera and three pictures, so the reload replaces the old rows instead
		// of adding to them.
		assertEquals(4, grid.getAdapter().getCount());
	}

	/** Signs a new user up, fills the gallery with the pictures and opens the picker from the first publishing step. */
	private FragmentActivity openPicker(String phone, File... pictures) throws Exception {
		signUp(phone, "secret1");
		ok("User.eituserinfo", form("strNickName", "Cy", "nGender", "1", "nAgencyID", "1"));
		Gallery.pictures.clear();
		Gallery.pictures.addAll(Arrays.asList(pictures));
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		FragmentActivity publish = startPublishing(openMarket(AppDriver.firstLaunch()));
		AppDriver.tap(publish, R.id.ln_camera_bg_publish_market_step_one);
		// The picker is a FragmentActivity, so its loader manager can be reached by the reload
		// test.
		return (FragmentActivity) AppDriver.follow(publish, 10000);
	}

	/** Publishes an item of the logged-in user through the app's own call. */
	private void publish(String category, String title, String price) {
		// The description and the original price of 400 are the same for every seeded item; only
		// category, title and price vary.
		ok("Shop.addSecondHand", form("nType", "1", "nCateID", category, "strTitle", title, "strDescription", "Rides well",
				"nPrice", price, "nOriginalPrice", "400"));
	}

	private int myId() {
		// The id of the logged-in user as the app holds it, used to find this user's favourites on
		// the server.
		return com.lanvinex.miracle.app.MiracleApp.getUserId(context);
	}

	/** Discovery > Market (a menu item the server sends). */
	private static Activity openMarket(Activity main) throws Exception {
		AppDriver.tap(main, R.id.ll_bottom_bar_discovery);
		ListView menu = (ListView) waitShown(main, R.id.lv_discovery);
		// The menu comes from the server, so the wait covers both a missing adapter and a list not
		// yet holding Market.
		await(() -> menu.getAdapter() != null && AppDriver.rowWith(menu, "Market") >= 0);
		AppDriver.tapRow(menu, AppDriver.rowWith(menu, "Market"));
		return AppDriver.follow(main, 10000);
	}

	/** The market's publish button. */
	private static FragmentActivity startPublishing(Activity market) throws Exception {
		AppDriver.tap(market, R.id.frag_flea_market_flb_publish);
		FragmentActivity publish = (FragmentActivity) AppDriver.follow(market, 10000);
		assertTrue(publish instanceof PublishMarketActivity);
		// Waits for step one, so callers can look up its views at once.
		await(() -> step(publish, PublishMarketStepOneFragment.class) != null);
		return publish;
	}

	/** The texts of the item rows (no header, no footer). */
	private static List<List<String>> items(ListView list) {
		// Before the list gets an adapter it counts as empty, so awaits on its size can poll from
		// the start.
		if (list.getAdapter() == null) {
			return new ArrayList<>();
		}
		List<List<String>> rows = AppDriver.rows(list);
		// Header and footer rows are cut off, so index 0 is the first item.
		return rows.subList(list.getHeaderViewsCount(), rows.size() - list.getFooterViewsCount());
	}

	/** The view of the publishing step that fragment shows, or null before it is added. */
	private static View step(FragmentActivity a, Class<?> type) {
		// Returns the view of the first fragment of that type; a step not yet added gives null,
		// which the refusal checks rely on.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** Step two's category menu > the category, once the loaded categories list it. */
	private static void pickCategory(View two, String name) {
		two.findViewById(R.id.rl_select_category).performClick();
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_shop_category);
		// Categories load asynchronously, so the row is awaited before it is tapped.
		await(() -> AppDriver.rowWith(categories, name) >= 0);
		AppDriver.tapRow(categories, AppDriver.rowWith(categories, name));
	}

	private static View awaitStep(FragmentActivity a, Class<?> type) {
		await(() -> step(a, type) != null);
		return step(a, type);
	}

	private static View waitShown(Activity a, int id) {
		// Polls for up to 10 seconds, then looks the view up again to return it.
		AppDriver.waitFor(() -> AppDriver.shown(a, id) != null, 10000);
		return AppDriver.shown(a, id);
	}

	/** The device's media store as the picker reads it: the pictures on the phone. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared by every test and read on each query, so a change to it shows up on the next
		 * reload.
		 */
		static final List<File> pictures = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the columns the caller asked for; values set for other columns
			// are dropped.
			MatrixCursor c = new MatrixCursor(projection);
			for (File f : pictures) {
				// The id is the list position plus 1, but indexOf returns the first match, so
				// repeats of one File object, as in the many-picture test, all get the id 1.
				c.newRow().add(MediaStore.Images.Media.DISPLAY_NAME, f.getName()).add(MediaStore.Images.Media._ID, pictures.indexOf(f) + 1)
						.add(MediaStore.Images.Media.DATA, f.getPath()).add(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every entry is reported as a PNG.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The picker only reads, so writes do nothing and report no rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
