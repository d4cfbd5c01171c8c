/*
 * Callback that receives the parsed reply when a request task finishes.
 */
package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

public interface CompleteListener {
	void onComplete(Result<Object> response);
}
