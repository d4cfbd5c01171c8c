/*
 * Declares onBackPressed for pages that handle the back key, plus empty default init methods under
 * several names so each page overrides only those it uses.
 */
package com.lanvinex.miracle.ui.base;

/**
 * <p> 自己处理返回键的页面; 其初始化方法各页面命名不一, 只实现用到的 </p>
 */
public interface BackPressListener {

	/**
	 * 按键返回
	 */
	public void onBackPressed();

	public default void initViews() {
	}

	public default void initView() {
	}

	public default void initData() {
	}

	public default void onInitData() {
	}

	public default void bindData() {
	}

	public default void initListeners() {
	}

	public default void initListener() {
	}

	public default void setListeners() {
	}

	public default void bindListeners() {
	}

	public default void fragmentIdSet() {
	}
}
