/*
 * Supplies checkable ListView rows for Area records. Each row's check state is read from a map of
 * selected areas, keyed by area id and shared with the caller. Each row has a left and a right
 * touch region, and both report the row position to an AreaItemClickListener. Changes the caller
 * makes to the map appear after refresh triggers a redraw.
 */
package com.lanvinex.miracle.ui.main.filter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.db.Area;

import java.util.List;
import java.util.Map;

public class AreaAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Area> areas;

    /**
     * Not copied, so the row checks follow whatever the owner adds to or removes from this map.
     */
    private Map<Integer, Area> selectedAreas;

    private AreaItemClickListener listener;

    public AreaAdapter(Context context, List<Area> areas, Map<Integer, Area> selected,
                       AreaItemClickListener listener) {
        this.areas = areas;
        this.inflater = LayoutInflater.from(context);
        this.selectedAreas = selected;
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        AreaViewHolder holder;
        if (convertView == null) {
            vi = this.inflater.inflate(R.layout.job_item_lv_filter, null);

            holder = new AreaViewHolder();
            holder.checkBox = (CheckBox) vi.findViewById(R.id.cb_filter);
            holder.nameView = (TextView) vi.findViewById(R.id.tv_child_name);
            holder.childIcon = (ImageView) vi.findViewById(R.id.iv_has_child);
            holder.leftArea = vi.findViewById(R.id.rl_left);
            holder.rightArea = vi.findViewById(R.id.rl_right);
            vi.setTag(holder);

        } else {
            holder = (AreaViewHolder) vi.getTag();
        }

        Area area = areas.get(position);
        holder.nameView.setText(area.getName());
        // The arrow appears only for areas with more than one child: a child count of 1 hides it
        // and 2 shows it.
        holder.childIcon.setVisibility(area.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectedAreas.containsKey(area.getId()));
        // Listeners are set again on every bind, since a recycled row would otherwise report the
        // position it was first built for.
        holder.leftArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
        holder.rightArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
        return vi;
    }

    /**
     * Redraws the visible rows so checks and arrows are recomputed from the current list and
     * selection map.
     */
    public void refresh(boolean changePo){
        notifyDataSetChanged();
    }

    private class AreaViewHolder {

        public CheckBox checkBox;

        public TextView nameView;

        public ImageView childIcon;

        public View leftArea;

        public View rightArea;

    }

    /**
     * Both row regions pass their own view, so an implementation can tell a left tap from a right
     * one by the view it receives.
     */
    public abstract static class AreaItemClickListener {

        public abstract void onItemClick(View v, int position);
    }
}
