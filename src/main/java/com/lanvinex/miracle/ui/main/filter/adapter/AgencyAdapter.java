/*
 * Supplies ListView rows for a list of Agency records. Each row shows the agency name and, when
 * the distance is known and nonzero, that distance in kilometres with one decimal. getView
 * inflates the single-choice filter row only for a new view and caches its child views in a holder
 * stored as the view tag. It then fills the row from the list entry at the given position.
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
import com.lanvinex.miracle.model.db.Agency;

import java.math.BigDecimal;
import java.util.List;

public class AgencyAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Held by reference, not copied. A null list gives a count of zero, so the list view never
     * asks getView for a row.
     */
    private List<Agency> agencies;

    private Context context;

    public AgencyAdapter(Context context, List<Agency> agencies) {
        this.agencies = agencies;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return agencies != null ? agencies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return agencies != null ? agencies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow an agency when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        AgencyViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.job_item_lv_filter_single, null);

            holder = new AgencyViewHolder();
            holder.nameView = (TextView) vi.findViewById(R.id.tv_radio_name);
            holder.distanceView = (TextView) vi.findViewById(R.id.tv_distance);
            holder.childIcon = (ImageView) vi.findViewById(R.id.iv_has_child);
            vi.setTag(holder);

        } else {
            holder = (AgencyViewHolder) vi.getTag();
        }

        Agency agency = agencies.get(position);
        holder.nameView.setText(agency.getName());
        // Set on every bind because a recycled row keeps whatever state the previous agency left
        // in it.
        holder.childIcon.setVisibility(View.GONE);
        holder.distanceView.setVisibility((agency.getnDistance() == null || agency.getnDistance().doubleValue() == 0.0) ? View.GONE : View.VISIBLE);
        if (agency.getnDistance() != null) {
            // The distance is divided by 1000 and rounded half-up to one decimal: 1250 becomes
            // 1.25 and then 1.3, and 1234 becomes 1.2. A zero distance still sets text, but the
            // view stays hidden.
            double meter = agency.getnDistance()/1000.0;
            BigDecimal bd = BigDecimal.valueOf(meter);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            double meterVal = bd.doubleValue();
            holder.distanceView.setText(context.getResources().getString(R.string.info_km, String.valueOf(meterVal)));
        }
        return vi;
    }

    private class AgencyViewHolder {
        public TextView nameView;

        public TextView distanceView;

        public ImageView childIcon;

    }

}
