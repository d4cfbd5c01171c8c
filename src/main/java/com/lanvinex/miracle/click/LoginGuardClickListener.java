/*
 * Puts a login check in front of the ClickGuardListener timing, so only clicks made while logged
 * in reach super.onClick and then onGuardedClick.
 */
package com.lanvinex.miracle.click;

import android.content.Context;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.ToastUtil;

/**
 * 需要登录的点击: 未登录时提示登录, 已登录时按ClickGuardListener处理
 */
public abstract class LoginGuardClickListener extends ClickGuardListener {

    private Context context;

    public LoginGuardClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A logged-out click shows the toast without touching the parent's lastClickTime, so a
        // click right after login is not throttled.
        if (MiracleApp.getUserId(context) == 0) {
            ToastUtil.show(context, R.string.please_login_text);
            return;
        }
        super.onClick(v);
    }
}
