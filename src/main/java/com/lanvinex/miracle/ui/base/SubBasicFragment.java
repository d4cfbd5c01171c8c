/*
 * Abstract base for fragments shown inside a sub-screen, with the same click throttle, analytics
 * page tracking, task cancelling and SubActivity launching as the main base, plus a default back
 * action. Back first hides the soft keyboard, then pops the fragment back stack, or finishes the
 * host activity when the stack is empty. Two helpers open SubActivity with the fixed fragment ids
 * 28 and 30.
 */
package com.lanvinex.miracle.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lanvinex.miracle.util.KeyboardUtils;

public abstract class SubBasicFragment extends Fragment{
	public Context context;
	protected android.os.Bundle arguments;
	protected View rootView;
	private long lastClickTime = 0;
	
	// 这个是不要点击过快的baseline
		public boolean isClickAllowed(){
			long current = System.currentTimeMillis();
			// A refused click still moves lastClickTime forward, so taps arriving every 600 ms
			// after an allowed one are all refused until a gap of more than 1000 ms occurs.
			boolean isAllow = current - lastClickTime > 1000; //1s
			lastClickTime = current;
			return isAllow;
		}
	
		public void onBackPressed() {
			// Runs before the pop or finish, while rootView still belongs to the visible screen.
			KeyboardUtils.hideKeyboard(context, rootView);
			// Subclasses that override this, for example to set an activity result first, must
			// call super to keep this pop-or-finish behaviour.
			if(getFragmentManager().getBackStackEntryCount() == 0)
				getActivity().finish();
			else{
				getFragmentManager().popBackStack();
			}
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
			arguments = getArguments();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("um", this.getClass().getSimpleName() + "=======");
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
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void cancelTask(AsyncTask task){
		if(task!=null && task.getStatus()!=AsyncTask.Status.FINISHED){
			task.cancel(true);
		}
	}
	
	public void startSubActivity(int fragmentId, Bundle bundle){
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
	
	public  void startFragment28(Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, SubActivity.class);
		// Unlike startSubActivity, a null bundle is replaced with an empty one, so this always
		// launches; a passed bundle is changed in place and any earlier FragmentID in it is
		// overwritten with 28.
		if(bundle == null)
			bundle = new Bundle();
		bundle.putInt("FragmentID", 28);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void startFragment30(Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, SubActivity.class);
		// Same as startFragment28, but writes fragment id 30.
		if(bundle == null)
			bundle = new Bundle();
		bundle.putInt("FragmentID", 30);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		rootView = null;
		// The launch helpers and the keyboard call in onBackPressed all use context, so none of
		// them may run after detach.
		context = null;
		arguments = null;
		super.onDetach();
	}
}
