/*
 * Drop-down popup listing ItemModel rows through a DefaultAdapter. Each constructor builds the
 * content view and adapter in init, and two of them then copy in items. setItemModels and
 * notifyAdapter refresh the list later. On show, the window width is fitted to the list, and a row
 * click goes to the external listener and closes the popup.
 */
package com.lanvinex.miracle.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvinex.miracle.R;

import java.util.ArrayList;
import java.util.List;

public class TopBarPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {


    private OnItemClickListener mOnItemClickListener;//對外item点击

    private ListView mListView;
    private DefaultAdapter mDefaultAdapter;
    private Context context;
    private List<ItemModel> itemModels;
    private LayoutInflater inflater = null;
    private int emsNum=2;

    public TopBarPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public TopBarPopupWindow(List<ItemModel> itemModels, Context context, int emsNum) {
        // Assigned before init because initAdapter copies emsNum into the adapter once; later
        // changes to this field do not reach it.
        this.emsNum = emsNum;
        init(context);
        this.setItemModels(itemModels);
    }

    public TopBarPopupWindow(List<ItemModel> itemModels, Context context) {
        init(context);
        this.setItemModels(itemModels);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popupwindow_topbar, null);
        mListView = (ListView) view.findViewById(R.id.popupwindow_topbar_lv);
        initAdapter();
        mListView.setAdapter(mDefaultAdapter);
        mListView.setOnItemClickListener(this);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, so only the inflated list layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);

    }

    private void initAdapter() {
        // This list object is handed to the adapter, and setItemModels later changes its contents
        // in place instead of replacing it.
        itemModels = new ArrayList<>();
        mDefaultAdapter = new DefaultAdapter(context, itemModels, R.layout.item_popup_window);
        mDefaultAdapter.setEmsNum(emsNum);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Measure specs of 0 are UNSPECIFIED, so the list reports its natural width. That width
        // then replaces WRAP_CONTENT as the window width.
        mListView.measure(0, 0);
        this.setWidth(mListView.getMeasuredWidth());
        // Calls the offset overload, which places the popup 30 px right of and 30 px above the
        // anchor's bottom-left corner.
        showAsDropDown(anchor, 30, -30);
        this.update();
    }

    public void setItemModels(List<ItemModel> itemModels) {
        // A null or empty list leaves the current items unchanged, but the adapter is still
        // notified.
        if (itemModels != null && itemModels.size() > 0) {
            this.itemModels.clear();
            this.itemModels.addAll(itemModels);
        }
        mDefaultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a click does nothing and the popup stays open.
        if (this.mOnItemClickListener != null) {
            this.mOnItemClickListener.onItemClick(parent, view, position, id);
            dismiss();
        }
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void notifyAdapter() {
        if (mDefaultAdapter != null) {
            mDefaultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, so direct edits appear only after notifyAdapter.
     */
    public List<ItemModel> getItemModels() {
        return itemModels;
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
