/*
 * Sends text messages through the system messaging app and reads the device address book into
 * Contact objects, one per accepted phone number. getContacts walks every contact, and for
 * contacts flagged as having a number it runs a second query for that contact's numbers, each
 * stripped of a +86 prefix and cleaned before validation.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.lanvinex.miracle.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil {

	/**
	 * 发送短信
	 * 
	 * @param phoneNum
	 * @param content
	 */
	public static void sendSms(Context context, String phoneNum, String content) {
		// Numbers that fail the global-number check are ignored, and no intent is started.
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNum)) {
			Uri uri = Uri.parse("smsto:" + phoneNum);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", content);
			context.startActivity(intent);
		}
	}

	/**
	 * 获取手机通讯录中所有的联系人信息
	 * 
	 * @return 联系人信息List
	 */
	public static List<Contact> getContacts(Context context) {
		List<Contact> list = new ArrayList<Contact>();
		// 读取通讯录的全部联系人
		Cursor phones = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (phones.moveToNext()) {
			String name = "";
			String contactId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
			name = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// HAS_PHONE_NUMBER holds "1" or "0"; only "1" leads to the second query for this
			// contact's numbers.
			boolean exit = Boolean.parseBoolean(phoneNumber.equalsIgnoreCase("1") ? "true" : "false");
			if (exit) {
				Cursor phs = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				while (phs.moveToNext()) {
					String phoneNum = phs.getString(phs
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Everything up to and including the first "+86" is dropped, so "+86 138..."
					// becomes " 138..." before the clean pattern is applied.
					if (phoneNum.contains("+86")) {
						int index = phoneNum.indexOf("+86");
						phoneNum = phoneNum.substring(index + "+86".length(), phoneNum.length());
					}
					phoneNum = phoneNum.replaceAll(PhoneUtil.PHONE_CLEAN_PATTERN, "");
					// A contact with several accepted numbers yields several Contact entries with
					// the same name, and one with none yields nothing.
					if (!PhoneNumberValidator.isValidPhoneNumber(phoneNum)) {
						continue;
					}
					Contact r = new Contact();
					r.setStrContactName(name);
					r.setStrMobile(phoneNum);
					list.add(r);
				}
				phs.close();
			}
		}
		phones.close();
		return list;
	}
}
