package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.model.ClubActivity;

import java.util.List;

/**
 * The activities of one community, in the club activity row layout.
 */
public class CommunityActivityAdapter extends ClubActivityAdapter5 {

    public CommunityActivityAdapter(Context context, List<ClubActivity> activities, int layoutId) {
        super(context, activities, layoutId);
    }
}
