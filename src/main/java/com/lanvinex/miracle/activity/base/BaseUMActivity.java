/*
 * A base Activity that reports each page's visibility to the MobclickAgent and UmsAgent analytics
 * agents. onResume reports the page start, keyed by the activity's simple class name, and
 * registers the activity with AppStateTracker. onPause reports the page end. UmsAgent also
 * receives pageFunction, a description that subclasses can set.
 */
package com.lanvinex.miracle.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanvinex.miracle.app.AppStateTracker;
import com.umeng.analytics.MobclickAgent;

public class BaseUMActivity extends Activity{

	/**
	 * Set to this activity in onCreate, before super.onCreate runs.
	 */
	protected Context mContext;

	/**
	 * Default description reported to UmsAgent until setPageFunction replaces it.
	 */
	private String pageFunction = "暂无功能说明";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		final String name = this.getClass().getSimpleName();
		// onPause passes the same name and suffix to onPageEnd, so the start and end events name
		// the same page.
		MobclickAgent.onPageStart(name+"页面开始");
		MobclickAgent.onResume(this);
		AppStateTracker.getInstance().trackActivity(this);
		com.wbtech.ums.UmsAgent.onResume(getApplicationContext(), name, pageFunction);
	}

	@Override
	public void onPause() {
		super.onPause();
		final String name = this.getClass().getSimpleName();
		MobclickAgent.onPageEnd(name+"页面开始");
		MobclickAgent.onPause(this);
		com.wbtech.ums.UmsAgent.onPause(getApplicationContext(), new String[]{});
	}

	/**
	 * 页面功能说明, 随页面统计一起上报; 可在 super.onCreate 之前调用
	 */
	public void setPageFunction(String pageFunction) {
		this.pageFunction = pageFunction;
	}
}
