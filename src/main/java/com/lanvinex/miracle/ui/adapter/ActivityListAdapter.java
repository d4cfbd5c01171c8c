package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.model.UnionActivity;

import java.util.List;

/**
 * The activities of one union; with an ActivityListListener a tap on a row goes to its onItemClick.
 */
public class ActivityListAdapter extends UnionListAdapter {

    public ActivityListAdapter(Context context, List<UnionActivity> activities) {
        super(context, activities);
    }
}
