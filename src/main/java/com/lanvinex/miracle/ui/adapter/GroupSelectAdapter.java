/*
 * Backs a group picker list. Each row holds a name label and a checkbox, recycled through a holder
 * stored in the view's tag, and getView sets both from the Group at that position. Apart from the
 * list, the only mutable state is the allSelected flag, which selectAll sets before asking the
 * list to redraw.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Group;

import java.util.List;

/**
 * Lists groups, with each checkbox showing that group's isSelect flag, or checked once selectAll is called.
 */
public class GroupSelectAdapter extends BaseAdapter {

    private List<Group> groups;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Once true, nothing in this class sets it back, so every row stays checked from then on.
     */
    private boolean allSelected = false;

    public GroupSelectAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return (groups != null) ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (groups != null) ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_dialog_group, null);
            holder = new GroupViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_choose_group_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        Group group = groups.get(position);

        holder.nameView.setText(group.getStrGroupName());
        // The checkbox is set on every bind because a recycled row still carries the previous
        // group's checked state.
        holder.checkBox.setChecked(allSelected || group.isSelect());
        return view;
    }


    public void selectAll() {
        allSelected = true;
        // notifyDataSetChanged makes the visible rows call getView again, so they pick up the new
        // flag.
        notifyDataSetChanged();
    }

    private static class GroupViewHolder {
        private TextView nameView;
        private CheckBox checkBox;
    }
}
