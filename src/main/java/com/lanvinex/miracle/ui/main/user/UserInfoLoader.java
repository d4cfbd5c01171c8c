/*
 * Fetches the current user's info with one signed request in a background task, then hands the
 * parsed Result to a listener on the main thread. Each start cancels any unfinished earlier
 * request. When showDialog is set, it also shows its own loading dialog, which is dismissed just
 * before the listener runs.
 */
package com.lanvinex.miracle.ui.main.user;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.LoadingDialog;

public class UserInfoLoader {

    /**
     * False by default; only the three-argument constructor can turn on the loader's own dialog.
     */
    private boolean showDialog;
    private LoadingDialog dialog;
    private Context context;
    private ResultListener listener;

    public UserInfoLoader(Context context, ResultListener listener) {
        showDialog = false;
        this.context = context;
        this.listener = listener;
    }

    public UserInfoLoader(Context context, ResultListener listener, boolean showDialog) {
        this.showDialog = false;
        this.context = context;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    private InfoTask infoTask;

    public interface ResultListener {
        void onResult(Result result);
    }

    public void start() {
        cancelTask();
        if (showDialog) {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
        infoTask = new InfoTask();
        infoTask.execute();
    }

    /**
     * A cancelled task skips onPostExecute, so its listener is not called; the field is kept and
     * is replaced on the next start.
     */
    public void cancelTask() {
        if (infoTask == null) {
            return;
        }
        if (infoTask.getStatus() != AsyncTask.Status.FINISHED) {
            infoTask.cancel(true);
        }
    }

    private class InfoTask extends AsyncTask<Integer, Integer, Result<Object>> {
        @Override
        protected Result<Object> doInBackground(Integer... params) {
            Result<Object> result = fetchInfo(params);
            return result;
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            deliverResult(result);
            super.onPostExecute(result);
        }

        protected Result<Object> fetchInfo(Integer... params) {
            // Sent with no parameters of its own, through NetClient's signed request path.
            String response = NetClient.postSignedRequest(context, "User.getinfo");
            Logger.debug("AsyncHttpRequest", "getuser Info onSuccess:::" + response);
            return ResultParser.parseResult(response);
        }

        /**
         * Dismisses the loader's own dialog, if one was shown, before passing the result on; with
         * a null listener the result is dropped.
         */
        protected void deliverResult(Result<Object> result) {
            if (dialog != null) dialog.dismiss();
            if (listener != null) listener.onResult(result);
        }
    }
}
