/*
 * Abstract base for top-level fragments. It caches the host activity, context and arguments when
 * created, reports page start and end to Umeng analytics on resume and pause, throttles rapid
 * clicks, and launches SubActivity with a fragment id. Subclasses must supply initData,
 * onBackPressed and onDataReceived. context, arguments and rootView are cleared in onDetach, so
 * the launch helpers work only between onCreate and onDetach.
 */
package com.lanvinex.miracle.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public abstract class MainBasicFragment extends Fragment {
	public Context context;
	protected FragmentActivity activity;
	private final String tag = "SubBasicFragment";
	protected android.os.Bundle arguments;
	protected View rootView;
	protected int fragmentId;
	private long lastClickTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		this.activity = getActivity();
		arguments = getArguments();
	}

	// 这个是不要点击过快的baseline
	public boolean isClickAllowed(){
		long current = System.currentTimeMillis();
		// Example: lastClickTime starts at 0, so the first click is allowed; a click 600 ms later
		// is refused but still moves lastClickTime, so another click 600 ms after that is refused
		// too, even though 1200 ms have passed since the allowed one.
		boolean isAllow = current - lastClickTime > 1000; //1s
		lastClickTime = current;
		return isAllow;
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d("um", this.getClass().getSimpleName() + "=======");
		// The same page name is passed to onPageStart here and onPageEnd in onPause so the
		// analytics library can pair them.
		MobclickAgent.onPageStart(this.getClass().getSimpleName() + "页面开始");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("um", this.getClass().getSimpleName() + "=======");
		MobclickAgent.onPageEnd(this.getClass().getSimpleName() + "页面开始");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("SubBasicFragment","SubBasicFragment onStart is running .");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d("SubBasicFragment","SubBasicFragment onStop is running .");
	}
	
	public void startSubActivity(int fragmentId, Bundle bundle){
		// A null bundle or an id of 0 makes the call do nothing; otherwise the caller's bundle
		// gets a "FragmentID" entry written into it.
		if(bundle == null || fragmentId == 0)
			return;
		bundle.putInt("FragmentID", fragmentId);
		Intent intent = new Intent();
		intent.setClass(context, SubActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void startSubActivityWithId(int fragmentId){
		startSubActivity(fragmentId, new Bundle());
	}
	
	public int getFragmentId(){
		return fragmentId;
	}
	
	@Override
	public void onDetach() {
		context = null;
		arguments = null;
		rootView = null;
		super.onDetach();
	}
	
	public void cancelTask(AsyncTask task){
		if(task!=null && task.getStatus()!=AsyncTask.Status.FINISHED){
			// cancel(true) also asks to interrupt the worker thread if the task is already
			// running.
			task.cancel(true);
		}
	}
	
	public abstract void initData();

	public abstract void onBackPressed();
	
	public abstract void onDataReceived(Object object);
}
