/*
 * Sends a report for the nSecID fixed at construction with the synchronous "Shop.reportSecond"
 * request on an AsyncTask while a loading dialog is shown. reportNews cancels any unfinished
 * earlier report and starts a new task. The outcome is only shown as a toast, and the dialog is
 * dismissed either way.
 */
package com.lanvinex.miracle.ui.subscription.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class ReportShopDetailTask {
    private int nSecID;
    private Context mContext;
    private ReportNewsTask reportNewsTask;
    private LoadingDialog loadingDialog;

    public ReportShopDetailTask(Context context, int nSecID) {
        mContext = context;
        this.nSecID = nSecID;
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Order matters: the task reads params[0] as strType and params[1] as strContent.
     */
    public void reportNews(String strType, String strContent) {
        if (null != reportNewsTask && reportNewsTask.getStatus() != AsyncTask.Status.FINISHED) {
            reportNewsTask.cancel(true);
        }
        loadingDialog.show();
        reportNewsTask = new ReportNewsTask();
        reportNewsTask.execute(strType, strContent);
    }

    private class ReportNewsTask extends AsyncTask<String, String, Result<Object>> {
        @Override
        protected Result<Object> doInBackground(String... params) {
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("nUserID", String.valueOf(UserSession.getUserID()));
            treeMap.put("nSecID", String.valueOf(nSecID));
            treeMap.put("strType", params[0]);
            // A null or empty content is left out of the request; strType is always sent.
            if (!TextUtils.isEmpty(params[1])) {
                treeMap.put("strContent", params[1]);
            }
            String strJson = UserSession.requestSync(mContext, "Shop.reportSecond", treeMap);
            Result<Object> result = ResultParser.parseResult(strJson);
            // The raw response is logged after parsing.
            Log.d("report", strJson);
            return result;
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            // No callback is raised on either branch; flag 1 shows a fixed toast, others the
            // server's error text.
            if (result.getnFlag() == 1) {
                ToastUtil.show(mContext, "举报成功!");
            } else {
                ToastUtil.show(mContext, result.getStrError());
            }
            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }
}
