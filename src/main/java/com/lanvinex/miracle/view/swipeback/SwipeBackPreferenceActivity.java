/*
 * Preference screen with swipe-to-go-back, built the same way as SwipeBackActivity. A
 * SwipeBackActivityHelper is created in onCreate and completed in onPostCreate. The three
 * interface methods all use its layout, so calling them before onCreate fails.
 */
package com.lanvinex.miracle.view.swipeback;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements
        SwipeBackActivityBase {

    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is set after super.onCreate, so lookups during the super call hit the null
        // guard in findViewById.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // This falls back to the helper's views only when the activity's own tree has no view with
        // that id.
        if (v == null && mHelper != null) {
            return mHelper.findViewById(id);
        }
        return v;
    }

    /**
     * 获取SwipeBackLayout业的类。
     */
    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    /**
     * 设置是否可以滑动返回,true为可以，false为不可以
     */
    @Override
    public void setSwipeBackEnable(boolean flag) {
        getSwipeBackLayout().setEnableGesture(flag);
    }

    /**
     * 完成界面滑动，动画效果自动执行完才调用finish()方法
     */
    @Override
    public void scrollToFinishActivity() {
        // This goes straight to the layout's scroll without the window conversion
        // SwipeBackActivity does first.
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
