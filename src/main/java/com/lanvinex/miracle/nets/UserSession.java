package com.lanvinex.miracle.nets;

import android.content.Context;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.util.Logger;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The current user and the server calls under the names the moment and job screens use.
 */
public class UserSession {

	public static String getUserId() {
		return NetClient.getUserId();
	}

	public static String getUserID() {
		return NetClient.getUserId();
	}

	/** A signed blocking call (path S); returns the reply text. */
	public static String requestSync(Context context, String urlName, TreeMap<String, String> params) {
		return NetClient.postSignedWithParams(context, urlName, params);
	}

	public static String request(Context context, String urlName, TreeMap<String, String> params) {
		return requestSync(context, urlName, params);
	}

	public static void requestAsync(Context context, String urlName, TreeMap<String, Serializable> params,
			HttpCallbackAdapter callback) {
		NetClient.postAsync(context, urlName, params, callback);
	}

	/** An async signed call (path A): nFlag 1 goes to onMySuccess, any failure to onMyFailed. */
	public static void request(Context context, String urlName, TreeMap<String, Serializable> params,
			final MyNetCallBack callback) {
		NetClient.postAsync(context, urlName, params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				callback.onMySuccess(Collections.singletonMap("result", result));
			}

			@Override
			public void onFailure(String error) {
				callback.onMyFailed(Collections.singletonMap("error", error));
			}

			@Override
			public void onError(int code, String info) {
				callback.onMyFailed(Collections.singletonMap("error", info));
			}
		});
	}

	/** A signed MyAsyncTask call (path S) whose raw reply text goes to the callback. */
	public static void request(Context context, String urlName, TreeMap<String, Serializable> params,
			AsySuccess callback) {
		TreeMap<String, String> values = new TreeMap<String, String>();
		for (Map.Entry<String, Serializable> entry : params.entrySet()) {
			values.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		new MyAsyncTask(context).setParams(values).setRequestType(MyAsyncTask.RequestType.ENCRYPT)
				.setMethodName(urlName).setCallback(callback).execute();
	}

	/** The job server answers strCode "10000" on success; any other code is logged. */
	public static void handleResultCode(Context context, String code) {
		if (!"10000".equals(code)) {
			Logger.debug("UserSession", "job server code " + code);
		}
	}
}
