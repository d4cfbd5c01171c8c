/*
 * While started, reports a heart_beat event with the current user id to UmsAgent right away and
 * then once every minute. The repeating runnable is posted on the handler that the service creates
 * when it is built.
 */
package com.lanvinex.miracle.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanvinex.miracle.app.MiracleApp;

/**
 * 统计心跳: 应用运行期间每分钟向统计平台报告一次在线
 */
public class HeartBeatService extends Service {

    /**
     * 60 * 1000 ms, which is 60 seconds between beats.
     */
    private static final long INTERVAL = 60 * 1000;

    private final Handler handler = new Handler();

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            com.wbtech.ums.UmsAgent.onEvent(getApplicationContext(), "heart_beat",
                    String.valueOf(MiracleApp.getUserId(getApplicationContext())), 1);
            // The runnable reposts itself, so a single post keeps the loop going until
            // removeCallbacks stops it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending beat first means that a repeated start command restarts the cycle
        // instead of running a second loop alongside it.
        handler.removeCallbacks(beat);
        handler.post(beat);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting loop so no beat runs after the service is gone.
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
