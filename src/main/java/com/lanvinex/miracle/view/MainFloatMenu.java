/*
 * A LinearLayout holding a grid of floating menu entries from main_float_menu, each showing an
 * icon loaded through Fresco and a name from a FloatMenu. setMenus stores the list and re-attaches
 * one MenuAdapter. The adapter reads the menus field directly, so the grid shows whichever list
 * was set last. The constructor that takes a list only stores it; the grid gets no adapter until
 * setMenus runs. findGridView and findBottomImage hand the grid and the publish image to callers.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.FloatMenu;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 首页悬浮框菜单
 */
public class MainFloatMenu extends LinearLayout {


    private MenuAdapter adapter;
    private GridView gridView;
    private List<FloatMenu> menus;

    public MainFloatMenu(Context context, List<FloatMenu> menus) {
        super(context);
        this.menus = menus;
        init();
    }

    public MainFloatMenu(Context context) {
        super(context);
        init();
    }

    public MainFloatMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainFloatMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.main_float_menu, this);
        gridView = (GridView) findViewById(R.id.gv_main_menu);
    }


    public void setMenus(List<FloatMenu> menus) {
        this.menus = menus;
        // The adapter is created once and reused. Setting it again makes the grid reload from the
        // new list.
        if (adapter == null) {
            adapter = new MenuAdapter();
        }
        gridView.setAdapter(adapter);
    }

    public GridView findGridView() {
        return gridView;
    }

    public ImageView findBottomImage() {
        return (ImageView) findViewById(R.id.iv_main_menu_publish);
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the FloatMenu. Callers must index menus themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells, but looks the child views up again on every bind.
            if(convertView == null)
                convertView = View.inflate(getContext(),R.layout.item_main_float_menu,null);
            FloatMenu floatMenu = menus.get(position);
            SimpleDraweeView iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_item_main_float_menu);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item_main_float_menu);
            // The image is loaded on every bind, so a recycled cell always shows its new entry's
            // icon.
            FrescoHelper.loadUrl(floatMenu.getImageUrl(),iv);
            tv.setText(floatMenu.getName());
            return convertView;
        }

    }
}
