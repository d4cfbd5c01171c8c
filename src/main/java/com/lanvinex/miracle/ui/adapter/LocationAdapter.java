/*
 * Shows each Mobilesn item's name in the listitem_location_show_name text view of a CommonAdapter
 * row.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Mobilesn;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public class LocationAdapter extends CommonAdapter {

    private TextView nameView;

    @Override
    public void convertView(CommonViewHolder holder, Object o, int position) {
        // Casts the raw item to Mobilesn; a list holding any other type throws ClassCastException
        // here.
        bindView(holder, (Mobilesn) o, position);
    }

    public LocationAdapter(Context context, List data, int layoutId) {
        super(context, data, layoutId);
    }

    public void bindView(CommonViewHolder holder, Mobilesn mobilesn, int position) {
        holder.setText(R.id.listitem_location_show_name, mobilesn.getName());
    }
}
