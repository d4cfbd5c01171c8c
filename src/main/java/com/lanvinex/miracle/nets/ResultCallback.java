package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

/**
 * A MyAsyncTask callback that parses the raw reply itself: dataParse turns the reply text into T,
 * which goes to bindData2Ui. When no request was made, showErr gets null texts.
 */
public abstract class ResultCallback<T> implements CompleteListener {

	public abstract T dataParse(String value);

	public abstract void bindData2Ui(T data);

	public abstract void showErr(String errStr, String nErrCode, int failType);

	@Override
	public void onComplete(Result<Object> response) {
		if (response == null) {
			showErr(null, null, 0);
		} else {
			bindData2Ui(dataParse(response.getStrJsonResult()));
		}
	}
}
