package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * Spinner rows of plain texts in the shake spinner row layout.
 */
public class SimpleSpinnerAdapter extends ShakeSpinnerAdapter {

    public SimpleSpinnerAdapter(Context context, List<String> items, int itemLayout) {
        super(context, items, itemLayout);
    }
}
