/*
 * Contract for swipe-back activities: expose the SwipeBackLayout, toggle the gesture, and slide
 * away before finishing.
 */
package com.lanvinex.miracle.view.swipeback;

public interface SwipeBackActivityBase {
	/**
	 * 获取SwipeBackLayout业的类。
	 */
	 SwipeBackLayout getSwipeBackLayout();


	/**
	 * 设置是否可以滑动返回,true为可以，false为不可以
	 */
	 void setSwipeBackEnable(boolean flag);
	/**
	 * 完成界面滑动，动画效果自动执行完才调用finish()方法
	 */
	 void scrollToFinishActivity();
}
