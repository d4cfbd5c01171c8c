/*
 * Lists phone contacts by passing the context and list unchanged to ContactAdapter2, which does
 * all the binding.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.model.Contact;

import java.util.List;

/**
 * The phone contacts to pick from.
 */
public class ContactListAdapter extends ContactAdapter2 {

    public ContactListAdapter(Context context, List<Contact> contacts) {
        super(context, contacts);
    }
}
