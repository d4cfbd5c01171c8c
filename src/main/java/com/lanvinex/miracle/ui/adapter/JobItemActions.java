/*
 * Binds a list of moments into list rows, reusing recycled rows and reading every value from the
 * item at the row's position. Photos load through the given ImageLoader, the topic label shows
 * only when topicEnabled is set, and times are described relative to the current second. The
 * adapter keeps no like state of its own: a tap on like reports the wanted change and the position
 * to the listener, which must update the data and refresh the list itself.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Subcription;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The moments (Subcription) in the moment row layout: photo, name, text, topic, time, like and
 * comment counts. A tap on like goes to the listener with true to like, false to take it back.
 */
public class JobItemActions extends BaseAdapter {

    private final Context context;
    private final ImageLoader imageLoader;
    private final boolean topicEnabled;
    private final List<Subcription> items;
    private final NewsAdapterListener listener;

    public JobItemActions(Context context, ImageLoader imageLoader, boolean topicEnabled,
            List<Subcription> items, NewsAdapterListener listener) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.topicEnabled = topicEnabled;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives; getItem
        // and getView still need a non-null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a new row is inflated; a recycled row keeps the previous item's views, so every
            // field below is set on each call to overwrite old values.
            convertView = View.inflate(context, R.layout.item_subcription, null);
        }
        final Subcription item = items.get(position);
        imageLoader.displayImage(item.getStrPhoto(), (ImageView) convertView.findViewById(R.id.riv_surface));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getStrNickName());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getStrContent());
        TextView topicView = (TextView) convertView.findViewById(R.id.tv_type);
        topicView.setVisibility(topicEnabled ? View.VISIBLE : View.GONE);
        topicView.setText("#" + item.getStrTopic() + "#");
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateTimeUtils.describeRelativeTime(
                (int) (System.currentTimeMillis() / 1000), item.getnTime()));
        ((TextView) convertView.findViewById(R.id.tv_like_number)).setText(String.valueOf(item.getnGoodCount()));
        ((TextView) convertView.findViewById(R.id.tv_commentnum)).setText(String.valueOf(item.getnCommentCount()));
        convertView.findViewById(R.id.tv_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A good status of 1 asks to take the like back (false); any other status asks
                    // to like (true). The listener is attached on every bind so a recycled row
                    // reports its current position.
                    listener.onGoodClick(item.getnUserGoodStatus() != 1, position);
                }
            }
        });
        return convertView;
    }

    public interface NewsAdapterListener {
        void onGoodClick(boolean isGood, int position);
    }
}
