/*
 * Supplies header pages for a list of Discovery items, each a single banner photo that opens the
 * item's share URL through UrlNavigator when tapped. One banner height, fixed in the constructor
 * from the screen width, is applied to every page, so all pages share one size. As in the other
 * header adapters, updateData refills the list in place and POSITION_NONE forces every page to be
 * rebuilt.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.util.List;

public class HeadViewRecommendPagerAdapter extends PagerAdapter {

    private List<Discovery> discoveries;
    private LayoutInflater inflater;
    private Context context;
    private int itemHeight;

    public HeadViewRecommendPagerAdapter(Context context, List<Discovery> discoveries) {
        this.context = context;
        this.discoveries = discoveries;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = MiracleApp.getScreenWidth();
        // Height is 31/80 of the screen width, truncated: a 1080 px screen gives 1080 * 31 / 80 =
        // 418 px. The width is read once, so a width change after construction does not resize
        // pages.
        itemHeight = screenWidth * 31 / 80;
    }

    @Override
    public int getCount() {
        return discoveries == null ? 0 : discoveries.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Discovery discovery = discoveries.get(position);
        View view = inflater.inflate(R.layout.item_recommend_header_view, container, false);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_discovery_header_view);
        simpleDraweeView.setVisibility(View.VISIBLE);
        simpleDraweeView.setImageBitmap(null);
        // The cast relies on the photo's parent in item_recommend_header_view being a
        // RelativeLayout; only the height is overridden, and the layout's width stays as declared.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        params.height = itemHeight;
        simpleDraweeView.setLayoutParams(params);
        FrescoHelper.loadUrl(discovery.getStrPhoto(), simpleDraweeView);
        container.addView(view, 0);
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UrlNavigator.navigate(context, discovery.getStrShareUrl());
            }
        });
        return view;
    }

    public void updateData(List<Discovery> ls) {
        discoveries.clear();
        discoveries.addAll(ls);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
