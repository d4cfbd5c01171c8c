/*
 * Runs the app's splash screen: on creation it applies the saved language, shows a splash image,
 * stores the screen size, resolves which screen comes next, may open the system write-settings
 * page, and calls launchNext, which starts a 2000 ms hold animation whose end starts that screen
 * and finishes this one. A separate chain, entered through requestStoragePermission, loads local
 * patches, reads the app's version name and asks the server about cache clearing and patches.
 * Cache commands are parsed on the main thread to clear preference stores, patch downloads run on
 * their own looper thread, and database work goes to FileUtil's executor. Handlers and callbacks
 * on these paths call launchNext again when they finish.
 */
package com.lanvinex.miracle.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMActivity;
import com.lanvinex.miracle.activity.impl.RecommendActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ResultCallback;
import com.lanvinex.miracle.db.PatchCacheDatabase;
import com.lanvinex.miracle.model.FixData;
import com.lanvinex.miracle.model.OptionItem;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.service.download.DexDownloader;
import com.lanvinex.miracle.sociallogin.impl.SociaLoginImpl;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.AppLaunchGuideContext;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiracleOthersPrefs;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.MultiDexHelper;
import com.lanvinex.miracle.util.PatchManagerUtil;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoadingActivity extends BaseUMActivity implements ViewInitializer {

    /**
     * Target of the hold animation in playFadeAndLaunch, so initViews must run before launchNext.
     */
    private RelativeLayout rootLayout;

    private ImageView splashView;

    /**
     * Set by initData through resolveNextIntent and read when the hold animation ends.
     */
    private Intent nextIntent;

    /**
     * Stays null until loadVersionInfo succeeds; a null or empty value makes requestCleanCache
     * skip the server.
     */
    private String versionName = null;
    private int versionMissing = 0;

    /**
     * Code sent to NetClient: 2 for English, 3 for Taiwan Chinese, and 1 for Simplified Chinese
     * and every other locale.
     */
    private int languageIndex = 1;

    /**
     * Request code 0x18 (24), passed with the storage request and matched in
     * onRequestPermissionsResult.
     */
    public final static int storagePermissionRequest = 0x18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources for both transitions turn off the window animation into this screen.
        overridePendingTransition(0, 0);
        setContentView(R.layout.loading_activity);
        splashView = (ImageView) findViewById(R.id.iv_loading);
        // 统计启动时间
        StatisticsHelper.onAppStart(System.currentTimeMillis());

        setPageFunction(getResources().getString(R.string.start_page));
        // 应用多语言资源
        applyLanguage();

        // Order matters: initViews finds rootLayout and initData fills nextIntent, and the
        // animation that launchNext starts uses both.
        initViews();
        initData();
        initDisplayMetrics();

        // 权限验证
        checkWriteSettings();

        // Starts the 2000 ms hold whether or not the server chain runs.
        launchNext();
    }

    //存储权限申请
    private void requestStoragePermission(){
        // 获取补丁权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks for read access and defers to onRequestPermissionsResult; if access is already
            // granted, it loads stored patches and moves on directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequest);
        } else {
            PatchManagerUtil.loadPatches(); //加载已有补丁
            loadVersionInfo();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == storagePermissionRequest){
            // Patches load only on a grant, but loadVersionInfo runs either way, so the server
            // checks happen even when the user denies.
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PatchManagerUtil.loadPatches(); //加载已有补丁
            }
            loadVersionInfo();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //获取版本号
    private void loadVersionInfo(){
        // If the package lookup fails, versionName stays null and requestCleanCache takes its
        // no-version path.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both requests start together and each reaches launchNext on its own path, so neither
        // waits for the other.
        requestCleanCache();   //获取清缓存配置
        requestPatchInfo();    //获取补丁信息
    }

    //检测修改系统设置权限
    private void checkWriteSettings(){
        // Settings.System.canWrite exists only from API 23, so older releases skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this) ) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageURI);
                // Opens the system page for this package without waiting for a result; the splash
                // carries on behind it.
                startActivity(intent);
            }
        }
    }

    //获取清缓存信息
    private void requestCleanCache(){
        // With no version name there is nothing to send, so startup goes on and the databases are
        // resynced.
        if(TextUtils.isEmpty(versionName)){
            versionMissing = 1;
            launchNext();
            resetDatabases();
            return;
        }
        // The cache lookup runs on a new thread, and its result is delivered on the main thread
        // through observeOn.
        Observable.just(versionName).map(new Func1<String, List<OptionItem>>() {
            @Override
            public List<OptionItem> call(String ver) {
                return PatchCacheDatabase.getInstance(getApplicationContext()).getCacheByVersion(ver);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object obj) {
                onCacheLoaded((List<OptionItem>) obj);
            }

            public void onCacheLoaded(List<OptionItem> cache){
                TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
                params.put("strVersion", versionName);
                int nCode = 0;
                // nTime carries the code of the first stored cache entry, or 0 when none exist,
                // e.g. a stored entry with code 5 sends nTime 5 with nTag 0.
                if(cache != null && cache.size() > 0){
                    nCode = cache.get(0).getCode();
                }
                params.put("nTag", 0);
                params.put("nTime", nCode);
                // 5000 is passed as postWithTimeout's timeout value; each failure callback goes on
                // with launchNext.
                NetClient.postWithTimeout(getApplicationContext(), "Setting.cleanCache", params,
                        new HttpCallbackAdapter() {
                            @Override
                            public void onSuccess(Result<Object> result) {
                                // A non-empty command string is run through CommandTask, whose
                                // handler calls launchNext afterwards, and the entry is stored in
                                // PatchCacheDatabase; otherwise startup goes on at once.
                                if(result != null && result.getArrCacheData() != null &&
                                !TextUtils.isEmpty(result.getArrCacheData().getValue())){
                                    //有配置更新，存储并执行
                                    String commands = result.getArrCacheData().getValue();
                                    FileUtil.getExecutor().execute(new CommandTask(commands));
                                    OptionItem newCache = result.getArrCacheData();
                                    PatchCacheDatabase.getInstance(LoadingActivity.this).insertCache(newCache);
                                } else {
                                    launchNext();
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                launchNext();
                                Logger.debug("getPatch", errorMessage);
                            }

                            @Override
                            public void onError(int statusCode, String errMsg) {
                                launchNext();
                                Logger.debug("getPatch", errMsg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        },5000);
            }
        });
    }

    //获取对应信息
    private void requestPatchInfo(){
        Observable.just(versionName).map(new Func1<String, List<FixData>>() {
            @Override
            public List<FixData> call(String ver) {
                // Runs on a new thread like the cache lookup; it reads the versionName field,
                // which holds the same string as ver.
                return PatchCacheDatabase.getInstance(getApplicationContext()).getPatchesByVersion(versionName);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onNext(Object obj) {
                onPatchLoaded((List<FixData>) obj);
            }

            public void onPatchLoaded(List<FixData> patches){
                TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
                params.put("strVersion", versionName);
                //初始化补丁目录
                String patchesDirs = Environment.getExternalStorageDirectory().getPath()+ File.separator+ "zun1"
                        + File.separator + "dex";
                // If the patch directory on external storage cannot be ensured, no patch is
                // requested and startup moves on.
                boolean success = FileUtil.ensureDirectory(patchesDirs);
                if(!success){
                    launchNext();
                    resetDatabases();
                    return;
                }
                String date = "";
                //将最近一个补丁的文件名发到服务端
                params.put("nTag", 0);
                // The first returned patch's file name is sent as strName; with no stored patches,
                // strName is left out.
                if(patches != null && patches.size() > 0){
                    FixData newestPatch = patches.get(0);
                    date = newestPatch.getFileName();
                    params.put("strName", date);
                }
                NetClient.postWithTimeout(getApplicationContext(), "Setting.detectPatch", params,
                        new HttpCallbackAdapter() {
                            @Override
                            public void onSuccess(Result<Object> result) {
                                if(result != null && result.getArrFixData() != null
                                        && !TextUtils.isEmpty(result.getArrFixData().getStrDownUrl())){
                                    // fixData and patchUrl are set before the thread starts
                                    // because PatchDownloadTask and SavePatchTask read these
                                    // fields; startup goes on without waiting for the download.
                                    fixData = result.getArrFixData();
                                    patchUrl = result.getArrFixData().getStrDownUrl();
                                    new Thread(new PatchDownloadTask()).start();
                                    launchNext();
                                    resetDatabases();

                                } else {
                                    launchNext();
                                    resetDatabases();
                                }
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                launchNext();
                                resetDatabases();
                                Logger.debug("getPatch", errorMessage);
                            }

                            @Override
                            public void onError(int statusCode, String errMsg) {
                                launchNext();
                                resetDatabases();
                                Logger.debug("getPatch", errMsg);
                            }
                        },5000);
            }
        });
    }

    private String patchUrl;
    private class PatchDownloadTask implements Runnable{
        @Override
        public void run() {
            // prepare gives this thread a Looper before DownloadCallback is built, so the callback
            // captures it; loop keeps the thread alive until the callback quits it.
            Looper.prepare();
            DexDownloader.fetchFile(getApplicationContext(), patchUrl, new DownloadCallback());
            Looper.loop();
        }
    }

    private class DownloadCallback implements ResultCallback{
        /**
         * Captured at construction, so it is the looper of the thread that builds the callback.
         */
        private final Looper looper = Looper.myLooper();
        @Override
        public void onResult(int result, String extra) {
            Message msg = patchHandler.obtainMessage();
            // 0 means success, with extra holding the downloaded file path; -1 means failure.
            if(result == 0){
                msg.what = 0;
                // Written on the download thread before sendMessage, then read by patchHandler on
                // the main thread.
                downloadPath = extra;
            } else if(result == -1){
                msg.what = -1;
            }
            patchHandler.sendMessage(msg);
            // Quitting ends Looper.loop in PatchDownloadTask so the download thread can exit.
            if (looper != null) looper.quit();
        }
    }
    String downloadPath = null;
    /**
     * Created during field initialisation on the main thread, so its messages are handled there.
     */
    private Handler patchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only a success stores and applies the patch; both outcomes then continue startup and
            // resync the databases.
            if(msg.what == 0){
                //成功，存入补丁
                savePatchInfo();
                PatchManagerUtil.importAndApplyPatch(downloadPath);
            }
            launchNext();
            resetDatabases();
        }
    };


    private FixData fixData;
    //存储补丁信息到数据库
    private void savePatchInfo(){
        // Hands the current fixData to FileUtil's executor so the insert runs off the main thread.
        FileUtil.getExecutor().execute(new SavePatchTask(fixData));
    }
    private class SavePatchTask implements Runnable{
        private FixData patch;
        public SavePatchTask(FixData patch){
            this.patch = patch;
        }

        @Override
        public void run() {
            if (Looper.myLooper() == null) Looper.prepare();
            PatchCacheDatabase.getInstance(getApplicationContext()).insertPatch(patch);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }


    @Override
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_loading);
    }

    /**
     * Saves the display's pixel size on the application object, e.g. a 1080×1920 screen stores
     * 1080 and 1920.
     */
    private void initDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        MiracleApp app = (MiracleApp) getApplication();
        app.setStoredScreenWidth(metrics.widthPixels);
        app.setStoredScreenHeight(metrics.heightPixels);
    }

    @Override
    public void initData() {
        // The splash is shown before the next screen is chosen.
        showSplash();
        nextIntent = resolveNextIntent();
    }


    private void writeMultiDexList(){
        MultiDexHelper dexHelper = new MultiDexHelper();
        List<String> keepList = dexHelper.getKeepList(this);
        if(keepList != null){
            String tag = "mulitDex";
            Logger.debug(tag,"mulitDex.keep need to add info : " + new MultiDexHelper().getKeepList(this));
            try {
                File file = new File(StoragePaths.getPicturePath(this)+"test.txt");
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(StoragePaths.getPicturePath(this) + "test.txt"));
                for(String classzz : keepList){
                    bufferedWriter.write(classzz + "\r\n");
                }
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setListener() {

    }

    /**
     * 展示启动图片
     */
    private void showSplash(){
        AppLaunchGuideContext.getInstance();
        ImageLoader.getInstance().displayImage("drawable://2131231748", splashView);
    }

    /**
     * 确定下一个跳转Intent的指向<br/>
     * 用户未登录时,应该跳转到登录页面<br/>
     * 登录时，需要跳转至用户功能主页
     */
    private Intent resolveNextIntent() {
        // The guide comes before any login check whenever AppLaunchGuideContext reports it should
        // be shown.
        if (AppLaunchGuideContext.getInstance().isGuideImageShown()) {
            return new Intent(this, GuideActivity.class);
        }
        int userId = MiracleApp.getUserId(getApplicationContext());
        boolean isLogined = (0 != userId);
        SociaLoginImpl socialLogin = new SociaLoginImpl(this, getApplicationContext());
        // Login is needed only when there is no stored user id and the social login reports no
        // session.
        if (!isLogined && !socialLogin.isLoggedIn()) {
            return new Intent(this, LoginActivity.class);
        }
        // A non-zero stored user id restores the saved session; the stats binding then uses
        // userId, which is 0 if only the social login is active, giving "0".
        if(MiraclePrefs.getInt(LoadingActivity.this, R.string.NewMiracle_nUserID)!=0){
            //判断是否登录，做自动登录操作
            MiraclePrefs.restoreSession(this);
        }
        // 绑定统计的用户id
        com.wbtech.ums.UmsAgent.bindUserIdentifier(this, Integer.toString(userId));

        // 尚未推荐时，进入推荐页
        if(!MiracleApp.isRecommended(getApplicationContext())){
            // A logged-in user not yet marked as recommended goes to RecommendActivity before the
            // main screen.
            Intent intent =new Intent();
            intent.setClass(LoadingActivity.this,RecommendActivity.class);
            return intent;
        }
        return new Intent(this, MainActivity.class);
    }

    //更新缓存数据库
    private void resetDatabases(){

        // The callback continues startup once the sync has finished.
        final Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                launchNext();
                return false;
            }
        };

        // Binds to the calling thread's looper, so launchNext runs back on that thread after the
        // background work.
        final Handler handler = new Handler(callback);

        FileUtil.getExecutor().execute(new Runnable(){
            @Override
            public void run() {
                // init comes before the two sync calls, which run in this order on the executor
                // thread.
                DaoMasterManager.getInstance().init(getApplicationContext());
                DaoMasterManager.getInstance().syncTableData();
                DaoMasterManager.getInstance().syncClassifyData();
                // The message's what value is not read; its arrival alone signals completion.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 等待一定时间后，进入下一个Activity
     */
    private synchronized void launchNext() {
            // Synchronized on the activity; each call builds and starts a new hold animation.
            playFadeAndLaunch();
    }

    /**
     * 动画结束后，进入下一个Activity
     */
    private void playFadeAndLaunch() {
        // Alpha from 1 to 1 changes nothing visible; the animation only serves as a 2000 ms timer
        // on rootLayout.
        AlphaAnimation animation = new AlphaAnimation(1,1);
        animation.setDuration(2000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            Bundle bundle = new Bundle();

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The next screen receives isLoading = true in its extras.
                bundle.putSerializable("isLoading",true);
                nextIntent.putExtras(bundle);
                startActivity(nextIntent);
                LoadingActivity.this.finish();
            }
        });
        rootLayout.startAnimation(animation);
    }

    private void applyLanguage(){
        // Stored values: 0 follows the system, 1 Simplified Chinese, 2 English, 3 Taiwan Chinese;
        // any other value also follows the system.
        int settingLanguage = MiraclePrefs.getInt(LoadingActivity.this, R.string.language);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm =resources.getDisplayMetrics();
        languageIndex = settingLanguage;
        switch (settingLanguage){
            case 0:
                //跟随系统语言
                configuration.locale = Locale.getDefault();
                break;
            case 1:
                //简体中文
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                //英文
                configuration.locale = Locale.ENGLISH;
                break;
            case 3:
                //繁体中文
                configuration.locale = Locale.TAIWAN;
                break;
            default:
                configuration.locale = Locale.getDefault();
                break;
        }
        // languageIndex is derived again from the resulting locale, e.g. setting 0 gives 2 on an
        // English device and 1 on a French device.
        applyLocale(configuration.locale);

        resources.updateConfiguration(configuration,dm);
    }

    private void applyLocale(Locale locale){
        // Any English variant matches by language code, while 3 needs exactly the Taiwan locale;
        // everything else, Simplified Chinese included, falls to 1.
        if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage())){
            languageIndex = 2;
        } else if(locale.equals(Locale.TAIWAN)){
            languageIndex = 3;
        } else {
            languageIndex = 1;
        }
        NetClient.setLanguage(languageIndex);
    }


    @Override
    public void finish() {
        super.finish();
        // Clears the shared image loader's memory cache as the activity finishes.
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void storeServerFlag(){
        MiraclePrefs.putBooleanByKey(getApplicationContext(),getString(R.string.NewMiracle_isTestServerVersion),
                ServerUrls.isTestServer());
    }

    private boolean checkServerFlag(){
        //读取存储中的配置
        boolean isTestServer = MiraclePrefs.getBooleanDefaultTrue(getApplicationContext(),R.string.NewMiracle_isTestServerVersion);
        if(isTestServer != ServerUrls.isTestServer()){
            return true;
        }
        storeServerFlag();
        return false;
    }

    public void handleCommand(String command){
        // opt stays -1 when parsing fails, and the switch in finally then hits default, e.g. "1"
        // clears MiraclePrefs but " 1" does nothing, since parseInt does not trim.
        int opt = -1;
        try{
            opt = Integer.parseInt(command);
        }catch (Exception e){
            // 无法解析的指令不做处理
        }finally {
            switch (opt){
                case 0:
                    SharedPrefsUtil.clearPrefs(this.getApplicationContext());
                    break;
                case 1:
                    MiraclePrefs.clear(this.getApplicationContext());
                    break;
                case 2:
                    MiracleOthersPrefs.clear(this.getApplicationContext());
                    break;
                default:
                    break;
            }
        }
    }

    public void handleCommands(String[] commands){
        // Commands run in order; a repeated one clears the same store again.
        for(String command : commands){
            handleCommand(command);
        }
    }

    private Handler commandHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Comma-separated text is split into commands, e.g. "0,2" clears SharedPrefsUtil's
            // prefs and then MiracleOthersPrefs; startup continues afterwards.
            String text = String.valueOf(msg.obj);
            if(!text.contains(",")){
                //只有一条
                handleCommand(text);
            } else{
                String[] commands = text.split(",");
                handleCommands(commands);
            }
            launchNext();
        }
    };

    private class CommandTask implements Runnable{
        String command;
        public CommandTask(String command){
            this.command = command;
        }

        @Override
        public void run() {
            if (Looper.myLooper() == null) Looper.prepare();
            Message msg = commandHandler.obtainMessage();
            // An empty command sends no message, so commandHandler neither runs nor calls
            // launchNext for this task.
            if(!TextUtils.isEmpty(command)){
                msg.obj = command;
                commandHandler.sendMessage(msg);
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the splash bitmap from the view when the activity is destroyed.
        if(splashView != null) splashView.setImageBitmap(null);
        PatchCacheDatabase.resetInstance();
    }
}
