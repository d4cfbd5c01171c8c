/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvinex.miracle.ui.contacts;

public class ContactsMarker {
}
