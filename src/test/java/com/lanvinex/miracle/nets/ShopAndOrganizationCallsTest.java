/*
 * Checks shop and organization calls against the test server. A second-hand sale posted with one
 * picture is found by a title search, and a search for another title finds nothing. Two users
 * apply to organization 1: the first gets status 1, the second status 0. The first user then logs
 * back in, lists the pending requests, approves the second user's request and finds that user in
 * the member list.
 */
package com.lanvinex.miracle.nets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.testing.ServerTest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class ShopAndOrganizationCallsTest extends ServerTest {

	/** FleaMarketSearchFragment's search. */
	private List<FleaMarketList> search(String title) {
		// Asks for page 1 of 10 at fixed coordinates as the current NetClient user. The publish
		// test relies on the lowercase "calculus" finding "Calculus textbook".
		return ok("Shop.getFleaList", form("nPage", "1", "nPageSize", "10", "nUserID", NetClient.getUserId(),
				"nLatitude", "45.7", "nLongitude", "126.6", "strTitle", title)).getArrFleaList();
	}

	@Test
	public void publishedFleaItemIsFoundBySearch() throws Exception {
		signUp("13800000021", "secret");
		// A sale as PublishMarketStepThreeFragment sends it.
		ok("Shop.addSecondHand", form("nUserID", NetClient.getUserId(), "nType", "1", "strTitle", "Calculus textbook",
				"strDescription", "Second edition, clean pages", "nPrice", "25", "nOriginalPrice", "60", "nCateID", "1",
				"nGiftType", "1", "nLatitude", "45.7", "nLongitude", "126.6", "file0", picture(8, 6)));

		List<FleaMarketList> found = search("calculus");
		assertEquals(1, found.size());
		assertEquals("Calculus textbook", found.get(0).getStrTitle());
		// The price was sent as the string "25" and is read back as a float; delta 0 demands
		// exactly 25.
		assertEquals(25f, found.get(0).getnPrice(), 0);
		assertEquals(1, found.get(0).getArrPictureList().size());
		// isEmpty here also requires a list rather than null when nothing matches.
		assertTrue(search("bicycle").isEmpty());
	}

	@Test
	public void joinRequestIsApprovedByTheAdmin() {
		// One form serves both applications; only nUserID is replaced before each call.
		TreeMap<String, Serializable> apply = form("nOrganizationID", 1);
		signUp("13800000031", "secret");
		apply.put("nUserID", NetClient.getUserId());
		assertEquals(1, ok("Organization.applyOrganization", apply).getnApplyStatus()); // the first member is its admin
		signUp("13800000032", "secret");
		String applicant = NetClient.getUserId();
		apply.put("nUserID", applicant);
		// The second applicant's status is 0 until the admin acts on the request below.
		assertEquals(0, ok("Organization.applyOrganization", apply).getnApplyStatus());

		// Logging back in makes NetClient's id the first user's again for the listing and approval
		// calls.
		logIn("13800000031", "secret");
		// MemberCheckFragment lists the requests, MemberCheckAdapter agrees to one.
		MsgCommunity request = ok("Organization.setMemberStatusList", form("nUserID", NetClient.getUserId(),
				"nOrganizationID", 1, "nPage", 1, "nPageSize", 10)).getArrSetMemberStatusList().get(0);
		assertEquals(applicant, request.getnApplyUserID());
		// The organization and message ids come from the listed request itself; nStatus 1 is the
		// agreement that MemberCheckAdapter sends.
		ok("Organization.setMemberStatus", form("nOrganizationID", request.getNOrgID(), "nUserID", NetClient.getUserId(),
				"nMsgID", request.getNPushMsgID(), "nStatus", 1));

		// CommunityAllUserListFragment's member list.
		List<String> members = new ArrayList<>();
		for (User u : ok("Organization.getOrganizationMemberList", form("nPage", "1", "nPageSize", "10",
				"nOrganizationID", 1, "nUserID", NetClient.getUserId())).getArrOrganizationMemberList()) {
			// Ids are turned into strings so they can be compared with NetClient's string id.
			members.add(String.valueOf(u.getnUserID()));
		}
		assertTrue(members.contains(applicant));
	}
}
