/*
 * Lists group members with an avatar, a nickname, a school name and a checkbox that mirrors each
 * member's selected flag. getView only reads the GroupMember objects and never writes the
 * selection back. Whatever changes a member's selection must update the model and refresh the
 * adapter for the checkbox to follow. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class GroupMemberAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GroupMember> members;
    private Context context;

    public interface SelectCallback {

    }

    public GroupMemberAdapter2(Context context, List<GroupMember> members) {
        this.context = context;
        this.members = members;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_* attributes on the root of
            // item_choose_friends are not applied to the row.
            convertView = inflater.inflate(R.layout.item_choose_friends, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.riv_group_member_surface);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_group_member_name);
            viewHolder.schoolText = (TextView) convertView.findViewById(R.id.tv_group_member_school);
            viewHolder.selectBox = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupMember groupMember = members.get(position);
        viewHolder.nameText.setText(groupMember.getStrNickName());
        viewHolder.schoolText.setText(groupMember.getStrAgencyName());
        FrescoHelper.loadUrl(groupMember.getStrPhoto(), viewHolder.avatar);
        // The checked state is set on every bind, so a recycled row never keeps the previous
        // member's tick.
        viewHolder.selectBox.setChecked(groupMember.isSelected());
        return convertView;
    }


    /**
     * Holds the four child views that are found once, when a row is inflated.
     */
    private static class ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameText;
        private TextView schoolText;
        private CheckBox selectBox;
    }
}
