/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which no registry
 * serves: puts a recording session's settings (and the class that makes its session client) into
 * the Intent that opens the recorder, and reads them back there.
 */
package com.duanqu.qupai.engine.session;

import android.content.Intent;

public final class SessionIntents {
	private static final String EXTRA_CREATOR = "com.duanqu.qupai.engine.session.CREATOR";
	private static final String EXTRA_CREATE_INFO = "com.duanqu.qupai.engine.session.CREATE_INFO";

	private SessionIntents() {
	}

	public static Intent apply(Intent intent, Class<? extends SessionClientCreator> creator, VideoSessionCreateInfo info) {
		intent.putExtra(EXTRA_CREATOR, creator.getName());
		intent.putExtra(EXTRA_CREATE_INFO, info);
		return intent;
	}

	/** The settings that apply put in, or null. */
	public static VideoSessionCreateInfo getCreateInfo(Intent intent) {
		return (VideoSessionCreateInfo) intent.getSerializableExtra(EXTRA_CREATE_INFO);
	}
}
