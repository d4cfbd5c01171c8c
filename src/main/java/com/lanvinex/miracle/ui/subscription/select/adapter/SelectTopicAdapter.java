/*
 * Shows Topic entries as rows whose only view is a TextView with the topic text wrapped in '#'
 * marks. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.lanvinex.miracle.ui.subscription.select.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Topic;

import java.util.List;

public class SelectTopicAdapter extends BaseAdapter {

	private Context mContext;
	private List<Topic> listTopic;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public SelectTopicAdapter(Context c, List<Topic> list) {
		mContext = c;
		listTopic = list;
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list means no rows, and getItem likewise returns null for it.
		return listTopic != null ? listTopic.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listTopic != null ? listTopic.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_topic, null);
			holder = new ViewHolder();
			holder.tvTopicName = (TextView) convertView
					.findViewById(R.id.tv_topic_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String strTopic = listTopic.get(position).getStrTopic();
		// Adds '#' on both sides only when the text is non-empty and contains no '#'. So "music"
		// becomes "#music#", while "#music" or an empty string is shown unchanged.
		if (!TextUtils.isEmpty(strTopic) && strTopic.indexOf("#") <= -1) {
			strTopic = "#" + strTopic + "#";
		}
		holder.tvTopicName.setText(strTopic);
		return convertView;
	}

	private static class ViewHolder {
		TextView tvTopicName;
	}

}
