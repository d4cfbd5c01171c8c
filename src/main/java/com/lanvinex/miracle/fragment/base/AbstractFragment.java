/*
 * Base fragment whose onCreateView builds the layout through the init, createView and
 * createContentView chain, keeps the result in contentView, makes that root view consume touches,
 * and then runs setListeners followed by bindListeners. Subclasses fill in these hooks, and the
 * releaseViews and releaseRes hooks run when the fragment detaches. It also offers shared helpers
 * for shaking views, refreshing list adapters, checking which fragment was added last, and opening
 * a single photo.
 */
package com.lanvinex.miracle.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ViewShakeUtil;

import java.util.List;

public abstract class AbstractFragment extends SubBasicFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Runs setListeners before bindListeners, so listener objects exist before they are attached
     * to views.
     */
    public void setOnListener() {
        setListeners();
        bindListeners();
    }

    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * 创建页面布局, 默认交给createContentView
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setListeners() {
    }

    public void bindListeners() {
    }

    /**
     * 释放页面持有的控件, 在onDetach时调用
     */
    public void releaseViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass must override createView or createContentView to return a view, because the
        // default returns null and the next line calls a method on the result.
        contentView = init(inflater, container, savedInstanceState);
        // onTouch returns true, so touches that no child view handles stop at this root view and
        // do not reach views behind the fragment.
        contentView.setOnTouchListener(this);
        setOnListener();
        return contentView;
    }

    /**
     * 动画效果
     */
    public void shakeAnimator(View v) {
        if (v != null)
            ViewShakeUtil.shake(v);
    }

    public void shakeAnimator(int id) {
        if (contentView != null) {
            ViewShakeUtil.shake(contentView.findViewById(id));
        }
    }

    /**
     * 当前用户是否是男性
     */
    protected boolean isMale() {
        // Returns true only when the stored gender value is exactly 1.
        int gender = MiraclePrefs.getGender(getActivity());
        return gender == 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // These hooks run after the superclass onDetach has finished. The order is releaseViews,
        // then releaseRes, then contentView is cleared.
        releaseViews();
        releaseRes();
        contentView = null;
    }

    public void releaseRes(){}

    // 更新ListView.adapter
    public void notifyAdapter(AbsListView listView) {
        // A ListView that has header or footer views returns a WrapperListAdapter, so the adapter
        // is unwrapped first. Either way, the adapter must be a BaseAdapter for the cast to work.
        ListAdapter adapter = listView.getAdapter();
        BaseAdapter baseAdapter = null;

        if (adapter instanceof WrapperListAdapter) {
            baseAdapter = (BaseAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
        } else {
            baseAdapter = (BaseAdapter) adapter;
        }
        baseAdapter.notifyDataSetChanged();
    }

    protected <T extends AbstractFragment> boolean isInTopStack(Class<T> clazz){
        // Looks only at the last entry in the manager's fragment list and compares exact class
        // names, so a subclass of clazz does not match. A null or empty list gives false.
        List<Fragment> mFragList = getFragmentManager().getFragments();
        boolean rs = false;
        if(mFragList == null || mFragList.isEmpty())
            return false;
        Fragment lastActiveFrag = mFragList.get(mFragList.size()-1);
        String currActiveName = lastActiveFrag.getClass().getName();
        rs = currActiveName.equals(clazz.getName());
        return rs;
    }

    /**
     * 查看照片
     */
    public void showPicture(String photoUrl) {
        // SinglePhotoViewActivity receives the URL in the extras under the key
        // "photo_view_imageurl".
        Intent intent = new Intent(mContext, SinglePhotoViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("photo_view_imageurl", photoUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
