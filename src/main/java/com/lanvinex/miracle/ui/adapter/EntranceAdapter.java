/*
 * Shows a list of Entrance entries, each row with a title and an icon, and opens the entry's link
 * when its select layout is tapped. Rows are recycled through a holder stored in the view's tag,
 * so the three child views are looked up only when a row is first inflated. Each getView call
 * rebinds the text, the image and the click handler for the current position. On a tap,
 * UrlNavigator receives the entrance URL.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Entrance;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.util.List;

public class EntranceAdapter extends BaseAdapter {

    private Context context;
    private List<Entrance> entrances;
    private LayoutInflater inflater;

    public EntranceAdapter(Context context, List<Entrance> data) {
        this.context = context;
        this.entrances = data;
        // Built once from the given context and reused for every row inflation.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return entrances != null ? entrances.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entrances != null ? entrances.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        EntranceViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_official_activity, null);
            holder = new EntranceViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.official_activity_tv);
            holder.iconView = (SimpleDraweeView) view.findViewById(R.id.official_activity_iv);
            holder.selectLayout = (RelativeLayout) view.findViewById(R.id.select_layout);
            view.setTag(holder);
        } else {
            holder = (EntranceViewHolder) view.getTag();
        }
        holder.titleView.setText(entrances.get(position).getStrEntranceName());
        // No image load is requested when the photo URL is null.
        if (entrances.get(position).getStrPhotoUrl() != null) {
            FrescoHelper.loadUrl(entrances.get(position).getStrPhotoUrl(), holder.iconView);
        }

        // A fresh listener is attached on each bind and replaces the one left from the row's
        // previous position. It captures the final position and looks the entry up again at click
        // time.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL is ignored, so tapping such a row does nothing.
                if (!TextUtils.isEmpty(entrances.get(position).getStrEntranceUrl())) {
                    UrlNavigator.navigate(context, entrances.get(position).getStrEntranceUrl());
                }
            }
        });
        return view;
    }

    private static class EntranceViewHolder {
        private TextView titleView;
        private SimpleDraweeView iconView;
        private RelativeLayout selectLayout;
    }
}
