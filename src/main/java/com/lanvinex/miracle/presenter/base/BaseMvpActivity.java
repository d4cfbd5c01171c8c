/*
 * Sets up the presenter and model in onCreate from TypeArgumentResolver, with indexes 0 and 1
 * matching the type parameters T and E. It then hands off to the subclass through initView, and
 * calls destroy on the presenter in onDestroy when one was set.
 */
package com.lanvinex.miracle.presenter.base;

import android.content.Context;
import android.os.Bundle;

import com.lanvinex.miracle.activity.base.BaseUMActivity;

/**
 * Activity 基类
 * 
 */
public abstract class BaseMvpActivity<T extends BasePresenter, E extends BaseModel> extends BaseUMActivity {
	public Context context;

	public T presenter;
	public E model;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		presenter = (T) TypeArgumentResolver.resolveTypeArgument(this, 0);
		model = (E) TypeArgumentResolver.resolveTypeArgument(this, 1);

		// Runs only after presenter and model are assigned, so initView may use them.
		initView();
	}

	/**
	 * 简单初始化方法
	 */
	public abstract void initView();


	/**
	 * 释放引用
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
