/*
 * Binds one User to each list row: photo, nickname and agency name, then styles an admin badge and
 * a trailing name icon depending on whether nIsAdmin equals 1. Tapping the avatar opens
 * SubActivity for that user, unless it is the signed-in user. Besides the list handed to the
 * superclass, the adapter keeps its own users list with a getter and setter, plus an
 * organizationId and a showRight flag that callers set.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends CustomRecyclerAdapter<User> {

    private List<User> users = new ArrayList<>();
    /**
     * Reassigned on each convert call, so it only refers to the avatar of the row bound last. The
     * click listener below works through the final user parameter, not through this field.
     */
    private SimpleDraweeView surface;
    private int organizationId;
    private boolean showRight;

    public UserListAdapter(Context context, List<User> lists, int layoutId) {
        super(context, lists, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final User user, int position) {

        holder.setImageUrl(R.id.riv_surface, user.getStrPhoto());
        holder.setText(R.id.tv_name, user
                .getStrNickName());
        holder.setText(R.id.tv_school, user.getStrAgencyName());
        CheckBox addFriend = (CheckBox) holder.getView(R.id.iv_attention);
        surface = (SimpleDraweeView) holder.getView(R.id.riv_surface);

        //admin text and name
        TextView admin = (TextView) holder.getView(R.id.admin_name);
        TextView name = (TextView) holder.getView(R.id.tv_name);

        // Any value other than 1 gets the member style. Both branches set the background, text
        // colour, label and trailing drawable, so a reused row view never keeps the previous
        // user's styling.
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

        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("data", "clack user");
                // The numeric id is turned into a string because NetClient.getUserId returns one.
                // For id 17 the check is "17".equals(getUserId()), and a match means tapping your
                // own avatar does nothing.
                if (!String.valueOf(user.getnUserID()).equals(NetClient.getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(context,
                            SubActivity.class);
                    Bundle bundle = new Bundle();
                    // The opened screen receives the user's id, the nickname and FragmentID 44 as
                    // extras.
                    bundle.putInt("rcuserid", user.getnUserID());
                    bundle.putString("rcname", user.getStrNickName());
                    bundle.putInt("FragmentID", 44);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /** The community the listed users are shown for. */
    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    /** Whether the row's right-hand part is shown (the search-to-invite list sets it). */
    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }

}
