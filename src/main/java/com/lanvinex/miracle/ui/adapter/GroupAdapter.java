/*
 * Lists contact groups in an AdapterView and supports a select mode with checkboxes. getView
 * reuses rows through a GroupViewHolder tag and shows the check area and checkbox only in select
 * mode, plus the arrow for groups of type 1. It fills name, checked state and member count from
 * the Group. Taps on the check area go to the OnGroupClickListener by position; the checkbox state
 * is only read from group.isSelect(), so a change appears once the model is updated and the list
 * is redrawn. enterSelectMode turns select mode on and refreshes, and nothing in this class turns
 * it off.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Group;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Group> groups;
    private boolean inSelectMode = false;
    private OnGroupClickListener listener;

    public GroupAdapter(Context context, List<Group> groups) {
        setData(context,groups);
    }

    public GroupAdapter(Context context, List<Group> groups,OnGroupClickListener listener) {
        setData(context,groups);
        this.listener = listener;
    }

    /**
     * Replaces the context and list and rebuilds the inflater. It does not notify, so a view
     * already showing the old list redraws only when notified.
     */
    public void setData(Context context, List<Group> groups){
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_contacts_group_name);
            groupViewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_contacts_group_number);
            groupViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
            groupViewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_go);
            groupViewHolder.checkLayout  = (RelativeLayout)convertView.findViewById(R.id.rl_cb);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind so recycled rows follow the current mode.
        groupViewHolder.checkLayout.setVisibility(inSelectMode?View.VISIBLE:View.GONE);
        groupViewHolder.checkBox.setVisibility(inSelectMode?View.VISIBLE:View.GONE);

        Group group = groups.get(position);
        groupViewHolder.arrowIcon.setVisibility(inSelectMode && group.getnType() == 1?View.VISIBLE:View.GONE);
        groupViewHolder.checkBox.setChecked(group.isSelect());
        groupViewHolder.nameText.setText(group.getStrGroupName());

        // group_number is used as a format string with the member count as its one argument.
        String groupNumber = String.format(context.getResources().getString(R.string.group_number),group.getnGroupUserCount());
        groupViewHolder.numberText.setText(groupNumber);
        groupViewHolder.checkBox.setChecked(group.isSelect());

        // Reattached on each bind so the captured position belongs to the row's current group.
        // Without a listener, taps do nothing.
        groupViewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                  listener.onGroupClick(position);
                }
            }
        });
        return convertView;
    }

    public void enterSelectMode(){
        inSelectMode = true;
        notifyDataSetChanged();
    }


    public interface OnGroupClickListener{
        void onGroupClick(int position);
    }

    private static class GroupViewHolder {
        CheckBox checkBox;
        TextView nameText;
        TextView numberText;
        ImageView arrowIcon;
        RelativeLayout checkLayout,unusedLayout;
    }
}
