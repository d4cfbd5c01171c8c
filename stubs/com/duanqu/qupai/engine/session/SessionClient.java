/*
 * Stand-in for a type of the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which
 * no registry serves and which the shipped part of the SDK uses: makes the usage tracker of an
 * activity.
 */
package com.duanqu.qupai.engine.session;

import android.app.Activity;

import com.duanqu.qupai.tracking.Tracker;

public interface SessionClient {
	Tracker createTracker(Activity activity);
}
