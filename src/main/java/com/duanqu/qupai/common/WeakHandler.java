/*
 * A Handler that holds its target only through a weak reference and passes each message, together
 * with the target, to a subclass method.
 */
package com.duanqu.qupai.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用handler
 */
public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> mReference;

    public WeakHandler(Looper looper, T reference) {
        super(looper);
        mReference = new WeakReference<T>(reference);
    }

    @Override
    public void handleMessage(Message msg) {

        // Messages that arrive after the target has been garbage-collected are dropped.
        if(mReference.get() == null)
            return;

        handleMessage(mReference.get(), msg);
    }

    protected abstract void handleMessage(T obj, Message msg);

}
