package com.lanvinex.miracle.presenter.base;

import android.content.Context;

/**
 * P层基类;
 */
public abstract class BasePresenter<E, T> {
	public E model;
	public T view;
	public Context context;

	/**
	 * 初始化P层数据的绑定
	 *
	 * @param model M层
	 * @param view  V层
	 */
	public void attach(E model, T view) {
		// view and model are set before start(), so start can use both.
		this.view = view;
		this.model = model;
		this.start();
	}

	/**
	 * P层开始，做一些初始化的操作也可不做
	 */
	public abstract void start();

	/**
	 * P层销毁(释放对象的引用)
	 */
	public abstract void destroy();

}
