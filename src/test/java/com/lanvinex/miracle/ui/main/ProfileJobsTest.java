/*
 * Drives the app against the test server's tables to check that following someone from an
 * unfinished profile first sends the user to the profile editor. The editor refuses to save
 * without a school, and the saved fields must reach the server's user record. Once saved, a second
 * follow tap must go through. The pick helper waits for a list to show a row with the given text
 * and then clicks it; the fans list and every picker screen use it. The assertions read the same
 * JSONObject the server updates, so they see the server's state directly.
 */
package com.lanvinex.miracle.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inherits server, context, logIn and picture from ServerTest, all used below without being
 * declared here.
 */
public class ProfileJobsTest extends ServerTest {

	/** Waits for the list's rows, then picks the row showing text. */
	private static void pick(Activity screen, int list, String text) {
		// Both checks are needed because the list's adapter fills asynchronously: the view may be
		// shown before the wanted row exists, and rowWith gives a negative index until it does.
		AppDriver.waitFor(() -> AppDriver.shown(screen, list) != null
				&& AppDriver.rowWith((AdapterView<?>) AppDriver.shown(screen, list), text) >= 0, 10000);
		AdapterView<?> rows = (AdapterView<?>) AppDriver.shown(screen, list);
		int row = AppDriver.rowWith(rows, text);
		// A null view with the row as both position and id still fires the list's item listener,
		// so the picker's own handler runs as it would on a tap.
		rows.performItemClick(null, row, row);
	}

	/**
	 * A8: following someone with an unfinished profile asks for it first; the profile page takes the
	 * names, class, gender, the school and department from the synced dictionaries and the head photo
	 * from the gallery (TakePhoto stand-in); the server keeps them, and the held follow then goes
	 * through. Nothing is sent without a school.
	 */
	@Test
	public void unfinishedProfileIsCompletedBeforeFollowing() throws Exception {
		// Both users are made directly on the server, and the fan already follows me;
		// nIsRecommended 1 lets the login skip the first-login recommendations.
		JSONObject fan = server.users.create("13900002301", "secret1");
		fan.put("strNickName", "Friendly Fan");
		JSONObject me = server.users.create("13900002302", "secret1");
		me.put("nIsRecommended", 1);
		server.users.follow(fan.getIntValue("nUserID"), me.getIntValue("nUserID"));
		logIn("13900002302", "secret1");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_llyt_fans);
		Activity fans = AppDriver.follow(main, 10000);
		pick(fans, R.id.lv, "Friendly Fan");
		Activity other = AppDriver.follow(fans, 10000);
		AppDriver.tap(other, R.id.frag_my_pager_tv_isfocus);
		// Confirming this dialog opens the profile editor instead of following, and the next
		// assertion checks that no follow was recorded.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Activity profile = AppDriver.follow(other, 10000);
		assertFalse(server.users.follows(me.getIntValue("nUserID"), fan.getIntValue("nUserID")));

		AppDriver.type(profile, R.id.et_nick_name, "Lake Walker");
		AppDriver.tap(profile, R.id.bt_top_bar_right);
		// The school toast shows even though the real name and class are still empty, so the
		// school is what blocks this save.
		assertEquals(context.getString(R.string.info_error_agency_null), ShadowToast.getTextOfLatestToast());
		AppDriver.type(profile, R.id.et_real_name, "Li Hua");
		AppDriver.type(profile, R.id.et_class, "Class 3");
		AppDriver.tap(profile, R.id.checkbox_male);
		AppDriver.tap(profile, R.id.img_agency);
		Activity schools = AppDriver.follow(profile, 10000);
		pick(schools, R.id.lv_province, "North Province");
		pick(schools, R.id.lv_agency, "Lake City University");
		AppDriver.returnResult(profile, schools);
		AppDriver.tap(profile, R.id.img_department);
		Activity departments = AppDriver.follow(profile, 10000);
		for (JSONObject school : server.table("agencies").all()) { // every school the picker lists has departments
			// queryByAgencyId reads the local database that the synced dictionaries filled, not
			// the server table.
			assertFalse(DaoMasterManager.getInstance().getDaoSession().getEduMajorDao().queryByAgencyId(school.getIntValue("id")).isEmpty());
		}
		pick(departments, R.id.lv_fiveparameter, "Computer Science");
		// The department list holds a single row, and its only text is the picked department.
		assertEquals(java.util.Arrays.asList("Computer Science"), AppDriver.rows((ListView) departments.findViewById(R.id.lv_fiveparameter)).get(0));
		AppDriver.returnResult(profile, departments);
		AppDriver.tap(profile, R.id.info_head_pic_btn);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list)).performItemClick(null, 0, 0); // 从相册选择: from the album
		// Once the generated 200x200 picture is picked, its upload is awaited until the server's
		// strPhoto is non-empty; the wait is 20 seconds because the upload takes longer than a
		// plain request.
		AppDriver.pickPicture(profile, picture(200, 200));
		AppDriver.waitFor(() -> !me.getString("strPhoto").isEmpty(), 20000);
		AppDriver.tap(profile, R.id.bt_top_bar_right);
		// The page finishes only after the server accepts the save, so the field checks below run
		// against stored values.
		AppDriver.waitFor(profile::isFinishing, 20000);

		assertEquals("Lake Walker", me.getString("strNickName"));
		assertEquals("Li Hua", me.getString("strRealName"));
		assertEquals("Class 3", me.getString("strClass"));
		assertEquals(1, me.getIntValue("nGender"));
		// Gender 1 comes from the male box, and agency id 1 and major id 1 are the ids of the
		// school and department picked above.
		assertEquals(1, me.getIntValue("nAgencyID"));
		assertEquals("Lake City University", me.getString("strAgencyName"));
		assertEquals(1, me.getIntValue("nMajorID"));
		assertEquals("Computer Science", me.getString("strDepartemt"));

		// With the profile complete, the same follow tap now goes through, and the follow from me
		// to the fan appears on the server.
		AppDriver.tap(other, R.id.frag_my_pager_tv_isfocus);
		AppDriver.waitFor(() -> server.users.follows(me.getIntValue("nUserID"), fan.getIntValue("nUserID")), 10000);
	}
}
