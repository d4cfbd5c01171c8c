/*
 * Fills a four-column grid of ClubActivity items, each an image plus a name. The constructor
 * computes one width and height for all cells from the stored screen width. getView inflates a
 * cell or reuses one through GridHolder, loads the image with FrescoHelper and applies that size.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 搜索界面中热门活动的Grid列表
 */
public class ClubActivityAdapter2 extends BaseAdapter {

    /**
     * Kept fractional and cast to int on each bind.
     */
    private double itemWidth = 0;
    private int itemHeight = 0;
    private List<ClubActivity> activities;
    private Context context;

    public ClubActivityAdapter2(Context context, List<ClubActivity> list) {
        this.activities = list;
        this.context = context;
        MiracleApp miracleApp = (MiracleApp)context.getApplicationContext();
        int count = MiracleApp.getStoredScreenWidth();
        int space = context.getResources().getDimensionPixelSize(R.dimen.item_space);
        // Four columns separated by three gaps. With a 1080 px screen and a 20 px item_space,
        // (1080 - 60) / 4 = 255.0. The height is then 255 * 297 / 210 = 360.64, truncated to 360.
        itemWidth = (count - 3 * space) / 4.0;
        itemHeight = (int) (itemWidth * 297.0 / 210.0);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, and getItem returns null.
        return activities != null ? activities.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return activities != null ? activities.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        // A new cell is inflated once and its children are cached in GridHolder through the view
        // tag, so recycled cells skip findViewById.
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.griditem_search_activity, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.griditem_hot_jobs_tv_job_name);
            holder.imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.griditem_hot_jobs_riv_job);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        ClubActivity fair = activities.get(position);

        FrescoHelper.loadUrl(fair.getStrImg(), holder.imageView);

        String name = fair.getStrName();
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : name);

        // 调整图片的大小
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
        // The cast above requires the image's parent to be a LinearLayout. The size is reapplied
        // on every bind, so recycled cells keep the common dimensions.
        params.width = (int)itemWidth;
        params.height = itemHeight;
        holder.imageView.setLayoutParams(params);

        return convertView;
    }

    public static class GridHolder {
        SimpleDraweeView imageView;
        TextView nameView;
    }
}
