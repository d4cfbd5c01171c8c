/*
 * Shows a header carousel of Discovery entries, each page an image plus its share name as a title,
 * with the image opening the share URL when tapped. The image height is worked out once in the
 * constructor and applied to every page. updateData swaps the contents in place before asking the
 * pager to rebuild.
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

/**
 *@description:同学圈 头部ViewPager适配器
 *
 */
public class HeadViewClassmatePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<Discovery> discoveries;
    private Context context;
    private int headerHeight;

    public HeadViewClassmatePagerAdapter(Context context, List<com.lanvinex.miracle.model.Discovery> discoveries) {
        this.context = context;
        this.discoveries = discoveries;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MiracleApp application = (MiracleApp) context.getApplicationContext();
        // Header height is 57/155 of getStoredScreenWidth() minus two item_space margins, multiplied
        // before dividing to keep integer precision. With 1080 and a 30px space, 57 * 1020 / 155 =
        // 375px.
        headerHeight = 57 * (MiracleApp.getStoredScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.item_space) * 2) / 155;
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
    public Object instantiateItem(ViewGroup container, int position) {

        final Discovery discovery = discoveries.get(position);

        View itemView = inflater.inflate(R.layout.item_classmate_header_view, container, false);
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_discovery_header_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        // The image must sit in a LinearLayout for this cast; overriding the height gives every
        // page the same width-based height whatever the layout file sets.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = headerHeight;
        imageView.setLayoutParams(params);
        FrescoHelper.loadUrl(discovery.getStrPhoto(), imageView);
        TextView txtTitle = (TextView) itemView.findViewById(R.id.classmate_word_title);
        txtTitle.setText(discovery.getStrShareName());

        container.addView(itemView, 0);

        // Only the image reacts to taps; the title text is not clickable.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlNavigator.navigate(context, discovery.getStrShareUrl());
            }
        });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void updateData(List<Discovery> discoveries) {
        // Clears and refills the list handed to the constructor, so the caller's list changes too.
        // That list must be non-null and mutable, and passing this same list empties it before
        // addAll, leaving no pages.
        this.discoveries.clear();
        this.discoveries.addAll(discoveries);
        // Together with POSITION_NONE, this makes the pager drop and rebuild every page from the
        // new data.
        this.notifyDataSetChanged();

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
