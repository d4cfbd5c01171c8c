/*
 * Adds a cached FragmentActivity and a title ID to the base fragment. Subclasses must set titleID
 * in setTitleID, handle back presses, and process incoming objects in filter.
 */
package com.lanvinex.miracle.fragment.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class MainBasicFragment extends BaseFragment {
    protected FragmentActivity mActivity;
    protected int titleID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached after the base onCreate has run, and it stays set even after the base class
        // clears its context in onDetach.
        mActivity = getActivity();
    }

    public int getTitleID(){
        return titleID;
    }

    /**
     * 设置标题
     */
    public abstract void setTitleID();
    /**
     * 按键返回
     */
    public abstract void onBackPressed();
    /**
     * 根据接收到的数据做处理
     */
    public abstract void filter(Object object);
}
