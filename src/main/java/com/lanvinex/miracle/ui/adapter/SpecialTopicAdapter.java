/*
 * Binds special topics into grid cells that show a picture and a topic name, reusing cells through
 * a holder stored in the view tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.SpecialTopic;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class SpecialTopicAdapter extends BaseAdapter {

    private List<SpecialTopic> topics;
    private Context context;

    public SpecialTopicAdapter(Context context, List<SpecialTopic> topics) {
        this.topics = topics;
        this.context = context;
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the topic object at the position, while getItemId returns the position itself.
        return topics != null ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialTopicViewHolder holder;
        if (convertView == null) {
            holder = new SpecialTopicViewHolder();
            // Inflated with no parent, so this call does not apply layout params from the root of
            // griditem_hot_jobs.
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_hot_jobs, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.griditem_hot_jobs_tv_job_name);
            holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.griditem_hot_jobs_riv_job);
            convertView.setTag(holder);
        } else {
            holder = (SpecialTopicViewHolder) convertView.getTag();
        }

        SpecialTopic topic = topics.get(position);
        // The picture address is passed to FrescoHelper as given, so an empty address is not
        // filtered here; a missing name is shown as empty text.
        FrescoHelper.loadUrl(topic.getStrAppPicture(), holder.photo);
        String jobName = topic.getStrTopicName();
        holder.nameView.setText(TextUtils.isEmpty(jobName) ? "" : jobName);
        return convertView;
    }

    public static class SpecialTopicViewHolder {
        TextView nameView;
        SimpleDraweeView photo;
    }

}
