/*
 * Shows a list of FleaMarketType names in a PopupWindow that opens above a given anchor view. The
 * constructor builds the content view, adapter and popup only when the context is non-null;
 * otherwise they stay null. showAtBottom refreshes the rows and places the popup. A tapped row
 * goes to the listener set through setOnItemClickListener, and then the popup closes, so a dismiss
 * listener, if set, runs after the item callback.
 */
package com.lanvinex.miracle.fragment.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.FleaMarketType;
import com.lanvinex.miracle.ui.adapter.CommonAdapter;
import com.lanvinex.miracle.util.CommonViewHolder;

import java.util.List;

public class CategoryPopup implements ListView.OnItemClickListener {

    private ListView listView;

    private Context context;

    private View contentView;

    private PopupWindow popupWindow;

    private CategoryAdapter adapter;

    private List<FleaMarketType> categories;

    private MiracleApp app;

    /**
     * Binds each row of the category_item layout by writing the category name into
     * tv_category_name; the cast in convertView relies on the list holding only FleaMarketType
     * entries.
     */
    private class CategoryAdapter extends CommonAdapter {

        public CategoryAdapter(Context context, List<FleaMarketType> dataList, int resLayout) {
            super(context, dataList, resLayout);
        }

        @Override
        public void convertView(CommonViewHolder commonViewHolder, Object object, int position) {
            bindView(commonViewHolder, (FleaMarketType) object, position);
        }

        public void bindView(CommonViewHolder commonViewHolder, FleaMarketType type, int position) {
            commonViewHolder.setText(R.id.tv_category_name, type.getName());
        }
    }

    public CategoryPopup(Context context, List<FleaMarketType> categories) {
        this.context = context;
        this.categories = categories;
        if (this.context != null) {
            init();
        }
    }

    /**
     * Inflates the container layout, attaches the adapter to its ListView and wraps that view in a
     * popup. It then applies the size and touch settings and registers this object as the row
     * click listener.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.shop_category_item, null);

        adapter = new CategoryAdapter(context, categories, R.layout.category_item);

        listView = (ListView) contentView.findViewById(R.id.lv_shop_category);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);

        configurePopup(popupWindow);

        bindListeners();

    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener mOnDismissListener) {
        popupWindow.setOnDismissListener(mOnDismissListener);
    }

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * The click is forwarded first and the popup is dismissed afterwards, so a listener sees the
     * popup still showing; with no listener set, a tap only closes the popup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
        popupWindow.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * With BOTTOM gravity the y offset counts up from the screen bottom, so screen height minus
     * the anchor's top puts the popup's bottom edge on the anchor's top edge. For example, a 1920
     * px screen and an anchor at 1800 give y = 120.
     */
    public void showAtBottom(View v) {

        adapter.notifyDataSetChanged();

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = 0;
        int y = MiracleApp.getStoredScreenHeight()
                - location[1];

        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
    }

    /**
     * A background drawable, even a transparent one, together with the outside-touchable and
     * focusable settings, lets a touch outside or the back key close the popup; width and height
     * wrap the list.
     */
    private void configurePopup(final PopupWindow mPopupWindow) {
        ColorDrawable bgColor = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(bgColor);
        app = (MiracleApp) context.getApplicationContext();
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(true);
    }

}
