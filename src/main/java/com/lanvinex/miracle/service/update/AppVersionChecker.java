/*
 * Asks the server whether a newer build of the app exists and, if one does, saves the download
 * details and offers the update in a dialog. checkVersion starts a CheckVersionTask. Its
 * background step posts the installed versionCode, and its UI-thread step parses the reply, stores
 * URL, version, MD5 and size in preferences, and calls showUpdateNotice. The outer class and the
 * inner task share the task, the optional loading dialog and updateInfo, so updateInfo must be
 * filled before the notice is shown. A counter in preferences limits how often the notice
 * reappears after the user defers it.
 */
package com.lanvinex.miracle.service.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.service.UpdateAppService;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PhoneUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.util.TreeMap;

public class AppVersionChecker {
    private static String TAG = "CheckAppVersionTask";

    private Context context;
    /**
     * Update text from the last server reply with flag 1, used by showUpdateNotice as the dialog
     * message; null until such a reply arrives or after release.
     */
    private String updateInfo;
    private SharedPreferences prefs;
    private LoadingDialog loadingDialog;
    /**
     * When true, a LoadingDialog exists and is shown during each check; it also gates the "already
     * newest" toast, so that toast appears only for checks that show progress.
     */
    private boolean showProgress = false;

    /**
     * The check in flight, or the last one; checkVersion creates a new one each time because an
     * AsyncTask instance can be executed only once.
     */
    private CheckVersionTask task;

    /**
     * 调用这个easy的构造函数时，不显示检查更新时的等待对话框
     */
    public AppVersionChecker(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; the notice counter is read from and written to this
        // preferences file.
        prefs = this.context.getSharedPreferences(this.context.getString(R.string.NewMiracle), 0);
    }

