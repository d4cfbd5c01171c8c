/*
 * Supplies single-choice ListView rows that show the name of each FiveParameter entry, with the
 * child arrow kept hidden. A recycled row reuses the holder stored in its tag instead of looking
 * up its views again.
 */
package com.lanvinex.miracle.ui.main.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.db.FiveParameter;

import java.util.List;

public class FiveParameterAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<FiveParameter> parameters;

    public FiveParameterAdapter(Context context, List<FiveParameter> parameters) {
        this.parameters = parameters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getView.
        return parameters != null ? parameters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return parameters != null ? parameters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        FiveParameterViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.job_item_lv_filter_single, null);

            holder = new FiveParameterViewHolder();
            holder.nameView = (TextView) vi.findViewById(R.id.tv_radio_name);
            holder.childIcon = (ImageView) vi.findViewById(R.id.iv_has_child);
            vi.setTag(holder);

        } else {
            holder = (FiveParameterViewHolder) vi.getTag();
        }

        FiveParameter parameter = parameters.get(position);
        holder.nameView.setText(parameter.getName());
        // Set on every bind, not only at inflation, so the arrow stays hidden whatever state the
        // shared row layout starts with.
        holder.childIcon.setVisibility(View.GONE);
        return vi;
    }

    private class FiveParameterViewHolder {
        public TextView nameView;

        public ImageView childIcon;

    }
}
