/*
 * Lists group members, reusing row views through a GroupMemberHolder kept as each view's tag. Each
 * row shows the nickname, agency and photo, and a tap on the photo opens SubActivity for that
 * member. The mode chosen at construction decides the action button. Mode 0 shows an add button
 * whose text and enabled state follow the member's status, and a tap calls OnAddListener. Mode 1
 * shows a move button that calls OnMoveListener. A null listener is skipped.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    private Context context;
    /**
     * getCount returns 0 while this is null, so no rows are requested until a list is supplied.
     */
    private List<GroupMember> members;

    private int mode;

    // ListView的布局加载器
    private LayoutInflater inflater;

    private OnAddListener addListener;
    private OnMoveListener moveListener;

    /**
     * Receives the row position when the add button is tapped on a member whose status is 1.
     */
    public interface OnAddListener {
        void onAdd(int position);
    }

    public interface OnMoveListener {
        void onMove(int position);
    }

    // 构造函数，将相关数据初始化，并新建布局加载器
    public GroupMemberAdapter(Context context, int mode, List<GroupMember> members, OnAddListener addListener, OnMoveListener moveListener) {
        this.context = context;
        this.members = members;
        this.mode = mode;
        this.addListener = addListener;
        this.moveListener = moveListener;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final GroupMemberHolder holder;
        if (contentView == null) {
            // Inflated without a parent, so layout params on the item layout's root are not
            // applied.
            contentView = inflater.inflate(R.layout.item_group_member, null);

            holder = new GroupMemberHolder();

            holder.surface = (SimpleDraweeView) contentView.findViewById(R.id.riv_group_member_surface);
            holder.nameView = (TextView) contentView.findViewById(R.id.tv_group_member_name);
            holder.schoolView = (TextView) contentView.findViewById(R.id.tv_group_member_school);
            holder.addButton = (Button) contentView.findViewById(R.id.tv_group_member_add_status);
            holder.moveButton = (Button) contentView.findViewById(R.id.bt_move);

            contentView.setTag(holder);
        } else {
            holder = (GroupMemberHolder) contentView.getTag();
        }

        final GroupMember member = members.get(position);

        holder.nameView.setText(member.getStrNickName());
        holder.schoolView.setText(member.getStrAgencyName());
        FrescoHelper.loadUrl(member.getStrPhoto(), holder.surface);
        holder.surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rcuserid", member.getnUserID());
                bundle.putString("rcname", member.getStrNickName());
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });


        if (mode == 0) {
            int status = member.getnStatus();

            boolean add = true;

            int textID = R.string.group_invite;
            // Status 3 shows group_wait and status 2 shows group_added, both disabled. Status 1
            // shows group_add and is enabled. Status 0 falls through to default, keeping
            // group_invite but disabled. Any other value keeps group_invite and stays enabled, yet
            // only status 1 reaches addListener on a tap.
            switch (status) {
                case 3:
                    add = false;
                    textID = R.string.group_wait;
                    break;
                case 2:
                    add = false;
                    textID = R.string.group_added;
                    break;
                case 1:
                    textID = R.string.group_add;
                    break;
                case 0:
                    add = false;
                default:
                    break;
            }
            holder.addButton.setVisibility(member.getnStatus() == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.addButton.setEnabled(add);
            holder.addButton.setTextColor(
                    context.getResources().getColor(add ? R.color.text_publish_green : R.color.text_publish_gray));
            // The icon gets bounds from its minimum size because setCompoundDrawables draws
            // nothing for a drawable that has no bounds.
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_add_green);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.addButton.setCompoundDrawables(add ? drawable : null, null, null, null);

            // This later visibility call decides the final state. The button is GONE on the
            // signed-in user's own row, found by comparing the id as a string with
            // NetClient.getUserId(), and VISIBLE on every other row.
            holder.addButton.setVisibility(String.valueOf(member.getnUserID()).equals(NetClient.getUserId()) ? View.GONE : View.VISIBLE);
            holder.addButton.setText(textID);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status == 1 && addListener != null) {
                        addListener.onAdd(position);
                    }
                }
            });

            holder.moveButton.setVisibility(View.GONE);

        }

        // In mode 1 only the move button shows. In modes other than 0 and 1 neither branch runs,
        // so both buttons keep the visibility set by the layout.
        if (mode == 1) {
            holder.addButton.setVisibility(View.GONE);
            holder.moveButton.setVisibility(View.VISIBLE);
        }

        // The move listener is attached in every mode; only the button's visibility decides
        // whether it can be tapped.
        holder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moveListener != null) {
                    moveListener.onMove(position);
                }
            }
        });

        return contentView;
    }

    private static class GroupMemberHolder {
        private SimpleDraweeView surface;
        private TextView nameView;
        private TextView schoolView;
        private Button addButton;

        private Button moveButton;
    }


}
