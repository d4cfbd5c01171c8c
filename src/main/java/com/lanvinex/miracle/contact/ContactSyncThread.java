/*
 * Runs a contact sync off the calling thread. run() builds a syncer from the stored context and
 * hands it the stored ContactSyncCallback. The contacts and text fields are only held for callers
 * through their getters and setters; run() never touches them.
 */
package com.lanvinex.miracle.contact;

import android.content.Context;

import com.lanvinex.miracle.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncThread  extends Thread{

	private Context context;
	private static String TAG = "TAG_SynchronousContactThread";
	private ContactSyncCallback callback;
	public List<Contact> contacts=new ArrayList<Contact>();
	public List<Contact> getContacts() {
	 
		return contacts;
	}
	public void setContacts(List<Contact> contacts) {
	 
		this.contacts = contacts;
	}

	private String text = "";
	public ContactSyncThread(Context context, ContactSyncCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public String getText() {
	 
		return text;
	}
	public void setText(String text) {
	 
		this.text = text;
	}
	 
	@Override
	public void run() {
	 
		super.run();
		// Catching Throwable means any failure inside the sync only prints a stack trace and then
		// ends the thread.
		try {
			ContactSyncer.create(context).syncContacts(callback);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static interface ContactSyncCallback{
		public void onResult(String result);
	}
}
