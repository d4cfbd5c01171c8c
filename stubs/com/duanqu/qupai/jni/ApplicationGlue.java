/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.jni), which no registry serves: the
 * set-up of the SDK's native media libraries, a device part that the stand-in does not have.
 */
package com.duanqu.qupai.jni;

import android.content.Context;

public final class ApplicationGlue {
	private ApplicationGlue() {
	}

	public static void initialize(Context context) {
	}
}
