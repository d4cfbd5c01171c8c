package com.lanvinex.miracle.ui.base;

/**
 * <p> 初始化view相关操作的接口 </p>
 */
public interface ViewInitializer {
	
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
}
