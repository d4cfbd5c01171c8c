/*
 * Shakes a view to flag bad input; both methods do the same thing, and a null view is ignored.
 */
package com.lanvinex.miracle.util;

import android.view.View;

/**
 * 输入有误时抖动控件提示, 同ViewShakeUtil.shake
 */
public class EditTextUtil {

    public static void markInvalid(View view) {
        if (view != null) {
            ViewShakeUtil.shake(view);
        }
    }

    public static void release(View view) {
        markInvalid(view);
    }
}
