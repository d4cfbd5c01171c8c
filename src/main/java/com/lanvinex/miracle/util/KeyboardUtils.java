/*
 * Static forwarding to KeyboardUtil: both hideKeyboard and hideSoftInput call
 * KeyboardUtil.hideKeyboard with the same arguments.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.view.View;

/**
 * 隐藏软键盘, 同KeyboardUtil
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        KeyboardUtil.hideKeyboard(context, view);
    }

    public static void hideSoftInput(Context context, View view) {
        KeyboardUtil.hideKeyboard(context, view);
    }
}
