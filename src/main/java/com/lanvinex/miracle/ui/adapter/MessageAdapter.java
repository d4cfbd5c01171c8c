/*
 * Binds message category rows, each with a name, a content line, an unread marker and a fixed icon
 * chosen by the category id. convertView casts each item and passes it to bindMessage.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.MessageMoudle;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageAdapter extends CommonAdapter {

    private List<MessageMoudle> messages;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        MessageMoudle message = (MessageMoudle) item;
        bindMessage(holder, message, position);
    }

    /**
     * Keeps the data list in messages, in addition to passing it to CommonAdapter.
     */
    public MessageAdapter(Context context, List data, int mLayoutId) {
        super(context, data, mLayoutId);
        this.messages = data;
    }

    public void bindMessage(CommonViewHolder holder, MessageMoudle messageMoudle, int position) {
        TextView contentTV = holder.getView(R.id.frag_community_page_tv_content);
        TextView nameTV = holder.getView(R.id.frag_community_message_tv_community_name);
        SimpleDraweeView avatar = holder.getView(R.id.item_message_info_iv);
        ImageView message = holder.getView(R.id.red_p_iv);

        // The red marker shows only when the item reports pending messages.
        message.setVisibility(messageMoudle.isHasMessage() ? View.VISIBLE : View.GONE);

        nameTV.setText(messageMoudle.getStrName());
        contentTV.setText(messageMoudle.getStrContent());
        // Ids 0 to 3 select the moments, community, private-message and system icons. Any other id
        // loads no icon, so the avatar keeps what it already shows.
        switch (messageMoudle.getnId()) {
            //朋友圈消息
            case 0:
                FrescoHelper.loadResource(R.drawable.icon_message_moments, avatar);
                break;
            //圈子消息
            case 1:
                FrescoHelper.loadResource(R.drawable.icon_message_community, avatar);
                break;
            //私信消息
            case 2:
                FrescoHelper.loadResource(R.drawable.icon_message_talk, avatar);
                break;
            //系统消息
            case 3:
                FrescoHelper.loadResource(R.drawable.icon_message_system, avatar);
                break;
            default:
                break;

        }

    }
}
