/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which no registry
 * serves: makes the session client of a recording session.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

public abstract class SessionClientCreator {
	public abstract VideoSessionClient createSessionClient(Context context, VideoSessionCreateInfo createInfo);
}
