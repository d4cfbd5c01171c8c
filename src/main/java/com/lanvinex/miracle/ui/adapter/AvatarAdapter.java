/*
 * Supplies a list or grid widget with one avatar image per DiscoveryHeaderAvatar. getCount and
 * getItem guard against a null list. getView reuses a recycled row when one is passed in and keeps
 * its image view in a holder stored in the view's tag, so findViewById runs only when a row is
 * first inflated. It then asks FrescoHelper to load the user photo URL into that view.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.DiscoveryHeaderAvatar;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class AvatarAdapter extends BaseAdapter {

    private Context context;
    private List<DiscoveryHeaderAvatar> avatars;

    public AvatarAdapter(Context context, List<DiscoveryHeaderAvatar> avatars) {
        this.context = context;
        this.avatars = avatars;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget requests no row from getView.
        return avatars == null ? 0 : avatars.size();
    }

    @Override
    public Object getItem(int position) {
        return avatars == null ? null : avatars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list with no null check, relying on getCount having returned a positive count.
        DiscoveryHeaderAvatar avatar = avatars.get(position);
        AvatarViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_discovery_header_view_hlv_avatar, null);
            holder = new AvatarViewHolder();
            holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.listitem_discovery_header_view_hlv_riv_avatar);
            view.setTag(holder);
        } else {
            holder = (AvatarViewHolder) view.getTag();
        }
        FrescoHelper.loadUrl(avatar.getStrUserPhoto(), holder.avatarView);
        return view;
    }

    private static class AvatarViewHolder {
        SimpleDraweeView avatarView;
    }
}
