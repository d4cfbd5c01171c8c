/*
 * Base for second-level fragments shown inside SubActivity. Back handling hides the soft keyboard
 * before popping, and list refresh reaches the adapter that holds the data even when the list
 * wraps it.
 */
package com.lanvinex.miracle.fragment.base;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.lanvinex.miracle.util.KeyboardUtil;

/**
 * SubActivity中承载的二级页面fragment基类
 */
public abstract class SubBasicFragment extends BaseFragment {

    /**
     * 按键返回: 先收起软键盘, 再返回上级界面
     */
    public void onBackPressed() {
        KeyboardUtil.hideKeyboard(mContext, contentView);
        popBack();
    }

    /**
     * 刷新ListView的数据
     */
    public void notifyAdapterChanged(AbsListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // A ListView with header or footer views returns a wrapping adapter that has no
        // notifyDataSetChanged, so unwrap it first to reach the data adapter.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        // Any other adapter type is left alone, and the call then does nothing.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 刷新ListView, 同notifyAdapterChanged
     */
    public void updateListView(AbsListView listView) {
        notifyAdapterChanged(listView);
    }
}
