package com.lanvinex.miracle.nets;

import android.content.Context;

import java.util.TreeMap;

/**
 * The session values and calls of NetClient under the names the older screens use.
 */
public class LoginSession {

	/** Nothing to load: NetClient's getters read the stored session themselves. */
	public static void init() {
	}

	public static String getUserId() {
		return NetClient.getUserId();
	}

	public static String getToken() {
		return NetClient.getToken();
	}

	public static String getTokenId() {
		return NetClient.getTokenId();
	}

	public static String getTimestamp() {
		return NetClient.getTimestamp();
	}

	public static String getSafeKey() {
		return NetClient.getSafeKey();
	}

	/** The key that sign() encrypts into the request signature: the core token issued at login. */
	public static String getAppKey() {
		return NetClient.getCoreToken();
	}

	/** The secKey of the strHash rule: sign(coreToken, token), as NetClient computes it. */
	public static String sign(String value, String key) throws Exception {
		return NetClient.encryptCredentials(value, key);
	}

	public static String encodeValue(String value) {
		return NetClient.urlEncode(value);
	}

	public static String decompress(byte[] bytes) {
		return NetClient.decompressGzip(bytes);
	}

	/** A signed blocking call (path S); returns the reply text. */
	public static String request(Context context, String urlName, TreeMap<String, String> params) {
		return NetClient.postSignedWithParams(context, urlName, params);
	}
}
