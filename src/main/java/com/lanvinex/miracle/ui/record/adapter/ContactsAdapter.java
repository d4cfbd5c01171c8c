/*
 * Backs a list of Contacts rows: getCount and getItem read the supplied list directly and treat a
 * null list as empty, while getView inflates item_contacts only when no recycled row is offered
 * and keeps the name, follow icon and added label views in a ContactHolder stored as the row's
 * tag. The list is held by reference, so changes made to it by the caller appear once the list
 * view refreshes.
 */
package com.lanvinex.miracle.ui.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Contacts;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;

import java.util.List;

public class ContactsAdapter extends BaseAdapter
{

    /**
     * Null is allowed and reads as an empty list in getCount and getItem.
     */
    private List<Contacts> contacts = null;
    private Context        context;

    /**
     * Created on the first requestAttention call and reused by later calls.
     */
    private FollowUserHelper attentionHelper;

    private LayoutInflater inflater;

    public ContactsAdapter(Context context, List<Contacts> contacts, ContactActionListener listener)
    {
        this.context = context;
        this.contacts = contacts;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount()
    {
        if (contacts != null)
        {
            return contacts.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        if (contacts != null)
        {
            // Position must lie in 0..size-1, otherwise List.get throws IndexOutOfBoundsException.
            return contacts.get(position);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id is tied to a slot rather than to a contact.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ContactHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once; later binds reuse the holder from the tag.
        if (convertView == null)
        {
            // Passing parent with attachToRoot false lets the row take layout params from the
            // parent while the list view handles attaching it.
            convertView = inflater.inflate(R.layout.item_contacts, parent, false);

            holder = new ContactHolder();
            holder.friendNameView = (TextView) convertView.findViewById(R.id.tv_friend_name);
            holder.attentionView = (ImageView) convertView.findViewById(R.id.iv_attention);
            holder.addedView = (TextView) convertView.findViewById(R.id.tv_added);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row was inflated by this method, which set its tag to a ContactHolder.
            holder = (ContactHolder) convertView.getTag();
        }

        // A new listener is attached on every bind so a recycled row does not keep the one from
        // its previous position.
        holder.attentionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    /**
     * The helper is built with the given user, and its callback passes that user's id to
     * onAttentionChanged when the follow state changes.
     */
    private void requestAttention(final User user)
    {
        if (attentionHelper == null)
        {
            attentionHelper = new FollowUserHelper(context, user, new FollowUserHelper.FollowCallback() {
                @Override
                public void onFollowChanged() {
                    onAttentionChanged(user.getnUserID());
                }
            });
        }

        attentionHelper.requestFollow();
    }

    private void onAttentionChanged(int iUserId)
    {


    }

    private class ContactHolder
    {

        private TextView friendNameView;
        private ImageView attentionView;
        private TextView addedView;
    }

    /**
     * Callback type taken by the constructor, reporting a selected row by its position.
     */
    public interface ContactActionListener
    {

        public void onItemSelected(int iPosition);
    }
}
