package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.model.User;

import java.util.List;

/**
 * The members of a community, with the admin badge, as UserListAdapter binds them.
 */
public class CommunityUserListAdapter extends UserListAdapter {

    public CommunityUserListAdapter(Context context, List<User> users, int layoutId) {
        super(context, users, layoutId);
    }
}
