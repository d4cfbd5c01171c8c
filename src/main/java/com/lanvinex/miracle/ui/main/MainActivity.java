/*
 * Hosts the app's four bottom-bar tabs and switches among them by hiding the shown fragment and
 * then adding or showing the target. Each tab's fragment is created lazily and kept in
 * fragmentCache, keyed by the tab's icon id. onCreate looks up the views and binds the click
 * handlers, which can start a first-launch guide of four overlay images that taps step through. It
 * then reclaims tab fragments left in the FragmentManager, starts a version check, selects the
 * main tab via handleIntent, loads user data and requests one location fix. EventBus events
 * trigger notification checks and a finish request, and the back key exits only on a second press
 * within two seconds.
 */
package com.lanvinex.miracle.ui.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.event.WidthEvent;
import com.lanvinex.miracle.fragment.center.MyPagerFragment;
import com.lanvinex.miracle.fragment.impl.DiscoveryFragment;
import com.lanvinex.miracle.fragment.impl.main.ClubMainFragment;
import com.lanvinex.miracle.fragment.impl.main.MomentFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.PushManager;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.service.update.AppVersionChecker;
import com.lanvinex.miracle.sociallogin.impl.SociaLoginImpl;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.user.UserInfoLoader;
import com.lanvinex.miracle.util.ActivityStack;
import com.lanvinex.miracle.util.AppConfig;
import com.lanvinex.miracle.util.AppLaunchGuideContext;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.util.location.GeocodeCallback;
import com.lanvinex.miracle.util.location.LocationCallback;
import com.lanvinex.miracle.util.location.LocationHelper;
import com.lanvinex.miracle.util.location.ReverseGeocoder;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MainActivity extends BaseUMFragmentActivity implements View.OnClickListener {
    /**
     * Armed by the first back press and cleared by a delayed runnable 2000 ms later; a second
     * press while it is true exits.
     */
    private boolean exitPending = false;

    private UserInfoLoader mainPresenter;
    private UserInfoLoader.ResultListener resultListener;
    private AppVersionChecker connectionService;

    public FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * Tab fragments keyed by their tab's icon view id (R.id.iv_bottom_bar_*). The same id as a
     * string is the fragment's tag in the FragmentManager, which is how initComponents finds them
     * again after recreation.
     */
    private SparseArray<Fragment> fragmentCache;

    private String appName;
    public LinearLayout tabMainLayout;
    public LinearLayout tabClubLayout;
    public RelativeLayout tabDiscoveryLayout;
    public LinearLayout tabMineLayout;

    private TextView tabMainText;
    private TextView tabClubText;
    private TextView tabDiscoveryText;
    private TextView tabMineText;

    private ImageView tabMainIcon;
    private ImageView tabClubIcon;
    private FloatingActionButton publishButton;
    private ImageView tabPublishIcon;
    private ImageView tabDiscoveryIcon;
    private ImageView tabMineIcon;
    private View shadowView;

    private ImageView guideImage1;
    private ImageView guideImage2;
    private ImageView guideImage3;
    private ImageView guideImage4;
    /**
     * Number of the next guide image to show; showNextGuideStep shows image guideStep and then
     * increments it.
     */
    private int guideStep = 1;
    /**
     * The shadow is hidden only once guideStep exceeds this. With four images, the fifth call of
     * showNextGuideStep hides every image and the shadow together.
     */
    private int guideLimit = 4;
    private NotifyHandler notifyHandler;
    public RongImManager rongImHelper;
    /**
     * Told when the main tab is tapped while it is already shown. It is set through setTabCallback
     * and may be null.
     */
    private TabCallback tabCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Must run before initComponents, whose call to handleIntent reaches updateTabIcons and
        // writes to the views looked up here.
        initViews();
        initComponents();
        initLocation();
        clearCachedFiles();
        // The database manager is initialised with the application context before the two sync
        // calls that use it.
        DaoMasterManager.getInstance().init(getApplicationContext());
        DaoMasterManager.getInstance().syncTableData();
        DaoMasterManager.getInstance().syncClassifyData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shown fragment is stored under the key mContent. The tab fragments themselves are
        // found again by tag in initComponents.
        if (outState != null && getSupportFragmentManager() != null && currentFragment != null)
            getSupportFragmentManager().putFragment(outState, "mContent", currentFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance goes through the same handling, so a push
        // tapped while the app is open still selects the main tab and opens any link.
        handleIntent(intent, true);
    }

    private void initViews() {
        // The app's label, appended to the exit toast in onBackPressed.
        appName = ((MiracleApp) getApplication()).getAppLabel(getPackageName());

        tabMainIcon = (ImageView) findViewById(R.id.iv_bottom_bar_main);
        tabClubIcon = (ImageView) findViewById(R.id.iv_bottom_bar_club);
        tabPublishIcon = (ImageView) findViewById(R.id.iv_bottom_bar_publish);
        tabDiscoveryIcon = (ImageView) findViewById(R.id.iv_bottom_bar_discovery);
        tabMineIcon = (ImageView) findViewById(R.id.iv_bottom_bar_mine);

        tabMainText = (TextView) findViewById(R.id.tv_bottom_bar_main);
        tabClubText = (TextView) findViewById(R.id.tv_bottom_bar_club);
        tabDiscoveryText = (TextView) findViewById(R.id.tv_bottom_bar_discovery);
        tabMineText = (TextView) findViewById(R.id.tv_bottom_bar_mine);

        tabMainLayout = (LinearLayout) findViewById(R.id.ll_bottom_bar_main);
        tabClubLayout = (LinearLayout) findViewById(R.id.ll_bottom_bar_club);
        tabDiscoveryLayout = (RelativeLayout) findViewById(R.id.ll_bottom_bar_discovery);
        tabMineLayout = (LinearLayout) findViewById(R.id.ll_bottom_bar_mine);
        publishButton = (FloatingActionButton) findViewById(R.id.iv_main_menu_publish);
        shadowView = findViewById(R.id.v_shadow);
        guideImage1 = (ImageView) findViewById(R.id.guide_1);
        guideImage2 = (ImageView) findViewById(R.id.guide_2);
        guideImage3 = (ImageView) findViewById(R.id.guide_3);
        guideImage4 = (ImageView) findViewById(R.id.guide_4);
        // bindClickListeners ends with showGuideIfNeeded, so binding the listeners here also
        // decides whether the first-launch guide appears.
        bindClickListeners();
    }

    /**
     * Width in pixels goes to setStoredScreenWidth and height to setStoredScreenHeight, each on the application
     * object.
     */
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        MiracleApp miracleApp = (MiracleApp) getApplication();
        miracleApp.setStoredScreenWidth(dm.widthPixels);
        miracleApp.setStoredScreenHeight(dm.heightPixels);
    }

    private void initComponents() {
        setPageFunction(getResources().getString(R.string.main_page));
        initScreenMetrics();
        fragmentCache = new SparseArray<>();
        fragmentManager = getSupportFragmentManager();
        // Tabs restored after recreation (tagged with their icon ids) are reused, not added again.
        for (int tabId : new int[]{R.id.iv_bottom_bar_main, R.id.iv_bottom_bar_club, R.id.iv_bottom_bar_discovery, R.id.iv_bottom_bar_mine}) {
            Fragment restored = fragmentManager.findFragmentByTag("" + tabId);
            if (restored != null) {
                fragmentCache.put(tabId, restored);
                // The restored fragment that is still visible was the shown tab. It becomes
                // currentFragment so that the next switch hides it.
                if (!restored.isHidden()) {
                    currentFragment = restored;
                }
            }
        }
        connectionService = new AppVersionChecker(this);
        connectionService.checkVersion();
        AppLaunchGuideContext.getInstance().loadGuide();
        AppLaunchGuideContext.getInstance().loadLaunchGuide();
        // Runs after the restore loop, so selectTab reuses any restored fragment instead of adding
        // a second copy under the same tag.
        handleIntent(getIntent(), false);
        initMainPresenter();
        // Enables the two onEvent handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initMainPresenter() {
        createMainPresenter();
    }

    private void createMainPresenter() {
        resultListener = new UserInfoLoader.ResultListener() {

            @Override
            public void onResult(Result result) {
                // An nFlag of 1 marks success. The user data is saved, push is initialised and
                // turned on or off by the user's notice setting, and a SociaLoginImpl is built.
                // Any other flag shows the result's error text as a toast.
                if (result.getnFlag() == 1) {
                    MiraclePrefs.saveUserData(MainActivity.this, result.getData());
                    PushManager.getInstance().init(MainActivity.this);
                    PushManager.getInstance().setPushEnabled(MiracleApp.isNoticeEnabled(MainActivity.this));
                    new SociaLoginImpl(MainActivity.this, getApplicationContext());
                } else {
                    ToastUtil.showToast(MainActivity.this, result.getStrError());
                }
            }
        };
        mainPresenter = new UserInfoLoader(this, resultListener);
        // Starts the load whose outcome reaches resultListener; onDestroy stops it through
        // cancelTask.
        mainPresenter.start();
    }

    private void initLocation() {
        LocationHelper helper = LocationHelper.getInstance();
        // The callback reverse-geocodes a non-null fix and then stops location updates. Only the
        // first delivered fix is acted on.
        helper.startLocation(getApplicationContext(),
                new LocationCallback() {
                    @Override
                    public void onLocation(BDLocation bdLocation) {
                        if (bdLocation != null) {
                            ReverseGeocoder geocoder = ReverseGeocoder
                                    .getInstance();
                            geocoder.reverseGeocode(bdLocation,
                                    new GeocodeCallback() {

                                        @Override
                                        public void onGeocoded(
                                                ReverseGeoCodeResult result) {
                                            // A null geocode result ends the callback before the
                                            // address is read.
                                            if (result == null) {
                                                return;
                                            }
                                            Log.v("地址a", result.getAddressDetail().province);
                                            int userId = MiracleApp
                                                    .getUserId(getApplicationContext());

                                            if (userId == 0) {
                                                return;
                                            }
                                        }
                                    });
                        }
                        // Runs whether or not the fix was null, so a failed first fix also ends
                        // the lookup.
                        LocationHelper.getInstance().stopLocation();
                    }
                });
    }

    private void openSubPage() {

        if (MiraclePrefs.getInt(this, R.string.NewMiracle_nIntegrity) == 1) {

            return;

        } else {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("FragmentID", 2);
            intent.putExtras(b);
            intent.setClass(this, SubActivity.class);
            startActivity(intent);
        }
    }

    private void bindClickListeners() {
        tabMainLayout.setOnClickListener(this);
        tabDiscoveryLayout.setOnClickListener(this);
        tabClubLayout.setOnClickListener(this);
        tabMineLayout.setOnClickListener(this);
        tabPublishIcon.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        guideImage1.setOnClickListener(this);
        guideImage2.setOnClickListener(this);
        guideImage3.setOnClickListener(this);
        guideImage4.setOnClickListener(this);
        showGuideIfNeeded();
    }

    private void showGuideIfNeeded() {
        // The flag is cleared right after the guide starts, so later launches skip it unless the
        // flag is set true again. When it is false, nothing is shown and guideStep stays 1.
        if (MiraclePrefs.getBoolean(this, R.string.guide_images_main)) {
            shadowView.setVisibility(View.VISIBLE);
            showNextGuideStep();
            MiraclePrefs.putBoolean(this, R.string.guide_images_main, false);
        }
    }

    private void showNextGuideStep() {
        // For guideStep 1 to 4, exactly one image is visible. For example, step 4 shows guide_4
        // and moves to 5, and the next tap hides all four images and the shadow.
        guideImage1.setVisibility(guideStep == 1 ? View.VISIBLE : View.GONE);
        guideImage2.setVisibility(guideStep == 2 ? View.VISIBLE : View.GONE);
        guideImage3.setVisibility(guideStep == 3 ? View.VISIBLE : View.GONE);
        guideImage4.setVisibility(guideStep == 4 ? View.VISIBLE : View.GONE);
        if (guideStep > guideLimit)
            shadowView.setVisibility(View.GONE);
        guideStep++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any tap on the shadow or on a guide image advances the guide by one step.
            case R.id.v_shadow:
            case R.id.guide_1:
            case R.id.guide_2:
            case R.id.guide_3:
            case R.id.guide_4:
                showNextGuideStep();
                break;
            case R.id.ll_bottom_bar_main:
                // A re-tap of the main tab while its fragment is shown does not switch; it is
                // passed to tabCallback if one is set.
                if (currentFragment == fragmentCache
                        .get(R.id.iv_bottom_bar_main)) {
                    if (tabCallback != null)
                        tabCallback.onTabReselected();
                } else {
                    selectTab(R.id.iv_bottom_bar_main);
                }
                break;
            case R.id.ll_bottom_bar_club:
                // Re-tapping an already shown tab still runs selectTab, which clears the image
                // memory cache and redraws the icons. switchFragment then returns because the
                // target is already current.
                selectTab(R.id.iv_bottom_bar_club);
                break;
            case R.id.ll_bottom_bar_discovery:
                selectTab(R.id.iv_bottom_bar_discovery);
                break;
            case R.id.ll_bottom_bar_mine:
                selectTab(R.id.iv_bottom_bar_mine);
                break;
            default:
                break;
        }
    }

    public void selectTab(int buttomId) {
        // The image memory cache is cleared on every tab change before the tab icons are updated.
        FrescoHelper.clearMemoryCache();
        updateTabIcons(buttomId);
        Fragment fragment;
        int indexOfKey = fragmentCache.indexOfKey(buttomId);
        // indexOfKey is negative when the tab has no fragment yet, and only then is one created.
        if (indexOfKey > -1) {
            fragment = fragmentCache.get(buttomId);
        } else {
            switch (buttomId) {
                case R.id.iv_bottom_bar_main:
                    fragment = MomentFragment.getInstance(null);
                    fragmentCache.put(buttomId, fragment);
                    break;
                case R.id.iv_bottom_bar_club:
                    Bundle bundles = new Bundle();
                    fragment = ClubMainFragment.getInstance(bundles);
                    fragmentCache.put(buttomId, fragment);
                    break;
                case R.id.iv_bottom_bar_discovery:
                    Bundle bundle = new Bundle();
                    fragment = DiscoveryFragment.getInstance(null);
                    fragmentCache.put(buttomId, fragment);
                    break;
                case R.id.iv_bottom_bar_mine:
                    fragment = MyPagerFragment.getInstance(null);
                    fragmentCache.put(buttomId, fragment);
                    break;
                default:
                    break;
            }
            // Only reached when a tab's fragment is first created. A DataEvent with playing false
            // is posted once per non-main tab.
            if (buttomId != R.id.iv_bottom_bar_main) {
                DataEvent event = new DataEvent();
                event.setPlaying(false);
                EventBus.getDefault().post(event);
            }
        }
        // Read back from the cache on both paths. For an id outside the four tabs nothing was
        // cached, so fragment is null and switchFragment returns without change.
        fragment = fragmentCache.get(buttomId);
        switchFragment(fragment, "" + buttomId);
    }

    private void switchFragment(Fragment target, String tag) {
        // Nothing to do for a null target or for the fragment already shown.
        if (target == null || currentFragment == target) {
            return;
        }
        if (currentFragment != null && currentFragment != target) {
            // Each step is its own transaction committed with commitAllowingStateLoss. It is not
            // rejected after onSaveInstanceState, though such a change can be lost if the state is
            // restored.
            getSupportFragmentManager().beginTransaction()
                    .hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = target;
        // On first use the target is added to content_frame under the tab-id tag that
        // initComponents searches for; afterwards it is only shown again.
        if (!currentFragment.isAdded()) {
            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, currentFragment, tag).commitAllowingStateLoss();
        } else if (currentFragment.isHidden()) {
            fragmentManager.beginTransaction().show(currentFragment).commitAllowingStateLoss();
        }
    }

    private void updateTabIcons(int buttomViewId) {
        // Every icon and label is first reset to its selector drawable and colour list, and then
        // only the chosen tab gets its selected icon and the title colour. An unknown id leaves
        // all four unselected.
        tabMainIcon.setImageResource(R.drawable.ic_bottom_bar_main_selector);
        tabClubIcon.setImageResource(R.drawable.ic_bottom_bar_discovery_selector);
        tabDiscoveryIcon.setImageResource(R.drawable.ic_bottom_bar_msg_selector);
        tabMineIcon.setImageResource(R.drawable.ic_bottom_bar_mine_selector);
        tabMainText.setTextColor(getResources().getColorStateList(R.color.tv_selector));
        tabClubText.setTextColor(getResources().getColorStateList(R.color.tv_selector));
        tabDiscoveryText.setTextColor(getResources().getColorStateList(R.color.tv_selector));
        tabMineText.setTextColor(getResources().getColorStateList(R.color.tv_selector));
        switch (buttomViewId) {
            case R.id.iv_bottom_bar_main:
                tabMainIcon.setImageResource(R.drawable.ic_bottom_bar_main_select);
                tabMainText.setTextColor(getResources().getColor(R.color.main_title_text_color));
                break;
            case R.id.iv_bottom_bar_club:
                tabClubIcon.setImageResource(R.drawable.ic_bottom_bar_discovery_select);
                tabClubText.setTextColor(getResources().getColor(R.color.main_title_text_color));
                break;
            case R.id.iv_bottom_bar_discovery:
                tabDiscoveryIcon.setImageResource(R.drawable.ic_bottom_bar_msg_select);
                tabDiscoveryText.setTextColor(getResources().getColor(R.color.main_title_text_color));
                break;
            case R.id.iv_bottom_bar_mine:
                tabMineIcon.setImageResource(R.drawable.ic_bottom_bar_mine_select);
                tabMineText.setTextColor(getResources().getColor(R.color.main_title_text_color));
                break;
            default:
                break;
        }
    }

    /**
     * Intents from a push notification carry msg_content. The main tab is shown, and with msg_url
     * present the link is opened too. Every push launch is recorded with type 1.
     */
    private void handleIntent(Intent intent, boolean isNewIntent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("msg_content")) {
            selectTab(R.id.iv_bottom_bar_main);
            if (extras.containsKey("msg_url")) {
                UrlNavigator.navigate(this, extras
                        .getString("msg_url"));
            }
            StatisticsHelper.trackPushRecord(1,
                    extras.getString("msg_content"));
        } else {
            selectTab(R.id.iv_bottom_bar_main);
        }
    }

    private void clearCachedFiles() {
        // Passes each file directly inside the zun1 folder on external storage to
        // BitmapUtil.scanMediaFile. listFiles returns null when the folder is missing or
        // unreadable, and then nothing is scanned.
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "zun1";
        File dir = new File(path);
        File[] fs = dir.listFiles();
        if (fs == null)
            return;
        for (File f : fs) {

            BitmapUtil
                    .scanMediaFile(f.getAbsolutePath(), AppConfig.getInstance().getContext().getApplicationContext());
        }
    }

    public void checkNotifications() {
        String notify_qxm = MiraclePrefs.getString(this, R.string.notify_qxm);
        String notify_favourite = MiraclePrefs.getString(this, R.string.notify_favourite);
        String notify_community = MiraclePrefs.getString(this, R.string.notify_community);
        Logger.debug("data", "R.string.notify_favouritepush :" + MiraclePrefs.getString(this, R.string.notify_favourite));
        int index = 0;
        // index becomes 1 when any of the three stored notification strings is non-empty,
        // otherwise 0. It is sent as the message's what to notifyHandler.
        if (!TextUtils.isEmpty(notify_qxm) || !TextUtils.isEmpty(notify_favourite) || !TextUtils.isEmpty(notify_community)) {
            index = 1;
        }
        if (notifyHandler == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyHandler = new NotifyHandler();
                }
            });
        }
        Message msg = notifyHandler.obtainMessage(index);
        if (msg != null) {
            msg.sendToTarget();
        }
    }

    /**
     * onStart posts a LevelEvent, so the stored notification state is checked again each time this
     * activity starts, in addition to any other posters.
     */
    public void onEvent(LevelEvent event) {
        checkNotifications();
    }

    public void onEvent(WidthEvent event) {
        // The null check makes any repeat of this event after the first do nothing, because the
        // cache is dropped here and in onDestroy.
        if (fragmentCache == null)
            return;
        fragmentCache.clear();
        fragmentCache = null;
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted after registration in onCreate, so this activity receives its own event.
        EventBus.getDefault().post(new LevelEvent(0));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown whenever the activity starts.
        nm.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrescoHelper.clearMemoryCache();
        // Unregistering balances the register call in initComponents. The user-info load is then
        // cancelled and the version checker released before the references are dropped.
        EventBus.getDefault().unregister(this);
        currentFragment = null;
        fragmentManager = null;
        fragmentCache = null;
        appName = null;
        mainPresenter.cancelTask();
        mainPresenter = null;
        resultListener = null;
        connectionService.release();
        connectionService = null;
        tabMainIcon = null;
        tabClubIcon = null;
        tabPublishIcon = null;
        tabDiscoveryIcon = null;
        tabMineIcon = null;
        tabMainText = null;
        tabClubText = null;
        tabDiscoveryText = null;
        tabMineText = null;
        publishButton = null;
        shadowView = null;
        rongImHelper = null;
    }

    /**
     * Implemented by whatever wants to react to a re-tap of the main tab; registered through
     * setTabCallback.
     */
    public interface TabCallback {
        public void onTabReselected();
    }

    public void setTabCallback(TabCallback tabRefresher) {
        this.tabCallback = tabRefresher;
    }

    @Override
    public void onBackPressed() {
        // The first press shows the exit toast and arms exitPending for 2000 ms. A second press in
        // that window clears the classmate-group flag and cancels notification id 0. It then
        // disconnects IM if rongImHelper is set, and calls StatisticsHelper.onAppExit and
        // ActivityStack.finishAll.
        if (!exitPending) {
            ToastUtil.showLongToast(this, getString(R.string.exit_text1) + appName);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
            exitPending = true;
        } else {
            MiraclePrefs.putBoolean(this, R.string.classmate_group_isshow, false);
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.cancel(0);
            if (rongImHelper != null) {
                rongImHelper.disconnectIm(false);
            }
            StatisticsHelper.onAppExit();
            ActivityStack.getInstance().finishAll();
        }
    }


    private class NotifyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
