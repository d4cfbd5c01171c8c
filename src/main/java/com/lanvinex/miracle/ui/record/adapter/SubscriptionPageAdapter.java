/*
 * Splits a flat list of subscriptions into rows of three for an outer list. Each row inflates
 * item_record, copies its slice of the flat list into a new list and hands it to a fresh
 * DynamicPicAdapter on the row's inner GridView. A click inside a row is mapped back to its index
 * in the flat list and passed to the OnPageItemClickListener.
 */
package com.lanvinex.miracle.ui.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Subscription;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPageAdapter extends BaseAdapter {

    private Context context;

    private List<Subscription> subscriptions;

    private LayoutInflater inflater;

    /**
     * Cells per row, used by getCount, the slicing in getView and the click mapping alike;
     * DynamicPicAdapter sizes its cells as thirds of the screen width to match.
     */
    private int columns = 3;

    /**
     * May be null, in which case grid clicks are ignored.
     */
    private OnPageItemClickListener pageListener;
    private boolean clickEnabled = true;

    public SubscriptionPageAdapter(Context context, List<Subscription> subscriptions,
                                   OnPageItemClickListener listener) {

        this.context = context;
        this.subscriptions = subscriptions;
        this.pageListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (subscriptions == null) {
            return 0;
        }

        // Ceiling division: 7 items give 7/3 + 1 = 3 rows, while 6 items give exactly 2.
        if (subscriptions.size() % columns != 0) {
            return subscriptions.size() / columns + 1;
        } else {
            return subscriptions.size() / columns;
        }
    }

    @Override
    public Object getItem(int position) {
        if (subscriptions != null) {
            return subscriptions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PageRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_record, parent, false);

            holder = new PageRowHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.gv_info_dynamics);
            convertView.setTag(holder);
        } else {
            holder = (PageRowHolder) convertView.getTag();
        }

        // Row 2 covers flat indices 6 up to but not including 9, clipped to the list size; with 7
        // items the slice is 6 to 7, a single cell.
        int from = position * columns;
        int to = from + columns;
        if (to > subscriptions.size()) {
            to = subscriptions.size();
        }

        // A new list on each bind keeps every inner adapter on its own slice, so its clearData
        // cannot empty the shared flat list.
        List<Subscription> subscriptionList = new ArrayList<Subscription>();
        subscriptionList.clear();

        for (int i = from; i < to; i++) {
            subscriptionList.add(subscriptions.get(i));
        }

        // A new inner adapter is built on every bind, whether the row was recycled or not.
        DynamicPicAdapter dynamicPicAdapter = new DynamicPicAdapter(context, subscriptionList);

        holder.gridView.setAdapter(dynamicPicAdapter);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int itemPosition, long id) {
                if (pageListener != null) {
                    // Example: the second cell (itemPosition 1) in row 2 reports 2 * 3 + 1 = 7.
                    pageListener.onPageItemClick(position * columns + itemPosition);
                }
            }
        });

        return convertView;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public interface OnPageItemClickListener {
        public void onPageItemClick(int position);
    }

    private static class PageRowHolder

    {

        GridView gridView;
    }
}
