package com.lanvinex.miracle.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.main.HomeFeedJobsTest;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishJobsTest extends ServerTest {

	/** The home tab's publish button, then the picture-and-text choice: the picture moment's screen. */
	private static Activity openPictureMoment(Activity main) throws Exception {
		AppDriver.tap(main, R.id.frag_campus_life_flb_publish);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pic_text).performClick();
		return AppDriver.follow(main, 10000);
	}

	/** Opens a picker from the publish screen, lets pick act on it, and hands its result back. */
	private static void pick(Activity publish, int row, java.util.function.Consumer<Activity> pick) throws Exception {
		AppDriver.tap(publish, row);
		Activity picker = AppDriver.follow(publish, 10000);
		pick.accept(picker);
		AppDriver.returnResult(publish, picker);
	}

	/** B12: on a back camera without a flash unit, the camera screen's flash label changes nothing. */
	@Test
	public void flashLabelOnCameraWithoutFlash() throws Exception {
		signUp("13900002521", "secret1");
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		Activity publish = openPictureMoment(main);
		AppDriver.tap(publish, R.id.iv_publish_add);
		Activity camera = AppDriver.follow(publish, 10000);
		java.lang.reflect.Field open = camera.getClass().getDeclaredField("camera");
		open.setAccessible(true);
		((android.hardware.Camera) open.get(camera)).getParameters().remove("flash-mode"); // no flash unit
		android.widget.TextView flash = (android.widget.TextView) camera.findViewById(R.id.tv_camera_flash);
		CharSequence label = flash.getText();
		AppDriver.tap(camera, R.id.tv_camera_flash);
		assertEquals(label, flash.getText());
		assertTrue(!camera.isFinishing());
	}

	/** B12: a picture moment with topic, visibility, location and category; an empty one is refused. */
	@Test
	public void publishPictureMomentWithItsChoices() throws Exception {
		signUp("13900002501", "secret1");
		int me = Integer.parseInt(NetClient.getUserId());

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		Activity publish = openPictureMoment(main);

		// Nothing written: refused on the screen.
		AppDriver.tap(publish, R.id.bt_top_bar_right);
		assertEquals(publish.getString(R.string.error_publish_empty_content), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("news").count(n -> true));

		AppDriver.type(publish, R.id.et_publish_content, "Spring is here");
		pick(publish, R.id.rl_topic, topics -> {
			AppDriver.type(topics, R.id.et_topic, "Seasons");
			AppDriver.tap(topics, R.id.bt_creat_topic);
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		});
		pick(publish, R.id.rl_at, groups -> {
			ListView list = (ListView) groups.findViewById(R.id.lv_select_group);
			AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 10000);
			AppDriver.tapRow(list, 0);
			groups.onBackPressed();
		});
		pick(publish, R.id.rl_location, places -> {
			ListView list = (ListView) places.findViewById(R.id.frag_location_show_top_lv);
			AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000);
			AppDriver.tapRow(list, 1);
		});
		pick(publish, R.id.rl_classify, groups -> {
			ListView list = (ListView) groups.findViewById(R.id.frag_classify_show_top_lv);
			AppDriver.waitFor(() -> AppDriver.rowWith(list, "Running") >= 0, 10000);
			AppDriver.tapRow(list, AppDriver.rowWith(list, "Running"));
		});
		// The picture: the camera screen's gallery button, the gallery's pick, then the crop screen.
		AppDriver.tap(publish, R.id.iv_publish_add);
		Activity camera = AppDriver.follow(publish, 10000);
		AppDriver.tap(camera, R.id.img_camera_thumb);
		AppDriver.pickPicture(camera, picture(40, 30));
		Activity crop = AppDriver.follow(camera, 10000);
		AppDriver.tap(crop, R.id.bt_edit_photo_ok); // clip
		AppDriver.tap(crop, R.id.bt_edit_photo_ok); // keep
		AppDriver.returnResult(camera, crop);
		AppDriver.returnResult(publish, camera);
		List<String> chosen = AppDriver.texts(publish.getWindow().getDecorView());
		assertTrue(chosen.toString(), chosen.containsAll(Arrays.asList("Seasons", "Following", "Running")));

		AppDriver.tap(publish, R.id.bt_top_bar_right);
		AppDriver.waitFor(() -> server.table("news").count(n -> true) == 1, 10000);
		JSONObject n = server.table("news").first(x -> true);
		assertEquals(me, n.getIntValue("nUserID"));
		assertEquals("Spring is here", n.getString("strContent"));
		assertEquals("Seasons", server.table("topics").get(n.getIntValue("nTopicID")).getString("strTopic"));
		assertEquals(2, n.getIntValue("nClassifyID"));
		assertTrue(n.getDoubleValue("fLatitude") > 39 && n.getDoubleValue("fLongitude") > 116);
		int following = server.table("friend_groups").first(g -> g.getIntValue("_owner") == me && g.getIntValue("nType") == 0)
				.getIntValue("nGroupID");
		assertEquals("[" + following + "]", n.getJSONArray("_circles").toString());
		assertEquals(1, n.getJSONArray("imageList").size());
		AppDriver.waitFor(publish::isFinishing, 10000);
		assertEquals(publish.getString(R.string.share_succ), ShadowToast.getTextOfLatestToast());

		// The next moment, with no place picked, is stored without the first one's place.
		HomeFeedJobsTest.tab(main, 1);
		Thread.sleep(1100); // the publish button ignores a tap within a second of the last one
		Activity next = openPictureMoment(main);
		AppDriver.type(next, R.id.et_publish_content, "No place this time");
		// With a group picked, "who can see" offers 本小组: that group only.
		pick(next, R.id.rl_classify, groups -> {
			ListView list = (ListView) groups.findViewById(R.id.frag_classify_show_top_lv);
			AppDriver.waitFor(() -> AppDriver.rowWith(list, "Running") >= 0, 10000);
			AppDriver.tapRow(list, AppDriver.rowWith(list, "Running"));
		});
		pick(next, R.id.rl_at, who -> ((android.widget.RadioButton) who.findViewById(R.id.frag_act_group_rb_private)).setChecked(true));
		AppDriver.tap(next, R.id.bt_top_bar_right);
		AppDriver.waitFor(() -> server.table("news").count(x -> true) == 2, 10000);
		assertEquals(0, server.table("news").first(x -> "No place this time".equals(x.getString("strContent"))).getDoubleValue("fLatitude"), 0);

		// Others see that moment once they are in the group.
		signUp("13900002502", "secret1");
		java.util.function.Supplier<Boolean> seen = () -> ok("News.getNewsList", form("nType", "0")).getNewsList().stream()
				.anyMatch(x -> "No place this time".equals(x.getStrContent()));
		assertTrue(!seen.get());
		ok("OrgActivity.joinGroup", form("nClassifyID", "2"));
		assertTrue(seen.get());
	}

	/** B13: the video entry opens the recorder; its clip goes to the upload host, then the moment is posted. */
	@Test
	public void recordAndPublishAVideo() throws Exception {
		signUp("13900002510", "secret1");
		int friend = Integer.parseInt(NetClient.getUserId());
		ok("News.addNews", form("strContent", "Old news", "nType", "0", "nActViewType", 0));
		signUp("13900002511", "secret1");
		int me = Integer.parseInt(NetClient.getUserId());
		server.users.follow(me, friend);

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		AppDriver.tap(main, R.id.frag_campus_life_flb_publish);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_video).performClick();
		Activity publish = AppDriver.follow(main, 10000);
		Activity recorder = AppDriver.follow(publish, 10000);
		AppDriver.returnResult(publish, recorder);

		// No words: refused before anything is uploaded.
		AppDriver.tap(publish, R.id.tv_top_bar_right);
		assertEquals(publish.getString(R.string.error_publish_empty_content), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("qiniu_tokens").count(t -> true));

		AppDriver.type(publish, R.id.et_publish_content, "Ten seconds of sunset");
		pick(publish, R.id.rl_location, places -> {
			ListView list = (ListView) places.findViewById(R.id.frag_location_show_top_lv);
			AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 10000);
			AppDriver.tapRow(list, 1);
		});
		AppDriver.tap(publish, R.id.tv_top_bar_right);
		AppDriver.waitFor(() -> server.table("news").count(x -> x.getIntValue("nUserID") == me) == 1, 20000);
		JSONObject n = server.table("news").first(x -> x.getIntValue("nUserID") == me);
		assertEquals("Ten seconds of sunset", n.getString("strContent"));
		assertEquals(2, n.getIntValue("nHaveVideo"));
		// The clip is the one the recorder wrote, kept by the upload host.
		String url = n.getJSONArray("arrVideoList").getJSONObject(0).getString("strVideoUrl");
		assertTrue(url, url.startsWith("http://localhost:18080/files/"));
		assertEquals(new java.io.File(new com.duanqu.qupai.editor.EditorResult(shadowOf(recorder).getResultIntent()).getPath()).length(),
				server.files.get(url.split("/")[4]).data.length);

		// Back home on the following tab, the new video is in the list.
		AppDriver.waitFor(publish::isFinishing, 10000);
		assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
		com.lanvinex.miracle.fragment.impl.main.MyFriendGroupFragment following =
				HomeFeedJobsTest.page(main, com.lanvinex.miracle.fragment.impl.main.MyFriendGroupFragment.class);
		AppDriver.waitFor(() -> AppDriver.rowWith(following.lvSubscription, "Ten seconds of sunset") >= 0, 10000);

		// The next video, with no place picked, is stored without the first one's place.
		assertTrue(n.getDoubleValue("fLatitude") > 39);
		HomeFeedJobsTest.tab(main, 1);
		Thread.sleep(1100); // the publish button ignores a tap within a second of the last one
		AppDriver.tap(main, R.id.frag_campus_life_flb_publish);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_video).performClick();
		Activity next = AppDriver.follow(main, 10000);
		AppDriver.returnResult(next, AppDriver.follow(next, 10000));
		AppDriver.type(next, R.id.et_publish_content, "No place this time");
		AppDriver.tap(next, R.id.tv_top_bar_right);
		AppDriver.waitFor(() -> server.table("news").count(x -> x.getIntValue("nUserID") == me) == 2, 20000);
		assertEquals(0, server.table("news").first(x -> "No place this time".equals(x.getString("strContent"))).getDoubleValue("fLatitude"), 0);
	}

	/** B13 with nothing followed yet: the new video still comes into the empty following feed. */
	@Test
	public void firstVideoGoesIntoAnEmptyFollowingFeed() throws Exception {
		signUp("13900002512", "secret1");
		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		AppDriver.tap(main, R.id.frag_campus_life_flb_publish);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_video).performClick();
		Activity publish = AppDriver.follow(main, 10000);
		AppDriver.returnResult(publish, AppDriver.follow(publish, 10000));
		AppDriver.type(publish, R.id.et_publish_content, "My first clip");
		AppDriver.tap(publish, R.id.tv_top_bar_right);
		AppDriver.waitFor(publish::isFinishing, 20000);
		com.lanvinex.miracle.fragment.impl.main.MyFriendGroupFragment following =
				HomeFeedJobsTest.page(main, com.lanvinex.miracle.fragment.impl.main.MyFriendGroupFragment.class);
		AppDriver.waitFor(() -> AppDriver.rowWith(following.lvSubscription, "My first clip") >= 0, 10000);
	}
}
