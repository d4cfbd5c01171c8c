package com.lanvinex.miracle.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.main.HomeFeedJobsTest;
import com.lanvinex.miracle.fragment.impl.main.MyFriendGroupFragment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.ui.subscription.SubscriptionFragment;
import com.lanvinex.miracle.view.MiraclePlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MediaJobsTest extends ServerTest {

	/** B14: a video in the following feed plays inline, a second tap opens the full-screen player; a tap there goes back. */
	@Test
	public void videoPlaysInlineThenFullScreen() throws Exception {
		View row = followedVideoRow("13900002601", "13900002602", "Watch this");
		Activity main = (Activity) row.getContext();
		MiraclePlayerView inline = (MiraclePlayerView) row.findViewById(R.id.miracle_player);
		inline.performClick();
		AppDriver.surfaceReady(inline);
		AppDriver.waitFor(inline::isPlaying, 10000);
		inline.performClick();

		Activity player = AppDriver.follow(main, 10000);
		assertTrue(player instanceof ExoPlayerActivity);
		String url = server.table("news").first(n -> true).getJSONArray("arrVideoList").getJSONObject(0).getString("strVideoUrl");
		assertEquals(url, player.getIntent().getStringExtra(ExoPlayerActivity.EXTRA_VIDEO_PATH));
		MiraclePlayerView full = (MiraclePlayerView) player.findViewById(R.id.miracle_player);
		AppDriver.surfaceReady(full);
		AppDriver.waitFor(full::isPlaying, 10000);
		full.performClick();
		assertTrue(player.isFinishing());
	}

	/** B14: opening the moment from a video row stops its player; a tap on the video then plays it again. */
	@Test
	public void videoPlaysAgainAfterItsMomentWasOpened() throws Exception {
		View row = followedVideoRow("13900002621", "13900002622", "Watch again");
		row.findViewById(R.id.llyt_type).performClick();
		MiraclePlayerView inline = (MiraclePlayerView) row.findViewById(R.id.miracle_player);
		inline.performClick();
		AppDriver.surfaceReady(inline);
		AppDriver.waitFor(inline::isPlaying, 10000);
	}

	/** A friend posts a video moment and a new user follows them: the moment's row in that user's following feed. */
	private View followedVideoRow(String friendPhone, String phone, String text) throws Exception {
		signUp(friendPhone, "secret1");
		int friend = Integer.parseInt(NetClient.getUserId());
		String clip = server.files.save("clip.mp4", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'}).id;
		ok("News.addNews", form("strContent", text, "nType", "0", "nActViewType", 0, "strPersistentID", clip));
		signUp(phone, "secret1");
		server.users.follow(Integer.parseInt(NetClient.getUserId()), friend);

		MyFriendGroupFragment feed = HomeFeedJobsTest.page(AppDriver.firstLaunch(), MyFriendGroupFragment.class);
		AppDriver.waitFor(() -> AppDriver.rowWith(feed.lvSubscription, text) >= 0, 20000);
		return feed.lvSubscription.getAdapter().getView(AppDriver.rowWith(feed.lvSubscription, text), null, feed.lvSubscription);
	}

	/** B14: a moment's picture opens full screen; a tap closes it. */
	@Test
	public void pictureOpensFullScreen() throws Exception {
		signUp("13900002611", "secret1");
		ok("News.addNews", form("strContent", "Look closer", "nType", "0", "nActViewType", 0, "file", picture(40, 30)));

		Activity main = AppDriver.firstLaunch();
		HomeFeedJobsTest.tab(main, 1);
		SubscriptionFragment all = HomeFeedJobsTest.page(main, SubscriptionFragment.class);
		AppDriver.waitFor(() -> all.lvSubscription != null && AppDriver.rowWith(all.lvSubscription, "Look closer") >= 0, 20000);
		AppDriver.tapRow(all.lvSubscription, AppDriver.rowWith(all.lvSubscription, "Look closer"));
		Activity detail = AppDriver.follow(main, 10000);
		AppDriver.tap(detail, R.id.rl_subcription_pic);
		Activity photo = AppDriver.follow(detail, 10000);
		assertTrue(photo instanceof SinglePhotoViewActivity);
		String url = server.table("news").first(n -> true).getJSONArray("imageList").getJSONObject(0).getString("strImageUrl");
		assertEquals(url, photo.getIntent().getStringExtra(SinglePhotoViewActivity.EXTRA_IMAGE_URL));
		// Save before the picture is in hand asks to wait (under Robolectric Fresco does not decode it).
		photo.findViewById(R.id.bt_save).performClick();
		assertEquals(photo.getString(R.string.wait_photo), ShadowToast.getTextOfLatestToast());
		// A tap on the picture closes it.
		photo.findViewById(R.id.pv).performClick();
		assertTrue(photo.isFinishing());
	}
}
