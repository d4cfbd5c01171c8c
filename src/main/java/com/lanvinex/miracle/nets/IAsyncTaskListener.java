package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

/**
 * A MyAsyncTask listener with the stages of the task. MyAsyncTask reports the result through
 * onComplete, which passes it to onResult with request flag 0.
 */
public interface IAsyncTaskListener extends CompleteListener {

	void onResult(int requestFlag, Result<Object> result);

	void onPreExecute(int requestFlag);

	void onProgressUpdate(int requestFlag, Integer... values);

	void onCancelled(int requestFlag);

	@Override
	default void onComplete(Result<Object> response) {
		onResult(0, response);
	}
}
