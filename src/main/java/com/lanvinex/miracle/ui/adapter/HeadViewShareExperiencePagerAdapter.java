/*
 * Supplies header pages for Discovery items, each a banner photo that opens the item's share URL
 * when tapped, reusing the classmate header layout with its title hidden. Banner height comes from
 * the screen width unless setFixedHeight has supplied an explicit value. instantiateItem reads
 * that field each time it builds a page, so a new height applies only to pages created afterwards.
 * One example is after updateData, whose POSITION_NONE result makes the ViewPager rebuild every
 * page.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.util.List;

public class HeadViewShareExperiencePagerAdapter extends PagerAdapter {

    private List<Discovery> discoveries;
    private LayoutInflater inflater;
    private Context context;
    private int itemHeight;
    // -1 means the height computed from the screen width is used
    private int fixedHeight = -1;

    public HeadViewShareExperiencePagerAdapter(Context context, List<Discovery> discoveries) {
        this.context = context;
        this.discoveries = discoveries;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = ((MiracleApp) context.getApplicationContext()).getScreenWidth();
        // Same 57:155 ratio as the hot-article header: with a 1080 px width and a 30 px
        // item_space, (1080 - 60) * 57 / 155 = 375 px.
        itemHeight = (screenWidth - 2 * context.getResources().getDimensionPixelSize(R.dimen.item_space)) * 57 / 155;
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
        View view = inflater.inflate(R.layout.item_classmate_header_view, container, false);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_discovery_header_view);
        simpleDraweeView.setVisibility(View.VISIBLE);
        simpleDraweeView.setImageBitmap(null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        // Any value other than -1, including 0, is used as the height exactly as given.
        if (fixedHeight == -1) {
            params.height = itemHeight;
        } else {
            params.height = fixedHeight;
        }
        simpleDraweeView.setLayoutParams(params);
        FrescoHelper.loadUrl(discovery.getStrPhoto(), simpleDraweeView);
        TextView mTitle = (TextView) view.findViewById(R.id.classmate_word_title);
        // The shared layout carries a title view that this adapter never fills, so GONE removes it
        // from the layout flow.
        mTitle.setVisibility(View.GONE);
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

    /**
     * Takes effect only for pages built after the call; pages already on screen keep their height
     * until they are recreated.
     */
    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
