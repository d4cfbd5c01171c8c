/*
 * ListView adapter for Subscription results; each row shows an avatar, nickname, agency, content
 * text, relative time and at most one preview picture. getView reuses rows through
 * SubscriptionViewHolder tags and then picks the preview. The first image is used when the image
 * list has entries; otherwise the first video's thumbnail is shown with a play button; otherwise
 * there is no preview. The square preview size is computed once in the constructor. The imageLists
 * and videoLists fields are scratch state that each getView call overwrites.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class SubscriptionAdapter4 extends BaseAdapter {

    private List<Subscription> subscriptions;
    private Context context;
    private List<ImageList> imageLists;
    private List<VideoList> videoLists;
    private double itemWidth = 0;
    private int itemHeight = 0;

    public SubscriptionAdapter4(Context context, List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
        this.context = context;
        MiracleApp mainApp = (MiracleApp) context.getApplicationContext();
        // Computed in int before widening: 720 * 17 / 64 = 191.25, truncated to 191, and the
        // height is set equal to the width for a square.
        itemWidth = MiracleApp.getStoredScreenWidth() * 17 / 64;
        itemHeight = (int) itemWidth;
    }

    @Override
    public int getCount() {
        return subscriptions != null ? subscriptions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return subscriptions != null ? subscriptions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscriptionViewHolder holder;
        if (convertView == null) {
            holder = new SubscriptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result_moment, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.moment_tv_name);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.listite_flea_market_riv_surface);
            holder.titleView = (TextView) convertView.findViewById(R.id.moment_content_title);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.moment_image);
            holder.timeView = (TextView) convertView.findViewById(R.id.moment_tv_time);
            holder.agencyView = (TextView) convertView.findViewById(R.id.moment_tv_agency);
            holder.playButton = (ImageView) convertView.findViewById(R.id.play_btn);
            convertView.setTag(holder);
        } else {
            holder = (SubscriptionViewHolder) convertView.getTag();
        }
        Subscription subscription = subscriptions.get(position);
        // Reset to visible first, since a recycled row may have had the preview hidden.
        holder.imageView.setVisibility(View.VISIBLE);
        imageLists = subscription.getImageList();
        videoLists = subscription.getArrVideoList();
        // Entered when at least one of the two lists exists.
        if (imageLists != null || videoLists != null) {
            // Images win over videos; the play button is hidden so a recycled video row does not
            // keep it.
            if (imageLists != null && imageLists.size() > 0) {
                holder.playButton.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                FrescoHelper.loadUrl(subscription.getImageList().get(0).getStrImageUrl(), holder.imageView);

            } else if (videoLists != null && videoLists.size() > 0) {
                // A video preview shows its thumbnail with the play button over it.
                holder.playButton.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);
                FrescoHelper.loadUrl(subscription.getArrVideoList().get(0).getStrThumbImage(), holder.imageView);
            } else if (imageLists == null || videoLists == null || imageLists.size() == 0 || videoLists.size() == 0) {
                // Reached when each list is either null or empty; both the preview and the play
                // button are hidden.
                holder.imageView.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.GONE);
            }

        } else {
            // Both lists are null, so there is nothing to preview.
            holder.imageView.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
        }
            // The avatar loads for every row, whatever the preview outcome.
            FrescoHelper.loadUrl(subscription.getStrPhoto(), holder.avatarView);

        String strName = subscription.getStrNickName();
        holder.nameView.setText(TextUtils.isEmpty(strName) ? "" : strName);

        // The size is applied on every bind, including rows whose preview is hidden.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.width = (int) itemWidth;
        layoutParams.height = itemHeight;
        holder.imageView.setLayoutParams(layoutParams);
        holder.agencyView.setText(subscriptions.get(position).getStrAgencyName());
        // Current time in whole seconds, truncated to int, compared with the item's time.
        int time = (int) (System.currentTimeMillis() / 1000);
        holder.timeView.setText(DateTimeUtils.describeRelativeTime(time, subscriptions.get(position).getnTime()));
        holder.titleView.setText(subscriptions.get(position).getStrContent());
        return convertView;
    }

    /**
     * Views found once at inflation and reused through the row's tag.
     */
    public static class SubscriptionViewHolder {
        TextView nameView;
        SimpleDraweeView avatarView;
        TextView titleView;
        SimpleDraweeView imageView;
        ImageView playButton;
        TextView timeView;
        TextView agencyView;
    }

}
