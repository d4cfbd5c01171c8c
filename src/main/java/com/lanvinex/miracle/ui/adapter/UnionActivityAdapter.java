/*
 * Lists union activities the user joined, in rows from item_involved_union_activity. Each row
 * shows the organization photo and name, the activity name in # signs, a relative time and a join
 * status label in its own colour. Rows are recycled through a holder in the view tag. Clicks on
 * the row container and on the photo both go to the listener inherited from ClickableListAdapter
 * along with the clicked view, so the listener can tell the two apart by view.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.OnListClickListener;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.DateTimeUtils;

import java.util.List;

public class UnionActivityAdapter extends ClickableListAdapter {

	private Context context;

	private List<UnionActivity> activities;

	/**
	 * @param context
	 * @param activities
	 */
	public UnionActivityAdapter(Context context, List<UnionActivity> activities) {
		super();
		this.context = context;
		this.activities = activities;
	}

	/* (non-Javadoc)
	 * @see com.lanvinex.miracle.ui.adapter.ClickableListAdapter#setListener(com.lanvinex.miracle.model.OnListClickListener)
	 */
	@Override
	public void setListener(OnListClickListener listener) {
		// Stores into the listener field inherited from ClickableListAdapter. Click handlers read
		// it when a click happens, so it can be set after rows are bound.
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return (activities == null) ? 0 : activities.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		UnionActivityViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_involved_union_activity, null);

			holder = new UnionActivityViewHolder();
			holder.photo = (SimpleDraweeView) view.findViewById(R.id.img_tp_photo);
			holder.organizationName = (TextView) view.findViewById(R.id.tv_tp_name);
			holder.stateText = (TextView) view.findViewById(R.id.tv_tp_state);
			holder.activityName = (TextView) view.findViewById(R.id.tv_sub_name);
			holder.timeText = (TextView) view.findViewById(R.id.tv_tp_time);
			holder.divider = view.findViewById(R.id.tv_tp_divider);
			holder.container = view.findViewById(R.id.ll_union_activity);

			view.setTag(holder);
		} else {
			holder = (UnionActivityViewHolder) view.getTag();
		}

		UnionActivity activity = activities.get(position);
		String strOrganizationName = activity.getStrOrganizationName();
		String strActivityName = activity.getStrActivityName();
		String strOrganizationPhoto = activity.getStrOrganizationPhoto();
		// The current time is turned from milliseconds into whole seconds and cast to int before
		// comparison with the activity time.
		String timeText = DateTimeUtils
				.describeRelativeTime((int) (System.currentTimeMillis() / 1000), activity.getnTime());

		holder.organizationName.setText(strOrganizationName);
		holder.activityName.setText("#" + strActivityName + "#");
		holder.timeText.setText(timeText);

		FrescoHelper.loadUrl(strOrganizationPhoto, holder.photo);

		// GONE on the last row removes the divider's space as well, e.g. with 3 items only
		// position 2 hides it.
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

		// 2 审核通过
		// 1 审核中
		// 3 未通过
		switch (activity.getnJoinStatus()) {
		// Status 1 is shown in red, while 2 and 3 are shown in grey with their own labels.
		case 1:
			holder.stateText.setText(context.getResources().getString(R.string.checking));
			holder.stateText.setTextColor(context.getResources().getColor(R.color.text_color_red));
			break;
		case 2:
			holder.stateText.setText(context.getResources()
					.getString(R.string.union_apply_state_passed));
			holder.stateText.setTextColor(context.getResources().getColor(R.color.text_publish_gray));
			break;
		case 3:
			holder.stateText.setText(context.getResources().getString(
					R.string.union_apply_state_no_pass));
			holder.stateText.setTextColor(context.getResources().getColor(R.color.text_publish_gray));
			break;
		}
		// Both handlers pass the clicked view and the position, and the position is captured at
		// bind time.
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onListClick(v, position);
				}
			}
		});

		holder.photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onListClick(v, position);
				}
			}
		});

		return view;
	}
	
	
	/**
	 * Child views of one row, found once at inflation.
	 */
	private static class UnionActivityViewHolder {
		SimpleDraweeView photo;
		TextView organizationName;
		TextView activityName;
		TextView stateText;
		TextView timeText;
		View divider;
		View container;
	}

}
