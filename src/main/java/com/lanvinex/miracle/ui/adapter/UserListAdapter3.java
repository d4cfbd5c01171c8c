/*
 * Binds a selectable member list: each row shows photo, nickname, agency name and admin styling,
 * and a check box that reflects whether the user's nUserID is in the adapter's users list. Tapping
 * the row or the check box adds the user to that list or removes it, then posts a TotalEvent on
 * EventBus. Admins cannot be picked through the row. Tapping the avatar opens another user's
 * SubActivity screen. Callers read the selection with getDataList and can replace it with
 * setUsers.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.TotalEvent;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter3 extends CustomRecyclerAdapter<User> {

    private LinearLayout itemLayout;
    /**
     * Holds the current selection, matched by nUserID rather than by object identity. Clicks add
     * and remove entries here, and getDataList exposes this list.
     */
    private List<User> users = new ArrayList<>();
    private SimpleDraweeView avatar;

    public UserListAdapter3(Context context, List<User> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    public void convert(final ViewHolder holder, final User user, int position) {

        holder.setImageUrl(R.id.riv_surface, user.getStrPhoto());
        holder.setText(R.id.tv_name, user
                .getStrNickName());
        holder.setText(R.id.tv_school, user.getStrAgencyName());
        itemLayout = (LinearLayout) holder.getView(R.id.item_user_layout);
        avatar = (SimpleDraweeView) holder.getView(R.id.riv_surface);
        TextView admin = (TextView) holder.getView(R.id.admin_name);
        TextView name = (TextView) holder.getView(R.id.tv_name);
        final CheckBox check = (CheckBox) holder.getView(R.id.iv_attention);
        // Made visible on every bind before the admin check can hide it, because a reused row may
        // still be invisible from an admin bound earlier.
        check.setVisibility(View.VISIBLE);

        if (user.getnIsAdmin() == 1) {
            admin.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_bg_yellow));
            admin.setTextColor(context.getResources().getColor(R.color.white));
            admin.setText(context.getString(R.string.community_member_admin));

            name.setCompoundDrawablePadding(4);
            name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_club_admin), null);
        } else {
            admin.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_bg_white_line_yellow));
            admin.setTextColor(context.getResources().getColor(R.color.bg_top_bar));
            admin.setText(context.getString(R.string.community_member_text));

            name.setCompoundDrawablePadding(0);
            name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (user.getnIsAdmin() == 1) {
            check.setVisibility(View.INVISIBLE);
        }

        // The checked state comes from the selection list, not from the view, so a reused row
        // shows the right state for the user now bound.
        if (isSelected(user)) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }

        // clicking the whole row toggles the check box
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admins cannot be selected: the row click is ignored for them, matching their
                // hidden check box.
                if (user.getnIsAdmin() == 1) {
                    return;
                }
                if (check.isChecked()) {
                    check.setChecked(false);
                } else {
                    check.setChecked(true);
                }

                // The state after the manual toggle decides the action. The isSelected guard keeps
                // a user from being added twice.
                if (check.isChecked()) {
                    if (!isSelected(user)) {
                        Logger.debug("data", "add check");
                        users.add(user);
                    }
                } else {
                    // Removal matches on nUserID, so an entry that came from setUsers is removed
                    // even if it is a different object with the same id.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getnUserID() == user.getnUserID()) {
                            Logger.debug("data", "remove check");
                            users.remove(i);
                        }
                    }
                }

                // Posted after every toggle, whether or not the list changed, so subscribers can
                // recount the selection.
                EventBus.getDefault().post(new TotalEvent());
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("data", "clack user");
                if (!String.valueOf(user.getnUserID()).equals(NetClient.getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            SubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("rcuserid", user.getnUserID());
                    bundle.putString("rcname", user.getStrNickName());
                    bundle.putInt("FragmentID", 44);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        // A CheckBox flips its own checked state before onClick runs, so isChecked here is already
        // the new state. Unlike the row handler, no manual toggle is needed.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check.isChecked()) {
                    if (!isSelected(user)) {
                        Logger.debug("data", "add check");
                        users.add(user);
                    }
                } else {
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getnUserID() == user.getnUserID()) {
                            Logger.debug("data", "remove check");
                            users.remove(i);
                        }
                    }
                }

                EventBus.getDefault().post(new TotalEvent());
            }
        });
    }

    /**
     * Scans the whole selection comparing nUserID; an empty list gives false. With selected ids
     * [3, 8], a user with id 8 returns true.
     */
    public boolean isSelected(User user) {

        boolean result = false;

        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getnUserID() == user.getnUserID()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the live selection list itself, so later clicks keep changing what the caller holds.
     */
    public List<User> getDataList() {
        return users;
    }

    /**
     * Replaces the selection list. Clicks then add to and remove from the passed list directly,
     * and rows already bound show the new state only when they are bound again.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

}
