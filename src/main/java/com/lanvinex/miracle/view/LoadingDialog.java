/*
 * A loading dialog using progress_layout, with an optional message line, that a touch outside does
 * not close. show and dismiss are guarded by a weak reference to the Activity passed in. When the
 * context is not an Activity, activity stays null and neither call does anything. show also skips
 * when the dialog is already showing or the Activity is finishing.
 */
package com.lanvinex.miracle.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanvinex.miracle.R;

import java.lang.ref.WeakReference;

/**
 * 加载中弹出的Dialog
 */
public class LoadingDialog extends android.app.Dialog {

    private TextView pTv;
    /**
     * A weak reference so the dialog does not keep the Activity alive.
     */
    private WeakReference<Activity> activity;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        init();
    }

    private void init() {
        setContentView(R.layout.progress_layout);
        pTv = (TextView) findViewById(R.id.pl_tv);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        if (!isShowing() && null != activity && null != activity.get() && !activity.get().isFinishing()) {
            super.show();
        }
    }

    /**
     * 设置进度条上显示的文本
     *
     * @param text 文本
     */
    public void setText(String text) {
        // Null or empty text keeps the previous message.
        if (null != pTv && !TextUtils.isEmpty(text)) {
            pTv.setText(text);
        }
    }

    /**
     * 设置提示文字区域是否可见
     *
     * @param visibility
     */
    public void setTextViewVisible(int visibility) {
        if (null != pTv) {
            pTv.setVisibility(visibility);
        }
    }

    @Override
    public void dismiss() {
        // Any exception from the underlying dismiss is printed and swallowed, so the caller never
        // sees it.
        if (isShowing() && null != activity && null != activity.get()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
