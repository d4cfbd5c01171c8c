/*
 * Supplies single-choice ListView rows for Area records, each showing the area name. When the
 * adapter is built with showChildIcon set, an arrow also marks areas that have more than one
 * child. Row views are recycled through a holder stored as the view tag.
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
import com.lanvinex.miracle.model.db.Area;

import java.util.List;

public class SingleAreaAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Area> areas;

    /**
     * Fixed at construction. When false, the arrow is hidden for every row whatever the child
     * count.
     */
    private boolean showChildIcon;

    public SingleAreaAdapter(Context context, List<Area> areas, boolean showChildIcon) {
        this.areas = areas;
        this.inflater = LayoutInflater.from(context);
        this.showChildIcon = showChildIcon;
    }

    @Override
    public int getCount() {
        return areas != null ? areas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return areas != null ? areas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        SingleAreaViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.job_item_lv_filter_single, null);

            holder = new SingleAreaViewHolder();
            holder.nameView = (TextView) vi.findViewById(R.id.tv_radio_name);
            holder.childIcon = (ImageView) vi.findViewById(R.id.iv_has_child);
            vi.setTag(holder);

        } else {
            holder = (SingleAreaViewHolder) vi.getTag();
        }

        Area area = areas.get(position);
        holder.nameView.setText(area.getName());
        // Both branches set visibility, so a recycled row never keeps the arrow of the area it
        // showed before. With the flag on, a child count of 3 shows the arrow and 1 hides it.
        if (showChildIcon) {
            holder.childIcon.setVisibility(area.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        } else {
            holder.childIcon.setVisibility(View.GONE);
        }
        return vi;
    }

    private class SingleAreaViewHolder {
        public TextView nameView;

        public ImageView childIcon;

    }
}