    /**
     * 调用这个完整的构造函数，设置showProgress=true时，检查更新时会显示等待对话框
     */
    public AppVersionChecker(Context context, boolean showProgress) {
        this.context = context;
        prefs = this.context.getSharedPreferences(this.context.getString(R.string.NewMiracle), 0);
        this.showProgress = showProgress;
        if (showProgress) {
            loadingDialog = new LoadingDialog(this.context);
            // Backing out of the loading dialog cancels an unfinished task, so a cancelled
            // AsyncTask gets onCancelled instead of onPostExecute and handleResult does not run
            // for it.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface di) {
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        task.cancel(true);
                    }
                }
            });
        }
    }

    public void checkVersion() {
        // Cancels any check still running before starting a new one, so only the newest result
        // reaches handleResult.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        task = new CheckVersionTask();
        if (showProgress) {
            loadingDialog.show();
        }
        // executeOnExecutor exists from API 11; there plain execute() runs tasks one at a time on
        // a shared serial executor, so the thread pool keeps this check from waiting behind other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public void showUpdateNotice(String serverCode) {
        // The defer counter defaults to 5 when absent, so the first update found shows the dialog
        // at once.
        int cancleTimes = prefs.getInt(context.getResources().getString(R.string.APP_UPDATE_NOTICE_TIMES), 5);
        Log.e("cancleTimes", cancleTimes + "");
        // Worked example: choosing later stores 1, and the next four calls raise it to 2, 3, 4 and
        // 5 without a dialog; the fifth call shows it again. Choosing update now leaves the
        // counter at 5 or more, so the notice appears on every call.
        if (cancleTimes >= 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.main_update_tips)
                    .setMessage(updateInfo)
                    .setPositiveButton(R.string.main_update_now, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the download service with the version code that handleResult
                            // saved under APP_UPDATE_NEXT_VERCODE.
                            Intent nextIntent = new Intent(context, UpdateAppService.class);
                            nextIntent.putExtra("titleId", R.string.app_name);
                            nextIntent.putExtra("code",
                                    MiraclePrefs.getString(context, R.string.APP_UPDATE_NEXT_VERCODE));
                            context.startService(nextIntent);
                        }
                    })
                    .setNegativeButton(R.string.main_update_next, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Deferring resets the counter to 1, which restarts the count toward
                            // 5.
                            prefs.edit()
                                    .putInt(context.getResources()
                                            .getString(R.string.APP_UPDATE_NOTICE_TIMES), 1).commit();
                        }
                    });
            builder.create().show();
        } else {
            cancleTimes++;
            prefs.edit()
                    .putInt(context.getResources()
                            .getString(R.string.APP_UPDATE_NOTICE_TIMES), cancleTimes).commit();
        }

    }

    /**
     * Drops the context, preferences and dialog, and cancels an unfinished task; the cancelled
     * task gets onCancelled rather than onPostExecute, so handleResult does not run against the
     * cleared fields.
     */
    public void release() {
        this.context = null;
        this.updateInfo = null;
        this.prefs = null;
        this.loadingDialog = null;

        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        this.task = null;
    }

    /**
     * Raw AsyncTask: doInBackground runs fetchVersionInfo on a worker thread and returns the
     * response string, which onPostExecute casts and hands to handleResult on the UI thread.
     */
    class CheckVersionTask extends AsyncTask {

        /**
         * Holds the server error text for flag 0, or the raw response when it fails
         * PhoneUtil.isValid.
         */
        String errorMessage = "";

        /**
         * The last nFlag parsed from the server; -1 until a valid response is handled.
         */
        int resultFlag = -1;

        @Override
        protected Object doInBackground(final Object[] params) {

            return fetchVersionInfo(params);

        }

        @Override
        protected void onPostExecute(Object result) {

            handleResult((String) result);

        }

        protected String fetchVersionInfo(Object... params) {
            // If the package lookup throws, the version code sent stays 0.
            int code = 0;
            try {
                code = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
            } catch (Exception e) {
            }
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            treeMap.put("nVersionCode", String.valueOf(code));
            // The response string is returned directly, so this call must stay on the worker
            // thread; the TreeMap keeps the parameters sorted by key.
            String result = NetClient.postParams(context, "Setting.detectversion", treeMap);
            Log.v("版本", result);
            return result;

        }

        protected void handleResult(final String response) {

            // A response that PhoneUtil.isValid accepts is parsed for its flag, and anything else
            // is kept as errorMessage; both branches dismiss the loading dialog when one is used.
            if (PhoneUtil.isValid(response)) {

                final Result<Object> result = ResultParser.parseResult(response);

                final Data data = result.getData();

                resultFlag = result.getnFlag();
                // Flag 2 shows the setting_is_newest toast, but only for checks that show
                // progress, so background checks stay silent.
                if (showProgress) {
                    loadingDialog.dismiss();
                    if (resultFlag == 2) {
                        ToastUtil.show(context, R.string.setting_is_newest);
                    }
                }

                if (resultFlag == 1) {

                    // Set before showUpdateNotice below, because the dialog reads updateInfo as
                    // its message.
                    updateInfo = data.getStrUpdateInfo();

                    String strDownUrl = data.getStrDownUrl();
                    String code = data.getStrVersion();
                    String strMD5 = data.getStrMD5();
                    String fileSize = data.getStrFileSize();
                    Logger.debug(TAG, "code = " + code);
                    Logger.debug(TAG, "strDownUrl = " + strDownUrl);
                    Logger.debug(TAG, "md55 = " + strMD5);
                    Logger.debug(TAG, "check fileSize = " + fileSize);
                    // Persisted under resource-named keys; the version code saved here is what the
                    // update-now button later sends to UpdateAppService.
                    MiraclePrefs.putString(context, R.string.APP_UPDATE_NEXT_VERCODE, code);
                    MiraclePrefs.putString(context, R.string.APP_UPDATE_URL, strDownUrl);
                    MiraclePrefs.putString(context, R.string.APP_UPDATE_MD5, strMD5);
                    MiraclePrefs.putString(context, R.string.APP_UPDATE_FILESIZE, fileSize);
                    showUpdateNotice(code);
                } else if (resultFlag == 0) {

                    errorMessage = result.getStrError();

                }

            } else {

                if (showProgress) {
                    loadingDialog.dismiss();
                }
                errorMessage = response;

            }

            super.onPostExecute(response);

        }

    }

}
