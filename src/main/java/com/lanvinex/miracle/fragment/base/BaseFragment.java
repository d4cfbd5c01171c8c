/*
 * Base support fragment that caches the host context, arguments and simple class name in onCreate.
 * It reports resume and pause to UmsAgent, using the class name and a settable page description.
 * It also wraps common fragment transactions and starts SubActivity with a "FragmentID" extra that
 * selects which screen to show. onDetach cancels NetClient requests tied to the cached context
 * before it clears the context, view and bundle references.
 */
package com.lanvinex.miracle.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    protected Context mContext;
    protected WeakReference<Context> mWeakContext;
    protected View contentView;
    protected Bundle mBundle;

    protected String strClassName;
    /**
     * Page description sent with every resume report. It stays at the default string unless
     * setPageFunction is called.
     */
    private String pageFunction = new String("暂无功能说明");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches end up with getActivity(), so mContext strongly holds the host activity
        // until onDetach sets it to null.
        mWeakContext = new WeakReference<Context>(getActivity());

        if (mWeakContext.get() != null) {
            mContext = mWeakContext.get();
        } else {
            mContext = getActivity();
        }

        mBundle = getArguments();
        // This simple class name is the page name reported in onResume.
        strClassName = getClass().getSimpleName();

    }

    @Override
    public void onResume() {
        super.onResume();
        com.wbtech.ums.UmsAgent.onResume(getActivity().getApplicationContext(),
                strClassName, pageFunction);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.wbtech.ums.UmsAgent.onPause(getActivity().getApplicationContext(), new String[]{});
    }

    /**
     * 取消数据加载线程
     */
    public void cancelTask(AsyncTask task) {
        // A null task or one that has already finished is left alone. cancel(true) also allows the
        // running background thread to be interrupted.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    /**
     * 返回上级界面
     */
    public void popBack() {
        // If the back stack is empty there is nothing to pop, so the whole host activity finishes
        // instead.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            getActivity().finish();
        }else{
            getFragmentManager().popBackStack();
        }
    }

    public void addFragment(Fragment f, int resId){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // add keeps the current fragment underneath, and addToBackStack lets popBack remove the
        // new fragment again.
        ft.add(resId,f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void addFragment(Fragment f, int resId,String tag){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(resId,f,tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void show(Fragment f){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Only makes a hidden fragment visible. It is not added to the back stack, so popBack will
        // not undo it.
        ft.show(f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
    /**
     * 替换fragment
     */
    public void replaceFragment(Fragment f, int resId){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container, but the back-stack entry lets
        // popBack bring it back.
        ft.replace(resId,f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 跳转fragment
     */
    public void navigationToSecondActivity(int fragmentId, Bundle bundle) {
        // Does nothing if the bundle is null or the ID is 0. Otherwise the caller's bundle is
        // changed in place by adding the FragmentID entry.
        if (bundle == null || fragmentId == 0)
            return;
        bundle.putInt("FragmentID", fragmentId);
        Intent i = new Intent();
        i.setClass(mContext, SubActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * 跳转fragment
     */
    public void navigationToSecondActivity(int fragmentId) {
        Bundle bundle = new Bundle();
        navigationToSecondActivity(fragmentId, bundle);
    }

    /**
     * 活动的详情界面
     */
    public void navigationToUnionActivity(Bundle bundle) {
        Intent i = new Intent();
        i.setClass(mContext, SubActivity.class);
        if (bundle == null)
            bundle = new Bundle();
        // Any FragmentID already in the bundle is overwritten with the fixed value 28.
        // navigationToUnionRecord does the same with 30, and both accept a null bundle.
        bundle.putInt("FragmentID", 28);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * 活动投票记录
     */
    public void navigationToUnionRecord(Bundle bundle) {
        Intent i = new Intent();
        i.setClass(mContext, SubActivity.class);
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt("FragmentID", 30);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onDetach() {
        // Must run while mContext is still set, since requests are cancelled by context and
        // mContext is cleared on the following lines.
        NetClient.cancelRequests(mContext);
        contentView = null;
        mContext = null;
        mBundle = null;
        super.onDetach();
    }

    public void setPageFunction(String pageFunction) {
        this.pageFunction = pageFunction;
    }

    public void backToTop(){

    }
}
