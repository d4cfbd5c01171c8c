/*
 * Binds message list items into comment-message rows, filling name, text, topic and relative time
 * and loading the photo through Fresco. Empty fields fall back: the name to the organization name,
 * the topic to a blank label. Taps on the photo, the topic and the whole row report the row
 * position to an optional CountListener that is set after construction; while none is set, taps do
 * nothing.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.listener.CountListener;
import com.lanvinex.miracle.model.MsgListItem;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * The like and qx messages in the comment message row layout: photo, name, text, topic and time.
 * A tap on the photo goes to onUserClick, on the topic to onTopicClick, on the row to onItemClick.
 */
public class MsgListAdapter extends BaseAdapter {

    private final Context context;
    private final List<MsgListItem> items;
    private CountListener listener;

    public MsgListAdapter(Context context, List<MsgListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data is loaded.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row still shows the previous item, so every view below is refilled on
            // each call.
            convertView = View.inflate(context, R.layout.item_comment_msg, null);
        }
        MsgListItem item = items.get(position);
        SimpleDraweeView photoView = (SimpleDraweeView) convertView.findViewById(R.id.img_item_comment_msg_photo);
        TextView topicView = (TextView) convertView.findViewById(R.id.tv_item_comment_msg_topic);
        // These messages use no image-URL label from the shared row layout, so it is hidden on
        // every bind.
        convertView.findViewById(R.id.tv_item_comment_msg_img_url).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_item_comment_msg_name)).setText(
                TextUtils.isEmpty(item.getNickName()) ? item.getOrganizationName() : item.getNickName());
        // The text is the message content, or for activity messages the activity name.
        ((TextView) convertView.findViewById(R.id.tv_item_comment_msg_content)).setText(
                TextUtils.isEmpty(item.getContent()) ? item.getActivityName() : item.getContent());
        ((TextView) convertView.findViewById(R.id.tv_item_comment_msg_time)).setText(
                DateTimeUtils.describeRelativeTime((int) (System.currentTimeMillis() / 1000), item.getMsgTime()));
        String topic = item.getSubscriptionType();
        // Example: topic "news" shows "#news#"; a null or empty topic clears the label instead of
        // showing "##".
        topicView.setText(TextUtils.isEmpty(topic) ? "" : "#" + topic + "#");
        FrescoHelper.loadUrl(item.getPhoto(), photoView);

        // Listeners are reattached on every bind because a recycled row would otherwise report the
        // position of the item it showed before.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener field is read at click time, so setListener may be called after
                    // rows are already shown.
                    listener.onUserClick(position);
                }
            }
        });
        topicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicClick(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
