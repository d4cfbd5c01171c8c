/*
 * Lists Classify names as text rows, one per item. getView reuses rows through a ViewHolder kept
 * in the view tag and shows an empty string for a null or empty name. The constructor and every
 * bind both write debug logs.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.util.Logger;

import java.util.List;

public class LocationClassifyAdapter extends BaseAdapter {

    private List<Classify> classifies;
    private Context context;

    public LocationClassifyAdapter(Context context, List<Classify> classifies) {
        this.classifies = classifies;
        this.context = context;
        // The list must not be null here, because size() is called on it before the null checks in
        // getCount and getItem can take effect.
        Logger.debug("adapter","classify size = " + classifies.size());
    }

    @Override
    public int getCount() {
        return classifies == null ? 0 : classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return classifies == null ? null : classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout_* attributes on the root of
            // listitem_location_show are not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_location_show, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.listitem_location_show_name);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String companyName = classifies.get(position).getName();

        // TextUtils.isEmpty covers both null and "", so either one shows as blank text.
        viewHolder.nameText.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
        Logger.debug("adapter","name = " + companyName);
        return convertView;
    }


    public static class ViewHolder {
        TextView nameText;
    }
}
