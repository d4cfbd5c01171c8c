/*
 * Downloads an update APK in the background, shows its progress in a custom notification with a
 * pause/resume button, then checks the file's MD5 and opens the system installer. onStartCommand
 * works out the target file and submits DownloadTask to a shared executor. The task creates a
 * FileDownloader that is handed the handler, and DownloadHandler turns each message code into a
 * notification update, an install or a cleanup. Button taps, network changes and package events
 * arrive through receivers registered in onCreate and unregistered in onDestroy. The worker thread
 * and the handler share the downloader, apkFile and notification fields.
 */
package com.lanvinex.miracle.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.receiver.ConnectionChangeReceiver;
import com.lanvinex.miracle.receiver.DeleteApkReceiver;
import com.lanvinex.miracle.service.download.FileDownloader;
import com.lanvinex.miracle.service.download.LoadInfo;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.Md5Util;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 版本更新服务
 */
public class UpdateAppService extends Service {

    /**
     * Action carried by the notification button's broadcast; ButtonBroadcastReceiver only acts on
     * intents with this action.
     */
    public static final String BUTTON_CLICK_ACTION = "com.notifications.intent.action.ButtonClick";

    public static String BUTTON_STATE_EXTRA = "button_statue";
    /**
     * ButtonBroadcastReceiver compares these with downloader.state, so the toggle only works while
     * they equal the values FileDownloader stores there.
     */
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static String LOG_TAG = "DOWNLOAD_FILE";
    private String updateUrl;
    private String fileName;

    private int downloadState = 0; //标题字符串资源id，0表示未指定

    private File downloadDir = null;
    private File apkFile = null;

    /**
     * Created by the first DownloadTask and reused by later ones, so a resumed task keeps the same
     * downloader; while null, the network and button handlers do nothing.
     */
    private FileDownloader downloader;
    private Context appContext;

    private NotificationManager notificationManager = null;
    /**
     * notificationBuilder carries plain title and text updates, while compatBuilder builds the
     * custom-view notification kept in notification; both are posted under id 0, so each notify
     * replaces whatever the other showed.
     */
    private Notification.Builder notificationBuilder = null;
    private NotificationCompat.Builder compatBuilder;
    private Notification notification;
    // 下载进度消息
    private Handler handler = new Handler(new DownloadHandler());

    //监听安装包的添加、替换与移除
    private DeleteApkReceiver apkDeleteReceiver;

    //监控新电话网络连接状态与可用性的改变信息
    private ConnectionChangeReceiver connectionReceiver;

    public ButtonBroadcastReceiver buttonReceiver;

