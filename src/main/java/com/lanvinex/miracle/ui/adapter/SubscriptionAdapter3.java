/*
 * Lists subscription items in rows from adapter_my_involved, each showing the author's photo and
 * nickname, the topic wrapped in # signs and an icon for the item type. Clicks on the photo, the
 * row and the topic are forwarded by position to a FeedClickListener set through setListener. The
 * listener may be set or replaced at any time because it is read when the click happens.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.listener.FeedClickListener;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class SubscriptionAdapter3 extends BaseAdapter {

	private Context context;

	private List<Subscription> subscriptions;
	
	/**
	 * May stay null; each click handler checks it and then does nothing.
	 */
	private FeedClickListener listener;

	/**
	 * @param context
	 * @param subscriptions
	 */
	public SubscriptionAdapter3(Context context, List<Subscription> subscriptions) {
		super();
		this.context = context;
		this.subscriptions = subscriptions;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return (subscriptions == null) ? 0 : subscriptions.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is kept, so every call looks up the child views again in the row, whether new
		// or recycled.
		final Subscription subscription = subscriptions.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_my_involved, null);
		}
		final SimpleDraweeView photoView = (SimpleDraweeView) convertView.findViewById(R.id.img_adapter_my_involved_photo);
		final View layout = convertView.findViewById(R.id.ln_adapter_my_involved);
		final ImageView typeIcon = (ImageView) convertView.findViewById(R.id.img_adapter_my_involved_type);
		final TextView nameText = (TextView) convertView.findViewById(R.id.tv_adapter_my_involved_name);
		final TextView topicText = (TextView) convertView.findViewById(R.id.tv_adapter_my_involved_topic);

		String strTopic = subscription.getStrTopic();
		String strPhoto = subscription.getStrPhoto();
		String strNickName = subscription.getStrNickName();
		
		FrescoHelper.loadUrl(strPhoto, photoView);
		
		// Empty or null text is replaced by an empty string so recycled rows do not keep another
		// item's nickname or topic; a topic "x" is shown as "#x#".
		if (!TextUtils.isEmpty(strNickName)) {
			nameText.setText(strNickName);
		} else {
			nameText.setText("");
		}
		if (!TextUtils.isEmpty(strTopic)) {
			topicText.setText("#" + strTopic + "#");
		} else {
			topicText.setText("");
		}

		// The divider is hidden only on the last row, e.g. position 4 of 5 items. INVISIBLE keeps
		// the row's height unchanged.
		convertView.findViewById(R.id.line_adapter_my_involved).
		setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

		// Types 0, 1 and 2 each select their own icon.
		switch (subscription.getnType()) {
		case 0: 
			typeIcon.setImageResource(R.drawable.ic_pic_text_select);
			break;
		case 1: 
			typeIcon.setImageResource(R.drawable.ic_vote_select);
			break;
		case 2: 
			typeIcon.setImageResource(R.drawable.ic_punch_card_select);
			break;
		}

		// The final position is captured, so the handlers report the index at bind time; all three
		// are reassigned on every bind.
		photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick(position);
				}
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		
		topicText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTopicClick(position);
				}
			}

		});

		return convertView;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(FeedClickListener listener) {
		this.listener = listener;
	}

	
}
