/*
 * Runs the single 60-second resend countdown on the main thread and reports it to one listener at
 * a time. start resets the count to 60 and schedules a self-reposting one-second tick. stop ends
 * it early and reports finish, while cancelAll ends it silently and drops the listener. Every
 * report fires all matching callback names at once, so a listener overrides just the set it uses.
 */
package com.lanvinex.miracle.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 发送验证码后的60秒倒计时, 每秒回调一次. 全局只有一个倒计时, 后设置的监听器替换先前的
 */
public class CountDownManager {

    private static final int TOTAL_SECONDS = 60;

    /**
     * 倒计时回调. 各页面使用其中一组方法名, 未实现的方法为空
     */
    public interface CountDownListener {
        default void onCountDownStart() {
        }

        default void onCountDownTick(int seconds) {
        }

        default void onCountDownFinish() {
        }

        default void onCountdownStart() {
        }

        default void onCountdownTick(int seconds) {
        }

        default void onCountdownFinish() {
        }

        default void disableSendVercode() {
        }

        default void showCountdown(int seconds) {
        }

        default void enableSendVercode() {
        }
    }

    private static CountDownManager instance;

    /**
     * Bound to the main looper, so ticks and listener calls run on the UI thread whatever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private int remaining;
    private boolean running = false;

    /**
     * Example: after start reports 60, ticks report 59 down to 1, one second apart. The tick that
     * reaches 0 reports finish instead, 60 seconds after start.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                notifyTick();
                handler.postDelayed(this, 1000);
            } else {
                running = false;
                notifyFinish();
            }
        }
    };

    private CountDownManager() {
    }

    public static CountDownManager getInstance() {
        if (instance == null) {
            instance = new CountDownManager();
        }
        return instance;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * 从60秒开始倒计时
     */
    public void start() {
        // Removing any pending tick first keeps a restart from running two tick chains, which
        // would count down twice as fast.
        handler.removeCallbacks(tick);
        remaining = TOTAL_SECONDS;
        running = true;
        // Without a listener the countdown still runs; a listener set later gets the following
        // ticks but not the start calls.
        if (listener != null) {
            listener.onCountDownStart();
            listener.onCountdownStart();
            listener.disableSendVercode();
        }
        notifyTick();
        handler.postDelayed(tick, 1000);
    }

    /**
     * 停止倒计时, 并通知监听器可以重新发送
     */
    public void stop() {
        handler.removeCallbacks(tick);
        // The running check keeps a second stop, or a stop after the countdown has ended, from
        // reporting finish again.
        if (running) {
            running = false;
            notifyFinish();
        }
    }

    /**
     * 停止倒计时, 不再回调
     */
    public void cancelAll() {
        handler.removeCallbacks(tick);
        running = false;
        // Later start calls still count down but report nothing until a listener is set again.
        listener = null;
    }

    private void notifyTick() {
        if (listener != null) {
            listener.onCountDownTick(remaining);
            listener.onCountdownTick(remaining);
            listener.showCountdown(remaining);
        }
    }

    private void notifyFinish() {
        if (listener != null) {
            listener.onCountDownFinish();
            listener.onCountdownFinish();
            listener.enableSendVercode();
        }
    }
}
