/*
 * Binds users into a recycler list showing each user's photo, nickname and agency, with an admin
 * label shown only when nIsManager equals 1. A tap on the avatar opens SubActivity with the user's
 * id, nickname and FragmentID 44. The signed-in user's own row opens nothing; it is found by
 * comparing the id as a string with NetClient.getUserId().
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

public class UserListAdapter2 extends CustomRecyclerAdapter<User> {

    /**
     * Holds the avatar view of the row bound last, because convert reassigns it on each call.
     */
    private SimpleDraweeView avatarView;
    /**
     * Starts empty and is separate from the list given to the base constructor; getUsers and
     * setUsers read and replace this field.
     */
    private List<User> users = new ArrayList<User>();

    public UserListAdapter2(Context context, List<User> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ItemHolder holder, final User user, int position) {
        holder.setImageUrl(R.id.riv_surface, user.getStrPhoto());
        holder.setText(R.id.tv_name, user.getStrNickName());
        holder.setText(R.id.tv_school, user.getStrAgencyName());
        CheckBox checkBox = (CheckBox) holder.getView(R.id.iv_attention);
        avatarView = (SimpleDraweeView) holder.getView(R.id.riv_surface);
        TextView tv_manager = (TextView) holder.getView(R.id.admin_name);
        // The label is hidden first and then shown for managers, so every bind sets it explicitly
        // and a reused row does not keep another user's label.
        tv_manager.setVisibility(View.INVISIBLE);
        if (user.getnIsManager() == 1) {
            tv_manager.setVisibility(View.VISIBLE);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("data", "clack user");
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
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
