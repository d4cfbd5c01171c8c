package com.lanvinex.miracle.ui.adapter;

import android.widget.BaseAdapter;

import com.lanvinex.miracle.model.ActivityListListener;
import com.lanvinex.miracle.model.OnListClickListener;

/**
 * A list adapter whose rows report taps on their views to one OnListClickListener, with the row
 * position. getItem returns the position.
 */
public abstract class ClickableListAdapter extends BaseAdapter {

    protected OnListClickListener listener;

    public void setListener(OnListClickListener listener) {
        this.listener = listener;
    }

    public void setOnListClickListener(OnListClickListener listener) {
        setListener(listener);
    }

    /** Taps go to the listener's onItemClick. */
    public void setListener(ActivityListListener itemListener) {
        setListener((OnListClickListener) itemListener::onItemClick);
    }

    /** Taps go to the listener's onItemChildClick. */
    public void setOnItemChildClickListener(ActivityListListener childListener) {
        setListener((OnListClickListener) childListener::onItemChildClick);
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
