/*
 * Binds one Community to a recycler row, setting five text views, and makes the member count
 * clickable. The click builds a Bundle holding a fragment number and the organization id, then
 * starts SubActivity with it as extras.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.community.CommunityAllUserListFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.ui.base.SubActivity;

import java.util.List;

/**
 * The details of a community: its summary, type, level and member and activity counts. A tap on
 * the member count opens the member list (FragmentID 120).
 */
public class CommunityInfoAdapter extends CustomRecyclerAdapter<Community> {

    public CommunityInfoAdapter(Context context, List<Community> communities, int layoutId) {
        super(context, communities, layoutId);
    }

    /**
     * The community parameter is final so the click listener created below can capture it. Each
     * bind sets a new listener, so a recycled row opens the community it currently shows.
     */
    @Override
    public void convert(ViewHolder holder, final Community community, int position) {
        holder.setText(R.id.community_info_tv_summary, community.getStrOrganizationSummary());
        holder.setText(R.id.community_info_tv_type, community.getStrOrgType());
        holder.setText(R.id.community_info_tv_level, community.getStrOrgLevel());
        holder.setText(R.id.community_info_tv_member_count, community.getNOrganizationMemberCount());
        holder.setText(R.id.community_info_tv_activity_count, community.getNActivityCount());
        holder.getView(R.id.community_info_tv_member_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 120);
                // The organization id passes through Integer.valueOf and is stored under the key
                // constant from CommunityAllUserListFragment.
                bundle.putInt(CommunityAllUserListFragment.ORGANIZATION_ID, Integer.valueOf(community.getNOrganizationID()));
                context.startActivity(new Intent(context, SubActivity.class).putExtras(bundle));
            }
        });
    }
}
