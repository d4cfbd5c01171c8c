/*
 * Builds server addresses from AppConfig bundle values, choosing the official, test or local keys
 * by serverType. The domain getters map the type to a key, and the URL getters append a method or
 * path by plain concatenation.
 */
package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.util.AppConfig;

public class ServerUrls {
	private enum ServerType {
		official, test, local
	}

	private static ServerType serverType = ServerType.official;

	public static String getJobServerDomain() {
		String key = null;
		switch (serverType) {
		case official:
			key = "job_server_domain";
			break;
		case test:
			key = "job_test_server_domain";
			break;
		case local:
			key = "job_local_server_domain";
			break;
		}
		return AppConfig.getInstance().getBundleString(key);
	}

	public static String getJobServerUrl() {
		String method = AppConfig.getInstance().getBundleString("job_server_method");
		// No separator is added: a domain "a/" and a method "b" give "a/b", so any slash must come
		// from the configured values.
		return getJobServerDomain() + method;
	}

	public static String getServerDomain() {
		String key = null;
		switch (serverType) {
		case official:
			key = "server_domain";
			break;
		case test:
			key = "test_server_domain";
			break;
		case local:
			key = "local_server_domain";
			break;
		}
		return AppConfig.getInstance().getBundleString(key);
	}

	public static String getServerUrl() {
		String method = AppConfig.getInstance().getBundleString("server_method");
		return getServerDomain() + method;
	}

	public static String getShareUrl() {
		return getServerDomain() + "index.php/Share/";
	}

	public static boolean isTestServer() {
		return serverType == ServerType.test;
	}
}
