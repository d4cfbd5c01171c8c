/*
 * Shows a banner carousel in which each page loads one BannerItem's image with FrescoHelper and
 * opens its link URL through UrlNavigator when tapped. Pages are inflated fresh in instantiateItem
 * and removed in destroyItem. POSITION_NONE makes the pager rebuild them whenever the data set is
 * reported changed.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.BannerItem;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.util.List;

/**
 *@description:发现页 头部图片适配器
 *
 */
public class HeadPageAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<? extends BannerItem> items;
    private Context context;

    public HeadPageAdapter(Context context, List<? extends BannerItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The item is final so the click listener below can capture it and navigate to this page's
        // link, not that of a later position.
        final BannerItem item = items.get(position);

        View itemView = inflater.inflate(R.layout.item_discovery_header_view, container, false);
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_discovery_header_view);
        itemView.findViewById(R.id.gif_tp_load);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        FrescoHelper.loadUrl(item.getImageUrl(), imageView);

        container.addView(itemView, 0);

        // The whole page is clickable, not just the image.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("instantiateItem", "onClick");
                UrlNavigator.navigate(context, item.getLinkUrl());
            }
        });
        return itemView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

}
