/*
 * Keeps the remaining time in seconds and reposts one Runnable on the view's own queue each second
 * while running. Each run decrements, redraws, and either reposts or, at zero or below, clears
 * running and calls the listener once. Detaching clears the flag and the pending post, so counting
 * resumes only after another start().
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows a time left as hours:minutes:seconds and, once started, counts it down each second. At
 * zero it stops and tells its listener.
 */
public class CountDownTimerView extends TextView {

    public interface TimerStopListener {
        void Stop();
    }

    private long secondsLeft;
    private boolean running;
    private TimerStopListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The first decrement comes a second after start, so 00:00:05 reaches zero after five
            // ticks. Starting from zero still ticks once, shows 00:00:00 and stops.
            secondsLeft--;
            showTime();
            if (secondsLeft <= 0) {
                running = false;
                if (listener != null) {
                    listener.Stop();
                }
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownTimerView(Context context) {
        super(context);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the time left; hours may exceed 24.
     */
    public void setTime(int hour, int minute, int second) {
        secondsLeft = hour * 3600L + minute * 60L + second;
        showTime();
    }

    public void setListener(TimerStopListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing any pending tick first keeps repeated start calls from running two countdowns
        // at once.
        removeCallbacks(tick);
        running = true;
        postDelayed(tick, 1000);
    }

    private void showTime() {
        long s = Math.max(secondsLeft, 0);
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
