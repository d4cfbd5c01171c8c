/*
 * Receives a typed result and, separately, a completion signal.
 */
package com.lanvinex.miracle.presenter.mvp;

public interface ResultCallback<T> {

    public void onResult(T t);

    public void onComplete();

}
