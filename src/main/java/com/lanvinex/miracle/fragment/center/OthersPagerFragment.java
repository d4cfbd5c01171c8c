/*
 * Shows the profile page of the user whose id arrives in the fragment arguments, and adapts the
 * same layout for the logged-in user's own page. onCreateView calls initView, which binds views,
 * sizes the header, picks own-page or other-page mode by comparing the id with
 * MiracleApp.getUserId, and calls getUserInfo. The User.getinfo result goes through initData and,
 * on other pages, initPopupData. Block and unblock requests run through showTwoBtnWindow and
 * broadcast PayloadEvent and SyncEvent on EventBus. This fragment also receives PayloadEvent and
 * adjusts its counters in updataAttention; registration happens in onCreateView and ends in
 * onDetach.
 */
package com.lanvinex.miracle.fragment.center;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.MyCommunityFragment;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.DialogMomentTips;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.popupwindow.ItemModel;
import com.lanvinex.miracle.view.popupwindow.TopBarPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements View.OnClickListener so that one onClick switch, keyed by view id, handles most
 * header and row taps. The right button and the popup items use their own listeners set in
 * setLietener.
 */
public class OthersPagerFragment extends SubBasicFragment implements View.OnClickListener {

    /**
     * Nested scrolling is turned off for this view in initView.
     */
    private NestedScrollView nestedScrollView;
    /**
     * Latest User.getinfo task. getUserInfo cancels it when unfinished before starting a new one,
     * and onDetach passes it to cancelTask.
     */
    private MyAsyncTask asyncTask;

    /**
     * Created in onCreateView before initView. It is shown only by the block confirm, closed by
     * every getUserInfo completion, and closed by a failed block request.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built anew by each successful initData from the viewed id, nickname and photo. It stays null
     * until the first load succeeds, which makes attention() a no-op before then. It is the
     * payload of the PayloadEvent posts after block or unblock.
     */
    private User user;
    ///////////////////////////////////////////////////////////
    ////////////////////////// 数据  //////////////////////////
    ///////////////////////////////////////////////////////////

    private ArrayList<Map<String, Object>> frags = new ArrayList<>();
    private String strOtherPhoto;//用户图像
    private String strOtherName = "";//用户名称

    /**
     * Read from the Record_NuserID argument. Every own-page versus other-page decision compares
     * this value with MiracleApp.getUserId.
     */
    private int nOthernUser = 0;//其他用户id
    /**
     * 1 means the viewed user is followed. Set from the server in initData and flipped locally in
     * updataAttention. setBtAttention, attention() and the block success path read it.
     */
    private int nAttentionStatus = 0;//关注状态 0/1
    /**
     * Kept in a field so that updataAttention can step it by one without a reload. It never goes
     * below 0 there.
     */
    private int nfans = 0;//粉丝数
    /**
     * Following count shown on the page. updataAttention changes it only when this is the
     * logged-in user's own page.
     */
    private int nAttention = 0;//关注数
    private boolean isClose = false;
    /**
     * Updated by the Boolean EventBus event in onEvent(Boolean).
     */
    private boolean isTop = true;
    /**
     * 0 or 1, taken from the server in initData and changed after a successful block or unblock.
     * It picks the popup's second item and the dialog branch in showTwoBtnWindow. Any other value
     * gives an empty popup list and no dialog.
     */
    private int isBlack;//黑名单

    ///////////////////////////////////////////////////////////
    ////////////////////////// view  //////////////////////////
    ///////////////////////////////////////////////////////////
    private ImageView leftIvBtn;//左边按钮
    private ImageView rightIvBtn;//右边按钮

    private LinearLayout topView;
    private SimpleDraweeView backgroundIv;
    /**
     * Tab names from R.array.tabName. They must be loaded before initView, which builds frags from
     * them.
     */
    private String[] titles;

    private LinearLayout mFocusLlyt;//你关注的人
    private LinearLayout mFansLlyt;//关注你的人
    private LinearLayout mIntegrationLlyt;//积分
    private LinearLayout mStarLlyt;//等级
    private LinearLayout mUserJoinLlyt;//活动
    private TextView mNickNameTv;//昵称
    private TextView mAgencyTv;//所属单位
    private TextView mUserJoinNumTv;//我的活动数量
    private TextView mAttentionTv;// 关注
    private TextView mFansTv;//粉丝
    private TextView mIntegrationTv;//积分
    private SimpleDraweeView mAvatarRiv;//头像
    private TextView mFocusTv;//关注
    private ImageView mSexRiv;//性别
    private ImageView mEditInfoRiv;//编辑资料

