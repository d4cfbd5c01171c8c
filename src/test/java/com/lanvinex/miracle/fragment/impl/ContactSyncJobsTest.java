package com.lanvinex.miracle.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.testing.AppDriver;
import com.lanvinex.miracle.testing.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** K4: the phone book against the accounts: found users to follow, the others to invite by SMS. */
public class ContactSyncJobsTest extends ServerTest {

	/** The phone's contacts provider: two people with one number each. */
	public static class PhoneBook extends ContentProvider {
		static final String[][] PEOPLE = {{"1", "Lake Walker", "139 0000 2922"}, {"2", "Sam Unknown", "13800000001"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				for (String[] p : PEOPLE) {
					people.addRow(new Object[] {p[0], p[1], "1"});
				}
				return people;
			}
			String id = args != null ? args[0] : selection.replaceAll("\\D", "");
			MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
			for (String[] p : PEOPLE) {
				if (p[0].equals(id)) {
					phones.addRow(new Object[] {p[0], p[1], p[2]});
				}
			}
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	/** The phone book (with READ_CONTACTS granted); a user signs up and reaches the main screen. */
	private Activity phoneBookAndMain(String phone) throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		JSONObject walker = server.users.create("13900002922", "secret1");
		walker.put("strNickName", "Walker");
		signUp(phone, "secret1");
		return AppDriver.firstLaunch();
	}

	/**
	 * K4: the contacts page (82, which nothing opens; the main screen has set up the database) asks
	 * before it syncs; the names go without their spaces; the server matches the numbers; the found user is followed from the row, the
	 * other is invited by SMS.
	 */
	@Test
	public void syncedPhoneBookFollowsFoundUsersAndInvitesOthers() throws Exception {
		phoneBookAndMain("13900002921");
		Activity page = AppDriver.open(82, new Bundle());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		JSONObject me = server.users.byMobile("86-13900002921");
		AppDriver.waitFor(() -> server.table("contacts").size() == 2, 10000);
		ListView rows = (ListView) page.findViewById(R.id.lv_my_contact);
		AppDriver.waitFor(() -> AppDriver.rowWith(rows, "LakeWalker(Walker)") >= 0 && AppDriver.rowWith(rows, "SamUnknown") >= 0, 10000);

		rows.getAdapter().getView(AppDriver.rowWith(rows, "LakeWalker(Walker)"), null, rows).findViewById(R.id.iv_add_contact).performClick();
		int walker = server.users.byMobile("86-13900002922").getIntValue("nUserID");
		AppDriver.waitFor(() -> server.users.follows(me.getIntValue("nUserID"), walker), 10000);

		rows.getAdapter().getView(AppDriver.rowWith(rows, "SamUnknown"), null, rows).findViewById(R.id.tv_add_contact).performClick();
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
	}

	/**
	 * K4: the old "add friends" page (4, opened from the old contacts tab) uploads the phone book on
	 * the user's word and lists what the server matched; a row invites by SMS.
	 */
	@Test
	public void addFriendsPageUploadsThePhoneBook() throws Exception {
		phoneBookAndMain("13900002923");
		Activity page = AppDriver.open(4, new Bundle());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		AppDriver.waitFor(() -> server.table("contacts").size() == 2, 10000);
		ListView rows = (ListView) page.findViewById(R.id.list_contacts);
		AppDriver.waitFor(() -> rows.getAdapter().getCount() == 2, 10000);
		AppDriver.tapRow(rows, 1);
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getDataString().startsWith("smsto:1"));
	}
}
