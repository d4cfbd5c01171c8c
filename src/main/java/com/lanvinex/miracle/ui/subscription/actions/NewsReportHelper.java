/*
 * Reports a news item, fixed at construction, with a type and optional text. report cancels any
 * unfinished earlier task, shows a loading dialog and runs a NewsReportTask. That task sends the
 * signed News.reportNews request in the background. Back on the main thread it shows a success
 * toast or the server's error text, then dismisses the dialog.
 */
package com.lanvinex.miracle.ui.subscription.actions;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class NewsReportHelper {

    private NewsReportTask reportTask;
    private Context context;
    private LoadingDialog loadingDialog;
    private int newsId;

    public NewsReportHelper(Context context, int newsId) {
        this.context = context;
        this.newsId = newsId;
        loadingDialog = new LoadingDialog(context);
    }

    public void report(String type, String content) {
        // A cancelled AsyncTask skips onPostExecute, so only the latest report is toasted. The new
        // task dismisses the shared dialog.
        if (null != reportTask && reportTask.getStatus() != AsyncTask.Status.FINISHED) {
            reportTask.cancel(true);
        }
        loadingDialog.show();

        reportTask = new NewsReportTask();
        // type arrives as params[0] and content as params[1] in requestReport.
        reportTask.execute(type, content);
    }

    private class NewsReportTask extends AsyncTask<String, Void, Result<Object>> {

        @Override
        protected Result<Object> doInBackground(String... params) {
            return requestReport(params);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            onReportResult(result);
        }

        protected Result<Object> requestReport(String... params) {
            TreeMap<String, String> requestParam = new TreeMap<String, String>();
            requestParam.put("nUserID", String.valueOf(NetClient.getUserId()));
            requestParam.put("nNewsID", String.valueOf(newsId));
            requestParam.put("strType", params[0]);
            // strContent is sent only when the text is non-null and non-empty; strType is always
            // sent.
            if (!TextUtils.isEmpty(params[1])) {
                requestParam.put("strContent", params[1]);
            }

            String response = NetClient.postSignedWithParams(context, "News.reportNews", requestParam);
            Result<Object> result = ResultParser.parseResult(response);
            Log.d("report", response);
            return result;
        }

        protected void onReportResult(Result<Object> result) {
            // nFlag 1 is success; any other value shows strError.
            if (result.getnFlag() == 1) {
                ToastUtil.showText(context, context.getString(R.string.report_success));
            } else {
                ToastUtil.showText(context, result.getStrError());
            }
            loadingDialog.dismiss();

            super.onPostExecute(result);
        }
    }

}
