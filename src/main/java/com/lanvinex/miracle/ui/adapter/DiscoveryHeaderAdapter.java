/*
 * Binds a strip of header avatars: each item's photo URL is loaded through FrescoHelper into a
 * view whose size is fixed in code.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.DiscoveryHeaderAvatar;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 发现头部的头像适配器
 */
public class DiscoveryHeaderAdapter extends CommonAdapter {
    /**
     * Holds the avatar view of the item bound last, because bindData reassigns it on each call.
     */
    private SimpleDraweeView avatarView;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        bindData(holder, (DiscoveryHeaderAvatar) item, position);
    }

    public DiscoveryHeaderAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    public void bindData(CommonViewHolder holder, DiscoveryHeaderAvatar avatar, int position) {
        avatarView = (SimpleDraweeView) holder.getView(R.id.listitem_discovery_header_view_hlv_riv_avatar);
        // Gives the view a 30dp square with 2dp left and right margins, converted to pixels by
        // DensityUtil.dip2px. These params replace the size the item layout gave the view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 30.0F), DensityUtil.dip2px(context, 30.0F));
        params.setMargins(DensityUtil.dip2px(context, 2.0F), 0, DensityUtil.dip2px(context, 2.0F), 0);
        avatarView.setLayoutParams(params);

        FrescoHelper.loadUrl(avatar.getStrUserPhoto(), avatarView);
    }
}
