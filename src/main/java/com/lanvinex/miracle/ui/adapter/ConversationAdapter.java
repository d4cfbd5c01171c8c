/*
 * Shows a list of chat conversations, each row combining a Rong IM Conversation with the app's
 * User for that conversation. The conversation supplies the unread badge, the relative time of the
 * last message and a one-line preview. The user supplies the name and the avatar. Either part may
 * be null, and then only the views of the other part are updated. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.UIConversion;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;

import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UIConversion> conversations;

    public ConversationAdapter(Context context, List<UIConversion> conversations) {
        this.context = context;
        this.conversations = conversations;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations == null ? null : conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent but with attachToRoot set to false lets the row take its
            // layout params from the list, while the list stays in charge of adding the row.
            convertView = inflater.inflate(R.layout.item_message, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.numDot = convertView.findViewById(R.id.v_num);
            holder.surfaceImage = (SimpleDraweeView) convertView.findViewById(R.id.riv_surface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UIConversion item = conversations.get(position);
        Conversation rConversation = item.getrConversation();
        User user = item.getUser();
        //设置未读消息数
        if (rConversation != null) {
            int num = rConversation.getUnreadMessageCount();
            Logger.debug("data", "num:" + num);
            // The number and its dot are shown together, and only for a positive unread count.
            holder.numText.setVisibility(num > 0 ?View.VISIBLE : View.GONE);
            holder.numDot.setVisibility(num > 0 ?View.VISIBLE : View.GONE);
            // Counts up to 99 are shown as the number, and 100 or more shows "+99". For example, 5
            // gives "5" and 150 gives "+99".
            holder.numText.setText(num < 100 ? String.valueOf(num) : "+99");
            // A sent time of 0 or less hides the time view, although its text is still set below.
            holder.timeText.setVisibility(rConversation.getSentTime() <= 0 ? View.GONE : View.VISIBLE);
            // The sent time is in milliseconds and is turned into whole seconds. This matches the
            // seconds taken from the system clock, so both values reach describeRelativeTime in
            // the same unit.
            int dataTime = (int) (rConversation.getSentTime() / 1000);
            int nowTime = (int) (System.currentTimeMillis() / 1000);
            holder.timeText.setText(DateTimeUtils.describeRelativeTime(nowTime, dataTime));
            if (rConversation.getLatestMessage() != null) {
                String content = "";
                // Text messages preview their content, and image and voice messages show a
                // localized label. Any other message type leaves the preview empty.
                if (rConversation.getLatestMessage() instanceof TextMessage) {
                    TextMessage message = (TextMessage) rConversation.getLatestMessage();
                    content = message.getContent();
                } else if (rConversation.getLatestMessage() instanceof ImageMessage) {
                    content = context.getResources().getString(R.string.my_involved_pic);
                } else if (rConversation.getLatestMessage() instanceof VoiceMessage) {
                    content = context.getResources().getString(R.string.my_involved_voice);
                }
                holder.detailText.setText(content);
            }
        }

        if (user != null) {
            String name = user.getStrNickName();
            holder.nameText.setText(name);

            String surFace = user.getStrPhoto();
            // Clearing the bitmap first removes the previous avatar of a recycled row before the
            // new one loads.
            holder.surfaceImage.setImageBitmap(null);
            FrescoHelper.loadUrl(surFace, holder.surfaceImage);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        TextView detailText;
        TextView numText;
        TextView timeText;
        SimpleDraweeView surfaceImage;
        View numDot;
    }
}
