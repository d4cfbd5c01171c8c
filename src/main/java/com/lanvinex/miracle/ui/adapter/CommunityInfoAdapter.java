package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Community;

import java.util.List;

/**
 * The details of a community: its summary, type, level and member and activity counts.
 */
public class CommunityInfoAdapter extends CustomRecyclerAdapter<Community> {

    public CommunityInfoAdapter(Context context, List<Community> communities, int layoutId) {
        super(context, communities, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Community community, int position) {
        holder.setText2(R.id.community_info_tv_summary, community.getStrOrganizationSummary());
        holder.setText2(R.id.community_info_tv_type, community.getStrOrgType());
        holder.setText2(R.id.community_info_tv_level, community.getStrOrgLevel());
        holder.setText2(R.id.community_info_tv_member_count, community.getNOrganizationMemberCount());
        holder.setText2(R.id.community_info_tv_activity_count, community.getNActivityCount());
    }
}
