/*
 * Shows categories as pages of grids: each entry of the outer list becomes one page, whose grid
 * ClassifyGridAdapter fills from that inner list. A click listener bound to the same inner list
 * decides where a tapped cell leads: a URL through UrlNavigator, or a SubActivity screen chosen by
 * the item's activity id. getRowCount and adjustGridHeight size a grid as rows of four cells, each
 * one quarter of the stored screen width less 16dp.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.impl.TripToHarbinFragment;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;

import java.util.List;

public class ClassifyViewPagerGridAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<List<Classify>> classifyRows;

    public ClassifyViewPagerGridAdapter(Context context, List<List<Classify>> classifyRows) {
        this.context = context;
        this.classifyRows = classifyRows;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null row list gives zero pages instead of failing.
        return classifyRows == null ? 0 :  classifyRows.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<Classify> classifyRow = classifyRows.get(position);

        View itemGridView = inflater.inflate(R.layout.job_hot_grid, container, false);
        GridViewCompatibleScrollView gridView = (GridViewCompatibleScrollView)itemGridView.findViewById(R.id.job_hot_grid_grid);
        // The listener and the grid adapter share the same inner list, so a click position indexes
        // the item the grid shows.
        gridView.setOnItemClickListener(new ClassifyClickListener(classifyRow));
        gridView.setAdapter(new ClassifyGridAdapter(context, classifyRow));
        // The inflated page itself is returned as the page key, which is what lets
        // isViewFromObject compare by identity and destroyItem remove it directly.
        container.addView(itemGridView, 0);
        return itemGridView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged rather than keep stale grids.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //grid rows
    public int getRowCount(int size) {
        // Rounds up to whole rows of four: 9 items give 3 rows, 8 give 2, and 0 gives 0.
        int rows;
        if (size % 4 != 0) {
            rows = size / 4 + 1;
        } else {
            rows = size / 4;
        }
        return rows;
    }


    /**
     *@descrition 按行数设置网格高度
     *
     */
    public void adjustGridHeight(int size, GridView gridView) {
        int rows = getRowCount(size);
        // The grid must sit in a LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gridView.getLayoutParams();
        MiracleApp application = (MiracleApp)context.getApplicationContext();
        // Suppose getStoredScreenWidth() returns 1080 and 16dp is 48px. Each row is then (1080 - 48) / 4 =
        // 258px, so 9 items give 3 * 258 = 774px.
        int height = (MiracleApp.getStoredScreenWidth()- DensityUtil.dipToPx(context, 16.0F))/4;
        params.height = rows * height;
        gridView.setLayoutParams(params);
    }

    class ClassifyClickListener implements AdapterView.OnItemClickListener {
        List<Classify> items;

        public ClassifyClickListener(List<Classify> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items with a null URL are ignored entirely, even if they carry an activity id.
            if(items != null && items.get(position) != null && items.get(position).getUrl() != null){
                if (TextUtils.isEmpty(items.get(position).getUrl()) || items.get(position).getUrl().equals("")){
                    // With an empty URL and no activity id, the tap does nothing.
                    if(items.get(position).getActivityid() == null){
                    }else if(items.get(position).getActivityid().equals("0")){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, SubActivity.class);
                        bundle.putInt("FragmentID", 59);
                        bundle.putInt("classify_id", Integer.valueOf(items.get(position).getClassifyid().toString()));
                        bundle.putString("classify_name", items.get(position).getName());
                        // The moment type is the classify id offset by 1280, so classify id 5
                        // gives 1285.
                        bundle.putInt("moment_type", Integer.valueOf(items.get(position).getClassifyid().toString()) + 1280);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }else {
                        // Any activity id other than "0" opens fragment 67 with that activity id,
                        // the classify id and the name.
                        Bundle bundle = new Bundle();
                        bundle.putInt("FragmentID", 67);
                        bundle.putString(TripToHarbinFragment.activity_Id_Key, items.get(position).getActivityid());
                        bundle.putLong(TripToHarbinFragment.classfy_Id_Key, items.get(position).getClassifyid());
                        bundle.putString(TripToHarbinFragment.CLASSFY_NAME_KEY,items.get(position).getName());
                        Intent intent = new Intent(context,SubActivity.class).putExtras(bundle);
                        context.startActivity(intent);
                    }
                }else {
                    // A non-empty URL takes priority over the activity id.
                    UrlNavigator.navigate(context,items.get(position).getUrl());
                }
            }
        }
    }
}
