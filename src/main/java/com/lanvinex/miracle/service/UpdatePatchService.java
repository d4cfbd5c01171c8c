/*
 * When started with a non-empty "patchUrl" extra, hands that URL to DexDownloader.fetchFile along
 * with a PatchCallback whose onResult does nothing. A null intent or an empty URL starts no fetch.
 */
package com.lanvinex.miracle.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanvinex.miracle.click.ResultCallback;
import com.lanvinex.miracle.service.download.DexDownloader;
import com.lanvinex.miracle.util.Logger;

/**
 * 热修复辅助类
 *
 */
public class UpdatePatchService extends Service {
    String patchUrl;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("UpdatePatchService","onStartCommand");
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        patchUrl = intent.getStringExtra("patchUrl");
        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(patchUrl)) {
            return super.onStartCommand(intent, flags, startId);
        }
        DexDownloader.fetchFile(UpdatePatchService.this, patchUrl,
                new PatchCallback());
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the same fetch on its own thread after Looper.prepare, so code needing a Looper works
     * there; Looper.loop then blocks that thread until the looper quits.
     */
    private class PatchTask implements Runnable {

        @Override
        public void run() {
            Looper.prepare();
            DexDownloader.fetchFile(UpdatePatchService.this, patchUrl,
                    new PatchCallback());
            Looper.loop();
        }
    }

    private class PatchCallback implements ResultCallback {

        @Override
        public void onResult(int result, String path) {

        }

    }
}
