/*
 * Binds each CommunityPersonalRanking to a row of the shared rank layout, capping the shown rank
 * at three digits.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CommunityPersonalRanking;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

/**
 * The members of a community ranked by contribution, in the community rank row layout: rank,
 * photo, nickname, school and score. The community-only parts of the row are hidden.
 */
public class CommunityRankAdapter extends CommonAdapter<CommunityPersonalRanking> {

    public CommunityRankAdapter(Context context, List<CommunityPersonalRanking> rankings, int layoutId) {
        super(context, rankings, layoutId);
    }

    @Override
    public void convertView(CommonViewHolder holder, CommunityPersonalRanking ranking, int position) {
        int rank = ranking.getnRank();
        // Any rank outside 1 to 999 shows "999+". Example: 42 shows "42", while 1000, 0 or a
        // negative rank show "999+".
        holder.setText(R.id.item_community_rank_tv_rank_num, rank > 999 || rank < 1 ? "999+" : String.valueOf(rank));
        holder.setPhotoUrl(R.id.item_community_rank_img_avatar, ranking.getStrPhoto());
        holder.setText(R.id.item_community_rank_tv_community_name, ranking.getStrNickName());
        holder.setText(R.id.item_community_rank_tv_community_school, ranking.getStrAgencyName());
        holder.setText(R.id.item_community_rank_tv_community_exp, ranking.getnSumScore());
        // These three views are hidden on every bind, because a row view may be reused; nothing in
        // this adapter makes them visible again.
        holder.findView(R.id.frag_community_pb_exp).setVisibility(View.GONE);
        holder.findView(R.id.item_community_rank_rlyt_wallet).setVisibility(View.GONE);
        holder.findView(R.id.item_community_rank_view_tag).setVisibility(View.GONE);
    }
}
