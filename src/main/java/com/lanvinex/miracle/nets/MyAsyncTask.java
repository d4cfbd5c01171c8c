/*
 * Runs one server call on a background thread and hands the parsed reply to a listener on the main
 * thread. A caller sets the method name, request type and optional parameter map with chained
 * setters, then calls execute(). doInBackground runs request, which picks the NetClient post call
 * by request type and parses the reply with ResultParser. onPostExecute then passes the result
 * through handleResult to the CompleteListener. The setters must run before execute(), because the
 * worker thread reads those fields.
 */
package com.lanvinex.miracle.nets;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.util.AppConfig;

import java.util.TreeMap;

public class MyAsyncTask extends AsyncTask<String, Integer, com.lanvinex.miracle.model.Result<Object>> {

	public final String tag = this.getClass().getSimpleName();

	/**
	 * Chooses the NetClient post call used in request; NO_PARAMS, the default, sends no parameter
	 * map.
	 */
	public static enum RequestType {
		ENCRYPT, NO_ENCRYPT_PARAMS, NO_PARAMS, JOB_ENCRYPT
	}

	private RequestType requestType = RequestType.NO_PARAMS;
	private String methodName;
	private TreeMap<String, String> params;
	private Context context;
	private CompleteListener listener;

	private MyAsyncTask() {
	}

	public MyAsyncTask(Context context) {
		this.context = context;
	}

	/***
	 * 请求网络，返回解析后的网络请求结果
	 * 
	 * @param params
	 * @return
	 */
	protected com.lanvinex.miracle.model.Result<Object> request(String... params) {
		// The varargs from execute() are ignored; all inputs come from the fields. Null is
		// returned only when there is no context or no method name, since parseResult never
		// returns null.
		if (null == this.context) {
			return null;
		}
		String mJsonResult = null;
		if (TextUtils.isEmpty(methodName)) {
			return null;
		}
		if (isDebug()) {
			if (null != this.params) {
				Log.d(tag, this.params.toString());
				Log.d(tag, "MethodName:" + methodName);
			}
		}
		switch (requestType) {
		case ENCRYPT:
			mJsonResult = NetClient.postSignedWithParams(context, methodName, this.params);
			break;
		case NO_ENCRYPT_PARAMS:
			mJsonResult = NetClient.postParams(context, methodName, this.params);
			break;
		case NO_PARAMS:
			mJsonResult = NetClient.postSignedRequest(context, methodName);
			break;
		case JOB_ENCRYPT:
			mJsonResult = NetClient.postJobRequest(context, methodName, this.params);
			break;
		}
		if (isDebug()) {
			Log.d(tag, mJsonResult);
		}
		com.lanvinex.miracle.model.Result<Object> result = ResultParser.parseResult(mJsonResult);
		result.setStrJsonResult(mJsonResult); // the raw reply, for callbacks that parse it themselves
		return result;
	}

	/***
	 * 处理网络请求后 的动作
	 * 
	 * @param jobResponse
	 */
	protected void handleResult(com.lanvinex.miracle.model.Result<Object> jobResponse) {
		// With debug on, a null response is logged and dropped; with debug off, the listener
		// receives null.
		if (null == jobResponse && isDebug()) {
			Log.e("Tag", this.getClass().getName() + ": onPostExcute() Response is null");
			return;
		}

		if (listener != null) {
			listener.onComplete(jobResponse);
		}
		super.onPostExecute(jobResponse);
	}

	public MyAsyncTask setMethodName(String methodName) {
		this.methodName = methodName;
		return this;
	}

	public MyAsyncTask setParams(TreeMap<String, String> params) {
		this.params = params;
		return this;
	}

	public MyAsyncTask setRequestType(RequestType requestType) {
		this.requestType = requestType;
		return this;
	}

	public void setListener(CompleteListener lnr) {
		this.listener = lnr;
	}

	// Other names callers use for setMethodName and setListener.
	public MyAsyncTask setMethod(String methodName) {
		return setMethodName(methodName);
	}

	public MyAsyncTask setApiName(String methodName) {
		return setMethodName(methodName);
	}

	public MyAsyncTask setApiMethod(String methodName) {
		return setMethodName(methodName);
	}

	/**
	 * Only sets the method name. A call such as request("x") resolves here rather than to the
	 * varargs request, because Java prefers the fixed-arity overload.
	 */
	public MyAsyncTask request(String methodName) {
		return setMethodName(methodName);
	}

	public MyAsyncTask setCallback(CompleteListener lnr) {
		setListener(lnr);
		return this;
	}

	public void setCompleteListener(CompleteListener lnr) {
		setListener(lnr);
	}

	public void setResultHandler(OnPostHandler<Object> handler) {
		// The method reference evaluates handler now, so a null handler throws
		// NullPointerException here. Any later listener setter replaces this one.
		setListener(handler::onSuccess);
	}

	/** Gets every result (null when no request was made), as onSuccess. */
	public interface OnPostHandler<T> {
		void onSuccess(com.lanvinex.miracle.model.Result<T> result);
	}

	private boolean isDebug() {
		return AppConfig.getInstance().getBundleBoolean("debug");
	}

	@Override
	protected com.lanvinex.miracle.model.Result<Object> doInBackground(String... params) {
		return request(params);
	}

	@Override
	protected void onPostExecute(com.lanvinex.miracle.model.Result<Object> jobResponse) {
		handleResult(jobResponse);
	}
}
