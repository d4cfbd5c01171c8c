/*
 * A base fragment whose onCreateView gets the root view from the subclass's createView. It then
 * makes the fragment the root's touch listener and calls initViews. onTouch consumes every touch,
 * so touches do not reach fragments added underneath with addFragment. Helpers cover back-stack
 * navigation, adapter refresh through wrapper adapters, a Wi-Fi check, a top-fragment test and
 * opening a photo viewer. onDetach runs the releaseResources hook and then clears the inherited
 * rootView.
 */
package com.lanvinex.miracle.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.lanvinex.miracle.ui.base.SubBasicFragment;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.CacheUtils;
import com.lanvinex.miracle.util.EditTextUtil;

import java.util.List;

public abstract class AbstractFragment extends SubBasicFragment implements View.OnClickListener, View.OnTouchListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView runs first, so initViews can use any view the subclass found there.
        rootView = createView(inflater, container, savedInstanceState);
        rootView.setOnTouchListener(this);
        initViews();
        return rootView;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initViews();

    /**
     * An empty back stack finishes the host activity; otherwise the newest entry is popped.
     * popBackStack runs asynchronously.
     */
    public void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * add keeps the fragment already in the container underneath the new one, and the back-stack
     * entry lets goBack undo the add.
     */
    public void addFragment(Fragment newFragment, int layoutId) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(layoutId, newFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * replace removes the fragments in the container, and popping the back-stack entry restores
     * them.
     */
    public void replaceFragment(Fragment newFragment, int layoutId) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(layoutId, newFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void releaseView(View v) {
        if (v != null) {
            EditTextUtil.release(v);
        }
    }

    /**
     * Does nothing once onDetach has cleared rootView.
     */
    public void releaseViewById(int id) {
        if (rootView != null) {
            View v = rootView.findViewById(id);
            EditTextUtil.release(v);
        }
    }

    /**
     * Hook for subclasses; onDetach calls it before clearing rootView, so overrides can still
     * reach their views. The default does nothing.
     */
    public void releaseResources() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseResources();
        rootView = null;
    }

    protected boolean isWifiConnected() {
        // True only when the type reported by CacheUtils equals ConnectivityManager.TYPE_WIFI.
        int netType = CacheUtils.getNetworkType(getActivity());
        return netType == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * A list with header or footer views holds a wrapper adapter, so the wrapped BaseAdapter is
     * unwrapped before notifying. Otherwise the adapter itself is cast to BaseAdapter.
     */
    public void notifyAdapterChanged(AbsListView absListView) {
        BaseAdapter adapter = null;
        ListAdapter listAdapter = absListView.getAdapter();
        if (listAdapter instanceof WrapperListAdapter) {
            WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) listAdapter;
            adapter = (BaseAdapter) wrapperListAdapter.getWrappedAdapter();
        } else {
            adapter = (BaseAdapter) listAdapter;
        }
        adapter.notifyDataSetChanged();
    }

    // Consume touches so they do not reach the views beneath this fragment
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Compares the exact class name of the last fragment in the manager's list with cls, so a
     * subclass does not match its parent class. A null or empty list gives false.
     */
    protected <T extends AbstractFragment> boolean isTopFragment(Class<T> cls) {
        List<Fragment> fragments = getFragmentManager().getFragments();
        return fragments != null && !fragments.isEmpty() ?
                fragments.get(fragments.size() - 1).getClass().getName().equals(cls.getName())
                : false;
    }

    public void showSinglePhoto(String viewImageUrl) {
        Intent singleIntent = new Intent(context, SinglePhotoViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("photo_view_imageurl", viewImageUrl);
        singleIntent.putExtras(bundle);
        startActivity(singleIntent);
    }
}
