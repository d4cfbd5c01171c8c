/*
 * Base for HttpCallback implementations. Subclasses must handle success, failure and error.
 * Cancel, progress, retry, start and finish do nothing by default, so subclasses override only the
 * ones they need.
 */
package com.lanvinex.miracle.nets;

import com.lanvinex.miracle.model.Result;

public abstract class HttpCallbackAdapter implements HttpCallback {

    @Override
    public abstract void onSuccess(Result<Object> result);

    @Override
    public abstract void onFailure(String error);

    @Override
    public abstract void onError(int code, String info);

    @Override
    public void onCancel() {
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    @Override
    public void onRetry(int times) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
