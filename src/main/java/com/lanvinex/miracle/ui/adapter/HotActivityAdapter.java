package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.model.ClubActivity;

import java.util.List;

/**
 * The hot club activities, bound as ClubActivityAdapter5 binds a club activity row.
 */
public class HotActivityAdapter extends ClubActivityAdapter5 {

    public HotActivityAdapter(Context context, List<ClubActivity> activities, int layoutId) {
        super(context, activities, layoutId);
    }
}
