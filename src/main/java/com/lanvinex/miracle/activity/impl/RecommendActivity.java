/*
 * Three recommendation tabs (user, group, interesting) share one container. Each tab's fragment is
 * created on first use, cached in a SparseArray and added under the tag "recommend_tab_" plus the
 * tab id. Tabs are switched with hide and show so that each fragment keeps its state. After
 * recreation, initData finds the tagged fragments and reopens the one that was visible. Back moves
 * from tab 3 to 2 to 1, and back on tab 1 logs out: it signs out of the social login, clears
 * stored preferences except phone and password, turns off push, clears logs, resets the session
 * and opens LoginActivity.
 */
package com.lanvinex.miracle.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.db.LogDatabase;
import com.lanvinex.miracle.event.WidthEvent;
import com.lanvinex.miracle.fragment.impl.recommend.RecommendGroupFragment;
import com.lanvinex.miracle.fragment.impl.recommend.RecommendInterestingFragment;
import com.lanvinex.miracle.fragment.impl.recommend.RecommendUserFragment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.PushManager;
import com.lanvinex.miracle.sociallogin.impl.SociaLoginImpl;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.image.FrescoHelper;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 精彩推荐:分类推荐(Interesting),社团推荐(Group),达人推荐(User)
 */
public class RecommendActivity extends BaseUMFragmentActivity implements View.OnClickListener {
    /**
     * The ids are consecutive, so back can step to currentTab - 1 and initData can loop from
     * TAB_USER to TAB_INTERESTING.
     */
    public static final int TAB_USER = 1;
    public static final int TAB_GROUP = 2;
    public static final int TAB_INTERESTING = 3;

    public int currentTab;
    public Button backButton;

    private TextView titleView;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private SparseArray<Fragment> fragmentCache;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (getSupportFragmentManager() != null) {
                // The visible fragment is saved under "saveFragment"; initData restores tabs by
                // their tags, not from this key.
                getSupportFragmentManager().putFragment(outState, "saveFragment", currentFragment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_recommend);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        backButton = (Button) findViewById(R.id.bt_top_bar_back);
        initData();
        bindListeners();
    }

    private void initData() {
        fragmentCache = new SparseArray<Fragment>();
        fragmentManager = getSupportFragmentManager();
        // 0 means no restored tab was visible. For example, if tab 2 comes back unhidden,
        // restoredTab becomes 2 and switchTab(2) reuses it; with nothing restored, the user tab
        // opens.
        int restoredTab = 0;
        for (int tab = TAB_USER; tab <= TAB_INTERESTING; tab++) {
            Fragment restored = fragmentManager.findFragmentByTag("recommend_tab_" + tab);
            if (restored != null) {
                fragmentCache.put(tab, restored);
                if (!restored.isHidden()) {
                    restoredTab = tab;
                }
            }
        }
        switchTab(restoredTab != 0 ? restoredTab : TAB_USER);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * View.OnClickListener事件绑定
     *
     * @param view 控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    public void switchTab(int tabId) {
        currentTab = tabId;
        // Fresco's memory cache is cleared on every tab switch, including a switch to the tab
        // already shown.
        FrescoHelper.clearMemoryCache();
        Fragment fragment;
        // indexOfKey returns a negative value for a missing key, so anything above -1 means the
        // tab is already cached.
        if (fragmentCache.indexOfKey(tabId) > -1) {
            fragment = fragmentCache.get(tabId);
        } else {
            switch (tabId) {
                case TAB_USER:
                    fragmentCache.put(tabId, RecommendUserFragment.getInstance(null));
                    break;
                case TAB_GROUP:
                    fragmentCache.put(tabId, RecommendGroupFragment.getInstance(null));
                    break;
                case TAB_INTERESTING:
                    fragmentCache.put(tabId, RecommendInterestingFragment.getInstance(new Bundle()));
                    break;
                // An unknown id caches nothing, so fragment stays null and showFragment does
                // nothing, but currentTab still takes the id.
                default:
                    break;
            }
            fragment = fragmentCache.get(tabId);
        }
        updateTitle(tabId);
        showFragment(fragment);
    }

    private void updateTitle(int tabId) {
        switch (tabId) {
            case TAB_USER:
                titleView.setText(getString(R.string.recommend_main_user));
                break;
            case TAB_GROUP:
                titleView.setText(getString(R.string.recommend_main_group));
                break;
            case TAB_INTERESTING:
                titleView.setText(getString(R.string.recommend_main_classify));
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // A null fragment, or the one already shown, needs no transaction.
        if (fragment == null || currentFragment == fragment) {
            return;
        }
        if (currentFragment != null && currentFragment != fragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        currentFragment = fragment;
        if (!currentFragment.isAdded()) {
            // The tag uses currentTab, which switchTab sets before calling here; it is the same
            // tag initData searches for.
            fragmentManager
                    .beginTransaction()
                    .add(R.id.recommend_content_framelayout, currentFragment, "recommend_tab_" + currentTab)
                    .commitAllowingStateLoss();
        } else if (currentFragment.isHidden()) {
            fragmentManager
                    .beginTransaction()
                    .show(currentFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acting only when the repeat count is 0 makes a held back key fire once, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideSoftInput(this, null);
        // Example: tab 3 goes to 2, then to 1, and the next back logs out.
        if (currentTab != TAB_USER) {
            switchTab(currentTab - 1);
        } else {
            logout();
        }
    }

    public void logout() {
        SociaLoginImpl socialLogin = new SociaLoginImpl(this, getApplicationContext());
        String type = MiraclePrefs.getStringByKey(this, getResources().getString(R.string.social_login_type));
        // The stored login type is matched against the first three entries of
        // social_login_type_array to pick WeChat, QQ or Sina; no match passes null. The callbacks
        // are empty, so the cleanup below runs without waiting for the result.
        socialLogin.logout(
                type.equals(getResources().getStringArray(R.array.social_login_type_array)[0]) ? SHARE_MEDIA.WEIXIN :
                        (type.equals(getResources().getStringArray(R.array.social_login_type_array)[1]) ? SHARE_MEDIA.QQ :
                                (type.equals(getResources().getStringArray(R.array.social_login_type_array)[2]) ? SHARE_MEDIA.SINA : null)), new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> stringStringMap) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA shareMedia, int i) {

                    }

                });
        clearLoginPrefs();
        PushManager.getInstance().setPushEnabled(false);
        // The log database for the whole application is emptied.
        LogDatabase.getInstance(getApplicationContext()).clearLogs();
        NetClient.resetSession();
        // A WidthEvent of 0 is posted to all EventBus subscribers.
        EventBus.getDefault().post(new WidthEvent(0));
        startActivity(new Intent(this, LoginActivity.class));
        // LoginActivity is started before this screen finishes, so the user lands on the login
        // screen.
        finish();
    }

    private void clearLoginPrefs() {
        // Phone and password are read before clearAll and written back afterwards, so they are the
        // only preferences that survive logout.
        String phoneNumber = MiraclePrefs.getStringByResId(this, R.string.NewMiracle_strPhone);
        String pswd = MiraclePrefs.getStringByResId(this, R.string.NewMiracle_strPswd);
        MiraclePrefs.clearAll(this);
        MiraclePrefs.putStringByResId(this, R.string.NewMiracle_strPhone, phoneNumber);
        MiraclePrefs.putStringByResId(this, R.string.NewMiracle_strPswd, pswd);
    }
}
