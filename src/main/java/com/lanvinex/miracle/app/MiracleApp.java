/*
 * Serves as the application entry point. attachBaseContext installs MultiDex before anything else
 * runs, and onCreate then stores the instance and starts the config, parser, database, activity
 * tracking, both image loaders and patching, in that order. Static helpers read user state from
 * MiraclePrefs on each call, keyed by string resources. Screen size comes either from the stored
 * static fields or from the live display metrics.
 */
package com.lanvinex.miracle.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.util.ActivityStack;
import com.lanvinex.miracle.util.AppConfig;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PatchManagerUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 初始化全局配置、数据库、图片加载框架, 并提供当前用户和屏幕信息
 */
public class MiracleApp extends Application {

    /**
     * 屏幕宽度(px), 由LoadingActivity和MainActivity通过setStoredScreenWidth写入
     */
    private static int screenWidth;
    /**
     * 屏幕高度(px), 由LoadingActivity和MainActivity通过setStoredScreenHeight写入
     */
    private static int screenHeight;
    /**
     * 特殊版本标记(发布图片上限13张, 投票可多选); 代码中无处设置, 默认关闭
     */
    private static boolean specialVersion = false;
    /**
     * 版本标记, 代码中无处设置
     */
    private static int appFlag = 0;

    /**
     * Set in onCreate and null before then, a case getScreenWidth checks.
     */
    private static MiracleApp app;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Has to run here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers below run.
        app = this;
        // Gets the context first; isReleaseBuild later reads its bundle values.
        AppConfig.getInstance().setContext(this);
        ResultParser.init(this);
        DaoMasterManager.getInstance().init(this);
        // ActivityStack only receives callbacks for activities created after this registration.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        FrescoHelper.initFresco(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PatchManagerUtil.init(this);
    }

    /**
     * 当前登录用户id, 0表示未登录
     */
    public static int getUserId(Context context) {
        // Read on every call, so a login or logout is seen at once by callers such as
        // LoginGuardClickListener.
        return MiraclePrefs.getInt(context, R.string.NewMiracle_nUserID);
    }

    /**
     * 分享链接中的用户参数
     */
    public static int getShareParam(Context context) {
        return getUserId(context);
    }

    /**
     * 分享链接中的用户参数, 同getShareParam
     */
    public static int getClientId(Context context) {
        return getUserId(context);
    }

    /**
     * Builds a new User on each call from three stored values: the id, the nickname and the photo.
     */
    public static User buildCurrentUser(Context context) {
        return new User(getUserId(context), MiraclePrefs.getString(context, R.string.NewMiracle_strNickName),
                MiraclePrefs.getString(context, R.string.NewMiracle_strPhoto));
    }

    /**
     * 学生证审核状态, 保存的nIsPass即为UserInfoState的序号: 0未上传, 1审核中, 2审核失败, 3审核成功
     */
    public static UserInfoState getUserInfoState(Context context) {
        int isPass = MiraclePrefs.getInt(context, R.string.NewMiracle_nIsPass);
        UserInfoState[] states = UserInfoState.values();
        // Out-of-range values such as 7 or -1 fall back to NOT_UPLOAD_STU_PHOTO instead of
        // throwing ArrayIndexOutOfBoundsException, while 2 maps to states[2].
        if (isPass < 0 || isPass >= states.length) {
            return UserInfoState.NOT_UPLOAD_STU_PHOTO;
        }
        return states[isPass];
    }

    /**
     * 个人资料是否完整
     */
    public static boolean isIntegrityPassed(Context context) {
        // Only an exact 1 counts, so a stored 2 reads as incomplete.
        return MiraclePrefs.getInt(context, R.string.NewMiracle_nIntegrity) == 1;
    }

    /**
     * 是否已完成推荐引导, 0表示还需进入推荐页
     */
    public static boolean isRecommended(Context context) {
        // Any non-zero value counts as done, e.g. 2.
        return MiraclePrefs.getInt(context, R.string.NewMiracle_isRecommend) != 0;
    }

    /**
     * 是否接收推送通知
     */
    public static boolean isNoticeEnabled(Context context) {
        // The stored flag is inverted: a stored true means notices are off.
        return !MiraclePrefs.getBoolean(context, R.string.notify_is_not_notice);
    }

    /**
     * 用户所在学校(机构)id
     */
    public static int getAgency(Context context) {
        return MiraclePrefs.getInt(context, R.string.NewMiracle_nAgency);
    }

    public static int getAgencyId(Context context) {
        return getAgency(context);
    }

    public static boolean isInitialized() {
        return specialVersion;
    }

    /**
     * 正式版: miracle配置中debug不为true
     */
    public static boolean isReleaseBuild() {
        // True whenever the debug value reads false.
        return !AppConfig.getInstance().getBundleBoolean("debug");
    }

    public static int getVersionCode(Context context) {
        try {
            // Gives 0 when the package name is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getStoredScreenWidth() {
        return screenWidth;
    }

    /**
     * An instance setter that writes a static field, so every caller of getStoredScreenWidth sees
     * the value.
     */
    public void setStoredScreenWidth(int screenWidth) {
        MiracleApp.screenWidth = screenWidth;
    }

    public static int getStoredScreenHeight() {
        return screenHeight;
    }

    public void setStoredScreenHeight(int screenHeight) {
        MiracleApp.screenHeight = screenHeight;
    }

    public static int getScreenWidth() {
        // Before onCreate sets app, this gives the stored width. After that it gives the live
        // width, which may differ from the stored one, e.g. after a rotation.
        if (app == null) {
            return screenWidth;
        }
        return app.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Unlike getScreenWidth this is an instance method and always reads the live metrics.
     */
    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public double getScreenDensity() {
        // The px-per-dp factor, e.g. 1.0 at 160 dpi and 2.0 at 320 dpi.
        return getResources().getDisplayMetrics().density;
    }

    public int getAppFlag() {
        return appFlag;
    }

    /**
     * 应用名称
     */
    public String getAppLabel(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty label.
            return "";
        }
    }
}
