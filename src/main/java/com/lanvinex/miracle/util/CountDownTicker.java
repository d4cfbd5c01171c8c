/*
 * Runs one shared countdown on the main thread. setTotalSeconds gives the remaining seconds, and
 * setListener both reports them and starts ticking if the countdown is idle. A new listener takes
 * over the running countdown, and the previous one gets onCancel.
 */
package com.lanvinex.miracle.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 全局唯一的秒级倒计时. 设置监听器即开始计时, 新监听器替换旧的(旧的收到onCancel)
 */
public class CountDownTicker {

    public interface CountDownListener {
        void onTick(int timeInSeconds);

        void onFinish();

        void onCancel();
    }

    private static CountDownTicker instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountDownListener listener;
    private int totalSeconds;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            totalSeconds--;
            if (totalSeconds > 0) {
                if (listener != null) {
                    listener.onTick(totalSeconds);
                }
                handler.postDelayed(this, 1000);
            } else {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    };

    private CountDownTicker() {
    }

    public static CountDownTicker getInstance() {
        if (instance == null) {
            instance = new CountDownTicker();
        }
        return instance;
    }

    /**
     * 剩余秒数, 正在计时时从该值继续
     */
    public void setTotalSeconds(int totalSeconds) {
        // Once the countdown has reached 0, it starts again only after this is set above 0 and a
        // listener is then set.
        this.totalSeconds = totalSeconds;
    }

    public void setListener(CountDownListener listener) {
        // Setting the same listener again does not cancel it.
        if (running && this.listener != null && this.listener != listener) {
            this.listener.onCancel();
        }
        this.listener = listener;
        if (listener != null) {
            // The new listener sees the current value at once, even when it is 0.
            listener.onTick(totalSeconds);
        }
        // Example: with 60 set, the first call reports 60 and starts ticking. A second listener
        // set with 30 left gets 30 and joins the same chain. onFinish goes to whichever listener
        // is set when the count hits 0.
        if (!running && totalSeconds > 0) {
            running = true;
            handler.postDelayed(tick, 1000);
        }
    }
}
