/*
 * Posts user requests to the RongCloud server API and returns the raw reply as a string.
 * postUserRequest turns the non-empty user fields into form pairs and calls sendRequest.
 * sendRequest signs each request with App-Key, nonce, timestamp and signature headers, and maps
 * failures to localized error text instead of throwing. sha1 produces the hex digest used for the
 * signature.
 */
package com.lanvinex.miracle.rongim;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.nets.NetClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

public class RongApiClient {

	/**
	 * Read once when the class is initialized; request paths such as GET_TOKEN_PATH are appended
	 * to it.
	 */
	public static final String BASE_URL = com.lanvinex.miracle.util.AppConfig.getInstance().getBundleString("rong_api_domain");

	private static final int TIMEOUT_MS = 15000;
	public final static String APP_SECRET = "YOUR_APP_SECRET";
	public final static String APP_KEY = "YOUR_APP_KEY";

	/**
	 * 与融云服务器通信接口地址
	 */
	public final static String GET_TOKEN_PATH = "/user/getToken.json";

	public final static String REFRESH_TOKEN_PATH = "/user/refresh.json";


	/**
	 * Empty or null fields are left out of the form. A null context skips the request and returns
	 * null.
	 */
	public static String postUserRequest(Context mContext, String requestPath, String userId, String userName,
	                                     String photo) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		if (!TextUtils.isEmpty(userName)) {
			params.put("name", userName);
		}
		if (!TextUtils.isEmpty(photo)) {
			params.put("portraitUri", photo);
		}

		StringBuffer url = new StringBuffer().append(RongApiClient.BASE_URL).append(requestPath);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if (params != null) {
			for (Map.Entry<String, String> m : params.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
		}
		if (mContext != null) {
			return sendRequest(mContext, url.toString(), nameValuePairs, null);
		}
		return null;
	}

	/**
	 * 发送请求，并获取返回结果
	 */
	private static String sendRequest(Context mContext, String requestPath, List<NameValuePair> params, byte[] body) {

		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
		client.getParams()
				.setIntParameter("http.connection.timeout", TIMEOUT_MS);
		// Seconds since the epoch. The signature is the SHA-1 hex of APP_SECRET, the user id sent
		// as nonce, and this value, joined in that order.
		int timestamp = (int) (System.currentTimeMillis() / 1000);

		String userid = NetClient.getUserId();
		String signature = null;
		try {
			// If hashing throws, the signature stays null.
			signature = sha1(APP_SECRET + userid + String.valueOf(timestamp));
		} catch (Exception e) {
		}

		// Default reply, kept when the status is not 200 or there is no entity, so callers get
		// error text rather than null.
		String result = mContext.getString(R.string.network_error);

		try {
			HttpPost currentMethod = new HttpPost(new URI(requestPath));

			currentMethod.setHeader("App-Key", APP_KEY);
			currentMethod.setHeader("nonce", userid);
			currentMethod.setHeader("timestamp", String.valueOf(timestamp));
			currentMethod.setHeader("signature", signature);
			// update body
			if(body != null) {
				currentMethod.setEntity(new cz.msebera.android.httpclient.entity.ByteArrayEntity(body));
			}
			// setEntity keeps only the last entity, so a form entity replaces any byte body set
			// above. postUserRequest always passes form pairs and no body.
			if (params != null) {
				currentMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse httpResponse = client.execute(currentMethod);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					result = EntityUtils.toString(entity);
				}
			}
		} catch (ConnectTimeoutException e) {
			result = mContext.getString(R.string.rq_time_out);
			e.printStackTrace();
		} catch (URISyntaxException e) {
			result = "URI ERROR";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			result = mContext.getString(R.string.connect_time_out);
			e.printStackTrace();
		} catch (IOException e) {
			// Only paths containing user.getsalt or user.login get the disconnection message;
			// every other IOException gives the generic network error.
			if (requestPath.indexOf("user.getsalt") == -1 && requestPath.indexOf("user.login") == -1) {
				result = mContext.getString(R.string.network_error);
			} else {
				result = mContext.getString(R.string.network_disconnection);
			}
			e.printStackTrace();
		} finally {
			if (client != null) {
				// Each call creates its own client, so its connection manager is shut down after
				// every call.
				client.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/**
	 * Hashes the platform-default bytes of val and writes each digest byte as two lowercase hex
	 * digits, giving 40 characters.
	 */
	public static String sha1(String val) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.update(val.getBytes());
		byte[] m = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m.length; i++) {
			int b = m[i];
			// Makes the signed byte unsigned: for example, -1 becomes 255 and prints ff, while 10
			// is padded to 0a.
			if (b < 0)
				b += 256;
			if (b < 16)
				sb.append("0");
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}



}
