package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * A CommonAdapter over a list of any items, for adapters that cast each item themselves.
 */
public abstract class BaseItemAdapter extends CommonAdapter<Object> {

    @SuppressWarnings("unchecked")
    public BaseItemAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
    }
}
