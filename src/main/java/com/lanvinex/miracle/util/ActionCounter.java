/*
 * Wraps one IntegrationToast2 built from the given context; count passes the amount and type
 * straight to showIntegration.
 */
package com.lanvinex.miracle.util;

import android.content.Context;

/**
 * 操作获得积分后的提示, 同IntegrationToast2
 */
public class ActionCounter {

    private IntegrationToast2 toast;

    public ActionCounter(Context context) {
        toast = new IntegrationToast2(context);
    }

    public void count(int num, int type) {
        toast.showIntegration(num, type);
    }
}
