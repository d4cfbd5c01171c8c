package com.lanvinex.miracle.contact;

import android.content.Context;

/**
 * Gives ContactSyncThread the reader that syncs the phone book: ContactsReader built with the
 * Context alone, the form whose syncContacts has its database.
 */
public class ContactSyncer {

	public static ContactsReader create(Context context) {
		return new ContactsReader(context);
	}
}
