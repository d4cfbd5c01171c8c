/*
 * Pages a fixed list of prebuilt LoadingImageView banners through a ViewPager. Each page is the
 * view itself, added to the container when shown and removed when destroyed. Tapping a page opens
 * the activity URL at the same index of activityDataList, so the two lists are matched by
 * position.
 */
package com.lanvinex.miracle.ui.subscription.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanvinex.miracle.model.ActivityData;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.LoadingImageView;

import java.util.List;

public class MomentLoadingImageViewAdapter extends PagerAdapter {
    private List<LoadingImageView> imageViews;
    private Context context;
    private List<ActivityData> activityDataList;

    public MomentLoadingImageViewAdapter(Context context, List<LoadingImageView> views, List<ActivityData> activityDataList) {
        this.imageViews = views;
        this.context = context;
        this.activityDataList=activityDataList;
    }

    @Override
    public int getCount() {
        return imageViews == null ? 0 : imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so comparing identity is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in imageViews and is added again when the page comes
        // back.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LoadingImageView loadingImageView = imageViews.get(position);
        loadingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // Navigation happens only when the list, its entry and its URL are all non-null;
                // otherwise the tap does nothing.
                if(activityDataList!=null&&activityDataList.get(position)!=null){
                    if(activityDataList.get(position).getStrActivityUrl() !=null){
                        url = activityDataList.get(position).getStrActivityUrl();
                        UrlNavigator.navigate(context, url);
                    }
                }
            }
        });
        container.addView(loadingImageView);
        return loadingImageView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
