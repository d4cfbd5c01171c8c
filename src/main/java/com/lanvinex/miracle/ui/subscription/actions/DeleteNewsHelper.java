/*
 * Deletes one news item on the server behind a modal loading dialog and reports the outcome.
 * deleteNews records the id, cancels any unfinished earlier task, shows the dialog and starts a
 * DeleteNewsTask. That task posts the signed News.delete request off the main thread and handles
 * the parsed Result on the main thread. On success it shows a toast, posts a HeightEvent with the
 * deleted id on the default EventBus and calls the optional callback; on failure it shows the
 * server's error text.
 */
package com.lanvinex.miracle.ui.subscription.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

public class DeleteNewsHelper {

    private LoadingDialog loadingDialog;
    private Context context;
    private DeleteNewsTask deleteTask;
    private int newsId;
    private DeleteNewsCallback callback;

    public DeleteNewsHelper(Context context, DeleteNewsCallback callback) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
        this.callback = callback;
        // Cancelling the dialog cancels an unfinished task. A cancelled AsyncTask skips
        // onPostExecute, so no toast, event or callback fires for it.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != deleteTask && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
                    deleteTask.cancel(true);
                }
            }
        });
    }

    /**
     * The task copies newsId when it is created, so the field must be set before the task is built.
     */
    public void deleteNews(int newsId) {
        this.newsId = newsId;
        // An unfinished earlier task is cancelled so that only the latest request's result reaches
        // onPostExecute.
        if (null != deleteTask && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
        }

        loadingDialog.show();

        deleteTask = new DeleteNewsTask();
        deleteTask.execute();
    }

    private class DeleteNewsTask extends AsyncTask<String, Void, Result<Object>> {

        /**
         * Captured at construction, so a later deleteNews call cannot change the id this task
         * sends or reports.
         */
        private final int newsId = DeleteNewsHelper.this.newsId;

        @Override
        protected Result<Object> doInBackground(String... params) {
            // execute() is called with no arguments, so params is empty and requestDelete does not
            // use it.
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onDeleteResult(result);
        }

        protected Result<Object> requestDelete(String... params) {
            TreeMap<String, String> requestParam = new TreeMap<String, String>();
            requestParam.put("nUserID", String.valueOf(NetClient.getUserId()));
            requestParam.put("nNewsID", String.valueOf(newsId));

            String response = NetClient.postSignedWithParams(context, "News.delete", requestParam);
            Result<Object> result = ResultParser.parseResult(response);
            Log.d("delete", response);
            return result;
        }

        protected void onDeleteResult(Result<Object> result) {
            // nFlag 1 marks success; any other value shows the server's strError. The dialog is
            // dismissed on both branches.
            if (result.getnFlag() == 1) {
                ToastUtil.showText(context, context.getResources().getString(R.string.delete_success));
                EventBus.getDefault().post(new HeightEvent(newsId));
                if (callback != null) {
                    callback.onDeleted();
                }
            } else {
                ToastUtil.showText(context, result.getStrError());
            }
            loadingDialog.dismiss();

            super.onPostExecute(result);
        }
    }

    public interface DeleteNewsCallback {
        public void onDeleted();
    }

}
