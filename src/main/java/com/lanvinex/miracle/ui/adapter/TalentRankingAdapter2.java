/*
 * List adapter for user rankings (ArrUserRankList). Each row shows the rank, avatar, nickname,
 * school and score, reuses a cached TalentViewHolder, and colors the rank badge by how high the
 * rank is. Tapping a row opens that user's page in SubActivity; the position stored in the click
 * listener is used to look up the entry at tap time.
 */
package com.lanvinex.miracle.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ArrUserRankList;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class TalentRankingAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
    private Context context;
    private List<ArrUserRankList> rankings;

    public TalentRankingAdapter2(Context context, List<ArrUserRankList> list) {
        this.context = context;
        this.rankings = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return rankings==null?0:rankings.size();
    }

    @Override
    public Object getItem(int position) {
    	return  rankings==null?null:rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	TalentViewHolder viewholder;
    	// Ranks up to 999 show as the number and larger ranks as "999+": rank 42 gives "42" and
    	// rank 1000 gives "999+". The mixed int/String ternary is boxed before String.valueOf.
    	String rank_num = String.valueOf(rankings.get(position).getnRank()<=999?rankings.get(position).getnRank():"999+");
    	String nick_name = String.valueOf(rankings.get(position).getStrNickName());
    	String school_name = String.valueOf(rankings.get(position).getStrAgencyName());
    	String integral = String.valueOf(rankings.get(position).getnScore());
    	// A layout is inflated only when no reused view is offered; otherwise the holder comes
    	// back from the tag.
    	if(convertView == null){
    		convertView = inflater.inflate(R.layout.fragitem_talent_ranking, null);
    		viewholder = new TalentViewHolder();
    		viewholder.avatarView = (SimpleDraweeView)convertView.findViewById(R.id.fragitem_talent_ranking_img_avatar);
    		viewholder.rankView = (TextView)convertView.findViewById(R.id.fragitem_talent_ranking_day_ranking_num);
    		viewholder.nicknameView = (TextView)convertView.findViewById(R.id.fragitem_talent_ranking_day_tv_nickname);
    		viewholder.schoolView = (TextView)convertView.findViewById(R.id.fragitem_talent_ranking_tv_school_name);
    		viewholder.scoreView = (TextView)convertView.findViewById(R.id.fragitem_talent_ranking_day_tv_integral);
			viewholder.itemLayout = (LinearLayout)convertView.findViewById(R.id.fragitem_talent_ranking_llyt_all);
    		convertView.setTag(viewholder);
    	}else{
    		viewholder = (TalentViewHolder)convertView.getTag();
    	}
		viewholder.rankView.setText(TextUtils.isEmpty(rank_num)?"":rank_num);
    	viewholder.nicknameView.setText(TextUtils.isEmpty(nick_name)?"":nick_name);
    	viewholder.schoolView.setText(TextUtils.isEmpty(school_name)?"":school_name);
    	viewholder.scoreView.setText(TextUtils.isEmpty(integral)?"0":integral);
    	FrescoHelper.loadUrl(rankings.get(position).getStrPhoto(), viewholder.avatarView);
		// Ranks 1 to 3 (and any value up to 3) get the yellow badge and ranks above 3 the gray
		// one; rank 3 is yellow, rank 4 gray.
		if(rankings.get(position).getnRank()>3) {
			viewholder.rankView.setBackgroundResource(R.drawable.bg_corner_gray_talent);
		}else{
			viewholder.rankView.setBackgroundResource(R.drawable.bg_corner_yellow_talent);
		}
		// A fresh listener is set on each bind so a reused row carries the position it now shows,
		// not its earlier one.
		viewholder.itemLayout.setOnClickListener(new TalentItemClickListener(position));
    	return convertView;
    }

	private static class TalentViewHolder {
		LinearLayout itemLayout;
		SimpleDraweeView avatarView;
		TextView rankView;
		TextView nicknameView;
		TextView schoolView;
		TextView scoreView;

	}
	/**
	 * Holds the row position and, on a tap, reads the user id and nickname from the list at that
	 * index.
	 */
	private class TalentItemClickListener implements View.OnClickListener{
		int position;

		public TalentItemClickListener(int pos){
			this.position=pos;
		}

		@Override
		public void onClick(View v) {
			// Acts only when the tap comes from the whole-row layout this listener was set on.
			if(v.getId()==R.id.fragitem_talent_ranking_llyt_all){
				Intent intent = new Intent();
				intent.setClass(TalentRankingAdapter2.this.context, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("rcuserid", rankings.get(position).getnUserID());
				bundle.putString("rcname",rankings.get(position).getStrNickName());
				bundle.putInt("FragmentID",44);
				intent.putExtras(bundle);
				TalentRankingAdapter2.this.context.startActivity(intent);

			}
		}
	}
}
