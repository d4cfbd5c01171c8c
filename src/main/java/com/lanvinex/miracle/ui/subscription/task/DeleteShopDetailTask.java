/*
 * Sends the synchronous "Shop.deleteSecond" request for a given nSecID on an AsyncTask while a
 * loading dialog is shown. deleteNews stores the ID, cancels any unfinished earlier task and
 * starts a new one, since an AsyncTask can execute only once. A flag of 1 calls
 * ShopStore.update(100) and then the OnSuccListener; other flags show the server error. Cancelling
 * the dialog cancels the current task.
 */
package com.lanvinex.miracle.ui.subscription.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanvinex.miracle.mode.ShopStore;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class DeleteShopDetailTask {
    private int nSecID;
    private Context mContext;
    private LoadingDialog loadingDialog;
    private OnSuccListener onSuccListener;
    DeleteNewTask deleteNews;

    public interface OnSuccListener {
        void onSucc();
    }

    public DeleteShopDetailTask(Context context, OnSuccListener onSuccListener) {
        mContext = context;
        loadingDialog = new LoadingDialog(context);
        this.onSuccListener = onSuccListener;

        // The listener reads deleteNews when it fires, so it stops whichever task is current at
        // that moment; a cancelled task skips onPostExecute.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != deleteNews && deleteNews.getStatus() != AsyncTask.Status.FINISHED) {
                    deleteNews.cancel(true);
                }
            }
        });
    }

    public void deleteNews(int nSecID) {
        this.nSecID = nSecID;
        if (null != deleteNews && deleteNews.getStatus() != AsyncTask.Status.FINISHED) {
            deleteNews.cancel(true);
        }
        loadingDialog.show();
        deleteNews = new DeleteNewTask();
        deleteNews.execute();
    }

    class DeleteNewTask extends AsyncTask<String, String, Result<Object>> {
        @Override
        protected Result<Object> doInBackground(String... params) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("nUserID", String.valueOf(UserSession.getUserID()));
            // nSecID is read from the outer field when the task runs, so a later deleteNews call
            // changes it for a task that has not started yet.
            treeMap.put("nSecID", String.valueOf(nSecID));
            String strJson = UserSession.requestSync(mContext, "Shop.deleteSecond", treeMap);
            Result<Object> result = ResultParser.parseResult(strJson);
            return result;
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            // Flag 1 means success; the dialog is dismissed whatever the flag.
            if (result.getnFlag() == 1) {
                ToastUtil.show(mContext, "删除成功!");
                ShopStore.getInstance().update(100);
                if (null != onSuccListener) {
                    onSuccListener.onSucc();
                }
            } else {
                ToastUtil.show(mContext, result.getStrError());
            }
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
