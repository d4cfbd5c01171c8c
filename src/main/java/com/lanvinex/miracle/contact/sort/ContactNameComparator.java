package com.lanvinex.miracle.contact.sort;

import com.lanvinex.miracle.sql.model.Contact;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders phone-book contacts by name as the Chinese locale sorts names; contacts without a name
 * go last.
 */
public class ContactNameComparator implements Comparator<Contact> {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(Contact first, Contact second) {
		String firstName = first.getName();
		String secondName = second.getName();
		if (firstName == null) {
			return secondName == null ? 0 : 1;
		}
		if (secondName == null) {
			return -1;
		}
		return collator.compare(firstName, secondName);
	}
}
