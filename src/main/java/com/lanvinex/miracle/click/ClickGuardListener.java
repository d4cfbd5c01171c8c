/*
 * A template for throttled clicks: subclasses put their action in onGuardedClick, and onClick
 * calls it only when a full second has passed since the last accepted click.
 */
package com.lanvinex.miracle.click;

import android.view.View;

/**
 * 防止快速重复点击: 距上次处理的点击不足1秒的点击被忽略
 */
public abstract class ClickGuardListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Clicks at t, t+600 and t+1200 ms: the second is dropped and the third accepted, since
        // 1200 ≥ 1000. A dropped click does not reset the timer.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onGuardedClick(v);
    }

    public abstract void onGuardedClick(View v);
}
