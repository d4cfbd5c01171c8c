/*
 * Shows one shake-to-win shop activity and runs its shake, prize and claim flow. The host passes a
 * Result under the "mResult" argument. initData reads the activity from it, fills in the title,
 * HTML description and images, then compares the server time with the start time: it either shows
 * the shake area at once or runs a countdown that switches to it when the countdown stops. Shaking
 * is gated by the Shakeable flag: an accelerometer spike above 15 on any axis clears the flag,
 * plays a swing animation and a sound, and posts Shop.rockActivity; the reply fills the prize
 * panel and stores the prize number, hint and goods link. Claiming goes through a confirm dialog
 * that posts Shop.getPrize with that stored prize number, and the shake-again button is what
 * re-enables shaking. onDetach nulls the views, and every network callback checks titleTv first,
 * so a reply that arrives after detach does nothing.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShakeActivityInfo;
import com.lanvinex.miracle.model.ShakeGoodsInfo;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.AnimUtil;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.CountDownTimerView;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

/**
 * Handles its own clicks: setListener routes the back button, explanation button, claim text,
 * goods panel, view text and shake-again text to onClick.
 */
public class OngoingActivityFragment extends SubBasicFragment implements View.OnClickListener {

    /**
     * Root of the claim dialog layout; showDialog replaces it each time it inflates a new dialog.
     */
    private View view;
    /**
     * 返回
     */
    private Button mBackBt;
    // 标题
    private TextView titleTv;
    // 活动内容
    private WebView webView;
    // 说明
    private Button mRightBt;
    // 摇-摇优惠
    private SimpleDraweeView mMiracleIv;
    // 活动图片
    private SimpleDraweeView mActivityIv;
    // 优惠和错误
    private LinearLayout prodectOrErrorLlyt;
    // 摇到优惠布局
    private RelativeLayout prodectOrErrorRlyt;
    // 商品布局
    private RelativeLayout mShopRlyt;
    // 摇一摇或查看
    private LinearLayout shakeOrCheckLlyt;
    // 温情提示语
    private LinearLayout shakingLlyt;
    // 错误提示
    private TextView errorTv;
    // 倒计时
    private CountDownTimerView mCountDownTimerView;
    // 倒计时
    private LinearLayout countDownLlyt;
    // 红包
    private LinearLayout miracleLlyt;
    // 商家图
    private SimpleDraweeView mRoundedImageView;
    // 领取
    private TextView getShopTv;
    // 商家名
    private TextView shopNameTv;
    // 商家内容
    private TextView shopContentTv;
    // 背景
    private SimpleDraweeView bgIv;
    // 查看
    private LinearLayout mCheckShopLlyt;
    // 再摇一次
    private LinearLayout mShakeAgainLlyt;
    // 摇一摇（店铺活动）
    private TextView shakeShopActTv;
    // 摇一摇（店铺活动下面小字）
    private TextView shakeShopTipsTv;

    // 查看
    private TextView mCheckShopTv;
    // 再摇一次
    private TextView mShakeAgainTv;


    // 判断是否可以摇动
    private boolean Shakeable = false;
    // 检查现在是否已经开始了活动
    private boolean isBeginning = false;
    // 震动服务
    private Vibrator vibrator;
    // 传感器服务
    private SensorManager mSensorManager;
    /**
     * 摇一摇亮后的图和灭后的图
     */
    private String shakeGrayPhoto, shakeLightPhoto;
    /**
     * 设备的宽
     */
    private int screenWidth;
    // 存放结果集
    private Result<Object> result;
    /**
     * Arguments read in initData; only the "mResult" entry is used.
     */
    private Bundle mBundle;
    /**
     * Activity read from the passed Result. It stays null when initData stops early, so the
     * explanation button and the touch listener check it before use.
     */
    private ShakeActivityInfo mShakeActivityInfo;

    // 活动ID
    private int nActivityID = 0;
    // 商品信息
    private ShakeGoodsInfo mShakeGoodsInfo;
    // 领取的时候获取商品的提示语
    private String strGetGoodsTips = "";
    // 商品编号
    private int nPrizeNo = 0;
    // 商店活动
    private Serializable mShopAct;
    /**
     * Claim dialog created by showDialog and closed by getShop's callbacks or its own cancel
     * button.
     */
    private Dialog mDialog;
    /**
     * Link of the goods won in the last shake, set by setShopData and opened when the goods panel
     * is tapped; null until a prize has been shown.
     */
    private String strGoodsUrl;

