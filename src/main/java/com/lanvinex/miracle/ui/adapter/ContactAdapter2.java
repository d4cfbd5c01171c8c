/*
 * ListView adapter that shows each Contact's name and mobile number in item_select_contact rows.
 * The inflater is created once from the constructor's context. getView caches the two text views
 * in a ContactViewHolder kept as the view's tag and rebinds them for recycled rows. A null contact
 * list is treated as empty.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Contact;

import java.util.List;

public class ContactAdapter2 extends BaseAdapter {


    private List<Contact> contacts;
    private LayoutInflater inflater;

    public ContactAdapter2(Context context, List<Contact> contacts) {
        this.contacts = contacts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null only when the whole list is null; positions out of range still throw from List.get.
        return contacts != null ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows are inserted or removed above it.
        return position;
    }

    /**
     * 选择同学通讯录条目控件
     */
    private static class ContactViewHolder {
        private TextView nameView, phoneView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params on the XML root are ignored.
            convertView = inflater.inflate(R.layout.item_select_contact, null);
            holder = new ContactViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_contact);
            convertView.setTag(holder);
        } else {
            // Recycled views come from this method, so the tag holds the holder set at inflation.
            holder = (ContactViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        //显示联系人名称和电话
        holder.nameView.setText(contact.getStrContactName());
        // Both texts are set on every bind, so a recycled row never keeps another contact's
        // values.
        holder.phoneView.setText(contact.getStrMobile());
        return convertView;
    }

}
