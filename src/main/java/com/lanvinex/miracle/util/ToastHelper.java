/*
 * Shows a toast from a string resource with a duration chosen by the caller.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 指定时长的Toast
 */
public class ToastHelper {

    /**
     * @param duration Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding a reference to an Activity.
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }
}
