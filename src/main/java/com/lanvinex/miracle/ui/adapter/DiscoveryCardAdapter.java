/*
 * Shows discovery photos as fixed-size cards in a horizontal row. Card width, height and margins
 * are fractions of the stored screen width, computed once in the constructor. Each bind sizes the
 * card, adds a right margin only to the last card, and loads the photo through Fresco.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class DiscoveryCardAdapter extends CommonAdapter {

    private List<Discovery> discoveries;
    private SimpleDraweeView cardView;
    private LinearLayout.LayoutParams itemParams;
    private int screenWidth = 0;
    private double itemWidth;
    private double itemMargin;

    public DiscoveryCardAdapter(Context context, List discoveries,
                                int layoutId) {
        super(context, discoveries, layoutId);
        this.discoveries = discoveries;
        // The context must be an Activity, or this cast throws.
        MiracleApp instance = (MiracleApp) ((Activity) context).getApplication();
        screenWidth = MiracleApp.getStoredScreenWidth();
        // On a 1080 px screen the margin is 32.4 px (applied as 32) and the width is 378 px. The
        // height is 378 * 2 / 3 = 252 px.
        itemMargin = screenWidth * 3 / 100.0;
        itemWidth = screenWidth * 35 / 100.0;
        // Each bind gives its card its own LayoutParams of this size and sets both margins before
        // applying it.
        itemParams = new LinearLayout.LayoutParams((int) itemWidth, (int) (itemWidth * 2 / 3));
    }

    @Override
    public void convertView(CommonViewHolder viewHolder, Object item, int position) {
        Discovery discovery = (Discovery) item;

        bindDiscovery(viewHolder, discovery, position);
    }

    public void bindDiscovery(CommonViewHolder viewHolder, Discovery discovery, int position) {
        cardView = (SimpleDraweeView) viewHolder
                .getView(R.id.hlistitem_trip_to_harbin_iv_bg);
        // A fresh params object is made per bind because each card needs its own margins. One
        // shared object would carry the last margins to every card.
        itemParams = new LinearLayout.LayoutParams((int) itemWidth, (int) (itemWidth * 2 / 3));
        itemParams.leftMargin = (int) itemMargin;
        // Only the final card gets a right margin, so the row ends with the same gap it starts
        // with.
        if (position == discoveries.size() - 1) {
            itemParams.rightMargin = (int) itemMargin;
        } else {
            itemParams.rightMargin = 0;
        }
        cardView.setLayoutParams(itemParams);
        FrescoHelper.loadUrl(discovery.getStrPhoto(), cardView);
    }
}
