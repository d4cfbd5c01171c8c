/*
 * Lists map search results by name in single-text rows, reusing rows through a holder stored in
 * the view tag.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lanvinex.miracle.R;

import java.util.List;

public class LocationAdapter2 extends BaseAdapter {

    private List<PoiInfo> locations;
    private Context context;

    public LocationAdapter2(Context context, List<PoiInfo> locations) {
        this.locations = locations;
        this.context = context;
    }

    @Override
    public int getCount() {
        return locations != null ? locations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the PoiInfo itself, while getItemId returns the position.
        return locations != null ? locations.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;
        if (convertView == null) {
            holder = new LocationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_location_show, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.listitem_location_show_name);
            // Captures the layout's own text colors before any row changes them, so that getView
            // can reset a recycled row.
            holder.defaultTextColors = holder.nameView.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        PoiInfo info = locations.get(position);
        String locationName = info.name;
        // A missing name is shown as empty text.
        holder.nameView.setText(TextUtils.isEmpty(locationName) ? "" : locationName);
        // The entry whose shown text equals the no_show_location string is drawn in bg_top_bar.
        // Every other name gets the saved default colors back, which matters because a highlighted
        // view may be reused for another name.
        if (holder.nameView.getText().equals(context.getResources().getString(R.string.no_show_location))) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.bg_top_bar));
        } else {
            holder.nameView.setTextColor(holder.defaultTextColors);
        }
        return convertView;
    }

    public static class LocationViewHolder {
        TextView nameView;
        ColorStateList defaultTextColors;
    }

}
