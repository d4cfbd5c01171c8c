/*
 * Checks the student-card step of profile editing: an empty submit leaves the server user
 * unchanged, and after a camera photo the submit uploads it, sets the review flag and stores its
 * address in preferences. The server's user object is read directly, so each change the app causes
 * can be awaited on it.
 */
package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.util.MiraclePrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IdentityPhotoJobsTest extends ServerTest {

	/**
	 * A9: Mine > edit profile > student card: the photo taken with the camera (TakePhoto stand-in) is
	 * shown, and submitting sends it for review; submitting before any photo sends nothing.
	 */
	@Test
	public void studentCardPhotoIsTakenShownAndSentForReview() throws Exception {
		signUp("13900002401", "secret1");
		// The live server record, so later reads see what the app's calls changed.
		JSONObject me = server.users.get(Integer.parseInt(NetClient.getUserId()));
		Activity main = AppDriver.firstLaunch();
		AppDriver.tap(main, R.id.ll_bottom_bar_mine);
		AppDriver.tap(main, R.id.frag_my_pager_riv_edit_info);
		Activity edit = AppDriver.follow(main, 10000);
		AppDriver.tap(edit, R.id.upload_student_card_rl);
		Activity upload = AppDriver.follow(edit, 10000);

		AppDriver.tap(upload, R.id.action_bar_tv_right);
		// Submitting with no photo leaves the stored photo empty.
		assertEquals("", me.getString("strStudentPhoto"));

		AppDriver.tap(upload, R.id.bt_upload_identity);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_list);
		// Picks row 1 of the camera dialog's choices.
		choices.performItemClick(null, 1, 1); // 拍照: take a photo
		AppDriver.pickPicture(upload, picture(300, 400));
		ImageView preview = (ImageView) AppDriver.shown(upload, R.id.iv_upload_identity_pic);
		AppDriver.waitFor(() -> preview.getDrawable() != null, 10000);

		AppDriver.tap(upload, R.id.action_bar_tv_right);
		// The upload gets 20 seconds, twice the usual wait.
		AppDriver.waitFor(() -> !me.getString("strStudentPhoto").isEmpty(), 20000);
		// After the upload the server marks the card with nIsPass 1.
		assertEquals(1, me.getIntValue("nIsPass"));
		// The file id is read from the path segment after files in the stored address.
		byte[] sent = server.files.get(me.getString("strStudentPhoto").replaceAll(".*/files/(\\d+)/.*", "$1")).data;
		java.awt.image.BufferedImage photo = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(sent));
		assertEquals(photo.getWidth(), photo.getHeight()); // the centre square of the 3:4 crop
		// The app also saves the address in its preferences, after which the page is done.
		AppDriver.waitFor(() -> me.getString("strStudentPhoto").equals(MiraclePrefs.getString(upload, R.string.NewMiracle_strStudentPhoto)), 10000);
		assertTrue(upload.isFinishing());
	}
}
