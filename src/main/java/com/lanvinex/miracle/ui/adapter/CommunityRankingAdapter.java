/*
 * Binds community ranking entries into grid cells with a logo, a name and a crown icon for the
 * first three positions. Binding goes through convertView, which casts each item and calls
 * bindRanking.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.CommunityRanking;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 社团榜单
 * 
 */
public class CommunityRankingAdapter extends CommonAdapter {
	private List<CommunityRanking> rankings;
	public CommunityRankingAdapter(Context context, List rankings, int layoutId) {
		super(context, rankings, layoutId);
		this.rankings = rankings;
	}

	@Override
	public void convertView(CommonViewHolder holder, Object ranking, int position) {
		CommunityRanking communityRanking = (CommunityRanking) ranking;
		bindRanking(holder, communityRanking, position);
	}

	public void bindRanking(CommonViewHolder holder, CommunityRanking ranking, int position) {
		SimpleDraweeView icon = (SimpleDraweeView) holder
				.getView(R.id.griditem_common_riv_avatar);
		TextView name = (TextView) holder.getView(R.id.griditem_common_tv_name);
		ImageView crown = (ImageView) holder.getView(R.id.icon_crown);
		// Null photo or name are skipped, leaving the cell's earlier content in place.
		if (ranking.getStrOrganizationPhoto() != null) {
			FrescoHelper.loadUrl(ranking.getStrOrganizationPhoto(), icon);
		}
		if (ranking.getStrOrganizationName() != null) {
			name.setText(ranking.getStrOrganizationName());
		}
		// The crown is first made visible so that a recycled cell that hid it can show it again;
		// the default branch hides it.
		crown.setVisibility(View.VISIBLE);
		// Rank comes only from the list position: positions 0, 1 and 2 get the first, second and
		// third crowns, and position 3 onward shows none.
		switch (position) {
		case 0:
			if (context != null) {
				crown.setBackground(context.getResources().getDrawable(R.drawable.icon_first));
			}
			break;
		case 1:
			if (context != null) {
				crown.setBackground(context.getResources().getDrawable(R.drawable.icon_second));
			}
			break;
		case 2:
			if (context != null) {
				crown.setBackground(context.getResources().getDrawable(R.drawable.icon_thrid));
			}
			break;
		default:
			crown.setVisibility(View.GONE);
			break;
		}

	}
}
