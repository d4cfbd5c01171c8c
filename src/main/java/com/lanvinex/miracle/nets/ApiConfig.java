package com.lanvinex.miracle.nets;

/**
 * Server addresses used by the older screens.
 */
public class ApiConfig {

	/** The API prefix: an API URL is this plus "Module.method". */
	public static String getBaseUrl() {
		return ServerUrls.getServerUrl();
	}

	/** The "go home" web page on the server domain; callers append ?strToken=. */
	public static String getGoHomeUrl() {
		return ServerUrls.getShareUrl() + "GoHome";
	}
}
