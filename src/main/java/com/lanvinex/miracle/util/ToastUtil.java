/*
 * Toast helpers where every public method funnels into the private text overload, choosing short
 * or long duration and default or centered gravity. Resource ids are resolved to strings first,
 * and null contexts or empty text produce no toast. Most public methods differ only in name.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastUtil {

    private static void toast(Context context, CharSequence text, int duration, boolean center) {
        // Empty or null text produces no toast at all.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Built on the application context so that the toast does not keep an Activity alive.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (center) {
            // Offsets 0, 0 put the toast at the exact screen center.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    private static void toast(Context context, int resId, int duration, boolean center) {
        if (context == null) {
            return;
        }
        // The string is resolved first, so an empty string resource shows nothing, and an unknown
        // id throws Resources.NotFoundException from getString.
        toast(context, context.getString(resId), duration, center);
    }

    public static void show(Context context, String text) {
        // Short duration at the default position. Every public method from here through
        // showToastById uses this same pair; only the name and the text or resource overload
        // differ.
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void show(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showToast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showShortToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showShortToast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showMessage(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showMessage(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showText(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showError(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showErrorToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showInfo(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showTips(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showTipsToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showResource(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showRes(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showTextRes(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showMessageRes(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showToastById(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT, false);
    }

    public static void showToastLong(Context context, String text) {
        // LENGTH_LONG; showLongToast below does the same.
        toast(context, text, Toast.LENGTH_LONG, false);
    }

    public static void showLongToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG, false);
    }

    /**
     * 屏幕居中显示
     */
    public static void showInCenter(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, true);
    }

    public static void showInCenter(Context context, int resId) {
        // The resource form of showInCenter: the id is resolved, then the toast is centered like
        // the text form.
        toast(context, resId, Toast.LENGTH_SHORT, true);
    }
}
