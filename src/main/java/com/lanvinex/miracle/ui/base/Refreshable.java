package com.lanvinex.miracle.ui.base;

/**
 * <p> 可刷新的页面 </p>
 */
public interface Refreshable {

	/**
	 * 初始化view
	 */
	public void initViews();

	/**
	 * 初始化数据
	 */
	public void initData();

	/**
	 * 设置监听器
	 */
	public void setListener();

	/**
	 * 刷新页面数据
	 */
	public default void refresh() {
	}
}
