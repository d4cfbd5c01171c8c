/*
 * Deletes one news item with the synchronous "News.delete" request on an AsyncTask while a loading
 * dialog is shown. deleteNews stores the ID, cancels any unfinished earlier task and starts a new
 * one. On a flag of 1 the item is removed from NewsStore and the OnSuccListener runs; otherwise
 * the server error is shown. Cancelling the dialog cancels the current task.
 */
package com.lanvinex.miracle.ui.subscription.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvinex.miracle.mode.NewsStore;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class DeleteNewsTask {
    private int nNewID;
    private Context mContext;
    private LoadingDialog loadingDialog;
    private OnSuccListener onSuccListener;
    /**
     * The latest task; both the dialog's cancel listener and the next deleteNews call act on it.
     */
    DeleteNewTask deleteNews;

    public interface OnSuccListener {
        void onSucc();
    }

    public DeleteNewsTask(Context context, OnSuccListener onSuccListener) {
        mContext = context;
        loadingDialog = new LoadingDialog(context);
        this.onSuccListener = onSuccListener;

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancelled AsyncTask skips onPostExecute, so no toast, store change or listener
                // call follows.
                if (null != deleteNews && deleteNews.getStatus() != AsyncTask.Status.FINISHED) {
                    deleteNews.cancel(true);
                }
            }
        });
    }

    public void deleteNews(int nNewID) {
        // The background task reads this field rather than a copy, so the ID used is the one set
        // by the latest call.
        this.nNewID = nNewID;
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
            treeMap.put("nNewsID", String.valueOf(nNewID));
            String strJson = UserSession.requestSync(mContext, "News.delete", treeMap);
            Result<Object> result = ResultParser.parseResult(strJson);
            Log.d("delete", strJson);
            return result;
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            // Any flag other than 1 shows getStrError; the dialog is dismissed on both branches.
            if (result.getnFlag() == 1) {
                ToastUtil.show(mContext, "删除成功!");
                NewsStore.getInstance().removeNews(nNewID);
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
