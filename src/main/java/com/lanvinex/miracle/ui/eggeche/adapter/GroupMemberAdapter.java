/*
 * Binds group members to list rows showing avatar, nickname, agency name and a relative time,
 * reusing recycled rows through a ViewHolder kept as the row's tag; a null list shows as empty.
 */
package com.lanvinex.miracle.ui.eggeche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

//群组成员管理
public class GroupMemberAdapter extends BaseAdapter{

    private Context context;
    private List<GroupMember> members;
    /**
     * Built once from the constructor's context so each getView call reuses it.
     */
    private LayoutInflater inflater;

    public GroupMemberAdapter(Context context, List<GroupMember> members){
        this.context = context;
        this.members = members;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return members != null ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are cached in the tag, letting later reuse skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_activity_friend,parent,false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.riv_group_member_surface);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_group_member_name);
            holder.school = (TextView) convertView.findViewById(R.id.tv_group_member_school);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the list without a null check; getView is only asked for positions below getCount,
        // which is 0 for a null list.
        GroupMember member = members.get(position);
        holder.nickname.setText(member.getStrNickName());
        holder.school.setText(member.getStrAgencyName());
        // Current time in whole seconds cast to int, e.g. 123456 ms gives 123, passed with the
        // member's nTime to build the relative text.
        int curTime = (int) (System.currentTimeMillis()/1000);
        holder.time.setText(DateTimeUtils.describeRelativeTime(curTime, member.getnTime()));
        FrescoHelper.loadUrl(member.getStrPhoto(), holder.avatar);
        return convertView;
    }

    public interface MemberMarker {

    }

    private static class ViewHolder {
        private SimpleDraweeView avatar;
        private TextView nickname;
        private TextView school;
        private TextView time;
    }

}
