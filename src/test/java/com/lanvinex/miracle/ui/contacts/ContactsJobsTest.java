package com.lanvinex.miracle.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** K3: friends, friend groups and requests on the old contacts tab, which nothing opens now. */
public class ContactsJobsTest extends ServerTest {

	/** The list with this id once a row shows text. */
	private static ListView list(Activity a, int id, String text) {
		AppDriver.waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
				&& AppDriver.rowWith((ListView) a.findViewById(id), text) >= 0, 10000);
		return (ListView) a.findViewById(id);
	}

	/** The view with this id in the list's row that shows text, bound as the list binds it. */
	private static View inRow(ListView list, String text, int id) {
		return list.getAdapter().getView(AppDriver.rowWith(list, text), null, list).findViewById(id);
	}

	/** Picks the group in the choose-group dialog and confirms. */
	private static void chooseGroup(String name) {
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_choose_group) != null, 10000);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		ListView groups = (ListView) dialog.findViewById(R.id.lv_choose_group);
		AppDriver.waitFor(() -> AppDriver.rowWith(groups, name) >= 0, 10000);
		AppDriver.tapRow(groups, AppDriver.rowWith(groups, name));
		dialog.findViewById(R.id.tv_comfirm).performClick();
	}

	private JSONObject me;
	private JSONObject friend;

	/** Lake Friend asks the user to be friends; the user logs in. */
	private void friendAsks(String myPhone, String friendPhone) {
		signUp(myPhone, "secret1");
		me = server.users.byMobile("86-" + myPhone);
		signUp(friendPhone, "secret1");
		ok("User.eituserinfo", form("strNickName", "Lake Friend"));
		friend = server.users.byMobile("86-" + friendPhone);
		int group = ok("Friend.getUserGroup", form("nType", 1)).getArrUserGroup().get(0).getnGroupID();
		ok("Friend.requestAdd", form("nFriendID", me.getIntValue("nUserID"), "nGroupID", group));
		logIn(myPhone, "secret1");
	}

	private boolean friends(int owner, int user, String group) {
		return server.table("friends").first(f -> f.getIntValue("_owner") == owner && f.getIntValue("nUserID") == user
				&& server.table("friend_groups").get(f.getIntValue("nGroupID")).getString("strGroupName").equals(group)) != null;
	}

	/** K3: the new-contacts row (9) lists the request; accepting it into a group makes both friends. */
	@Test
	public void acceptingARequestMakesFriends() throws Exception {
		friendAsks("13900002911", "13900002912");
		Activity contacts = AppDriver.host(ContactsFragment.getInstance(new Bundle())); // nothing opens the old contacts tab
		list(contacts, R.id.lv_contacts_group, "My friends");
		AppDriver.tap(contacts, R.id.rl_contacts_new);
		Activity requests = AppDriver.follow(contacts, 10000);
		ListView rows = list(requests, R.id.list_new_contacts, "Lake Friend");
		inRow(rows, "Lake Friend", R.id.tv_group_member_add).performClick();
		chooseGroup("My friends");
		int mine = me.getIntValue("nUserID");
		int theirs = friend.getIntValue("nUserID");
		AppDriver.waitFor(() -> friends(mine, theirs, "My friends"), 10000);
		assertTrue(friends(theirs, mine, "My friends"));
		assertEquals(1, server.table("friend_requests").all().get(0).getIntValue("nStatus"));
	}

	/**
	 * K3: a new group needs a name; with one and a friend chosen on the choose-friends page (11) the
	 * server holds the group with the friend in it. The group's member page (7) takes the friend out
	 * of it, and a long press deletes the group.
	 */
	@Test
	public void friendGroupIsCreatedWithMembersAndDeleted() throws Exception {
		friendAsks("13900002913", "13900002914");
		int mine = me.getIntValue("nUserID");
		int theirs = friend.getIntValue("nUserID");
		ok("Friend.requestHandle", form("nRequestID", 1, "nStatus", 0));
		Activity contacts = AppDriver.host(ContactsFragment.getInstance(new Bundle())); // nothing opens the old contacts tab
		ListView groups = list(contacts, R.id.lv_contacts_group, "My friends");

		AppDriver.tap(contacts, R.id.bt_top_bar_right);
		Activity adding = AppDriver.follow(contacts, 10000);
		AppDriver.tap(adding, R.id.bt_top_bar_right);
		assertEquals(context.getString(R.string.group_add_error), ShadowToast.getTextOfLatestToast());
		AppDriver.tap(adding, R.id.rl_group_add_choose_friends);
		Activity choose = AppDriver.follow(adding, 10000);
		ListView candidates = list(choose, R.id.lv_select_group, "Lake Friend");
		AppDriver.tapRow(candidates, AppDriver.rowWith(candidates, "Lake Friend"));
		AppDriver.tap(choose, R.id.bt_top_bar_right);
		AppDriver.returnResult(adding, choose);
		assertTrue(((TextView) adding.findViewById(R.id.tv_choosed_friends)).getText().toString().contains("Lake Friend"));
		AppDriver.type(adding, R.id.et_group_add_name, "Hikers");
		AppDriver.tap(adding, R.id.bt_top_bar_right);
		AppDriver.waitFor(adding::isFinishing, 10000);
		assertTrue(friends(mine, theirs, "Hikers"));
		list(contacts, R.id.lv_contacts_group, "Hikers");

		AppDriver.tapRow(groups, AppDriver.rowWith(groups, "Hikers"));
		Activity members = AppDriver.follow(contacts, 10000);
		ListView people = list(members, R.id.lv_group_member, "Lake Friend");
		inRow(people, "Lake Friend", R.id.bt_move).performClick();
		tapChoice(context.getString(R.string.delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> !friends(mine, theirs, "Hikers"), 10000);
		assertTrue(friends(mine, theirs, "My friends"));

		int row = AppDriver.rowWith(groups, "Hikers");
		groups.getOnItemLongClickListener().onItemLongClick(groups, null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_yes).performClick();
		AppDriver.waitFor(() -> server.table("friend_groups").first(g -> "Hikers".equals(g.getString("strGroupName"))) == null, 10000);
		AppDriver.waitFor(() -> AppDriver.rowWith(groups, "Hikers") < 0, 10000);
	}

	/** Taps the choice with this label in the dialog shown last. */
	private static void tapChoice(String label) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (View v : root.getTouchables()) {
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no choice " + label);
	}
}
