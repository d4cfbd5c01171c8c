/*
 * Shows an activity's participants as a mix of user cells and action cells. Entries with user id
 * -1 or -2 are action cells with an add or remove icon; every other entry is a user cell with
 * avatar and nickname. getItemViewType picks one of two layouts and holder types, so recycled
 * views come back only for the same type. Tapping a user's avatar opens SubActivity with fragment
 * id 44 unless that user is the logged-in one. Tapping an action icon opens SubActivity with
 * fragment id 72 for -1 or 73 otherwise, passing activityId.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.AddOrDelHarbinActivityUserFragment;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    /**
     * View type values must stay in the range 0 to getViewTypeCount() - 1, as ListView requires.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_ACTION = 1;
    private List<User> users;
    private Context context;
    /**
     * Read when an action icon is tapped, so a later setActivityId call also changes what
     * already-bound icons send.
     */
    private int activityId;

    public UserAdapter(Context context, List<User> users, int activityId) {
        this.users = users;
        this.context = context;
        this.activityId = activityId;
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
    public int getItemViewType(int position) {
        // An empty list falls back to TYPE_ACTION without reading any element.
        if (users.size() > 0) {
            User user = users.get(position);
            // user id -1 marks the "add" entry, -2 the "remove" entry
            if (user.getnUserID() != -1 && user.getnUserID() != -2) {
                return TYPE_USER;
            } else {
                return TYPE_ACTION;
            }
        }else {
            return TYPE_ACTION;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE constants so the list keeps a separate recycling pool per type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        UserViewHolder userHolder = null;
        UserActionViewHolder actionHolder = null;
        // A new view is inflated for the row's type and its holder is stored as the tag.
        if (convertView == null) {
            switch (type) {
                case TYPE_USER:
                    userHolder = new UserViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
                    userHolder.nameView = (TextView) convertView.findViewById(R.id.griditem_hot_jobs_tv_job_name);
                    userHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.griditem_hot_jobs_riv_job);
                    convertView.setTag(userHolder);
                    break;
                case TYPE_ACTION:
                    actionHolder = new UserActionViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.griditem_contril, null);
                    actionHolder.icon = (ImageView) convertView.findViewById(R.id.griditem_contril);
                    convertView.setTag(actionHolder);
                    break;
                default:
                    break;
            }

        } else {
            // The list only recycles views of the same type, so the tag cast matches the holder
            // created for that type.
            switch (type) {
                case TYPE_USER:
                    userHolder = (UserViewHolder) convertView.getTag();
                    break;
                case TYPE_ACTION:
                    actionHolder = (UserActionViewHolder) convertView.getTag();
                    break;
                default:
                    break;
            }

        }
        // With an empty list, the inflated or recycled view is returned without binding.
        if (users.size() <= 0) {
            return convertView;
        }
        switch (type) {
            case TYPE_USER:
                User user = users.get(position);
                FrescoHelper.loadUrl(user.getStrPhoto(), userHolder.avatarView);
                String nickname = user.getStrNickName();
                userHolder.nameView.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
                userHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is compared as text with NetClient.getUserId(), so tapping the
                        // logged-in user's own avatar does nothing. The entry is read again at tap
                        // time from the current list.
                        if (!String.valueOf(users.get(position).getnUserID()).equals(NetClient.getUserId())) {
                            Intent intent = new Intent();
                            intent.setClass(context, SubActivity.class);
                            Bundle bundle = new Bundle();
                            // The bundle carries the tapped user's id and nickname together with
                            // FragmentID 44.
                            bundle.putInt("rcuserid", users.get(position).getnUserID());
                            bundle.putString("rcname", users.get(position).getStrNickName());
                            bundle.putInt("FragmentID", 44);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            case TYPE_ACTION:
                // Id -1 shows the add icon; any other action entry, which is -2, shows the remove
                // icon.
                if (users.get(position).getnUserID() == -1) {
                    actionHolder.icon.setImageResource(R.drawable.add_user);
                } else {
                    actionHolder.icon.setImageResource(R.drawable.remove_user);
                }
                actionHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("data", "clack cc");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, SubActivity.class);
                        // Id -1 selects fragment 72, any other action entry selects 73, and both
                        // receive activityId.
                        int index = users.get(position).getnUserID() == -1 ? 72 : 73;
                        bundle.putInt(AddOrDelHarbinActivityUserFragment.ACTIVITY_ID, activityId);
                        bundle.putInt("FragmentID", index);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Returns the id that action icons pass under AddOrDelHarbinActivityUserFragment.ACTIVITY_ID.
     */
    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    /**
     * Holder for user cells, inflated from item_search_user.
     */
    public static class UserViewHolder {
        TextView nameView;
        SimpleDraweeView avatarView;
    }

    /**
     * Holder for action cells, inflated from griditem_contril.
     */
    public static class UserActionViewHolder {
        ImageView icon;
    }

}