    private ImageView moreInfoIv;
    /**
     * Drop-down opened from moreInfoIv. It is created in both branches of initView because
     * setLietener always sets its item listener.
     */
    private TopBarPopupWindow topBarPopupWindow;
    /**
     * Reused list object that initPopupData clears and refills. The popup listener relies on its
     * positions, with chat at 0 and block or unblock at 1.
     */
    private List<ItemModel> popupDataList;

    private RelativeLayout momentRl;
    private RelativeLayout activityRl;
    private RelativeLayout postcardRl;
    private RelativeLayout freedomRl;
    private RelativeLayout orderListRl;
    private RelativeLayout groupRl;
    private RelativeLayout settingRl;
    private RelativeLayout couponRl;
    private RelativeLayout communityRl;
    private TextView momentTv;
    private TextView activityTv;
    private TextView postcardTv;
    private TextView freedomTv;
    private TextView joinInTv;
    private TextView communityTv;
    private View groupLineView;
    private View orderLineView;
    private View couponLineView;

    /**
     * Arguments captured in initView. Both keys are read from it once.
     */
    private Bundle mBundle;

    /**
     * Argument keys that callers of getInstance fill. The id is read with getInt, so a missing key
     * yields 0.
     */
    public static final String Record_NuserID = "rcuserid";
    public static final String Record_Name = "rcname";

    /**
     * Used by both the block and the unblock confirmation in showTwoBtnWindow.
     */
    private Dialog isUnblockDialog;


    /**
     * Attaches the bundle as the fragment's arguments. initView later reads Record_NuserID and
     * Record_Name from it.
     */
    public static OthersPagerFragment getInstance(Bundle bundle) {
        OthersPagerFragment fragment = new OthersPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflated without a parent, hence the lint suppression. The titles and loading dialog are
     * prepared before initView because initView builds frags from titles, and its getUserInfo
     * callback dismisses the loading dialog.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering first lets onEvent(Boolean) and onEvent(PayloadEvent) receive posts from now
        // on. The matching unregister is in onDetach.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_other_pager, null);
        titles = getResources().getStringArray(R.array.tabName);
        loadingDialog = new LoadingDialog(mContext);
        initView();

        return contentView;
    }

    //topview高度
    public int getTopViewHeight() {
        // The application context must be a MiracleApp for the stored screen width. This needs an
        // attached activity.
        MiracleApp miracleApp = (MiracleApp) getActivity().getApplicationContext();
        int pushWidth = miracleApp.getStoredScreenWidth();
        // Integer math scales the value from getStoredScreenWidth by 452/720 and truncates the result. For
        // example, 1080 gives 1080 * 452 / 720 = 678, and 720 gives 452. The top view, the
        // background image and the resized background request all use this height, so they stay
        // the same size.
        return pushWidth * 452 / 720;
    }

