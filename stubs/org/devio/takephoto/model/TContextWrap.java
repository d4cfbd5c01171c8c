/*
 * Stand-in for TakePhoto 4.x's TContextWrap (no registry serves TakePhoto): the activity, or the
 * fragment and its activity, that starts the pick and asks for permissions.
 */
package org.devio.takephoto.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public class TContextWrap {
	private final Activity activity;
	private final Fragment fragment;

	private TContextWrap(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public static TContextWrap of(Activity activity) {
		return new TContextWrap(activity, null);
	}

	public static TContextWrap of(Fragment fragment) {
		return new TContextWrap(fragment.getActivity(), fragment);
	}

	public Activity getActivity() {
		return fragment != null ? fragment.getActivity() : activity;
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	public void requestPermissions(String[] permissions, int requestCode) {
		if (fragment != null) {
			fragment.requestPermissions(permissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
	}
}
