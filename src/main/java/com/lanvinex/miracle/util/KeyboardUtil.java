/*
 * Static helpers that hide or show the soft keyboard through InputMethodManager. The alias methods
 * (hideSoftInput, showSoftInput) forward to hideKeyboard and showKeyboard, and setupSoftInput also
 * sets the window's soft input mode before showing.
 */
package com.lanvinex.miracle.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示与隐藏
 */
public class KeyboardUtil {

    /**
     * 隐藏软键盘. view为空时使用Activity当前获得焦点的控件
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null) {
            return;
        }
        // Only an Activity can supply a focused view, so a plain Context with a null view ends at
        // the next check.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        // Without a view there is no window token to pass to hideSoftInputFromWindow.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    /**
     * 输入框获得焦点并弹出软键盘
     */
    public static void showKeyboard(Context context, EditText editText, Activity activity) {
        if (context == null || editText == null) {
            return;
        }
        // Both focusable flags are set first, because requestFocus does not give focus to a view
        // that is not focusable in the current mode.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as a non-forced request.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, EditText editText, Activity activity) {
        showKeyboard(context, editText, activity);
    }

    /**
     * 页面打开时输入框获得焦点, 软键盘随窗口弹出
     */
    public static void setupSoftInput(Context context, EditText editText, Activity activity) {
        // STATE_VISIBLE shows the keyboard when the window gets focus, and ADJUST_RESIZE shrinks
        // the layout so the field stays above it; the mode is set before showKeyboard requests
        // focus.
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        showKeyboard(context, editText, activity);
    }
}
