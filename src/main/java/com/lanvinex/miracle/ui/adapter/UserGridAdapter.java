/*
 * Feeds a grid of users in which two sentinel entries act as buttons. A user id of -1 draws the
 * add icon, -2 draws the remove icon, and any other id draws an avatar with a nickname.
 * getItemViewType splits the two kinds, so the grid hands each cell a recycled view of the
 * matching layout, and getView reads or creates the matching holder through the view tag. A tap on
 * a real user's avatar opens SubActivity for that user unless it is the signed-in user. A tap on a
 * sentinel opens SubActivity with FragmentID 72 for -1 or 73 for -2, passing activityId.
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

public class UserGridAdapter extends BaseAdapter {

    private List<User> users;
    private Context context;
    private boolean editable;
    /**
     * Sent with every add or remove tap under AddOrDelHarbinActivityUserFragment.ACTIVITY_ID. The
     * listener reads this field at tap time, so setActivityId also affects cells already bound.
     */
    private int activityId;

    public UserGridAdapter(Context context, List<User> users, boolean editable, int activityId) {
        this.users = users;
        this.context = context;
        this.editable = editable;
        this.activityId = activityId;
    }

    /**
     * The two type values, 0 and 1, must stay below the 2 returned by getViewTypeCount.
     */
    private static final int TYPE_JOB = 0;
    private static final int TYPE_CONTRIBUTE = TYPE_JOB + 1;

    @Override
    public int getCount() {
        // Logs the count on every call; a null list counts as 0.
        Logger.debug("data","count="+(users!=null?users.size():0));
        return (users != null ? users.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return (users != null ? users.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // user ids -1 and -2 stand for the add and remove buttons
    @Override
    public int getItemViewType(int position) {
        User user = users.get(position);
        // For example, id -2 gives TYPE_CONTRIBUTE and id 7 gives TYPE_JOB.
        return (user.getnUserID() != -1 && user.getnUserID() != -2 ?
                TYPE_JOB : TYPE_CONTRIBUTE);
    }


    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        Logger.debug("data", "getView");
        JobHolder jobHolder = null;
        ContributeHolder contributeHolder = null;
        View view = contentView;

        if (view == null) {
            // With no view to reuse, inflates the layout for this cell's type without a parent and
            // stores a new holder as the tag.
            switch (getItemViewType(position)) {
                case TYPE_JOB:
                    jobHolder = new JobHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.griditem_hot_jobs, null);
                    jobHolder.jobName = (TextView) view.findViewById(R.id.griditem_hot_jobs_tv_job_name);
                    jobHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.griditem_hot_jobs_riv_job);
                    view.setTag(jobHolder);
                    break;

                case TYPE_CONTRIBUTE:
                    contributeHolder = new ContributeHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.griditem_contril, null);
                    contributeHolder.icon = (ImageView) view.findViewById(R.id.griditem_contril);
                    view.setTag(contributeHolder);
                    break;

            }
        } else {
            // The grid recycles views per view type, so a reused view already carries the layout
            // and holder for this type, and the tag cast matches.
            switch (getItemViewType(position)) {
                case TYPE_JOB:
                    jobHolder = (JobHolder) view.getTag();
                    break;

                case TYPE_CONTRIBUTE:
                    contributeHolder = (ContributeHolder) view.getTag();
                    break;
            }
        }


        switch (getItemViewType(position)) {
            case TYPE_JOB:
                User user = users.get(position);
                FrescoHelper.loadUrl(user.getStrPhoto(), jobHolder.avatarView);
                String jobName = user.getStrNickName();
                // A null or empty nickname shows as an empty string.
                jobHolder.jobName.setText(TextUtils.isEmpty(jobName) ? "" : jobName);

                jobHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("data", "clack user");
                        // The listener reads users.get(position) when tapped, not when bound, so
                        // it sees the list as it is at that moment. The cell does nothing when its
                        // id, as a string, equals NetClient.getUserId().
                        if (!String.valueOf(users.get(position).getnUserID()).equals(NetClient.getUserId())) {
                            Intent intent = new Intent();
                            intent.setClass(context, SubActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("rcuserid", users.get(position).getnUserID());
                            bundle.putString("rcname", users.get(position).getStrNickName());
                            bundle.putInt("FragmentID", 44);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }

                    }
                });
                break;
            case TYPE_CONTRIBUTE:
                // Only -1 gets the add icon; the other sentinel, -2, gets the remove icon.
                if (users.get(position).getnUserID() == -1) {
                    contributeHolder.icon.setImageResource(R.drawable.add_user);
                } else {
                    contributeHolder.icon.setImageResource(R.drawable.remove_user);
                }

                contributeHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug("data", "clack cc");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, SubActivity.class);
                        // The id is read at tap time: -1 gives FragmentID 72, and any other id
                        // reaching this branch gives 73.
                        int fragmentID=users.get(position).getnUserID() == -1 ? 72:73;
                        bundle.putInt(AddOrDelHarbinActivityUserFragment.ACTIVITY_ID, activityId);
                        bundle.putInt("FragmentID",fragmentID);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }

        return view;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    /**
     * Holds the nickname and avatar views of a real-user cell.
     */
    public static class JobHolder {
        TextView jobName;
        SimpleDraweeView avatarView;
    }

    /**
     * Holds the single icon view of an add or remove sentinel cell.
     */
    public static class ContributeHolder {
        ImageView icon;
    }
}
