/*
 * Renders the fragment's topics as one text row each, reading straight from the list it was given,
 * so the owner's in-place changes show after notifyDataSetChanged.
 */
package com.lanvinex.miracle.ui.subscription.select.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Topic;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Topic> topics;

	public TopicListAdapter(Context context, List<Topic> topics) {
		this.context = context;
		this.topics = topics;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return topics != null ? topics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return topics != null ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the TextView is looked up once per inflated row and kept in a
		// ViewHolder tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_topic, null);
			holder = new ViewHolder();
			holder.topicName = (TextView) convertView.findViewById(R.id.tv_topic_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String topicName = topics.get(position).getStrTopic();
		// Names with no '#' are wrapped, so "music" shows as "#music#", while "#music" or an empty
		// name is shown unchanged.
		if (!TextUtils.isEmpty(topicName) && topicName.indexOf("#") <= -1) {
			topicName = "#" + topicName + "#";
		}
		holder.topicName.setText(topicName);
		return convertView;
	}

	private static class ViewHolder {
		TextView topicName;
	}
}
