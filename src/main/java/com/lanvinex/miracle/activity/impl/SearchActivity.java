/*
 * Search screen holding two fragments, a main page and a results page, in one container and
 * switching between them by hiding and showing rather than replacing. fragmentCache maps the tab
 * constants to the fragment instances. initFragments reuses fragments the system restored, and the
 * first showTab call otherwise creates and adds both. switchFragment hides the previous fragment
 * and shows the chosen one. Every edit to the search box is broadcast over EventBus as a
 * RetryEvent followed by a TextChangeEvent. Back from the results tab returns to the main tab, and
 * back from the main tab closes the screen.
 */
package com.lanvinex.miracle.activity.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.event.RetryEvent;
import com.lanvinex.miracle.event.TextChangeEvent;
import com.lanvinex.miracle.fragment.impl.search.SearchMainFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchResultFragment;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;

import de.greenrobot.event.EventBus;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseUMFragmentActivity implements View.OnClickListener {

    /**
     * Tab constants are the keys of fragmentCache, and currentTab holds one of them for
     * onBackPressed.
     */
    public static final int TAB_MAIN = 1;// 搜索首页
    public static final int TAB_RESULT = 2;             //结果显示
    private static final String SAVE_FRAGMENT = "saveFragment";

    private Fragment currentFragment;
    private TextView cancelView;// 取消按钮
    public EditText searchEditText;// 搜索框
    public ImageView clearButton;// 清空按钮
    private FragmentManager fragmentManager;
    public int currentTab;
    /**
     * Holds at most one fragment per tab constant, so each tab's fragment instance and state
     * survive switching.
     */
    private SparseArray<Fragment> fragmentCache;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前fragment
        if (outState != null && getSupportFragmentManager() != null)
            getSupportFragmentManager().putFragment(outState, SAVE_FRAGMENT, currentFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);
        initViews();
    }

    /**
     * 初始化views
     */
    private void initViews() {
        cancelView = (TextView) findViewById(R.id.search_cancel);
        searchEditText = (EditText) findViewById(R.id.frag_search_xet_search);
        clearButton = (ImageView) findViewById(R.id.frag_search_iv_search_del);
        initFragments();
        bindListeners();
        // Runs after the fragments and text listener exist.
        KeyboardUtil.setupSoftInput(mContext, searchEditText, this);
    }

    /**
     * 初始化fragment
     */
    private void initFragments() {
        fragmentCache = new SparseArray<Fragment>();
        fragmentManager = getSupportFragmentManager();
        // Stays TAB_MAIN when nothing was restored or no restored fragment is visible.
        int tab = TAB_MAIN;
        // Fragments restored by the system after recreation are reused instead of added again.
        List<Fragment> restored = fragmentManager.getFragments();
        if (restored != null) {
            for (Fragment f : restored) {
                // Fragments of any other type get key 0 and are not cached.
                int key = f instanceof SearchMainFragment ? TAB_MAIN : f instanceof SearchResultFragment ? TAB_RESULT : 0;
                if (key != 0) {
                    fragmentCache.put(key, f);
                    // The visible restored fragment becomes current, so the following showTab
                    // finds it cached and switchFragment returns early instead of re-showing it.
                    if (!f.isHidden()) {
                        currentFragment = f;
                        tab = key;
                    }
                }
            }
        }
        // The first showTab call creates and adds both tabs when none were restored.
        showTab(tab);
    }

    /**
     * 绑定View 监听器
     */
    private void bindListeners() {
        cancelView.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change; afterTextChanged then posts TextChangeEvent, so
                // subscribers receive both events for each edit.
                EventBus.getDefault().post(new RetryEvent());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                EventBus.getDefault().post(new TextChangeEvent(editable));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_cancel) {
            KeyboardUtil.hideSoftInput(mContext, searchEditText);
            finish();
        }
    }

    public void showTab(int i) {
        currentTab = i;
        // The Fresco memory cache is cleared on every tab switch, including the first call from
        // initFragments.
        FrescoHelper.clearMemoryCache();
        Fragment fragment = null;
        // A cached tab is reused. Otherwise this is the first call, and both fragments are created
        // and added in one go.
        if (fragmentCache.indexOfKey(i) > -1) {
            fragment = fragmentCache.get(i);
        } else {
            fragmentCache.put(TAB_MAIN, SearchMainFragment.getInstance(null));
            fragmentCache.put(TAB_RESULT, SearchResultFragment.getInstance(null));
            // Both fragments are added and the results fragment is hidden, so on a first
            // showTab(TAB_MAIN) the main fragment is the visible one. switchFragment then needs no
            // show transaction, because the newly added main fragment is not hidden.
            fragmentManager.beginTransaction().add(R.id.search_content, fragmentCache.get(TAB_MAIN)).commitAllowingStateLoss();
            fragmentManager.beginTransaction().add(R.id.search_content, fragmentCache.get(TAB_RESULT)).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().hide(fragmentCache.get(TAB_RESULT)).commitAllowingStateLoss();
            fragment = fragmentCache.get(i);
        }
        switchFragment(fragment);
    }

    private void switchFragment(Fragment fragment) {
        // Null or already-current fragments are a no-op, so repeated showTab calls for the same
        // tab commit nothing.
        if (fragment == null || currentFragment == fragment)
            return;
        if (currentFragment != null && currentFragment != fragment)
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        currentFragment = fragment;
        // Only an added and hidden fragment needs an explicit show.
        if (currentFragment.isAdded() && currentFragment.isHidden()) {
            fragmentManager.beginTransaction().show(currentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键交给onBackPressed处理
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The repeat-count check routes only the first down event of a held back key to
            // onBackPressed.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideSoftInput(this, null);
        // On the results tab back returns to the main tab; otherwise the activity finishes.
        if (currentTab == TAB_RESULT) {
            showTab(TAB_MAIN);
        } else {
            finish();
        }
    }
}
