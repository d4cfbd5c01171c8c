package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.MessageEvent;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.DateTimeUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The messages of the communities: photo, community name, text and time. A message still waiting
 * for an answer (child type 1) shows agree and reject buttons; a tap posts a MessageEvent with the
 * message, the choice and the row position, which the message list hands to its presenter.
 */
public class CommunityMessageAdapter extends CommonAdapter<MsgCommunity> {

    public CommunityMessageAdapter(Context context, List<MsgCommunity> messages, int layoutId) {
        super(context, messages, layoutId);
    }

    @Override
    public void convertView(CommonViewHolder holder, final MsgCommunity message, final int position) {
        holder.setPhotoUrl(R.id.item_community_message_iv_photo, message.getStrPhoto());
        holder.setText(R.id.item_community_message_tv_name, message.getStrOrganizationName());
        holder.setText(R.id.item_community_message_tv_content, message.getStrContent());
        holder.setText(R.id.item_community_message_tv_time, DateTimeUtils.describeRelativeTime(
                (int) (System.currentTimeMillis() / 1000), message.getStrMsgTime()));
        int buttons = message.getNOrgChildType() == 1 ? View.VISIBLE : View.GONE;
        View agree = holder.findView(R.id.item_community_message_bt_agree);
        View reject = holder.findView(R.id.item_community_message_bt_reject);
        agree.setVisibility(buttons);
        reject.setVisibility(buttons);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(message, true, position));
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent(message, false, position));
            }
        });
    }
}
