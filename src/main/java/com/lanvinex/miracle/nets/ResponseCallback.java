package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

/**
 * A MyAsyncTask callback that reads the raw reply: by default onComplete hands the reply text to
 * success, or an IllegalStateException to error when no request was made. A user may override
 * onComplete to take the parsed result instead.
 */
public interface ResponseCallback extends CompleteListener {

	default void success(String result) {
	}

	default void error(Exception ex) {
	}

	@Override
	default void onComplete(Result<Object> response) {
		if (response == null) {
			error(new IllegalStateException("no request was made"));
		} else {
			success(response.getStrJsonResult());
		}
	}
}
