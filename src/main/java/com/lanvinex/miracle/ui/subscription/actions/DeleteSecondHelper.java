/*
 * Deletes the item given by a second id on the server behind a modal loading dialog. deleteSecond
 * stores the id, cancels any unfinished earlier task, shows the dialog and starts a
 * DeleteSecondTask. That task sends the signed Shop.deleteSecond request in the background and
 * handles the parsed Result on the main thread. Success shows a toast, posts a ProgressEvent
 * carrying 100 on the default EventBus and calls the optional callback; failure shows the server's
 * error text.
 */
package com.lanvinex.miracle.ui.subscription.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

public class DeleteSecondHelper {

    private Context context;
    private LoadingDialog loadingDialog;
    private int secondId;
    private DeleteSecondCallback callback;

    private DeleteSecondTask deleteTask;

    public DeleteSecondHelper(Context context, DeleteSecondCallback callback) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
        this.callback = callback;
        // Cancelling the dialog stops an unfinished task, which then never runs onPostExecute, so
        // neither the toast nor the callback fires for it.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != deleteTask && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
                    deleteTask.cancel(true);
                }
            }
        });
    }

    public void deleteSecond(int secondId) {
        this.secondId = secondId;
        // Cancelling the earlier task keeps its result from reaching onDeleteResult, so only the
        // latest request is reported.
        if (null != deleteTask && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
        }
        loadingDialog.show();
        deleteTask = new DeleteSecondTask();
        deleteTask.execute();
    }

    private class DeleteSecondTask extends AsyncTask<String, Void, Result<Object>> {

        @Override
        protected Result<Object> doInBackground(String... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onDeleteResult(result);
        }

        protected Result<Object> requestDelete(String... params) {
            TreeMap<String, String> requestParam = new TreeMap<String, String>();
            requestParam.put("nUserID", String.valueOf(NetClient.getUserId()));
            // Reads the outer secondId field when the request runs, not when the task is built, so
            // it sends whatever deleteSecond last stored.
            requestParam.put("nSecID", String.valueOf(secondId));

            String response = NetClient.postSignedWithParams(context, "Shop.deleteSecond", requestParam);
            return ResultParser.parseResult(response);
        }

        protected void onDeleteResult(Result<Object> result) {
            // Only nFlag 1 counts as success; the dialog is dismissed on both branches.
            if (result.getnFlag() == 1) {
                ToastUtil.showText(context, context.getString(R.string.delete_success));
                EventBus.getDefault().post(new ProgressEvent(100));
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

    public interface DeleteSecondCallback {
        public void onDeleted();
    }

}
