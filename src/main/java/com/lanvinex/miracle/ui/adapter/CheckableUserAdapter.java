/*
 * Shows users in a recycler list with a checkbox each, and keeps the checked ones in checkedUsers,
 * matched by user id rather than by object. A tap on the row and a tap on the checkbox both update
 * that list and then post an EventBus event chosen by mode: mode 1 posts ShareEvent, mode 0 posts
 * BadgeEvent, mode 3 posts BackEvent and mode 2 posts none. Rows of managers, and every row in
 * mode 2, hide the checkbox. A tap on the avatar opens SubActivity for that user unless it is the
 * signed-in user.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.BackEvent;
import com.lanvinex.miracle.event.BadgeEvent;
import com.lanvinex.miracle.event.ShareEvent;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CheckableUserAdapter extends CustomRecyclerAdapter<User> {

    private LinearLayout itemLayout;
    private SimpleDraweeView avatarView;
    /**
     * Starts empty and belongs to the adapter. getCheckedUsers returns this same list, so callers
     * see later taps, and setCheckedUsers replaces it to preset checks.
     */
    private List<User> checkedUsers = new ArrayList<>();
    private int mode;

    public CheckableUserAdapter(Context context, List<User> list, int layoutId, int mode) {
        super(context, list, layoutId);
        this.mode = mode;
    }

    @Override
    public void convert(final ItemHolder holder, final User user, int position) {
        Logger.debug("data", "position" + position + " " + user.getnUserID() + user.getStrNickName());

        holder.setImageUrl(R.id.riv_surface, user.getStrPhoto());
        holder.setText(R.id.tv_name, user.getStrNickName());
        holder.setText(R.id.tv_school, user.getStrAgencyName());
        itemLayout = (LinearLayout) holder.getView(R.id.item_user_layout);
        avatarView = (SimpleDraweeView) holder.getView(R.id.riv_surface);
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.iv_attention);
        // Visibility is reset on each bind before the hide check, so every bind decides it afresh
        // instead of keeping the state from the last user shown in this view.
        checkBox.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the checkbox's space in the layout.
        if (user.getnIsManager() == 1 || mode == 2) {
            checkBox.setVisibility(View.INVISIBLE);
        }
        // The checked state comes from checkedUsers, not from the view, so it follows the user's
        // id whenever the row is bound again.
        if (isUserChecked(user)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles the checkbox by hand here, and the code below then brings
                // checkedUsers in line with the new state.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
                if (checkBox.isChecked()) {

                    // The guard stops a user from being added twice, for example when
                    // setCheckedUsers already holds that id.
                    if (!isUserChecked(user)) {
                        Logger.debug("data", "add check");
                        checkedUsers.add(user);
                    }
                } else {
                    // Drops the entries whose user id matches the unchecked user.
                    for (int i = 0; i < checkedUsers.size(); i++) {
                        if (checkedUsers.get(i).getnUserID() == user.getnUserID()) {
                            Logger.debug("data", "remove check");
                            checkedUsers.remove(i);
                        }
                    }
                }
                if (mode == 1) {
                    EventBus.getDefault().post(new ShareEvent());
                } else if (mode == 0) {
                    EventBus.getDefault().post(new BadgeEvent());
                } else if (mode == 3) {
                    EventBus.getDefault().post(new BackEvent());
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("data", "clack user");
                // User ids are ints, and NetClient.getUserId() is compared as a string, so id 42
                // matches "42". On the signed-in user's own row the avatar opens nothing.
                if (!String.valueOf(user.getnUserID()).equals(NetClient.getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(context, SubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("rcuserid", user.getnUserID());
                    bundle.putString("rcname", user.getStrNickName());
                    bundle.putInt("FragmentID", 44);
                    intent.putExtras(bundle);

                    context.startActivity(intent);
                }

            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already flipped its state when its click listener runs. isChecked
                // is therefore the new state, and unlike the row listener no manual toggle is
                // needed.
                if (checkBox.isChecked()) {
                    if (!isUserChecked(user)) {
                        Logger.debug("data", "add check");
                        checkedUsers.add(user);
                    }
                } else {

                    for (int i = 0; i < checkedUsers.size(); i++) {
                        if (checkedUsers.get(i).getnUserID() == user.getnUserID()) {
                            Logger.debug("data", "remove check");
                            checkedUsers.remove(i);
                        }
                    }
                }
                if (mode == 1) {
                    EventBus.getDefault().post(new ShareEvent());
                } else if (mode == 0) {
                    EventBus.getDefault().post(new BadgeEvent());
                } else if (mode == 3) {
                    EventBus.getDefault().post(new BackEvent());
                }
            }
        });
    }

    /**
     * Scans the whole list and returns true if any entry has the same user id; an empty list gives
     * false.
     */
    public boolean isUserChecked(User user) {
        boolean isChecked = false;
        for (int i = 0; i < checkedUsers.size(); i++) {
            if (checkedUsers.get(i).getnUserID() == user.getnUserID()) {
                isChecked = true;
            }
        }
        return isChecked;
    }

    public List<User> getCheckedUsers() {
        return checkedUsers;
    }

    public void setCheckedUsers(List<User> checkedUsers) {
        this.checkedUsers = checkedUsers;
    }
}
