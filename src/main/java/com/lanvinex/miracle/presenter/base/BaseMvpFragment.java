/*
 * Builds the fragment's view through the subclass's init and registers the fragment as touch
 * listener on that view. It then fills mPresenter and mModel from TypeArgumentResolver, with
 * indexes 0 and 1 matching the type parameters T and E. Only after that does it call initPresenter
 * and then setOnListener, so both hooks may use the fields. onDestroy passes destroy to the
 * presenter when it is non-null.
 */
package com.lanvinex.miracle.presenter.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvinex.miracle.fragment.base.SubBasicFragment;

/**
 * Fragment 的基类
 */
public abstract class BaseMvpFragment<T extends BasePresenter, E extends BaseModel> extends SubBasicFragment implements View.OnTouchListener {

	public T mPresenter;
	public E mModel;

	public abstract void initPresenter();

	public abstract void setOnListener();

	/**
	 * 抽象方法需要子类实现,初始化
	 */
	public abstract View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		contentView = init(inflater, container, savedInstanceState);
		// init must return a non-null view, because the listener is set on it directly.
		contentView.setOnTouchListener(this);

		mPresenter = (T) TypeArgumentResolver.resolveTypeArgument(this, 0);
		mModel = (E) TypeArgumentResolver.resolveTypeArgument(this, 1);

		initPresenter();
		setOnListener();
		return contentView;
	}

	/**
	 * 释放P层引用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPresenter != null) {
			mPresenter.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();


	}

}
