/*
 * Binds each User into a selectable row showing nickname, agency, avatar, an admin or member
 * badge, and a check box. Checking a box writes the user's id and nickname into static fields of
 * SelectUserFragment and sets the user's tag to 1. Unchecking only resets the tag to 0, so the
 * static fields keep the last user checked. The tag is the per-user checked state restored
 * whenever a row is rebound, and the box is hidden for the current user.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.community.SelectUserFragment;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.PublishRestrictionChecker;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class SelectUserAdapter extends BaseItemAdapter {

    /**
     * Reassigned to the current row's views at the start of every bindUser call, so they refer
     * only to the row most recently bound.
     */
    private TextView nameView;
    private TextView adminView;
    private CheckBox attentionBox;

    public SelectUserAdapter(Context context, List users, int mLayoutId) {
        super(context, users, mLayoutId);
    }

    @Override
    public void convertView(final CommonViewHolder holder, Object obj, int position) {
        // The list is untyped, so every item must be a User or this cast throws
        // ClassCastException.
        bindUser(holder, (User) obj, position);
    }

    public void bindUser(final CommonViewHolder holder, final User user, int position) {
        nameView = (TextView) holder.getView(R.id.item_select_user_tv_name);
        adminView = (TextView) holder.getView(R.id.item_select_user_tv_admin_name);
        attentionBox = (CheckBox) holder.getView(R.id.item_select_user_iv_attention);

        // Sets the same view that nameView refers to, looked up by id through the holder.
        holder.setText(R.id.item_select_user_tv_name, user.getStrNickName());
        holder.setText(R.id.item_select_user_tv_school, user.getStrAgencyName());

        SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(R.id.item_select_user_sdv_surface);
        FrescoHelper.loadUrl(user.getStrPhoto(), avatarView);
        // An nIsAdmin value of 1 gives the filled admin badge and an icon right of the name. Any
        // other value gives the outlined member badge and clears the icon and padding, so a
        // recycled admin row does not keep them.
        if (user.getnIsAdmin() == 1) {
            adminView.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_bg_yellow));
            adminView.setTextColor(context.getResources().getColor(R.color.white));
            adminView.setText(context.getString(R.string.community_member_admin));
            nameView.setCompoundDrawablePadding(4);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_club_admin), null);
        } else {
            adminView.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_bg_white_line_yellow));
            adminView.setTextColor(context.getResources().getColor(R.color.bg_top_bar));
            adminView.setText(context.getString(R.string.community_member_text));
            nameView.setCompoundDrawablePadding(0);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Any nonzero tag counts as checked. The recycled row's old listener is removed and the
        // state is set before this row's listener is attached, so restoring it fires no listener.
        attentionBox.setOnCheckedChangeListener(null);
        attentionBox.setChecked(user.isTag() == 0 ? false : true);
        // GONE removes the box from the layout for the user that PublishRestrictionChecker reports
        // as current, so that row cannot be selected.
        attentionBox.setVisibility(PublishRestrictionChecker.isCurrentUser(context,user.getnUserID()) ? View.GONE : View.VISIBLE);
        attentionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Other users' tags are left unchanged here, so several users can be tagged
                    // while the static fields name only the last one checked.
                    SelectUserFragment.userIdSelected = user.getnUserID();
                    SelectUserFragment.userNameSelected = user.getStrNickName();
                    user.setTag(1);
                } else {
                    user.setTag(0);
                }
            }
        });
    }

}
