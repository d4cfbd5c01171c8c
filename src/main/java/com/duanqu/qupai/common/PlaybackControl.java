/*
 * Contract for a playback source that reports its duration, accepts a duration limit and sends
 * progress and limit-reached events to a listener.
 */
package com.duanqu.qupai.common;

public interface PlaybackControl {

    interface ProgressListener {

        void onProgress(long progress);

        void onLimitReached();
    }

    void setProgressListener(ProgressListener listener);
    void setDurationLimit(long max);

    long getDuration();
}
