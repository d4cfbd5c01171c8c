/*
 * Activity base that adds swipe-to-go-back by handing the work to a SwipeBackActivityHelper. The
 * helper is created in onCreate and completed in onPostCreate, and the swipe methods all go
 * through its layout, so they need onCreate to have run first.
 */
package com.lanvinex.miracle.view.swipeback;

import android.os.Bundle;
import android.view.View;

import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;

/**
 * activity 基类，实现界面滑动返回功能。
 * 使用方法：继承此类
 */
public class SwipeBackActivity extends BaseUMFragmentActivity implements SwipeBackActivityBase {

	private SwipeBackActivityHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper exists only after super.onCreate returns, which is why findViewById checks
		// mHelper for null.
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
		// Ids missing from the activity's own hierarchy are looked up in the helper's views
		// instead.
		if (v == null && mHelper != null)
			return mHelper.findViewById(id);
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
		// Unlike the preference variant, this one converts the window through Utils before the
		// layout scrolls away.
		Utils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}
}
