/*
 * Pages a list of ImageViews in a ViewPager and, when a page is tapped, starts SubActivity with
 * the image list and the tapped index. Pages are the views themselves, added on instantiate and
 * removed on destroy.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvinex.miracle.model.ImageArray;
import com.lanvinex.miracle.ui.base.SubActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ImageView> imageViews;
    /** 图片url数组  **/
    private List<ImageArray> imageArrays;

    /**
     * Leaves imageArrays null, so a tap passes null under the image list key.
     */
    public ShopDetailPagerAdapter(Context context, List<ImageView> images) {
        this.context = context;
        this.imageViews = images;

    }
    public ShopDetailPagerAdapter(Context context, List<ImageView> images, List<ImageArray> imageArrays) {
        this.context = context;
        this.imageViews = images;
        this.imageArrays = imageArrays;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, because its size is read directly.
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = imageViews.get(position);
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The extras carry the fixed FragmentID value, the image list and the tapped
                // position. The cast requires imageArrays to be null or an ArrayList of Parcelable
                // entries.
                bundle.putInt("FragmentID", 51);
                bundle.putParcelableArrayList("image_url_plist_key", (ArrayList<? extends Parcelable>) imageArrays);
                bundle.putInt("index_key", position);
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
