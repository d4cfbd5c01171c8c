/*
 * Reads the device address book through a ContentResolver and turns phone entries into Contacts
 * objects rendered as JSON for a ContactSyncCallback. syncContacts strips whitespace, keeps
 * numbers that pass PhoneUtil.isValidPhone and collects them in a HashSet. It then replaces every
 * row of the local contact table with the result before calling back. readPhoneContacts builds a
 * similar list per raw contact without storing it. query, syncContacts and readPhoneContacts
 * return early while the cached READ_CONTACTS flag is false. Only the Context constructor sets up
 * the DAO and list that saving relies on.
 */
package com.lanvinex.miracle.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanvinex.miracle.contact.ContactSyncThread.ContactSyncCallback;
import com.lanvinex.miracle.model.Contacts;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.DaoSession;
import com.lanvinex.miracle.sql.model.Contact;
import com.lanvinex.miracle.sql.model.ContactDao;
import com.lanvinex.miracle.util.PhoneUtil;
import com.lanvinex.miracle.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsReader {
	private ContentResolver resolver;
	/**
	 * Cached READ_CONTACTS result; only refreshPermission changes it, so a grant made later is
	 * seen only after calling it again.
	 */
	private boolean permissionGranted;
	private DaoSession database;
	private ContactDao contactDao;
	private List<Contacts> contacts;
	
	/**
	 * Sets only the resolver and the permission flag; database, contactDao and contacts stay null,
	 * so use the Context constructor before calling syncContacts.
	 */
	public ContactsReader(Context con, ContentResolver resolver) {
		this.resolver = resolver;
		refreshPermission(con);
	}
	
	/**
	 * Asks PackageManager whether this app's own package holds READ_CONTACTS and stores the answer
	 * in permissionGranted.
	 */
	public void refreshPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		permissionGranted = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
				"android.permission.READ_CONTACTS", context.getPackageName()));
	}

	public ContactsReader(Context context) {
		this.refreshPermission(context);
		resolver = context.getContentResolver();
		database = DaoMasterManager.getInstance().getDaoSession();
		contactDao = database.getContactDao();
		contacts = new ArrayList<Contacts>();
	}

	/**
	 * Copies every row of a ContentResolver query into a column-name-to-value map. Returns null,
	 * not an empty list, when permission is missing, when the cursor is null, or when it has no
	 * rows.
	 */
	public ArrayList<HashMap<String, Object>> query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (!permissionGranted) return null;
		Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		ArrayList<HashMap<String, Object>> result = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new ArrayList<HashMap<String,Object>>();
				do {
					HashMap<String, Object> map = new HashMap<String, Object>();
					int size = cursor.getColumnCount();
					for (int index = 0; index < size; index++) {
						String key = cursor.getColumnName(index);
						Object value = null;
						// When getString throws, the value is kept as the byte[] from getBlob, so
						// map values are either String (possibly null) or byte[].
						try {
							value = cursor.getString(index);
						} catch (Throwable t) {
							value = cursor.getBlob(index); // 有些字段不能String化，转为Blob
						}
						map.put(key, value);
					}
					result.add(map);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}
	
	 /**
	  * Walks all contacts sorted by display_name and, for each with HAS_PHONE_NUMBER > 0, queries
	  * its phone rows by CONTACT_ID. Names and numbers lose all whitespace, so "138 1234 5678"
	  * becomes "13812345678" before validation. The JSON is stored by saveContacts and then passed
	  * to callback.onResult on the calling thread. The method returns without calling back if
	  * permission is missing or the contacts cursor is null.
	  */
	 public void syncContacts(final ContactSyncCallback callback){
		 ArrayList<Contacts> list = null;
		 	HashSet<Contacts> hash=new HashSet<Contacts>();
			if (!permissionGranted) return;
			Cursor cursor=null;
			cursor=resolver.query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name");
			if (null==cursor){
				return;
			}
			JSONArray ja = new JSONArray();
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// selectionArgs takes only strings, so the numeric _ID is converted for the phone
				// query below.
				String id = Integer.toString(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

				if(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))>0){
					Cursor pCur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
					while(pCur.moveToNext()){
						String phone=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						Contacts contact = null;
						JSONObject jo = new JSONObject();
						try {

							contact=new Contacts();
							jo.put("strNickName", name.replaceAll("\\s*", ""));
							jo.put("strMobile", phone.replaceAll("\\s*", ""));
							contact.setStrMobile(phone.replaceAll("\\s*", ""));
							contact.setStrNickName(name.replaceAll("\\s*", ""));
						} catch (JSONException e) {
							e.printStackTrace();
							pCur.close();
							cursor.close();
						}
						// Validation uses the whitespace-stripped number, the same form already
						// written into contact and jo.
						if (PhoneUtil.isValidPhone(phone.replaceAll("\\s*", ""))){
							ja.put(jo);
							hash.add(contact);
						}

					}
					pCur.close();
				}

			}
			cursor.close();
			// Copying from the HashSet gives the set's iteration order, not the display_name order
			// of the cursor.
			list = new ArrayList<Contacts>();
			for (Contacts contact : hash) {
				list.add(contact);	
			}
			final String listJsonString = ResultParser.contactsToJson(list);
			saveContacts(listJsonString);
			callback.onResult(listJsonString);
	 }
	 /**
	  * 保存通信录信息
	  * @param listString
	  */
			private void saveContacts(final String listString) {
				// The JSON is parsed back into Contacts, then the table is emptied and its
				// sequence reset before inserting, so stored rows reflect only the latest sync.
				// Each row gets the current time, state 2 and an empty photo. A null string just
				// empties the table.
				if (listString != null) {
					contacts.clear();
					contacts = ResultParser.parseSerializableList(
							Contacts.class, listString);
					contactDao.deleteAll();
					contactDao.resetSequence();
					for (Contacts contact : contacts) {
						Contact contact2=new Contact();
						contact2.setName(contact.getStrNickName());
						contact2.setTelphone(contact.getStrMobile());
						contact2.setUpdatetime(System.currentTimeMillis());
						contact2.setState(2);
						contact2.setPhoto("");
						contactDao.insert(contact2);

					}
				} else {
					contactDao.deleteAll();
					contactDao.resetSequence();
				}
			}
			/**
			 * Unlike syncContacts, this maps each contact to its first raw contact and queries
			 * phones by RAW_CONTACT_ID. Numbers on other raw contacts of the same person are
			 * therefore not read, and a contact with no raw contact keeps rawID "", which matches
			 * no phone rows. Names come from the phone row, numbers are kept as stored without
			 * whitespace removal, duplicates stay, and nothing is saved.
			 */
			public void readPhoneContacts(ContactSyncCallback callback) {
				if (!permissionGranted)
					return;

				Cursor contactCursor = resolver.query(
						ContactsContract.Contacts.CONTENT_URI, null, null, null,
						null);

				ArrayList<Contacts> list = null;
				// list stays null when the cursor has no rows, and that null is what reaches
				// contactsToJson.
				if (contactCursor.getCount() > 0) {
					list = new ArrayList<Contacts>();
					while (contactCursor.moveToNext()) {
						String id = contactCursor.getString(contactCursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						String rawID = "";

						Cursor rawC = resolver.query(
								ContactsContract.RawContacts.CONTENT_URI,
								null,
								ContactsContract.RawContacts.CONTACT_ID + "=?",
								new String[] { id }, null);
						if (rawC.moveToFirst()) {
							rawID = rawC.getString(rawC
									.getColumnIndex(ContactsContract.RawContacts._ID));
							Logger.debug("rawContactID", rawID);
						}
						rawC.close();

						int hasPhoneNumber = Integer
								.parseInt(contactCursor
										.getString(contactCursor
												.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
						if (hasPhoneNumber > 0) {
							Cursor phoneCursor = resolver
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
													+ "=?",
											new String[] { rawID }, null);
							while (phoneCursor.moveToNext()) {
								Contacts contact = new Contacts();
								String name = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								Logger.debug("displayname", name);
								String phoneNumber = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								Logger.debug("number", phoneNumber);
								String contactType = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								Logger.debug("type", contactType);
								contact.setStrNickName(name);
								if (PhoneUtil.isValidPhone(phoneNumber)) {
									contact.setStrMobile(phoneNumber);
									list.add(contact);
								}
							}
							phoneCursor.close();
						}
					}
				}
				contactCursor.close();
				final String listJsonString = ResultParser.contactsToJson(list);
				Logger.debug("contactsList","listJsonString = " +listJsonString);
				callback.onResult(listJsonString);
			}

			/**
			 * Matches 11-digit strings starting 13x, 15x except 154, or 18x, each followed by
			 * eight digits. For example "13812345678" matches and "15412345678" does not.
			 */
			public boolean isMobileNumber(String mobileNums) {
				String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
				return Pattern.compile(telRegex).matcher(mobileNums).matches();
			}
	

}