    /**
     * Binds every view, then sizes the header and background. It reads the arguments, configures
     * own-page or other-page mode, and wires listeners through setLietener. It ends by requesting
     * the profile. setLietener must run after topBarPopupWindow exists, and the request must run
     * last because its callback writes into the bound views.
     */
    private void initView() {
        mAvatarRiv = (SimpleDraweeView) contentView.findViewById(R.id.frag_my_pager_riv_avatar);
        mSexRiv = (ImageView) contentView.findViewById(R.id.frag_my_pager_riv_sex);
        mEditInfoRiv = (ImageView) contentView.findViewById(R.id.frag_my_pager_riv_edit_info);
        mFocusTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_isfocus);
        mNickNameTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_nick_name);
        mAgencyTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_agency);
        mUserJoinNumTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_user_join_news);
        mAttentionTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_focus);
        mFansTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_fans);
        mIntegrationTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_integration);
        mStarLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_stars);
        mUserJoinLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_user_join);
        mFocusLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_focus);
        mFansLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_fans);
        mIntegrationLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_integration);
        leftIvBtn = (ImageView) contentView.findViewById(R.id.frag_my_pager_left);
        rightIvBtn = (ImageView) contentView.findViewById(R.id.frag_my_pager_right);

        topView = (LinearLayout) contentView.findViewById(R.id.top_view);
        // The header and the background image get the same height from getTopViewHeight so they
        // line up.
        topView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopViewHeight()));

        backgroundIv = (SimpleDraweeView) contentView.findViewById(R.id.background_iv);
        backgroundIv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTopViewHeight()));

        momentRl = (RelativeLayout) contentView.findViewById(R.id.moment_rl);
        activityRl = (RelativeLayout) contentView.findViewById(R.id.activity_rl);
        postcardRl = (RelativeLayout) contentView.findViewById(R.id.postcard_rl);
        freedomRl = (RelativeLayout) contentView.findViewById(R.id.freedom_rl);
        orderListRl = (RelativeLayout) contentView.findViewById(R.id.orderlist_rl);
        groupRl = (RelativeLayout) contentView.findViewById(R.id.group_rl);
        settingRl = (RelativeLayout) contentView.findViewById(R.id.setting_rl);
        couponRl = (RelativeLayout) contentView.findViewById(R.id.coupon_rl);
        communityRl = (RelativeLayout) contentView.findViewById(R.id.community_rl);
        momentTv = (TextView) contentView.findViewById(R.id.moment_tv);
        postcardTv = (TextView) contentView.findViewById(R.id.postcard_tv);
        freedomTv = (TextView) contentView.findViewById(R.id.freedom_tv);
        activityTv = (TextView) contentView.findViewById(R.id.activity_tv);
        joinInTv = (TextView) contentView.findViewById(R.id.join_in_tv);
        communityTv = (TextView) contentView.findViewById(R.id.community_tv);
        groupLineView = contentView.findViewById(R.id.line_view_group);
        orderLineView = contentView.findViewById(R.id.line_view_order);
        couponLineView = contentView.findViewById(R.id.line_view_coupon);

        nestedScrollView = (NestedScrollView) contentView.findViewById(R.id.nested_scrollview);
        moreInfoIv = (ImageView) contentView.findViewById(R.id.more_iv);

        nestedScrollView.setNestedScrollingEnabled(false);


        final Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        // Navigation clicks are routed to onBackPressed further down.
        toolbar.setNavigationIcon(R.drawable.icon_postcard_back);

        mBundle = getArguments();
        nOthernUser = mBundle.getInt(Record_NuserID);
        strOtherName = mBundle.getString(Record_Name);


        // On another user's page the more button becomes visible. Its popup list is filled before
        // any data arrives, so isBlack is still 0 and the items are chat and block until the
        // reload's initPopupData.
        if (MiracleApp.getUserId(getActivity()) != nOthernUser) {
            moreInfoIv.setVisibility(View.VISIBLE);
            initPopupData();
            topBarPopupWindow = new TopBarPopupWindow(popupDataList, mContext, 5);
        } else {
            // On the own page the popup is still created, since setLietener needs it. The more
            // button is not made visible in this branch, and the toolbar gains the settings menu
            // instead.
            topBarPopupWindow = new TopBarPopupWindow(popupDataList, mContext, 5);
            toolbar.inflateMenu(R.menu.menu_my_pager_toolbar_setting);
        }

        // Menu taps act only when the page is the user's own: they open second-activity screen 27.
        // Returning false leaves the event unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (MiracleApp.getUserId(getActivity()) == nOthernUser) {
                    navigationToSecondActivity(27);
                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With a transparent expanded color, the title is visible only once the toolbar has
        // collapsed.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) contentView.findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle(getString(R.string.others_pager));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.tran));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.main_title_text_color));


        // Both branches above have created topBarPopupWindow, which this call needs in order to
        // attach the popup item listener.
        setLietener();
        // Other-page mode: hides edit-info and shows the follow button in its initial state.
        // Own-only rows and their separators are hidden, and the section labels switch to the
        // third-person strings.
        if (MiracleApp.getUserId(getActivity()) != nOthernUser) {//判断是不是别人的个人中心页
            mEditInfoRiv.setVisibility(View.GONE);
            setBtAttention();
            leftIvBtn.setVisibility(View.VISIBLE);


            // Bounds come from the drawable's minimum size. The right button's click handler still
            // acts only on the own page.
            Drawable drawableMessage = getResources().getDrawable(R.drawable.icon_message);
            drawableMessage.setBounds(0, 0, drawableMessage.getMinimumWidth(), drawableMessage.getMinimumHeight());
            rightIvBtn.setBackgroundDrawable(drawableMessage);

            orderListRl.setVisibility(View.GONE);
            momentTv.setText(getString(R.string.info_he_moment));
            activityTv.setText(getString(R.string.info_he_activity));
            freedomTv.setText(getString(R.string.info_he_freedom));
            postcardTv.setText(getString(R.string.info_he_postcard));
            joinInTv.setText(getString(R.string.info_he_participate));
            communityTv.setText(getString(R.string.info_he_community));
            groupRl.setVisibility(View.GONE);
            settingRl.setVisibility(View.GONE);

            orderLineView.setVisibility(View.GONE);
            groupLineView.setVisibility(View.GONE);

        } else {
            // Own-page mode: the coupon row and its separator become visible. Coupon, group and
            // settings get click listeners only here, so those onClick cases are reachable only on
            // the own page.
            leftIvBtn.setVisibility(View.VISIBLE);

            couponRl.setVisibility(View.VISIBLE);
            couponLineView.setVisibility(View.VISIBLE);

            couponRl.setOnClickListener(this);
            groupRl.setOnClickListener(this);
            settingRl.setOnClickListener(this);

        }


        // Produces one {"title": name} map per tab name, in array order.
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("title", titles[i]);
            frags.add(item);
        }

        setPageFunction(mContext.getResources().getString(R.string.others_pager));

        // true marks the initial load. In the callback this suppresses the success toast that
        // reloads after block or unblock show.
        getUserInfo(true);

    }

    /**
     * Clears and refills the shared list, then pushes it into the popup and refreshes its adapter.
     * Both states put private chat at position 0. Position 1 holds "add to blacklist" when isBlack
     * is 0 and "remove from blacklist" when it is 1. Any other isBlack leaves the list empty.
     */
    private void initPopupData() {
        if (popupDataList == null) {
            popupDataList = new ArrayList<>();
        }
        popupDataList.clear();
        if (isBlack == 0) {
            ItemModel itemModel = new ItemModel();
            itemModel.setContentStr(mContext.getString(R.string.private_chat));
            itemModel.setImageUrlResId(R.drawable.icon_private_chat);
            popupDataList.add(itemModel);

            ItemModel itemModel2 = new ItemModel();
            itemModel2.setContentStr(mContext.getString(R.string.add_black_plan));
            itemModel2.setImageUrlResId(R.drawable.icon_add_black);
            popupDataList.add(itemModel2);
        } else if (isBlack == 1) {
            ItemModel itemModel = new ItemModel();
            itemModel.setContentStr(mContext.getString(R.string.private_chat));
            itemModel.setImageUrlResId(R.drawable.icon_private_chat);
            popupDataList.add(itemModel);

            ItemModel itemModel2 = new ItemModel();
            itemModel2.setContentStr(mContext.getString(R.string.remove_black_plan));
            itemModel2.setImageUrlResId(R.drawable.icon_remove_black);
            popupDataList.add(itemModel2);
        }
        // The first call, from initView, runs before the popup window is constructed. That window
        // is then built with the list already filled.
        if (topBarPopupWindow != null) {
            topBarPopupWindow.setItemModels(popupDataList);
            topBarPopupWindow.notifyAdapter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Points most clickable views at onClick. The right button uses a ClickGuardListener, and the
     * popup uses its own item listener. Coupon, group and settings rows are wired separately in
     * initView's own-page branch.
     */
    private void setLietener() {
        mEditInfoRiv.setOnClickListener(this);
        mStarLlyt.setOnClickListener(this);
        mUserJoinLlyt.setOnClickListener(this);
        mFocusLlyt.setOnClickListener(this);
        mFansLlyt.setOnClickListener(this);
        mIntegrationLlyt.setOnClickListener(this);
        mFocusTv.setOnClickListener(this);
        mAvatarRiv.setOnClickListener(this);
        leftIvBtn.setOnClickListener(this);
        rightIvBtn.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {

                // Only the own page reacts to the right button, by opening screen 27, the same
                // target as the toolbar menu.
                if (MiracleApp.getUserId(getActivity()) == nOthernUser) {
                    navigationToSecondActivity(27);
                }
            }
        });

        momentRl.setOnClickListener(this);
        activityRl.setOnClickListener(this);
        postcardRl.setOnClickListener(this);
        orderListRl.setOnClickListener(this);
        freedomRl.setOnClickListener(this);
        communityRl.setOnClickListener(this);

        moreInfoIv.setOnClickListener(this);
        // Item positions follow initPopupData's order. Position 1 opens the block or unblock
        // confirmation, chosen by isBlack inside showTwoBtnWindow.
        topBarPopupWindow.setOnItemClickListener(new TopBarPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:// 私聊
                        break;
                    case 1:// 黑名单

                        showTwoBtnWindow();

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Copies server values into the fields that updataAttention later adjusts: isBlack, the counts
     * and the follow status. It rebuilds user and fills the header views. Null data returns early
     * and leaves every view and field as it was. The follow button is refreshed last so it
     * reflects the new nAttentionStatus.
     */
    private void initData(Data data) {
        if (data == null) {

            return;
        }

        // Set before getUserInfo's callback calls initPopupData, so the popup then shows the
        // matching block or unblock item.
        isBlack = data.getnIsBlack();
        // 用户
        String strNickName = data.getStrNickName();
        String strAgencyName = data.getStrAgencyName();
        strOtherPhoto = data.getStrPhoto();
        int nNewsCount = data.getnNewsCount();
        int nUserJoinNewsCount = data.getnUserJoinNewsCount();
        int nGender = data.getnGender();
        int nScore = data.getnScore();

        //关注数
        nAttention = data.getnFollowCout();
        // 粉丝数
        nfans = data.getnFansCount();
        //关注状态
        nAttentionStatus = data.getnUserFollowStatus();
        //部门
        String strDepartemt = data.getStrDepartemt();

        // A fresh object each load. Events already posted with the previous one keep that
        // instance.
        user = new User();

        user.setnUserID(nOthernUser);
        user.setStrNickName(strNickName);
        user.setStrPhoto(strOtherPhoto);

        // The background is loaded only when a URL is present, resized to the value from
        // getStoredScreenWidth and the top view height. Otherwise the current image stays.
        if (!TextUtils.isEmpty(data.getStrBackPhoto())) {
            MiracleApp miracleApp = (MiracleApp) getActivity().getApplicationContext();
            FrescoHelper.attachController(backgroundIv, FrescoHelper.buildResizedController(data.getStrBackPhoto(), miracleApp.getStoredScreenWidth(), getTopViewHeight()));
        }

        // count is 1 only when MiracleApp.getUserInfoState for mContext returns PASSED. Stars four
        // and five are then yellow; otherwise both are gray.
        int count = MiracleApp.getUserInfoState(mContext) == UserInfoState.PASSED ? 1 : 0;


        // A null or empty nickname or agency shows as blank text instead of the previous value.
        mNickNameTv.setText(TextUtils.isEmpty(strNickName) ? "" : strNickName);
        mAgencyTv.setText(TextUtils.isEmpty(strAgencyName) ? "" : strAgencyName);
        mUserJoinNumTv.setText(String.valueOf(nUserJoinNewsCount));
        mAttentionTv.setText(String.valueOf(nAttention));
        mFansTv.setText(String.valueOf(nfans));
        mIntegrationTv.setText(String.valueOf(nScore));
        FrescoHelper.loadUrl(strOtherPhoto, mAvatarRiv);


        ((ImageView) contentView.findViewById(R.id.frag_my_pager_iv_star_four)).setImageResource(count != 0 ? R.drawable.icon_rank_star_yellow : R.drawable.icon_rank_star_gray);
        ((ImageView) contentView.findViewById(R.id.frag_my_pager_iv_star_five)).setImageResource(count != 0 ? R.drawable.icon_rank_star_yellow : R.drawable.icon_rank_star_gray);


        // 1 shows the male icon and 2 the female icon. Any other value hides the icon; a later
        // reload with a gender shows it again.
        mSexRiv.setVisibility(View.VISIBLE);
        if (nGender == 1) {
            mSexRiv.setImageResource(R.drawable.ic_man);
        } else if (nGender == 2) {
            mSexRiv.setImageResource(R.drawable.ic_girl);
        } else {
            mSexRiv.setVisibility(View.GONE);
        }
        setBtAttention();
    }


    /**
     * 两个button Window
     */
    public void showTwoBtnWindow() {

        if (isBlack == 1) {

            isUnblockDialog.ShowTwoBtnDialogCoustomBtn(
                    mContext,
                    mContext.getResources().getString(R.string.remove_black_plan),
                    mContext.getResources().getString(R.string.unblack_tip),
                    mContext.getResources().getString(R.string.sure_unblack),
                    mContext.getResources().getString(R.string.cancel), new Dialog.DialogClickListener() {
                        @Override
                        public void confirm() {
                            // TreeMap keeps the parameters in key order. nType is put as an
                            // Integer here, while the ids are Strings.
                            TreeMap<String, Serializable> params = new TreeMap<>();

                            params.put("nFollowID", String.valueOf(nOthernUser));
                            params.put("nUserID", NetClient.getUserId());
                            params.put("nType", 0);
                            NetClient.postAsync(mContext, "User.addBlack", params, new HttpCallbackAdapter() {
                                @Override
                                public void onSuccess(Result<Object> result) {
                                    // The server's nIsFollow decides whether a follow relation
                                    // exists after unblocking. When it is 1, the cached user is
                                    // marked followed and broadcast. This fragment's own onEvent
                                    // also receives that post, and the getUserInfo(false) reload
                                    // then replaces the locally stepped counters with server
                                    // values.
                                    isBlack = 0;
                                    if (result.getnIsFollow() == 1) {
                                        user.setnUserFollowStatus(1);//关注
                                        EventBus.getDefault().post(new PayloadEvent(user));
                                    }
                                    initPopupData();
                                    // false makes the completion show the success toast. The
                                    // completion also dismisses the loading dialog, which this
                                    // branch never showed.
                                    getUserInfo(false);

                                    // Sent after any PayloadEvent so that listeners of SyncEvent
                                    // see the new state.
                                    EventBus.getDefault().post(new SyncEvent());
                                }

                                @Override
                                public void onFailure(String msg) {
                                    ToastUtil.showToast(mContext, msg);
                                }

                                @Override
                                public void onError(int statusCode, String error) {
                                    ToastUtil.showToast(mContext, error);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            });

                        }

                        @Override
                        public void cancel() {

                        }
                    });
        } else if (isBlack == 0) {
            isUnblockDialog.ShowTwoBtnDialogCoustomBtn(
                    mContext,
                    mContext.getResources().getString(R.string.add_black_plan),
                    mContext.getResources().getString(R.string.black_tip),
                    mContext.getResources().getString(R.string.add_black_plan),
                    mContext.getResources().getString(R.string.cancel), new Dialog.DialogClickListener() {
                        @Override
                        public void confirm() {

                            // The loading dialog is shown only for the block request. It is closed
                            // when the request fails or when the User.getinfo reload completes.
                            if (!loadingDialog.isShowing()) {
                                // Guarded so that a second confirm does not show an already
                                // visible dialog again.
                                loadingDialog.show();
                            }

                            TreeMap<String, Serializable> params = new TreeMap<>();

                            params.put("nFollowID", String.valueOf(nOthernUser));
                            params.put("nUserID", NetClient.getUserId());
                            // nType 1 requests a block. The success path sets isBlack to 1 at
                            // once, so the popup switches to the unblock item before the reload
                            // returns.
                            params.put("nType", 1);
                            NetClient.postAsync(mContext, "User.addBlack", params, new HttpCallbackAdapter() {
                                @Override
                                public void onSuccess(Result<Object> result) {
                                    // Blocking ends the follow relation, so when it was followed the
                                    // cached user's follow status is set to 0 before it is broadcast.
                                    isBlack = 1;
                                    initPopupData();
                                    getUserInfo(false);
                                    // getUserInfo is asynchronous, so nAttentionStatus still holds
                                    // the value from before the block here. For example, if the
                                    // user was followed (1), the user is broadcast with status 0.
                                    if (nAttentionStatus == 1) {
                                        user.setnUserFollowStatus(0);
                                        EventBus.getDefault().post(new PayloadEvent(user));
                                    }
                                    EventBus.getDefault().post(new SyncEvent());
                                }

                                @Override
                                public void onFailure(String msg) {
                                    loadingDialog.dismiss();
                                    ToastUtil.showToast(mContext, msg);
                                }

                                @Override
                                public void onError(int statusCode, String error) {
                                    loadingDialog.dismiss();
                                    ToastUtil.showToast(mContext, error);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            });


                        }

                        @Override
                        public void cancel() {

                        }
                    });
        }


    }

    /**
     * EventBus calls this for any posted Boolean. The value is stored in isTop and passed on
     * through touchMode.
     */
    public void onEvent(Boolean isTop) {
        this.isTop = isTop;
        touchMode();
    }

    private void touchMode() {

    }

    /**
     * Receives every PayloadEvent, including the ones this fragment posts itself after block or
     * unblock. updataAttention ignores payloads that are not a User.
     */
    public void onEvent(PayloadEvent payloadEvent) {
        updataAttention(payloadEvent.getPayload());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Drops view and context references, clears the image background and the Fresco memory cache,
     * and unregisters from EventBus. It then cancels the pending profile task before detaching.
     */
    @Override
    public void onDetach() {

        strOtherName = null;
        strOtherPhoto = null;
        contentView = null;
        mContext = null;


        backgroundIv.setBackground(null);
        momentRl = null;
        activityRl = null;
        postcardRl = null;
        freedomRl = null;
        orderListRl = null;
        groupRl = null;
        settingRl = null;
        couponRl = null;
        communityRl = null;

        FrescoHelper.clearMemoryCache();//清理缓存

        // Ends the registration made in onCreateView, so no further onEvent calls arrive.
        EventBus.getDefault().unregister(this);
        cancelTask(asyncTask);

        System.gc();
        super.onDetach();
    }

    /**
     * Dispatches on the clicked view's id. Rows opened through navigationToSecondActivity pass the
     * viewed id under the key each target reads. The order, group, settings and coupon rows open
     * fixed targets without it.
     */
    @Override
    public void onClick(View v) {


        int id = v.getId();
        switch (id) {
            case R.id.frag_my_pager_llyt_stars:
            // Stars, edit-info and the follow text share one case. The own page opens profile
            // editing. Other pages first require MiracleApp.isIntegrityPassed, show
            // DialogMomentTips and stop when it fails, and otherwise call attention().
            case R.id.frag_my_pager_riv_edit_info://编辑资料
            case R.id.frag_my_pager_tv_isfocus://关注
                if (MiracleApp.getUserId(getActivity()) == nOthernUser) {
                    startEditInfo();
                } else {

                    if (!MiracleApp.isIntegrityPassed(mContext)) {
                        DialogMomentTips.showDialog(v.getContext());
                        return;
                    }
                    attention();//关注
                }
                break;
            case R.id.frag_my_pager_riv_avatar://头像
                // No photo URL has been loaded yet, so there is nothing to open in the viewer.
                if (TextUtils.isEmpty(strOtherPhoto)) {
                    break;
                }
                // Opens SinglePhotoViewActivity with the avatar URL under "photo_view_imageurl".
                Intent mintent = new Intent(mContext, SinglePhotoViewActivity.class);
                Bundle bund = new Bundle();
                bund.putString("photo_view_imageurl", strOtherPhoto);
                mintent.putExtras(bund);
                startActivity(mintent);
                break;
            case R.id.frag_my_pager_llyt_user_join://我的活动
                Bundle userJoinBundle = new Bundle();
                // Passes the viewed id under MyPagerFragment.Other_User_ID to screen 21.
                userJoinBundle.putInt(MyPagerFragment.Other_User_ID, nOthernUser);
                navigationToSecondActivity(21, userJoinBundle);

                break;
            case R.id.frag_my_pager_llyt_focus://关注
                Bundle focus = new Bundle();
                // The follow row and the fans row open the same screen 35. They differ only in
                // user_list_type: 3 from the follow row and 5 from the fans row.
                focus.putInt("user_list_other_user_id", nOthernUser);
                focus.putInt("user_list_type", 3);
                navigationToSecondActivity(35, focus);


                break;
            case R.id.frag_my_pager_llyt_fans://粉丝

                Bundle fans = new Bundle();
                fans.putInt("user_list_other_user_id", nOthernUser);
                fans.putInt("user_list_type", 5);
                navigationToSecondActivity(35, fans);


                break;
            case R.id.frag_my_pager_llyt_integration://积分

                Bundle bundleIntegration = new Bundle();
                // Screen 39 receives the viewed id under "nUserID".
                bundleIntegration.putInt("nUserID", nOthernUser);
                navigationToSecondActivity(39, bundleIntegration);

                break;


            //-----------------------------------

            case R.id.frag_my_pager_left:
                onBackPressed();
                break;

            case R.id.moment_rl://朋友圈
                Bundle bundle = new Bundle();
                // The moment row reuses the "rcuserid" key, which equals Record_NuserID's value,
                // for screen 83.
                bundle.putInt("rcuserid", nOthernUser);
                navigationToSecondActivity(83, bundle);

                break;
            case R.id.activity_rl://活动
                Bundle activityBundle = new Bundle();
                activityBundle.putInt("OTHER_USER_ID_KEY", nOthernUser);
                navigationToSecondActivity(90, activityBundle);

                break;
            case R.id.postcard_rl://明信片
                Bundle postcardBundle = new Bundle();
                postcardBundle.putInt("rcuserid", nOthernUser);
                // Tells screen 84 whether the postcards belong to the logged-in user.
                boolean isMyPostcard = MiracleApp.getUserId(getActivity()) == nOthernUser;
                postcardBundle.putBoolean("is_my_post_card", isMyPostcard);
                navigationToSecondActivity(84, postcardBundle);

                break;
            case R.id.orderlist_rl://订单
                // The URL is the server domain followed by the order-list path, opened through
                // IntentLauncher.openWebShare. The row is hidden on other users' pages.
                StringBuilder stringBuilder = new StringBuilder(ServerUrls.getServerDomain()).append("index.php/shop/order/orderlist.html");
                IntentLauncher.openWebShare(mContext, stringBuilder.toString());

                break;
            case R.id.freedom_rl://自在
                Bundle freedomBundle = new Bundle();
                freedomBundle.putInt("USER_ID_KEY", nOthernUser);
                navigationToSecondActivity(91, freedomBundle);

                break;
            case R.id.group_rl://群组
                Intent intent = new Intent(getActivity(), SubActivity.class);
                Bundle bundleGroup = new Bundle();
                bundleGroup.putInt("FragmentID", 106);
                // false asks the group screen (FragmentID 106) for the user's own groups instead
                // of all groups.
                bundleGroup.putBoolean("IS_ALL", false);//显示自己的群
                intent.putExtras(bundleGroup);
                startActivity(intent);
                break;
            case R.id.setting_rl://设置
                Intent settingIntent = new Intent(getActivity(), SubActivity.class);
                Bundle settingBundle = new Bundle();
                settingBundle.putInt("FragmentID", 24);
                settingBundle.putInt("target_type", 0);
                settingIntent.putExtras(settingBundle);
                startActivity(settingIntent);

                break;
            case R.id.coupon_rl://优惠券
                Intent couponIntent = new Intent(getActivity(), SubActivity.class);
                Bundle couponBundle = new Bundle();
                couponBundle.putInt("FragmentID", 115);
                couponIntent.putExtras(couponBundle);
                startActivity(couponIntent);
                break;
            case R.id.community_rl://烦恼寻助
                Intent communityIntent = new Intent(getActivity(), SubActivity.class);
                Bundle communityBundle = new Bundle();
                // The community target reads the id under MyCommunityFragment.USER_ID_KEY, and
                // FragmentID 128 selects it inside SubActivity.
                communityBundle.putInt(MyCommunityFragment.USER_ID_KEY, nOthernUser);
                communityBundle.putInt("FragmentID", 128);
                communityIntent.putExtras(communityBundle);
                startActivity(communityIntent);
                break;
            case R.id.more_iv:
                if (null != topBarPopupWindow) {
                    // Anchors the drop-down under the more button.
                    topBarPopupWindow.showAsDropDown(v);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing until a load has built user. The helper receives whether the user is currently
     * followed. This method does not change nAttentionStatus; the button and counts move only
     * through updataAttention or a reload.
     */
    private void attention() {
        if (user == null) return;
        FollowUserHelper followUserHelper = new FollowUserHelper(mContext, user, null);
        boolean isFollowing = nAttentionStatus == 1;
        followUserHelper.setFollowing(isFollowing);
        followUserHelper.requestFollow();
    }

    private void startEditInfo() {
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        // FragmentID 3 tells SubActivity which screen to show for profile editing.
        bundle.putInt("FragmentID", 3);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Allows only one profile request at a time by cancelling an unfinished task first. The new
     * task uses the application context, so it does not hold the activity. On completion it always
     * dismisses the loading dialog. nFlag other than 1 shows the server error. nFlag 1 fills the
     * views, refreshes the popup on other pages and, when isGetUserInfoRequest is false, shows the
     * success toast.
     */
    private void getUserInfo(final boolean isGetUserInfoRequest) {
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }

        asyncTask = new MyAsyncTask(getActivity().getApplicationContext());
        asyncTask.setListener(new CompleteListener() {

            @Override
            public void onComplete(Result<Object> result) {
                loadingDialog.dismiss();
                if (result.getnFlag() != 1) {
                    ToastUtil.showErrorToast(getActivity().getApplication(), result.getStrError());
                }
                if (result.getnFlag() == 1) {
                    initData(result.getData());
                    //仅在他人主页初始化弹窗数据
                    if (MiracleApp.getUserId(getActivity()) != nOthernUser) {
                        initPopupData();
                    }
                    if (!isGetUserInfoRequest) {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.publish_topic_like_send_succ));
                    }
                }


            }

        });


        // Both values are Strings here. nOtherUserID selects whose profile the server returns.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nType", "1");
        params.put("nOtherUserID", String.valueOf(nOthernUser));
        asyncTask.setParams(params)
                .setRequestType(MyAsyncTask.RequestType.ENCRYPT)
                .request("User.getinfo");
        asyncTask.execute();
    }


    /**
     * 设置关注按钮
     */
    private void setBtAttention() {

        // A followed user (status 1) shows the unfollow label on a gray background with gray text.
        // Any other status shows follow with the add-group selector and white text. The button is
        // hidden whenever the page is the user's own.
        mFocusTv.setText(mContext.getResources().getString(nAttentionStatus == 1 ? R.string.unfollow : R.string.follow));
        mFocusTv.setBackgroundResource(nAttentionStatus == 1 ? R.drawable.bg_gray_no_line_corner : R.drawable.selector_add_group);
        mFocusTv.setTextColor(getResources().getColor(nAttentionStatus == 1 ? R.color.text_moment_gray : R.color.white));
        mFocusTv.setVisibility(MiracleApp.getUserId(getActivity()) == nOthernUser ? View.GONE : View.VISIBLE);
    }

    /**
     * 同步关注状态及粉丝数、关注数
     */
    private void updataAttention(Serializable data) {


        if (data instanceof User) {
            User user = (User) data;

            if (user.getnUserID() == nOthernUser) {//修改当前个人粉丝数

                // The flip uses this page's stored status, not the payload's status, so each
                // matching event toggles once.
                if (nAttentionStatus == 1) {
                    nfans--;
                    if (nfans < 0) {
                        nfans = 0;
                    }
                    nAttentionStatus = 0;
                } else {
                    nfans++;
                    nAttentionStatus = 1;
                }
                mFansTv.setText(String.valueOf(nfans));
                setBtAttention();
            } else if (nOthernUser == MiracleApp.buildCurrentUser(mContext).getnUserID()) {//修改自己的关注数
                // Status 0 lowers the following count (10 becomes 9, and 0 stays 0). Status 1
                // raises it (10 becomes 11). Other statuses only rewrite the same number.
                if (user.getnUserFollowStatus() == 0) {
                    nAttention--;
                    if (nAttention < 0) {
                        nAttention = 0;
                    }
                } else if (user.getnUserFollowStatus() == 1) {
                    nAttention++;
                }
                mAttentionTv.setText(String.valueOf(nAttention));
            }
        }
    }


}
