/*
 * Drives the profile edit screen through AppDriver and checks what reaches the server and
 * MiraclePrefs. The first test fills the text fields and gender, picks a school in two steps
 * (province, then school), picks a department and uploads an avatar, then saves. The second test
 * shows that an account with no nick name or school is asked to complete its profile instead of
 * following, and that saving is refused. In both tests, me is the server's user record, read after
 * the screens act.
 */
package com.lanvinex.miracle.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.MiraclePrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecordEditJobsTest extends ServerTest {

	/** H2: Mine > edit: new names, gender, school and department from the pickers, a new avatar; saving stores them. */
	@Test
	public void editsTheProfileAndSavesIt() throws Exception {
		signUp("13900002811", "secret1");
		JSONObject me = server.users.byMobile("13900002811");
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_riv_edit_info);
		// Waits up to 10000 ms for the activity that the edit button started.
		Activity edit = AppDriver.follow(main, 10000);

		AppDriver.type(edit, R.id.et_nick_name, "Leo");
		AppDriver.type(edit, R.id.et_real_name, "Leo Li");
		AppDriver.type(edit, R.id.et_class, "Class 3");
		((RadioButton) AppDriver.shown(edit, R.id.checkbox_female)).setChecked(true);

		AppDriver.tap(edit, R.id.img_agency);
		Activity agencies = AppDriver.follow(edit, 10000);
		ListView provinces = (ListView) agencies.findViewById(R.id.lv_province);
		// The province list loads from the server asynchronously; clicking position 0 before rows
		// exist would select nothing.
		AppDriver.waitFor(() -> provinces.getAdapter().getCount() > 0, 10000);
		// Choosing the first province fills the school list, which is again awaited before its
		// first row is taken.
		provinces.performItemClick(null, 0, 0);
		ListView schools = (ListView) agencies.findViewById(R.id.lv_agency);
		AppDriver.waitFor(() -> schools.getAdapter().getCount() > 0, 10000);
		schools.performItemClick(null, 0, 0);
		// Hands the picker's result back to the edit screen, as if the picker had finished.
		AppDriver.returnResult(edit, agencies);

		AppDriver.tap(edit, R.id.img_department);
		Activity departments = AppDriver.follow(edit, 10000);
		ListView majors = (ListView) departments.findViewById(R.id.lv_fiveparameter);
		AppDriver.waitFor(() -> majors.getAdapter().getCount() > 0, 10000);
		majors.performItemClick(null, 0, 0);
		AppDriver.returnResult(edit, departments);

		// The avatar button opens a list dialog; its first item leads to picking a picture,
		// supplied here as a 400 by 300 image.
		AppDriver.tap(edit, R.id.img_head_photo);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list)).performItemClick(null, 0, 0);
		AppDriver.pickPicture(edit, picture(400, 300));
		// The avatar upload completes before save is pressed: the server's photo and the stored
		// pref must match and not be empty.
		await(() -> !me.getString("strPhoto").isEmpty()
				&& me.getString("strPhoto").equals(MiraclePrefs.getString(edit, R.string.NewMiracle_strPhoto)));

		// Saving also asks through a list dialog; taking its first item saves, and the screen then
		// finishes.
		AppDriver.tap(edit, R.id.bt_top_bar_right);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list)).performItemClick(null, 0, 0);
		await(edit::isFinishing);
		assertEquals("Leo", me.getString("strNickName"));
		assertEquals("Leo Li", me.getString("strRealName"));
		assertEquals("Class 3", me.getString("strClass"));
		// The female button is stored as 2 in nGender.
		assertEquals(2, me.getIntValue("nGender"));
		assertTrue(me.getIntValue("nAgencyID") > 0);
		// strDepartemt is the field name as the server record spells it.
		assertTrue(!me.getString("strAgencyName").isEmpty() && !me.getString("strDepartemt").isEmpty());
		assertEquals("Leo", MiraclePrefs.getString(edit, R.string.NewMiracle_strNickName));
		assertEquals(me.getString("strAgencyName"), MiraclePrefs.getString(edit, R.string.NewMiracle_strAgencyName));
	}

	/**
	 * H2/H3 rules: an incomplete profile may not follow (it is asked to complete itself), and the
	 * profile is not saved without a nick name or a school.
	 */
	@Test
	public void anIncompleteProfileCannotFollowOrBeSaved() throws Exception {
		signUp("13900002813", "secret1");
		// The fan gets a nick name so its row can be found by text below.
		server.users.byMobile("13900002813").put("strNickName", "Fan");
		int fan = server.users.byMobile("13900002813").getIntValue("nUserID");
		signUp("13900002812", "secret1");
		JSONObject me = server.users.byMobile("13900002812");
		// Makes the fan follow me, so the fan shows up in my fans list.
		server.users.follow(fan, me.getIntValue("nUserID"));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_llyt_fans);
		Activity fans = AppDriver.follow(main, 10000);
		AppDriver.tapRow((ListView) fans.findViewById(R.id.lv), "Fan");
		Activity page = AppDriver.follow(fans, 10000);
		AppDriver.waitFor(() -> AppDriver.shown(page, R.id.frag_my_pager_tv_isfocus) != null, 10000);
		// Tapping follow with my profile still incomplete opens the perfect_info_tips dialog
		// instead of following.
		AppDriver.tap(page, R.id.frag_my_pager_tv_isfocus);
		assertEquals(page.getString(R.string.perfect_info_tips),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_title)).getText().toString());
		assertFalse(server.users.follows(me.getIntValue("nUserID"), fan));

		// The main activity is still open behind the fan's page, so its edit button can be tapped
		// directly.
		AppDriver.tap(main, R.id.frag_my_pager_riv_edit_info);
		Activity edit = AppDriver.follow(main, 10000);
		AppDriver.tap(edit, R.id.bt_top_bar_right);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list)).performItemClick(null, 0, 0);
		// With both nick name and school empty, the nick name error is the one shown.
		assertEquals(edit.getString(R.string.info_error_nick_name_null), ShadowToast.getTextOfLatestToast());
		AppDriver.type(edit, R.id.et_nick_name, "Leo");
		AppDriver.tap(edit, R.id.bt_top_bar_right);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list)).performItemClick(null, 0, 0);
		// With a nick name typed but no school chosen, the school error follows.
		assertEquals(edit.getString(R.string.info_error_agency_null), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The server's nick name is still empty, so neither attempt saved anything, not even the
		// typed name.
		assertEquals("", me.getString("strNickName"));
	}
}
