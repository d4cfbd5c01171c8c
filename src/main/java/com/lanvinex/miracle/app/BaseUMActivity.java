package com.lanvinex.miracle.app;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class BaseUMActivity extends Activity{

	@Override
	public void onResume() {
		super.onResume();
		final String name = this.getClass().getSimpleName();
		MobclickAgent.onPageStart(name+"页面开始");
		MobclickAgent.onResume(this);
		AppStateTracker.getInstance().trackActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		final String name = this.getClass().getSimpleName();
		MobclickAgent.onPageEnd(name+"页面结束");
		MobclickAgent.onPause(this);
	}
}
