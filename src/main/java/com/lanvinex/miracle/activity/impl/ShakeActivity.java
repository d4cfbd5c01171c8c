/*
 * Loads one shop activity by id from the server and shows either the ongoing-activity fragment or
 * the ended-activity goods list. loadActivity reads the id from the intent extras and posts a
 * "Shop.activity" request with the user id and activity id. On success the error page is hidden
 * and the Result goes to showActivityContent. On failure the error page is shown, and its refresh
 * view calls loadActivity again. The fragment is chosen by comparing the server's end time with
 * the server's current time. Back presses are passed to the fragment shown.
 */
package com.lanvinex.miracle.activity.impl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.ActivityGoodsListFragment;
import com.lanvinex.miracle.fragment.impl.OngoingActivityFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShakeActivityInfo;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 活动页面
 */
public class ShakeActivity extends BaseUMFragmentActivity implements
        View.OnClickListener {

    public static final String EXTRA_ACTIVITY_ID = "activityId";
    public static final String EXTRA_RESULT = "mResult";
    // 返回按钮
    private Button backButton;
    private TextView refreshView;   // 刷新
    private LinearLayout errorPageLayout;

    /**
     * Starts as "1" and is overwritten from EXTRA_ACTIVITY_ID before each request.
     */
    String activityId = "1";
    private SubBasicFragment currentFragment;
    private Bundle intentExtras;
    private LoadingDialog loadingDialog;
    /**
     * As initialized to false, the end-time comparison in showActivityContent alone decides
     * between the two views.
     */
    private boolean ignoreEndTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_activity);
        bindViews();
        loadActivity();
    }

    /**
     * 绑定View
     */
    private void bindViews() {

        backButton = (Button) findViewById(R.id.actionbar_back_bt);
        refreshView = (TextView) findViewById(R.id.tv_web_error_refresh);
        errorPageLayout = (LinearLayout) findViewById(R.id.error_page_llyt);
        intentExtras = getIntent().getExtras();
        setListeners();
    }

    /**
     * 设置Listeners
     */
    private void setListeners() {

        backButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);
    }

    /**
     * 向服务器请求活动信息
     */
    private void loadActivity() {
        // Without an activity id only a toast is shown: no request is made and no fragment
        // appears.
        if (!intentExtras.containsKey(EXTRA_ACTIVITY_ID)) {
            ToastUtil.showToast(ShakeActivity.this, getResources().getString(R.string.web_error_warn));
            return;
        }
        activityId = intentExtras.getString(EXTRA_ACTIVITY_ID);
        // A new dialog is created on each call, so a retry from the error page gets its own
        // dialog.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // TreeMap keeps the request parameters ordered by key.
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nUserID", NetClient.getUserId());
        map.put("nActivityID", activityId);
        // All three callbacks dismiss the dialog, but only onFailure shows the error page; onError
        // leaves the screen as it was.
        NetClient.postAsync(this, "Shop.activity", map, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                loadingDialog.dismiss();
                errorPageLayout.setVisibility(View.GONE);
                showActivityContent(result);
                Logger.info("ShakeActivity", "onSuccess");
            }

            @Override
            public void onFailure(String strMessage) {
                loadingDialog.dismiss();
                errorPageLayout.setVisibility(View.VISIBLE);
                Logger.info("ShakeActivity", "onFailure>>>" + strMessage);

            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
            }
        });
    }

    public void showActivityContent(Result<Object> result) {
        ShakeActivityInfo arrShopActivity = result.getArrShopActivity();
        // Without activity info a toast is shown and the fragment area stays unchanged.
        if (arrShopActivity == null) {
            ToastUtil.showToast(ShakeActivity.this, getResources().getString(R.string.web_error_warn));
            return;
        }
        SubBasicFragment fragment = null;
        int viewType;
        Bundle bundle = new Bundle();

        long endTime = arrShopActivity.getnEndTime();
        long lNowTime = result.getnTime();
        Logger.info("ShakeActivity", "lNowTime>>>" + lNowTime + "   endTime>>>" + endTime);
        // 56: 活动已结束, 54: 活动进行中
        if (!ignoreEndTime && endTime - lNowTime <= 0) {
            viewType = 56;
        } else {
            viewType = 54;
        }
        // Both fragments receive the whole response under EXTRA_RESULT.
        bundle.putSerializable(EXTRA_RESULT, result);

        switch (viewType) {
            case 54:
                fragment = OngoingActivityFragment.getInstance(bundle);
                break;

            case 56:
                // The ended view also gets the activity id, name and the end status for the goods
                // list.
                bundle.putInt(ActivityGoodsListFragment.ACTIVITY_ID, arrShopActivity.getnActivityID());
                bundle.putString(ActivityGoodsListFragment.ACTIVITY_NAME, arrShopActivity.getStrActivityName());
                bundle.putInt(ActivityGoodsListFragment.ACTIVITY_STATUE, ActivityGoodsListFragment.ACTIVITY_STATUE_END);
                fragment = ActivityGoodsListFragment.getInstance(bundle);
                break;
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sub_content, fragment).commit();
            currentFragment = fragment;
        }

    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            // While a fragment is shown, it alone decides what back does; this activity finishes
            // directly only when none was shown.
            currentFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:       //返回
                onBackPressed();
                break;

            case R.id.tv_web_error_refresh:
                // A retry repeats the request with the same intent extras.
                loadActivity();
                break;
        }
    }

}
