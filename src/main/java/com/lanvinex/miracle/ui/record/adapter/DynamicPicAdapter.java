/*
 * Feeds a grid of thumbnails, one per Subscription, where each cell is as tall as a third of the
 * screen width read at construction. getView resets a cell to a white placeholder and then, while
 * auto-loading is on, loads the subscription's first image URL through FrescoHelper.
 * setAutoLoadEnabled toggles that loading for cells bound afterwards, and clearData empties and
 * drops the list so the adapter reports no items.
 */
package com.lanvinex.miracle.ui.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class DynamicPicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Subscription> subscriptions;
    private int screenWidth;

    /**
     * When false, cells keep the placeholder; the flag is read on each bind, so a change affects
     * only cells bound after it.
     */
    private boolean autoLoadEnabled = true;

    public DynamicPicAdapter(Context context, List<Subscription> subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;
        inflater = LayoutInflater.from(context);

        MiracleApp miracleApp = (MiracleApp) this.context.getApplicationContext();
        // Read once here, so every cell uses the width stored at the time this adapter was built.
        screenWidth = MiracleApp.getStoredScreenWidth();
    }

    @Override
    public int getCount() {
        if (subscriptions != null) {
            return subscriptions.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (subscriptions != null) {
            return subscriptions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DynamicPicHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);
            holder = new DynamicPicHolder();
            holder.pictureView = (SimpleDraweeView) convertView.findViewById(R.id.riv_dynamic_pic);
            convertView.setTag(holder);
        } else {
            holder = (DynamicPicHolder) convertView.getTag();
        }

        final ViewGroup.LayoutParams lp = holder.pictureView.getLayoutParams();
        // Example: a stored width of 1080 gives cells 360 pixels tall, one third per column in a
        // three-column grid.
        lp.height = screenWidth / 3;
        holder.pictureView.setLayoutParams(lp);

        List<ImageList> imageLists = subscriptions.get(position).getImageList();

        // Reset first because a recycled cell still shows the image of its previous position;
        // without it a cell with no images, or with loading off, would show stale content.
        holder.pictureView.setImageResource(R.drawable.default_pic_white);//图片默认占位

        // Only the first image of a subscription is shown; an empty or null image list leaves the
        // placeholder.
        if (imageLists != null && imageLists.size() > 0) {
            if (autoLoadEnabled) {

                FrescoHelper.loadUrl(imageLists.get(0).getStrImageUrl(), holder.pictureView);
            }
        }


        return convertView;
    }

    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled = autoLoadEnabled;
    }

    private static class DynamicPicHolder {
        SimpleDraweeView pictureView;
    }

    /**
     * Clears the list object the caller passed in, not a copy, then nulls the field so getCount
     * returns 0 and getItem returns null.
     */
    public void clearData() {
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
    }
}
