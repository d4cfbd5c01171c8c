/*
 * Lifecycle callbacks for one HTTP request: start and finish, a parsed success, a failure message
 * or error code, cancellation, progress and retries.
 */
package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

public interface HttpCallback {

    public void onStart();

    public void onFinish();

    public void onSuccess(Result<Object> result);

    public void onFailure(String error);

    public void onError(int code, String info);

    public void onCancel();

    public void onProgress(long progress, long total);

    public void onRetry(int retryTimes);
}
