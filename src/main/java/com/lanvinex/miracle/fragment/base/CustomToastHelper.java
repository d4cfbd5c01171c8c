/*
 * Shows a one-line message as a full-width popup near the top of the screen and closes it after
 * displayDuration milliseconds. The constructor builds the view and popup only for a non-null
 * context. Callers set the text with setMessage and then call showAt, which schedules a
 * DismissRunnable on the static handler. The runnable holds the context only weakly and closes the
 * popup through dismissForce.
 */
package com.lanvinex.miracle.fragment.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.DensityUtil;

import java.lang.ref.WeakReference;

public class CustomToastHelper {

    /**
     * Delay in milliseconds between showing the popup and the scheduled dismissal; it is static,
     * so every instance uses the same value.
     */
    private static int displayDuration = 3000;

    private static Handler handler;

    private TextView messageTv;

    private Context context;

    private View toastView;

    private ForceDismissPopupWindow popupWindow;

    private MiracleApp app;

    /**
     * Runs on the handler after the delay and closes the popup only while the weakly held context
     * is still reachable.
     */
    private class DismissRunnable implements Runnable {

        private WeakReference<Context> contextRef = null;

        public DismissRunnable(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if (contextRef.get() != null) {
                CustomToastHelper.this.dismiss();
            }
        }
    }

    public CustomToastHelper(Context context) {
        this.context = context;
        if (this.context != null) {
            initView();
        }
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        toastView = inflater.inflate(R.layout.view_custom_toast, null);

        messageTv = (TextView) toastView.findViewById(R.id.tv_custom_content);

        popupWindow = new ForceDismissPopupWindow(context);
        popupWindow.setContentView(toastView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // A Handler created without a Looper binds to the calling thread's looper, so the helper
        // has to be constructed on a thread that has one, such as the main thread.
        handler = new Handler();

        configurePopup(popupWindow);
    }

    public void setMessage(String message) {
        if (message == null) {
            return;
        }

        if (messageTv != null) {
            messageTv.setText(message);
        }
    }

    public void showAt(View v) {
        if (popupWindow == null) {
            return;
        }

        if (v == null) {
            return;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int y = MiracleApp.getStoredScreenHeight()
                - location[1];
        // Showing only when the popup is not already showing means a repeated call during the
        // display time neither restacks the popup nor schedules a second dismissal. The popup sits
        // 83 dp below the top of the screen.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(v, Gravity.TOP,
                    0,
                    DensityUtil.dip2px(context, 83));
            handler.postDelayed(new DismissRunnable(context), displayDuration);
        }
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismissForce();
        }
    }

    private void configurePopup(final PopupWindow mPopupWindow) {
        ColorDrawable bgColor = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(bgColor);
        app = (MiracleApp) context.getApplicationContext();
        // -1 is the MATCH_PARENT layout value, so the popup spans the screen width.
        mPopupWindow.setWidth(-1);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(true);
    }

}
