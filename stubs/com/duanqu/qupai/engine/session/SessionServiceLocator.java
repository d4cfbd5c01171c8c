/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.engine.session), which no registry
 * serves: where the recorder finds the session client that the app registered.
 */
package com.duanqu.qupai.engine.session;

import android.content.Context;

public final class SessionServiceLocator {
	private static ServiceFetcher<VideoSessionClient> videoSessionClientFetcher;

	public interface ServiceFetcher<T> {
		T fetchService(Context context);
	}

	private SessionServiceLocator() {
	}

	public static void setVideoSessionClientFetcher(ServiceFetcher<VideoSessionClient> fetcher) {
		videoSessionClientFetcher = fetcher;
	}
}
