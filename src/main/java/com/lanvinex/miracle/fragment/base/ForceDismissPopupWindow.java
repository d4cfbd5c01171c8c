/*
 * Ignores every plain dismiss() call, including the ones PopupWindow makes itself. The window
 * closes only through dismissForce, which allows dismissal for that single call and then blocks it
 * again.
 */
package com.lanvinex.miracle.fragment.base;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 一个可以强制Dismiss的PopupWindow
 *
 * 通过重写PopupWindow中的dismiss方法，控制是否可以被dismiss
 *
 */
public class ForceDismissPopupWindow extends PopupWindow {

    private boolean allowDismiss = false;

    public ForceDismissPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        if (allowDismiss)
            super.dismiss();
    }

    public void dismissForce() {
        allowDismiss = true;
        dismiss();
        allowDismiss = false;
    }
}