    public UpdateAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before setupNotification and updatePlayState run, since both build RemoteViews from
        // appContext.
        appContext = this;
        // A null intent skips setup entirely, so no download task is submitted for that start.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The default 0 leaves apkFile unset here, and DownloadTask then returns at once without
        // downloading.
        downloadState = intent.getIntExtra("titleId", 0);
        updateUrl = MiraclePrefs.getString(this, R.string.APP_UPDATE_URL);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //下载安装包文件夹
            downloadDir = new File(StoragePaths.getPicturePath(appContext) + "/data");
            downloadDir.mkdirs();
            if (downloadState != 0) {
                if (downloadDir.exists()) {
                    // The name joins the title string with the stored next version code, so a
                    // title "X" and version code "12" give "<dir>/X12.apk".
                    apkFile = new File(downloadDir.getPath(), getResources().getString(downloadState) + MiraclePrefs.getString(appContext, R.string.APP_UPDATE_NEXT_VERCODE) + ".apk");
                }
            }
        }
        // Must run before the task is submitted, because DownloadTask and the handler use
        // notificationBuilder, notification and notificationManager.
        setupNotification();
        FileUtil.getExecutor().execute(new DownloadTask());

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Builds the first custom notification: progress bar at 0 of 100 and a pause icon on the
     * button, whose tap broadcasts BUTTON_CLICK_ACTION.
     */
    public void setupNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(getString(R.string.download))
                .setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);

        compatBuilder = new android.support.v4.app.NotificationCompat.Builder(appContext);

        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.view_custom_button);
        Intent broadcastIntent = new Intent(BUTTON_CLICK_ACTION);
        broadcastIntent.putExtra(BUTTON_STATE_EXTRA, STATE_DOWNLOADING);

        // Request code 1 with flags 0 means the later getBroadcast calls with an equal intent get
        // back this same PendingIntent.
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 1, broadcastIntent, 0);

        contentView.setOnClickPendingIntent(R.id.download_btn, buttonPendingIntent);
        contentView.setProgressBar(R.id.progress, 100, 0, false);
        contentView.setImageViewResource(R.id.download_btn, R.drawable.btn_pause);

        Intent downloadCenterIntent = new Intent();
        PendingIntent.getActivity(appContext, 0, downloadCenterIntent, 0);
        compatBuilder.setContent(contentView).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
                .setOngoing(true).setSmallIcon(R.drawable.ic_launcher);
        notification = compatBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * 检查文件MD5值
     */
    public boolean checkMd5() throws IOException {
        // String.equals is case-sensitive, so the stored APP_UPDATE_MD5 must use the same letter
        // case as Md5Util's result for a match.
        if (Md5Util.fileMd5(apkFile).equals(MiraclePrefs.getString(appContext, R.string.APP_UPDATE_MD5))) {
            Logger.error("", "md5一致");
            return true;
        } else {
            Logger.error("", "md5不同");
            return false;
        }

    }

    /**
     * Runs on the handler's looper and maps message codes: 4 shows the play icon, 3 announces the
     * start, 2 updates progress, 1 finishes, 0 reports an error, and any other code stops the
     * service. Returning false also lets the Handler run its own handleMessage.
     */
    public class DownloadHandler implements android.os.Handler.Callback {

        HashMap<String, String> progressMap;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    updatePlayState(true);
                    break;
                case 3:
                    notificationBuilder.setTicker(getApplicationContext().getString(R.string.start_to_download));
                    notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText("0%");
                    notificationManager.notify(0, notification);

                    break;
                case 2:
                    progressMap = new HashMap<String, String>();
                    // obj must be a HashMap<String, String>: "persent" supplies the builder's text
                    // and "persents" a whole-number string for the bar, so "persents" = "45" sets
                    // the bar to 45 of 100 and the label to "45%".
                    progressMap = (HashMap<String, String>) msg.obj;
                    //状态栏通知
                    notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(progressMap.get("persent"));


                    RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.view_custom_button);
                    Intent broadcastIntent = new Intent(BUTTON_CLICK_ACTION);
                    broadcastIntent.putExtra(BUTTON_STATE_EXTRA, STATE_DOWNLOADING);

                    PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(appContext, 1, broadcastIntent, 0);
                    contentView.setOnClickPendingIntent(R.id.download_btn, buttonPendingIntent);

                    contentView.setImageViewResource(R.id.download_btn, R.drawable.btn_pause);

                    notification.contentView = contentView;
                    // Integer.valueOf throws NumberFormatException if "persents" is missing or not
                    // a whole number.
                    notification.contentView.setProgressBar(R.id.progress, 100, Integer.valueOf(progressMap.get("persents")), false);
                    notification.contentView.setTextViewText(R.id.text, progressMap.get("persents") + "%");

                    contentView.setProgressBar(R.id.progress, 100, Integer.valueOf(progressMap.get("persents")), false);
                    contentView.setTextViewText(R.id.text, progressMap.get("persents") + "%");
                    compatBuilder.setContent(contentView).setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
                            .setOngoing(true).setSmallIcon(R.drawable.ic_launcher);
                    // The field is replaced so that later updatePlayState calls start from the
                    // newest notification.
                    notification = compatBuilder.build();
                    notificationManager.notify(0, notification);
                    break;
                case 1:
                    Logger.debug(LOG_TAG, "自动安装新版本" + apkFile.getName());
                    try {
                        // On a match the installer opens and the download record is dropped; on a
                        // mismatch the file is deleted.
                        if (checkMd5()) {
                            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(getApplicationContext().getResources().getString(R.string.download_success));
                            notificationManager.notify(0, notificationBuilder.build());
                            notificationManager.cancelAll();
                            Intent intent = new Intent();
                            //执行动作
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            //执行的数据类型
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            startActivity(intent);
                            // The record here is keyed by the APK's file name.
                            downloader.deleteRecord(apkFile.getName());
                        } else {
                            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(getApplicationContext().getResources().getString(R.string.download_error));
                            notificationManager.notify(0, notificationBuilder.build());
                            apkFile.delete();

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached after a match, a mismatch or an IOException from checkMd5, so the
                    // service stops in every outcome of code 1.
                    stopSelf();
                    break;
                case 0:
                    //下载错误
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    PendingIntent.getActivity(UpdateAppService.this, 0, intent, 0);

                    notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(getApplicationContext().getResources().getString(R.string.download_error));
                    notificationManager.notify(0, notificationBuilder.build());
                    //错误发生后，从内存和文件中删除此安装包
                    apkFile.delete();
                    // downloader is still null when createNewFile failed, because DownloadTask
                    // sends code 0 before it creates one.
                    if (downloader != null) {
                        downloader.deleteRecord(apkFile.getName());
                    }
                    stopSelf();
                    break;
                default:
                    stopSelf();
                    break;
            }
            return false;
        }
    }

    /**
     * Prepares the target file, creates or reuses the downloader, loads its resume info and starts
     * the transfer on the executor thread.
     */
    public class DownloadTask implements Runnable {
        /**
         * Obtained once when the task is built; each task sends it at most once, on its first
         * failure, and then returns.
         */
        Message message = handler.obtainMessage();

        @Override
        public void run() {
            // apkFile is null when external storage was not mounted or titleId was 0.
            if (apkFile == null) {
                return;
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = 0;
                    handler.sendMessage(message);
                    return;
                }
            }
            // Kept across tasks so that a resume after a pause or reconnect continues with the
            // same FileDownloader.
            if (downloader == null) {
                downloader = new FileDownloader(updateUrl, appContext, handler, apkFile);
            }
            LoadInfo finish = null;
            try {
                // A failure here goes through code 0, whose handler deletes the APK file and the
                // downloader's record.
                finish = downloader.prepareLoadInfo();
            } catch (IOException e) {
                e.printStackTrace();
                message.what = 0;
                handler.sendMessage(message);
                return;
            }
            notificationBuilder.setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(finish.getPercent() + "%");
            notificationManager.notify(0, notification);
            // FileDownloader was handed the handler at construction, which is how its reports can
            // reach DownloadHandler.
            downloader.startDownload();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册apk自删除广播
        apkDeleteReceiver = new DeleteApkReceiver(this, new DeleteApkReceiver.InstallListener() {
            @Override
            public void onPackageReplaced() {
                Logger.debug("apk覆盖成功", "apk覆盖成功");
                // After a package replace, the downloader's record is cleared under the update
                // URL.
                if (downloader != null) {
                    downloader.deleteRecord(updateUrl);
                }
            }
        });
        //检测网络连接状态
        connectionReceiver = new ConnectionChangeReceiver(this, new ConnectionChangeReceiver.NetworkListener() {
            @Override
            public void onDisconnected() {
                // Pauses only if a download was ever started, switching the button to the play
                // icon first.
                if (downloader != null) {
                    updatePlayState(true);
                    downloader.pauseDownload();
                }
            }

            @Override
            public void onConnected() {
                // Submits a fresh DownloadTask, which reuses the existing downloader rather than
                // starting over.
                if (downloader != null) {
                    updatePlayState(false);
                    FileUtil.getExecutor().execute(new DownloadTask());
                }
            }
        });
        //注册广播监听
        IntentFilter apkFilter = new IntentFilter();
        apkFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        apkFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        apkFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The highest priority puts this receiver first when these broadcasts are delivered in
        // order.
        apkFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(apkDeleteReceiver, apkFilter);

        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, connectFilter);

        registerButtonReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is registered once in onCreate, so each unregister here pairs with that
        // one registration.
        unregisterReceiver(apkDeleteReceiver);
        unregisterReceiver(connectionReceiver);
        unregisterReceiver(buttonReceiver);
    }

    public void registerButtonReceiver() {
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BUTTON_CLICK_ACTION);
        registerReceiver(buttonReceiver, filter);
    }

    /**
     * Rebuilds the content view from the layout and posts it under id 0: true shows the play icon,
     * false the pause icon; the progress bar and text are not set here.
     */
    public void updatePlayState(boolean isPaused) {
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.view_custom_button);

        if (isPaused)
            contentView.setImageViewResource(R.id.download_btn, R.drawable.btn_play);
        else contentView.setImageViewResource(R.id.download_btn, R.drawable.btn_pause);
        Intent broadcastIntent = new Intent(BUTTON_CLICK_ACTION);
        broadcastIntent.putExtra(BUTTON_STATE_EXTRA, STATE_DOWNLOADING);
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(appContext, 1, broadcastIntent, 0);
        contentView.setOnClickPendingIntent(R.id.download_btn, buttonPendingIntent);
        notification.contentView = contentView;
        compatBuilder.setContent(contentView).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT) // 设置该通知优先级
                .setOngoing(true).setSmallIcon(R.drawable.ic_launcher);
        notification = compatBuilder.build();
        notificationManager.notify(0, notification);
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The choice comes from downloader.state, not from the intent's extra: downloading
            // pauses, paused resumes with a new DownloadTask, and any other state does nothing.
            if (intent.getAction().equals(BUTTON_CLICK_ACTION)) {
                if (downloader != null)
                    if (downloader.state == STATE_DOWNLOADING) {
                        updatePlayState(true);
                        downloader.pauseDownload();
                    } else if (downloader.state == STATE_PAUSED) {
                        updatePlayState(false);
                        FileUtil.getExecutor().execute(new DownloadTask());
                    }
            }
        }
    }

}
