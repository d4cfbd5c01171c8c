/*
 * Checks two news calls against the test server. A moment published by a freshly signed-up user
 * comes back as the only entry of the first feed page, with its text, author and picture size.
 * Asking for a moment id that has no moment answers flag -2 with an error text.
 */
package com.lanvinex.miracle.nets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.testing.ServerTest;

import org.junit.Test;

public class NewsCallsTest extends ServerTest {

	@Test
	public void publishedMomentIsInTheFeed() throws Exception {
		signUp("13800000011", "secret");
		// A text-and-picture moment as PublishFragment sends it.
		ok("News.addNews", form("nUserID", NetClient.getUserId(), "strContent", "Spring on campus", "nActViewType", 0,
				"nType", "0", "file", picture(4, 3)));

		// The first feed page as SubscriptionFragment asks for it.
		Result<Object> feed = ok("News.getNewsList", form("nPage", "1", "nPageSize", "10", "nUserID", NetClient.getUserId(),
				"nType", 0));
		// Exactly one entry is expected: the new user's first page holds only the moment just
		// added.
		assertEquals(1, feed.getNewsList().size());
		Subscription moment = feed.getNewsList().get(0);
		assertEquals("Spring on campus", moment.getStrContent());
		assertEquals(NetClient.getUserId(), String.valueOf(moment.getnUserID()));
		// picture(4, 3) sent a 4 by 3 picture, so the first image reports width 4.
		assertEquals(4, moment.getImageList().get(0).getnImagePhotoWidth());
	}

	@Test
	public void missingMomentIsAnsweredAsGone() {
		// SubscriptionHeadFragment's call: -2 makes it show strError and close.
		Result<Object> r = task(MyAsyncTask.RequestType.ENCRYPT, "News.getNews", form("nNewsID", "1"));
		assertEquals(-2, r.getnFlag());
		assertFalse(r.getStrError().isEmpty());
	}
}
