/*
 * Stops SelectContactActivity's contact loading when its dialog is cancelled. It reads loadTask
 * from the activity at cancel time, so a task started after this listener was made is still
 * reached.
 */
package com.lanvinex.miracle.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancelling the loading dialog of SelectContactActivity stops reading the contacts.
 */
class OnLoadingCancelListener implements DialogInterface.OnCancelListener {

    private final SelectContactActivity activity;

    OnLoadingCancelListener(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null or FINISHED task is left alone; cancel(true) may also interrupt the running
        // background thread.
        if (activity.loadTask != null
                && activity.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            activity.loadTask.cancel(true);
        }
    }
}
