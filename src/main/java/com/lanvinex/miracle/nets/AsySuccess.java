package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

/**
 * Gets the raw reply text of a request (null when none came back) to parse itself.
 */
public abstract class AsySuccess implements CompleteListener {

	public abstract void onSuccess(Object result);

	@Override
	public void onComplete(Result<Object> response) {
		onSuccess(response == null ? null : response.getStrJsonResult());
	}
}
