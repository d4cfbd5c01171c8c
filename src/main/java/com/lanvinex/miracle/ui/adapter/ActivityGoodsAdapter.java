/*
 * Binds each ActivityGoods record into a list row: its photo, an award line built from a string
 * resource plus the goods name, the nickname and the agency. A tap on the photo opens SubActivity
 * for that record's user. The first row shows the header section and the last row shows the
 * add-zone section, both judged against itemCount, so setItemCount must be given the list size
 * before rows are bound. The status passed to the constructor sets the header text when it equals
 * ActivityGoodsListFragment.ACTIVITY_STATUE_ONGOING.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.ActivityGoodsListFragment;
import com.lanvinex.miracle.model.ActivityGoods;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public class ActivityGoodsAdapter extends CommonAdapter{
	/**
	 * These view fields hold the views of whichever row was bound last, because bindData reassigns
	 * them on every call.
	 */
	private RelativeLayout addZoneLayout;
	private RelativeLayout headLayout;
	private ImageView photoView;
	/**
	 * Stays 0 until setItemCount is called. With 0, the last-row position itemCount-1 is -1, so no
	 * row ever shows the add zone.
	 */
	private int itemCount;
	private TextView headItemText;
	private int activityStatus;
	
	@Override
	public void convertView(CommonViewHolder holder, Object item, int position) {
		// Casts each item to ActivityGoods, so a list holding any other type throws
		// ClassCastException here.
		bindData(holder, (ActivityGoods)item,position);
	}

	public ActivityGoodsAdapter(Context context, List<ActivityGoods> list,int layoutId,int statue) {
		super(context, list,layoutId);
		this.activityStatus=statue;
	}

	public void bindData(CommonViewHolder holder, final ActivityGoods activityGoods,int position) {
		holder.setImageUrl(R.id.img_user_photo, activityGoods.getStrPhoto());
		holder.setText(R.id.tv_award_salary,context.getResources().getString(R.string.get_award_text) + activityGoods.getStrGoodsName());
		holder.setText(R.id.tv_user_name, activityGoods.getStrNickName());
		holder.setText(R.id.tv_agency, activityGoods.getStrAgencyName());
		addZoneLayout=(RelativeLayout) holder.getView(R.id.add_zone_layout);
		headLayout=(RelativeLayout) holder.getView(R.id.head_id);
		photoView=(ImageView) holder.getView(R.id.img_user_photo);
		headItemText=(TextView) holder.getView(R.id.head_item_text);
		// Only the ongoing status sets the header text; any other status leaves whatever text the
		// row's layout already holds.
		if(ActivityGoodsListFragment.ACTIVITY_STATUE_ONGOING==getActivityStatus()){
			headItemText.setText(context.getResources().getString(R.string.activity_ongoing_award_text));
		}
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sends the record's user id and nickname, with FragmentID 44, to SubActivity.
				Intent intent = new Intent();
				intent.setClass(context, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("rcuserid", activityGoods.getnUserID());
				bundle.putString("rcname", activityGoods.getStrNickName());
				bundle.putInt("FragmentID", 44);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// header on the first item, add zone on the last item
		if(position==0){
			headLayout.setVisibility(View.VISIBLE);
			// With itemCount 1 the first row is also the last, so it shows both sections. With
			// itemCount 3, row 0 shows only the header, row 1 shows neither and row 2 shows only
			// the add zone.
			if(itemCount==1){
				addZoneLayout.setVisibility(View.VISIBLE);
			}else{
				addZoneLayout.setVisibility(View.GONE);
			}
		}else if(position==itemCount-1){
			headLayout.setVisibility(View.GONE);
			addZoneLayout.setVisibility(View.VISIBLE);
		}else{
			headLayout.setVisibility(View.GONE);
			addZoneLayout.setVisibility(View.GONE);
		}
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(int activityStatus) {
		this.activityStatus = activityStatus;
	}

}
