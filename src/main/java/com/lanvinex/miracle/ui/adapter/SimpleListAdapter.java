package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * A CustomRecyclerAdapter with one row layout; subclasses bind rows in convert.
 */
public abstract class SimpleListAdapter<T> extends CustomRecyclerAdapter<T> {

    public SimpleListAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }
}
