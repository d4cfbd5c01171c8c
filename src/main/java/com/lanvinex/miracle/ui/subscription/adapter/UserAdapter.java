/*
 * Shows a list of users with avatar, nickname, agency name and a follow button. getView inflates a
 * row once and keeps its views in a ViewHolder tag. On every bind it fills the text and avatar,
 * decides whether the follow button is shown, and styles it by follow status. It also sets a click
 * listener that reports the row position to the OnAttentionClickListener given to the constructor.
 * setViewMode controls whether the button can appear at all.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * Description: 用户列表适配器
 */
public class UserAdapter extends BaseAdapter {
    // 1隐藏关注按钮，0显示关注按钮
    private int viewMode = 0;
    /**
     * Receives the row position of a follow-button tap; when it is null, taps are ignored.
     */
    private OnAttentionClickListener listener;

    /**
     * Callback for follow-button taps; the position indexes the users list given to the adapter.
     */
    public interface OnAttentionClickListener {
        void onAttentionClick(int position);
    }

    private List<User> users;
    private LayoutInflater inflater;
    private Context context;

    public UserAdapter(Context context, List<User> users, OnAttentionClickListener listener) {
        this.users = users;
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users != null ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.riv_surface);
            holder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.schoolView = (TextView) convertView.findViewById(R.id.tv_school);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = users.get(position);

        holder.nameView.setText(user.getStrNickName());
        holder.schoolView.setText(user.getStrAgencyName());
        FrescoHelper.loadUrl(user.getStrPhoto(), holder.avatarView);
        // The button is made INVISIBLE, keeping its space, when viewMode is 1 or when the user
        // matches the id from NetClient.getUserId(). The ids are compared as strings, so user id
        // 42 matches "42".
        holder.attentionView.setVisibility(viewMode == 1 || (NetClient.getUserId().equals(String.valueOf(user.getnUserID()))) ? View.INVISIBLE : View.VISIBLE);

        // Status 1 gets the gray background, gray text and the info_attention_no string; any other
        // status gets the selector background and white moment_attention text. Both branches set
        // every property, so recycled rows are fully restyled.
        if (user.getnUserFollowStatus() == 1) {
            // 用户已关注
            holder.attentionView.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
            holder.attentionView.setText(context.getResources().getString(R.string.info_attention_no));
            holder.attentionView.setClickable(false);
            holder.attentionView.setBackground(context.getResources().getDrawable(R.drawable.bg_gray_no_line_corner));
        } else {
            holder.attentionView.setBackground(context.getResources().getDrawable(R.drawable.selector_add_group));
            holder.attentionView.setClickable(true);
            holder.attentionView.setTextColor(context.getResources().getColor(R.color.text_color_white));
            holder.attentionView.setText(context.getResources().getString(R.string.moment_attention));
        }
        // A new listener is attached on each bind, so a recycled row reports its current position
        // rather than the one it was inflated for.
        holder.attentionView.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (listener != null) {
                    listener.onAttentionClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Applies to rows bound after the call; rows already on screen keep their state until getView
     * runs for them again.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    private static class ViewHolder {
        SimpleDraweeView avatarView;
        TextView attentionView;
        TextView nameView;
        TextView schoolView;
    }
}