    /**
     * 处理音乐的参数
     */
    private MediaPlayer mp;


    /**
     * Creates the fragment with the given arguments. The bundle must carry a Result under
     * "mResult" for initData to show anything.
     */
    public static OngoingActivityFragment getInstance(Bundle bundle) {
        OngoingActivityFragment ongoingActivityFragment = new OngoingActivityFragment();
        ongoingActivityFragment.setArguments(bundle);
        return ongoingActivityFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView must be set before initViews, because findId looks up every view through it.
        contentView = inflater.inflate(R.layout.fragment_activity_ing, container, false);
        // 设置当前页面的名称
        setPageFunction(mContext.getResources().getString(R.string.shake_activity_before_or_ongoing_page));
        // 初始化视图
        initViews();
        return contentView;
    }

    /**
     * Order matters here: findId must fill the view fields before setListener attaches listeners
     * to them and before initData writes into them.
     */
    private void initViews() {
        // 找到控件id
        findId();
        // 设置监听
        setListener();
        // 初始化数据
        initData();
    }

    private void findId() {
        // Action Bar
        mBackBt = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        // 标题
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        // web内容布局
        webView = (WebView) contentView.findViewById(R.id.frag_act_ing_tv_act_content);
        // Action Bar
        mRightBt = (Button) contentView.findViewById(R.id.action_bar_bt_right);
        // 摇-摇优惠
        mMiracleIv = (SimpleDraweeView) contentView.findViewById(R.id.frag_act_ing_iv_miracle);
        // 活动图片
        mActivityIv = (SimpleDraweeView) contentView.findViewById(R.id.frag_act_ing_iv_act_content);
        // 优惠和错误
        prodectOrErrorLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_gift_tips_tips);
        // 摇到优惠布局
        prodectOrErrorRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_act_ing_rlyt_gift);
        // 摇摇活动布局
        shakeOrCheckLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_check_shake);
        // 温情提示语
        shakingLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_tips);
        // 错误提示
        errorTv = (TextView) contentView.findViewById(R.id.frag_act_ing_tv_error);
        // 倒计时
        mCountDownTimerView = (CountDownTimerView) contentView.findViewById(R.id.frag_act_ing_cdtv_time);
        // 倒计时
        countDownLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_countdown);
        // 红包
        miracleLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_miracle);
        // 商家图
        mRoundedImageView = (SimpleDraweeView) contentView.findViewById(R.id.frag_act_ing_img_photo_photo);
        // 领取
        getShopTv = (TextView) contentView.findViewById(R.id.frag_act_ing_tv_get_shop);
        // 商家名
        shopNameTv = (TextView) contentView.findViewById(R.id.frag_act_ing_tv_shop_name);
        // 商家内容
        shopContentTv = (TextView) contentView.findViewById(R.id.frag_act_ing_tv_shop_content);
        // 商品布局
        mShopRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_act_ing_rlyt_gift_s);
        // 背景
        bgIv = (SimpleDraweeView) contentView.findViewById(R.id.frag_act_ing_iv_bg);
        // 查看再摇一次
        mCheckShopLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_check);
        // 再摇一次
        mShakeAgainLlyt = (LinearLayout) contentView.findViewById(R.id.frag_act_ing_llyt_shake_again);
        // 摇一摇（商店活动）
        shakeShopActTv = (TextView) contentView.findViewById(R.id.shake_shake_shop_act);
        // 摇一摇（商店活动下面字）
        shakeShopTipsTv = (TextView) contentView.findViewById(R.id.shake_shake_shop_tips);
        // 查看
        mCheckShopTv = (TextView) contentView.findViewById(R.id.frag_act_ing_tv_check);
        // 再摇一次
        mShakeAgainTv = (TextView) contentView.findViewById(R.id.frag_act_ing_tv_shake_again);
        /**
         * Action Bar
         */
        titleTv.setVisibility(View.VISIBLE);
        // Turns the right action bar button into an unpadded, wrap-content, full-height text
        // button labelled with the activity explanation; onClick opens the activity URL from it.
        mRightBt.setVisibility(View.VISIBLE);
        mRightBt.setTextColor(getResources().getColor(R.color.text_black_talent));
        mRightBt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mRightBt.setPadding(0, 0, 0, 0);
        mRightBt.setText(mContext.getResources().getString(R.string.activity_explanation));
    }

    private void initData() {
        MiracleApp app = (MiracleApp) getActivity().getApplicationContext();
        // Width stored by the app, used below to size the shake image and the activity image in
        // pixels.
        screenWidth = MiracleApp.getStoredScreenWidth();
        // 接收数据
        mBundle = getArguments();
        // 动态改变图片大小
        LinearLayout.LayoutParams Iv = new LinearLayout.LayoutParams(screenWidth * 2 / 5, screenWidth * 2 / 5);
        // The shake image is a square two fifths of the screen width; a 1080 pixel wide screen
        // gives 432 by 432.
        mMiracleIv.setLayoutParams(Iv);
        // 如果接收数据不为空，获取数据并设置
        if (mBundle != null && mBundle.containsKey("mResult") && mBundle.getSerializable("mResult") != null) {
            // A non-Result argument leaves mShakeActivityInfo null, and the next check turns that
            // into an error toast. Without the mResult key at all, nothing is filled in and no
            // toast is shown.
            if (mBundle.getSerializable("mResult") instanceof Result) {
                result = (Result<Object>) mBundle.getSerializable("mResult");
                mShakeActivityInfo = result.getArrShopActivity();
            }
            // Returns before any section is shown or any sensor listener is registered, so shaking
            // never starts on this page.
            if (mShakeActivityInfo == null) {// 判断是否为空
                ToastUtil.showInCenter(mContext, mContext.getResources().getString(R.string.web_error_warn));
                return;
            }
            //领取和再摇一次
            mCheckShopLlyt.setVisibility(View.VISIBLE);
            // 设置标题
            String activityName = mShakeActivityInfo.getStrActivityName();
            activityName = TextUtils.isEmpty(activityName) ? "" : activityName;
            titleTv.setText(activityName);
            // 活动内容
            String content = mShakeActivityInfo.getStrContent();
            // The description is an HTML string. The WebView gets a transparent background,
            // JavaScript, UTF-8 and no scroll bars or overscroll, and the whole block is skipped
            // when the text is empty.
            if (!TextUtils.isEmpty(content)) {
                webView.setBackgroundColor(0);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                //设置WebView不可滚动
                //关闭垂直滚动条
                webView.setVerticalScrollBarEnabled(false);
                //关闭水平滚动条
                webView.setHorizontalScrollBarEnabled(false);
                webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                // loadData takes the markup itself, not a URL; the charset in the MIME type makes
                // non-ASCII text decode as UTF-8.
                webView.loadData(content,"text/html; charset=UTF-8", null);
                // Links tapped in the description load inside this same WebView; returning true
                // tells the WebView the URL has been handled.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //重新加载url
                        webView.loadUrl(url);
                        return true;
                    }
                });
            }

            // 设置背景图
            FrescoHelper.loadUrl(mShakeActivityInfo.getStrBgPhoto(), bgIv);
            // 设置活动图片
            FrescoHelper.loadUrl(mShakeActivityInfo.getStrPhoto(), mActivityIv);

            // 设置摇-摇优惠图片
            shakeGrayPhoto = mShakeActivityInfo.getStrRockEndphoto();
            // The gray image marks shaking as unavailable and the light image as available; every
            // later state change reuses these two.
            shakeLightPhoto = mShakeActivityInfo.getStrRockphoto();

            // 活动开始时间
            long startTime = mShakeActivityInfo.getnStartTime();
            // 活动结束时间
            long endTime = mShakeActivityInfo.getnEndTime();
            // 活动ID
            nActivityID = mShakeActivityInfo.getnActivityID();
            // 获取当前时间
            long lNowTime = result.getnTime();
            // 当前时间减去开始时间
            long nLeftTime = lNowTime - startTime;
            // 获取结束时间减去当前时间
            long lEndTime = endTime - lNowTime;
            int nEndTime;
            if (lEndTime < 0) {
                nEndTime = -1;
            } else if (lEndTime == 0) {
                nEndTime = 0;
            } else {
                nEndTime = 1;
            }
            // Both times come from the server response, not the device clock, and reaching the
            // start time exactly counts as begun. Example: start 1000 and now 1000 give nLeftTime
            // 0, so the shake area shows at once; now 900 gives -100, so the countdown runs.
            if (nLeftTime >= 0) isBeginning = true;// 为真时直接进入页面，显示 ---- 摇一摇
            else isBeginning = false;// 为假时隐藏摇一摇，进入 ---- 倒计时
            Logger.info("OngoingActivityFragment", "lNowTime>>" + lNowTime + "  startTime>>" + startTime + "  leftTime>>" + nLeftTime);
            if (isBeginning) {// 直接显示摇一摇
                shakeOrCheckLlyt.setVisibility(View.VISIBLE);
                if (countDownLlyt.getVisibility() == View.VISIBLE) {
                    countDownLlyt.setVisibility(View.GONE);
                }
                miracleLlyt.setVisibility(View.VISIBLE);
                mMiracleIv.setVisibility(View.VISIBLE);
                // nISJoin from the passed Result decides whether this user may shake. With 0 the
                // area is grayed and Shakeable stays false; with 1 the area is lit and the
                // accelerometer listener is registered. Any other value leaves Shakeable false and
                // loads no shake image.
                if (result.getnISJoin() == 0) {// 不可摇动
                    Shakeable = false;
                    // 摇-摇优惠图片
                    FrescoHelper.loadUrl(shakeGrayPhoto, mMiracleIv);
                    // 灰色
                    shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                    // 灰色
                    shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                } else if (result.getnISJoin() == 1) {// 可以摇动
                    Shakeable = true;
                    // 摇-摇优惠图片
                    shake();
                    FrescoHelper.loadUrl(shakeLightPhoto, mMiracleIv);
                    shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.ongoing_text_1));
                    // 白色
                    shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            } else {// 显示倒计时
                shakeOrCheckLlyt.setVisibility(View.GONE);
                mCountDownTimerView.setVisibility(View.VISIBLE);
                // The negative gap to the start is split into days, hours, minutes and seconds,
                // and days are folded into hours for the view. Example: nLeftTime -90061 gives s
                // 90061, which is 1 day; 3661 remains, which is 1 hour; 61 remains, which is 1
                // minute and 1 second, so setTime(25, 1, 1).
                long s = Math.abs(nLeftTime);
                int lagDay = (int) s / 86400;
                s = s % 86400;
                int lagHour = (int) s / 3600;
                // lagMinute briefly holds the seconds left within the hour before they are split
                // into seconds and minutes.
                int lagMinute = (int) s % 3600;
                int lagSecond = lagMinute % 60;
                lagMinute = lagMinute / 60;
                mCountDownTimerView.setTime(lagDay * 24 + lagHour, lagMinute, lagSecond);
                // 设置倒计时的监听
                mCountDownTimerView.setListener(new CountDownTimerView.TimerStopListener() {

                    @Override
                    public void Stop() {
                        // The countdown can stop after onDetach has nulled the views; this check
                        // keeps that case from touching them.
                        if (countDownLlyt == null) {// 判断是否为空
                            return;
                        }
                        // Makes the same switch as the already-begun path in initData, using the
                        // nISJoin read when the page loaded, so shake() is registered only at this
                        // point.
                        countDownLlyt.setVisibility(View.GONE);
                        miracleLlyt.setVisibility(View.VISIBLE);
                        mMiracleIv.setVisibility(View.VISIBLE);
                        shakeOrCheckLlyt.setVisibility(View.VISIBLE);
                        if (result.getnISJoin() == 0) {
                            Shakeable = false;
                            // 摇-摇优惠图片
                            FrescoHelper.loadUrl(shakeGrayPhoto, mMiracleIv);
                            // 灰色
                            shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                            // 灰色
                            shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                        } else if (result.getnISJoin() == 1) {
                            Shakeable = true;
                            // 摇-摇优惠图片
                            shake();
                            FrescoHelper.loadUrl(shakeLightPhoto, mMiracleIv);
                            shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.ongoing_text_1));
                            // 白色
                            shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.white));
                        }
                    }
                });
                mCountDownTimerView.start();
            }

            // 动态设置活动背景的宽和高
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 243 / 640);
            // Runs for both branches: the activity image is centred, fills the screen width and
            // keeps a 640 by 243 ratio. A 1080 pixel screen gives 1080 by 410 after integer
            // division.
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mActivityIv.setLayoutParams(lp);
            DensityUtil.dip2px(getActivity(), 4.0F);
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Every view listed here dispatches through this fragment's onClick by view id.
        mBackBt.setOnClickListener(this);
        mRightBt.setOnClickListener(this);
        getShopTv.setOnClickListener(this);
        mShopRlyt.setOnClickListener(this);

        mCheckShopTv.setOnClickListener(this);
        mShakeAgainTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:// 返回
                popBack();
                break;
            case R.id.action_bar_bt_right:// 活动说明
                if (mShakeActivityInfo != null) {
                    // Does nothing if initData stopped early without an activity.
                    UrlNavigator.navigate(mContext, mShakeActivityInfo.getStrUrl());
                }
                break;
            case R.id.frag_act_ing_tv_get_shop:// 领取
                showDialog();
                break;
            case R.id.frag_act_ing_rlyt_gift_s:// 产品界面
                // strGoodsUrl is set only after a shake has produced a prize.
                UrlNavigator.navigate(mContext, strGoodsUrl);
                break;
            case R.id.frag_act_ing_tv_check:// 查看
                jumpToActGoodsList();
                break;
            case R.id.frag_act_ing_tv_shake_again:// 再来一次
                // After a shake has been handled, this is the only place that turns shaking back
                // on. Hiding the row removes the button until a later shake result shows it again.
                Shakeable = true;
                mShakeAgainLlyt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the activity's goods list in SubActivity, passing the id, name and a status. The
     * status uses the server time captured when the page loaded, not the current time. Example:
     * endTime 5000 and nTime 4000 leave 1000, so the status is ONGOING; endTime equal to nTime
     * gives END.
     */
    private void jumpToActGoodsList() {
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityGoodsListFragment.ACTIVITY_ID, mShakeActivityInfo.getnActivityID());
        bundle.putString(ActivityGoodsListFragment.ACTIVITY_NAME, mShakeActivityInfo.getStrActivityName());
        // 结束时间
        if (mShakeActivityInfo == null) {
            return;
        }
        long endTime = mShakeActivityInfo.getnEndTime();
        // 当前时间
        if (result == null) {
            return;
        }
        long lNowTime = result.getnTime();
        Logger.info("ShakeActivity", "lNowTime>>>" + lNowTime + "   endTime>>>" + endTime);
        int status = ActivityGoodsListFragment.ACTIVITY_STATUE_END;
        if (endTime - lNowTime <= 0) {
            status = ActivityGoodsListFragment.ACTIVITY_STATUE_END;
        } else {
            status = ActivityGoodsListFragment.ACTIVITY_STATUE_ONGOING;
        }
        bundle.putInt(ActivityGoodsListFragment.ACTIVITY_STATUE, status);
        bundle.putInt("FragmentID", 56);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取礼品弹框
     */
    private void showDialog() {
        // A fresh dialog view is inflated on every call. The tips come from the last shake's hint
        // and are empty before any prize.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shake_act_get_goods, null);
        //创建Dialog
        mDialog = DialogUtils.createStyledDialog(mContext, view);
        // 提示语
        TextView tips = (TextView) view.findViewById(R.id.dialog_shake_act_get_goods_tips);
        tips.setText(TextUtils.isEmpty(strGetGoodsTips) ? "" : strGetGoodsTips);
        //获取确认
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        //获取取消
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        //显示Dialog
        mDialog.show();
        //确认
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Confirm does not dismiss the dialog here; getShop's callbacks close it when the
               // request returns.
               getShop();
            }
        });
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * 点击领取商品
     */
    private void getShop() {
        // 向服务器发送请求，领取
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        // TreeMap keeps the parameters sorted by key, so they are sent as nActivityID, nPrizeNo,
        // nUserID.
        treeMap.put("nUserID", NetClient.getUserId());
        treeMap.put("nActivityID", nActivityID);
        // nPrizeNo is the value stored by setShopData; it stays 0 until a shake returns a prize.
        treeMap.put("nPrizeNo", nPrizeNo);
        NetClient.postAsync(mContext, "Shop.getPrize", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // onDetach nulls titleTv, so a null here means the fragment is gone and the reply
                // is dropped.
                if (titleTv == null) {
                    return;
                }
                // A success URL opens a follow-up page and toasts the hint, leaving the shake area
                // as it is. Without one, getFreeShop updates the page from the reply.
                if (!TextUtils.isEmpty(result.getStrSuccessUrl())) {
                    UrlNavigator.navigate(mContext, result.getStrSuccessUrl());
                    ToastUtil.showInCenter(mContext, result.getStrHint());
                } else {
                    getFreeShop(result);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (titleTv == null) {
                    return;
                }
                ToastUtil.showInCenter(mContext, msg);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onError(int transportErrorCode, String msg) {
                if (titleTv == null) {
                    return;
                }
                // Transport errors only close the dialog; no message is shown.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 领取后更新界面
     *
     * @param result 领取结果
     */
    private void getFreeShop(Result<Object> result) {
        // Claiming ends the current prize: shaking stays off, the prize panel is hidden, and the
        // reply's nISJoin decides whether the user may try again. With 1 the shake-again row
        // appears and its tap sets Shakeable back to true; with 0 the area turns gray and the row
        // hides.
        ToastUtil.showInCenter(mContext, result.getStrHint());
        Shakeable = false;
        if (prodectOrErrorLlyt.getVisibility() == View.VISIBLE) {
            prodectOrErrorLlyt.setVisibility(View.GONE);
        }
        if (result.getnISJoin() == 0) {
            // 摇-摇优惠图片
            FrescoHelper.loadUrl(shakeGrayPhoto, mMiracleIv);
            // 灰色
            shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.gray));
            // 灰色
            shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.gray));
            mShakeAgainLlyt.setVisibility(View.GONE);
        } else if (result.getnISJoin() == 1) {
            // 摇-摇优惠图片
            FrescoHelper.loadUrl(shakeLightPhoto, mMiracleIv);
            mShakeAgainLlyt.setVisibility(View.VISIBLE);
            shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.ongoing_text_1));
            // 白色
            shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }


    /**
     * 摇动
     */
    SensorEventListener sensorelistener;
    ActivityManager activityManager;

    /**
     * Registers an accelerometer listener that turns a strong movement into a single shake
     * request. It is called from initData or from the countdown's stop handler when nISJoin is 1.
     * onPause and onResume unregister and re-register the listener kept in sensorelistener.
     */
    private void shake() {
        //传感器服务
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        //震动服务
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        //找到传感器服务
        List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer this returns without creating a listener, so shaking
        // does nothing and onPause and onResume skip registration.
        if (sensorList != null && sensorList.size() == 0) {
            return;
        }
        sensorelistener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                int sensorType = event.sensor.getType();
                //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
                float[] values = event.values;
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // Readings are in m/s² and include gravity of about 9.8, so a device at rest
                    // stays below 15 on every axis; only a sharp jolt along any one axis crosses
                    // the threshold.
                    if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {
                        //摇一摇后执行的机能
                        if (Shakeable == true) {
                            // Clearing the flag first means a burst of sensor events sends only
                            // one request. setShopData keeps the flag off, and only the
                            // shake-again tap turns it back on.
                            Shakeable = false;
                            // 震动
                            vibrator.vibrate(500);
                            shakeAsyncTask();
                            // The tips row shows while the request is pending, and the previous
                            // prize or error is hidden.
                            shakingLlyt.setVisibility(View.VISIBLE);
                            if (prodectOrErrorLlyt.getVisibility() == View.VISIBLE)
                                prodectOrErrorLlyt.setVisibility(View.GONE);
                            if (errorTv.getVisibility() == View.VISIBLE)
                                errorTv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // Listens on the default accelerometer; onPause removes this registration and onResume
        // adds it back.
        mSensorManager.registerListener(sensorelistener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    GameOverTimer mMyCountDownTimer;

    /**
     * Countdown whose finish toasts game over, opens the goods list and then finishes the host
     * activity.
     */
    class GameOverTimer extends CountDownTimer {

        public GameOverTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 计时完，跳转到活动商品列表
            ToastUtil.showInCenter(mContext, R.string.game_over);
            jumpToActGoodsList();
            getActivity().finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * 摇一摇请求
     */
    private void shakeAsyncTask() {
        // The swing animation and the sound start before the request, so the user gets feedback
        // while waiting.
        playerBefore();
        // 向服务器发送请求，摇一摇
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        // The user id is sent here as a string taken from MiracleApp, while getShop sends
        // NetClient.getUserId() as it is.
        treeMap.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        treeMap.put("nActivityID", nActivityID);
        NetClient.postAsync(mContext, "Shop.rockActivity", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (titleTv == null) {
                    return;
                }
                // On success the pending tips hide, the prize panel drops in with its sound, and
                // setShopData fills the panel and decides whether shaking may resume.
                shakingLlyt.setVisibility(View.GONE);
                player();
                setShopData(result);
            }

            @Override
            public void onFailure(String msg) {
                if (titleTv == null) {
                    return;
                }
                ToastUtil.showInCenter(getActivity(), msg);
                Logger.info("OngoingActivityFragment", msg);
                shakingLlyt.setVisibility(View.GONE);
                // The failure reply carries no nISJoin, so the display falls back to the one read
                // when the page loaded; with 1, the shake-again row lets the user retry.
                if (result.getnISJoin() == 0) {
                    // 摇-摇优惠图片
                    FrescoHelper.loadUrl(shakeGrayPhoto, mMiracleIv);
                    // 灰色
                    shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                    // 灰色
                    shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                    mShakeAgainLlyt.setVisibility(View.GONE);
                } else if (result.getnISJoin() == 1) {// 显示再摇一次
                    // 摇-摇优惠图片
                    FrescoHelper.loadUrl(shakeLightPhoto, mMiracleIv);
                    mShakeAgainLlyt.setVisibility(View.VISIBLE);
                    shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.ongoing_text_1));
                    // 白色
                    shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onError(int transportErrorCode, String msg) {
                if (titleTv == null) {
                    return;
                }
                shakingLlyt.setVisibility(View.GONE);
                ToastUtil.showInCenter(getActivity(), msg);
                Logger.info("OngoingActivityFragment", msg + "  " + transportErrorCode);
                // Uses the same fallback to the page's nISJoin as onFailure.
                if (result.getnISJoin() == 0) {
                    // 摇-摇优惠图片
                    FrescoHelper.loadUrl(shakeGrayPhoto, mMiracleIv);
                    // 灰色
                    shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                    // 灰色
                    shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.gray));
                    mShakeAgainLlyt.setVisibility(View.GONE);
                } else if (result.getnISJoin() == 1) {// 显示再摇一次
                    // 摇-摇优惠图片
                    FrescoHelper.loadUrl(shakeLightPhoto, mMiracleIv);
                    mShakeAgainLlyt.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Fills the prize panel from a shake reply. Shaking is switched off before the null check, so
     * even an empty reply needs the shake-again button to resume.
     */
    private void setShopData(Result<Object> result) {
        Shakeable = false;
        if (result == null || titleTv == null) return;
        // 设置礼物图片
        if (result.getnISJoin() == 0) {
            // 摇-摇优惠图片
            FrescoHelper.loadUrl(shakeGrayPhoto, mMiracleIv);
            // 灰色
            shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.gray));
            // 灰色
            shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.gray));
            mShakeAgainLlyt.setVisibility(View.GONE);
        } else if (result.getnISJoin() == 1) {
            // 摇-摇优惠图片
            FrescoHelper.loadUrl(shakeLightPhoto, mMiracleIv);
            shakeShopActTv.setTextColor(mContext.getResources().getColor(R.color.ongoing_text_1));
            // 白色
            shakeShopTipsTv.setTextColor(mContext.getResources().getColor(R.color.white));
            // 显示再摇一次
            mShakeAgainLlyt.setVisibility(View.VISIBLE);
        }
        // A null or empty goods list means nothing was won: the goods panel hides and the
        // not-lucky text shows. The previous prize number and URL are left in place.
        if (result.getArrGoods() == null || result.getArrGoods().size() < 1) {
            String mSorry = getString(R.string.not_lucky);
            if (mShopRlyt == null) return;
            mShopRlyt.setVisibility(View.GONE);
            errorTv.setText(TextUtils.isEmpty(mSorry) ? "" : mSorry);
            errorTv.setVisibility(View.VISIBLE);
            return;
        }
        // Only the first goods item is shown, and the list entries are cast to ShakeGoodsInfo.
        ShakeGoodsInfo shakeGoodsInfo = (ShakeGoodsInfo) result.getArrGoods().get(0);
        if (shakeGoodsInfo == null) {
            return;
        }
        mShopRlyt.setVisibility(View.VISIBLE);

        errorTv.setVisibility(View.GONE);
        // 商家名
        String mComment = shakeGoodsInfo.getStrGoodsName();
        // 商家内容
        String mContent = shakeGoodsInfo.getStrDetail();
        mRoundedImageView = (SimpleDraweeView) contentView.findViewById(R.id.frag_act_ing_img_photo_photo);
        FrescoHelper.loadUrl(shakeGoodsInfo.getStrGoodsImageUrl(), mRoundedImageView);
        shopNameTv.setText(TextUtils.isEmpty(mComment) ? "" : mComment);
        shopContentTv.setText(TextUtils.isEmpty(mContent) ? "" : mContent);
        // These three values feed the claim dialog, getShop and the goods-panel click, so they
        // describe the most recently shown prize.
        strGetGoodsTips = result.getStrHint();
        nPrizeNo = result.getnPrizeNo();
        strGoodsUrl = shakeGoodsInfo.getStrGoodsURL();
    }

    /**
     * 点击活动内容时打开活动链接
     */
    class ContentTouchListener implements View.OnTouchListener {

        /**
         * Opens the activity URL when the description WebView is touched; returning false lets the
         * WebView handle the touch as well.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.frag_act_ing_tv_act_content) {
                if (mShakeActivityInfo != null) {
                    UrlNavigator.navigate(mContext, mShakeActivityInfo.getStrUrl());
                }
            }
            return false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener exists only after shake() has run, hence the null checks; unregistering
        // here stops sensor events while the page is hidden.
        if (mSensorManager != null && sensorelistener != null) {
            mSensorManager.unregisterListener(sensorelistener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the same listener when the page returns. Shakeable is not changed, so
        // whether a shake is allowed carries over.
        if (mSensorManager != null && sensorelistener != null) {
            mSensorManager.registerListener(sensorelistener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 摇动之前音乐
     */
    protected void playerBefore() {
        //盒子抖动动画
        AnimUtil.getInstance().play(Techniques.Swing, mMiracleIv);
        //音乐
        if (mp != null) {
            // Any previous player is released before a new one is created from the raw resource.
            mp.release();
        }
        mp = null;
        mp = MediaPlayer.create(mContext, R.raw.weixinbefore);
        // create returns a prepared player; calling stop and then prepare puts it back in the
        // prepared state before start. Failures are only printed, so a sound problem never blocks
        // the shake request.
        try {
            if (mp != null) {
                mp.stop();
                mp.prepare();
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 红包飞舞
     */
    protected void player() {
        prodectOrErrorLlyt.setVisibility(View.VISIBLE);
        prodectOrErrorRlyt.setVisibility(View.VISIBLE);
        //礼品界面动画
        AnimUtil.getInstance().play(Techniques.DropOut, prodectOrErrorRlyt);
        //音乐
        if (mp != null) {
            // Unlike playerBefore, a new player is created only when one already exists, so if the
            // earlier create returned null the prize drops in with no sound.
            mp.release();
            mp = null;
            mp = MediaPlayer.create(mContext, R.raw.weixin);
        }
        try {
            if (mp != null) {
                mp.stop();
                mp.prepare();
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分离时释放资源
    @Override
    public void onDetach() {
        // Cancelling the timer first stops its onFinish from calling getActivity after detach.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
        // Clears Fresco's in-memory image cache as the page's images go away.
        FrescoHelper.clearMemoryCache();

        if (vibrator != null) {
            vibrator.cancel();
        }
        vibrator = null;
        // The player is stopped, reset and released, and the field is nulled so no later call
        // reuses it.
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
        view = null;
        mBackBt = null;
        // Every network callback checks whether titleTv is null, so replies that arrive after this
        // point are ignored; the sensor listener is already removed in onPause, which runs before
        // detach.
        titleTv = null;
        webView = null;
        mRightBt = null;
        mMiracleIv = null;
        mActivityIv = null;
        prodectOrErrorLlyt = null;
        prodectOrErrorRlyt = null;
        mShopRlyt = null;
        shakeOrCheckLlyt = null;
        shakingLlyt = null;
        errorTv = null;
        mCountDownTimerView = null;
        countDownLlyt = null;
        miracleLlyt = null;
        mRoundedImageView = null;
        getShopTv = null;
        shopNameTv = null;
        shopContentTv = null;
        bgIv = null;
        mCheckShopLlyt = null;
        mShakeAgainLlyt = null;
        shakeShopActTv = null;
        shakeShopTipsTv = null;
        mDialog = null;
        super.onDetach();
    }
}
