/*
 * Supplies ListView rows that show only the name of each FourParameter entry. The single-choice
 * filter row is inflated once per view and reused through a holder kept in the view tag.
 */
package com.lanvinex.miracle.ui.main.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.db.FourParameter;

import java.util.List;

public class FourParameterAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<FourParameter> parameters;

    /**
     * Kept only to create the inflater in the constructor; rows are filled without it.
     */
    private Context context;

    public FourParameterAdapter(List<FourParameter> parameters, Context context) {
        this.parameters = parameters;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no row is requested.
        return parameters != null ? parameters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return parameters != null ? parameters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        FourParameterViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.job_item_lv_filter_single, null);

            holder = new FourParameterViewHolder();
            holder.nameView = (TextView) vi.findViewById(R.id.tv_radio_name);
            vi.setTag(holder);

        } else {
            // A recycled row already carries the holder set when it was inflated, so the view
            // lookups are not repeated.
            holder = (FourParameterViewHolder) vi.getTag();
        }

        FourParameter parameter = parameters.get(position);
        // Only the name is set; the arrow in the shared layout keeps whatever state the layout
        // gives it.
        holder.nameView.setText(parameter.getName());
        return vi;
    }

    private class FourParameterViewHolder {
        public TextView nameView;

    }
}
