/*
 * Shows the detail page of a club activity: a collapsing header with a sized poster and a blurred
 * copy of it behind, a refreshable recycler list, and a floating publish button that fans out two
 * option views over a shadow. The fragment handles views and animation only; GroupDetailPresenter
 * owns the logic and calls back through the ClubActivityView methods declared here. Setup must run
 * in the order findId, setListener, initData, because setListener creates the presenter and
 * registers with EventBus, and initData passes the arguments to it. EventBus events are forwarded
 * to the presenter until onDetach unregisters and drops it.
 */
package com.lanvinex.miracle.fragment.impl.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SubscriptionEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.event.WakeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.fragment.impl.group.club.ClubActivityView;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.GroupInfo;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.CustomFloatingActionButton;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.listener.AppBarStateChangeListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class GroupFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ClubActivityView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Stores args as the fragment arguments; initData later hands them to the presenter's
     * initView.
     */
    public static GroupFragment getInstance(Bundle args) {
        GroupFragment groupFragment = new GroupFragment();
        groupFragment.setArguments(args);

        return groupFragment;
    }

    private RefreshLoadLayout rfll;
    private CustomRecyclerView mRecyclerView;
    private ImageView tipsIv;
    private LinearLayout llPicText;
    private LinearLayout llRideo;
    private RelativeLayout tipsRlyt;
    private View vShadow;
    private CustomFloatingActionButton publishFab;

    /**
     * delayedHandle and hideMainRunnable are created lazily in delayedHideView and then reused.
     * Keeping the same runnable instance lets openMenu cancel a pending hide with removeCallbacks.
     */
    private Handler delayedHandle;
    private Runnable hideMainRunnable;
    /**
     * Base length in milliseconds for the menu animations and the delayed hide. For example, 3/5
     * of it is 300, half is 250 and 2/5 is 200.
     */
    private int nDuration = 500;


    /**
     * Member Fields
     */
    private GroupDetailPresenter mGroupFragmentPresenterImpl;
    /**
     * Created in initData. showLoadingDialog and dismissLoadingDialog check for null, so calls
     * made before then do nothing.
     */
    private LoadingDialog loadingDialog;

    // 活动详情
    public SimpleDraweeView ivPoster;
    public ImageView ivBgPoster;
    private TextView actNameTv;
    private TextView communityNameTv;
    private TextView timeTv;
    private TextView addressTv;
    private TextView focusTv;

    /**
     * 是否处理过活动海报
     */
    private boolean isDealImage = false;

    /**
     * Distance the menu option views travel, set in initData to a quarter of the stored screen
     * width. For 1080 that is 270.
     */
    private int nViewHide;
    private Toolbar mToolbar;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    private AppBarLayout appBarLayout;


    /**
     * Inflates the layout into contentView first, because every lookup in findId reads from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_group, container, false);
        init();
        return contentView;
    }

    /**
     * The order matters: views must be bound before listeners attach, and the presenter must exist
     * before initData calls initView. The header refresh is triggered last, once the presenter has
     * its arguments.
     */
    private void init() {
        findId();
        setListener();
        initData();
        rfll.headerRefreshing();
    }


    private void findId() {
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_group_rfll);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.frag_group_lv);
        tipsIv = (ImageView) contentView.findViewById(R.id.frag_group_iv_tips);
        llPicText = (LinearLayout) contentView.findViewById(R.id.ll_pic_text);
        llRideo = (LinearLayout) contentView.findViewById(R.id.ll_video);
        tipsRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_group_rlyt_tips);
        vShadow = contentView.findViewById(R.id.v_shadow);
        publishFab = (CustomFloatingActionButton) contentView.findViewById(R.id.frag_group_flb_publish);

        // 活动详情
        ivPoster = (SimpleDraweeView) contentView.findViewById(R.id.iv_bg_item_club_activity);
        ivBgPoster = (ImageView) contentView.findViewById(R.id.iv_background_cad_bg);
        actNameTv = (TextView) contentView.findViewById(R.id.listitem_community_act_name);
        communityNameTv = (TextView) contentView.findViewById(R.id.listitem_community_community_name);
        timeTv = (TextView) contentView.findViewById(R.id.listitem_community_act_time);
        addressTv = (TextView) contentView.findViewById(R.id.listitem_community_act_address);
        focusTv = (TextView) contentView.findViewById(R.id.frag_act_attrention);

        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar_layout);

        mToolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        // The navigation icon changes with the app bar state in setListener. This sets the initial
        // expanded-state icon and menu.
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mToolbar.inflateMenu(R.menu.menu_toolbar_share_not_explan);
        // Any menu item click is passed to the presenter's releaseView and returns false, so the
        // click is reported as not consumed.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mGroupFragmentPresenterImpl != null){
                    mGroupFragmentPresenterImpl.releaseView();
                }
                return false;
            }
        });

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) contentView.findViewById(R.id.collapsing_toolbar_layout);
        mCollapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.tran));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.main_title_text_color));

        int nWidth = MiracleApp.getStoredScreenWidth();
        // The poster is sized from MiracleApp.getStoredScreenWidth() with integer math. For 1080 the width
        // is 1080 * 160 / 500 = 345 and the height is 345 * 297 / 210 = 487.
        int pWidth = nWidth * 160 / 500;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivPoster.getLayoutParams();
        lp.width = pWidth;
        lp.height = pWidth * 297 / 210;
        ivPoster.setLayoutParams(lp);

        // The blurred background spans the full screen width, with a height of 300/500 of it. For
        // 1080 that is 1080 by 648.
        int bPWidth = nWidth * 300 / 500;
        RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) ivBgPoster.getLayoutParams();
        bgLp.width = nWidth;
        bgLp.height = bPWidth;
        ivBgPoster.setLayoutParams(bgLp);

    }

    private void setListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        publishFab.setOnClickListener(this);
        llPicText.setOnClickListener(this);
        llRideo.setOnClickListener(this);
        vShadow.setOnClickListener(this);
        tipsRlyt.setOnClickListener(this);
        focusTv.setOnClickListener(this);

        // Registration lets the onEvent methods below receive bus events; onDetach unregisters.
        EventBus.getDefault().register(this);
        mGroupFragmentPresenterImpl = new GroupDetailPresenter(this);

        // Swaps the toolbar menu resource, navigation icon and click listener between the fully
        // expanded and fully collapsed states. Other states leave the toolbar unchanged. The menu
        // is cleared before each inflate so items are not added twice.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //展开状态
                    mToolbar.getMenu().clear();
                    mToolbar.inflateMenu(R.menu.menu_toolbar_share_not_explan);
                    mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
                    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (mGroupFragmentPresenterImpl != null){
                                mGroupFragmentPresenterImpl.releaseView();
                            }
                            return false;
                        }
                    });

                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    mToolbar.getMenu().clear();
                    mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_top_back));
                    mToolbar.inflateMenu(R.menu.menu_toolbar_share);
                    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (mGroupFragmentPresenterImpl != null){
                                mGroupFragmentPresenterImpl.releaseView();
                            }
                            return false;
                        }
                    });

                }
            }
        });

        // AdapterView clicks go to onItemClick below, which forwards them to the presenter; this
        // recycler listener has an empty body.
        mRecyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int position, int id) {

            }
        });
    }

    private void initData() {
        loadingDialog = new LoadingDialog(mContext);
        nViewHide = MiracleApp.getStoredScreenWidth() / 4;
        if (mGroupFragmentPresenterImpl != null) {
            // The presenter receives the context and the bundle from getInstance, and drives the
            // view through the ClubActivityView callbacks.
            mGroupFragmentPresenterImpl.initView(mContext, getArguments());
        }
    }

    /**
     * 设置活动的数据
     *
     * @param groupInfo
     */
    @Override
    public void setClubActivityInfo(GroupInfo groupInfo) {
        // The poster width here is getStoredScreenWidth() * 43 / 160, truncated. For 1080 that gives 290,
        // and the height at a 297:210 ratio is 290 * 297 / 210 = 410. These fresh LayoutParams
        // replace the size set in findId.
        int nWidth = MiracleApp.getStoredScreenWidth() * 43 / 160;
        // Null or empty address, name and community values are shown as empty text. The toolbar
        // title checks only for null.
        String actAddress = groupInfo.getStrAddress();
        String actName = groupInfo.getStrClassifyName();
        String actCommunityName = groupInfo.getStrAgencyName();
        String actPhotoUrl = groupInfo.getStrActPhoto();
        String startTime = groupInfo.getStrStarttime();
        String endTime = groupInfo.getStrEndtime();
        actNameTv.setText(TextUtils.isEmpty(actName) ? "" : actName);
        communityNameTv.setText(TextUtils.isEmpty(actCommunityName) ? "" : actCommunityName);
        mCollapsingToolbarLayout.setTitle(actName == null ? "" : actName);

        // The time is shown as start and end joined by a dash only when both are present. For
        // example, "10:00" and "12:00" become "10:00-12:00". Otherwise timeTv keeps whatever text
        // it had.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){

        }else {
            StringBuilder builder = new StringBuilder(startTime).append( "-" ).append(endTime);
            timeTv.setText(builder);
        }
        addressTv.setText(TextUtils.isEmpty(actAddress) ? "" : actAddress);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(nWidth, nWidth * 297 / 210);
        ivPoster.setLayoutParams(layoutParams);

        // With no photo URL a default background is set, but the controller below is still
        // attached with the empty URL.
        if (TextUtils.isEmpty(actPhotoUrl)) {
            ivPoster.setBackground(getResources().getDrawable(R.drawable.bg_activity_default));
        }

        // Fresco loads the photo resized to nWidth by nWidth * 297 / 210, and the postprocessor
        // receives the decoded bitmap. It waits for the next pre-draw of ivBgPoster, so that view
        // is laid out, then submits a radius-20 blur to FileUtil's executor. The result is sent to
        // handler, which sets it on ivBgPoster. Any exception from the blur is logged and the
        // background stays unchanged.
        FrescoHelper.attachController(ivPoster,
                FrescoHelper.buildPostprocessedResizedController(actPhotoUrl, new BasePostprocessor() {
                    @Override
                    public void process(final Bitmap bitmap) {
                        super.process(bitmap);
                        ivBgPoster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                // isDealImage limits the blur to one submission for the fragment's
                                // life, even if process runs again for a later load.
                                if (!isDealImage) {
                                    FileUtil.getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ivBgPoster != null) {
                                                try {
                                                    BitmapUtil.blurIntoViewSized(getContext(), bitmap, ivBgPoster, 20f, new BitmapUtil.BitmapCallback() {
                                                                @Override
                                                                public void complete(Bitmap obj) {
                                                                    Message message = new Message();
                                                                    message.obj = obj;
                                                                    // Posting to handler moves setImageBitmap onto the
                                                                    // handler's looper thread instead of the thread that
                                                                    // runs the blur callback.
                                                                    handler.sendMessage(message);
                                                                }
                                                            },
                                                            nWidth, nWidth * 297 / 210);
                                                } catch (Exception e) {
                                                    Logger.error(getClass().getSimpleName(), "OOM in club detail view");
                                                }

                                            }
                                        }
                                    });


                                    isDealImage = true;
                                }
                                // The listener removes itself so it fires once. Returning false
                                // cancels the current drawing pass.
                                ivBgPoster.getViewTreeObserver().removeOnPreDrawListener(this);
                                return false;
                            }
                        });

                    }
                }, nWidth, nWidth * 297 / 210)
        );

    }

    /**
     * The three focus setters do nothing if focusTv is not bound, and a null label is shown as
     * empty text.
     */
    @Override
    public void setFocusTvText(String s) {
        if (focusTv != null) {
            focusTv.setText(s == null ? "" : s);
        }
    }

    @Override
    public void setFocusTvClickable(boolean b) {
        if (focusTv != null) {
            focusTv.setClickable(b);
        }
    }

    @Override
    public void setFocusTvBackground(int resId) {
        if (focusTv != null) {
            focusTv.setBackgroundResource(resId);
        }
    }

    /**
     * Every view registered in setListener lands here: the publish button, both option views, the
     * shadow, the tips layout and the focus label. The presenter tells them apart by the view
     * passed in.
     */
    @Override
    public void onClick(View view) {
        if (mGroupFragmentPresenterImpl != null) {
            mGroupFragmentPresenterImpl.onViewClick(view);
        }
    }

    /**
     * Created when the fragment object is constructed, with whatever getContext() returns at that
     * moment.
     */
    private WeakContextHandler handler = new WeakContextHandler(getContext());

    /**
     * The context is held only through a WeakReference. handleMessage sets msg.obj as the
     * background bitmap, skipping messages with no bitmap and the case where ivBgPoster is null.
     */
    private class WeakContextHandler extends Handler {

        private WeakReference<Context> context;

        public WeakContextHandler(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                if (msg.obj != null && ivBgPoster != null) {
                    ivBgPoster.setImageBitmap((Bitmap) msg.obj);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Forwards AdapterView item clicks unchanged to the presenter's onListItemSelect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mGroupFragmentPresenterImpl != null) {
            mGroupFragmentPresenterImpl.onListItemSelect(parent, view, position, id);
        }
    }

    /**
     * onLoad passes true and onRefresh passes false to the same presenter method, so the flag
     * tells it which gesture started the request.
     */
    @Override
    public void onLoad() {
        if (mGroupFragmentPresenterImpl != null) {
            mGroupFragmentPresenterImpl.setLoadingEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        if (mGroupFragmentPresenterImpl != null) {
            mGroupFragmentPresenterImpl.setLoadingEnable(false);
        }
    }

    /**
     * Both the button's own show flag and its visibility are updated, so the two stay in step.
     */
    @Override
    public void showPublishBt(boolean isShow) {
        publishFab.setShow(isShow);
        publishFab.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The top margin is applied to tipsIv only when the tips are shown; hiding leaves the old
     * margin in place.
     */
    @Override
    public void showJoinGroupTips(boolean isShow, int topMargin) {
        tipsRlyt.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsIv.getLayoutParams();
            params.topMargin = topMargin;
            tipsIv.setLayoutParams(params);
        }
    }

    @Override
    public void onLoadDataEnable(boolean isEnable) {
        rfll.setLoadDataEnable(isEnable);
    }

    @Override
    public void onRefreshComplete() {
        rfll.setRefreshComplete();
    }

    /**
     * Each call also adds another ListDividerDecoration, so repeated calls stack dividers on the
     * list.
     */
    @Override
    public void setAdapter(HeaderFooterRecyclerAdapter adapter) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, ListDividerDecoration.VERTICAL, R.color.bg, R.drawable.divider_line_bg));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBack() {
        onBackPressed();
    }


    /**
     * Unregisters from the bus and calls setRefreshEnable(true) before dropping the presenter.
     * After that, every method that forwards to the presenter becomes a no-op through its null
     * check.
     */
    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        if (mGroupFragmentPresenterImpl != null) {
            mGroupFragmentPresenterImpl.setRefreshEnable(true);
            mGroupFragmentPresenterImpl = null;
        }
        super.onDetach();
    }

    /**
     * @param heightEvent
     */
    public void onEvent(HeightEvent heightEvent) {
        if (heightEvent != null) {
            if (mGroupFragmentPresenterImpl != null) {
                mGroupFragmentPresenterImpl.removeNews(heightEvent.getNewsId());
            }
        }
    }

    /**
     * 资讯详情点赞和观点详情点赞 接受事件
     *
     * @param positionEvent
     */
    public void onEvent(PositionEvent positionEvent) {
        // Passes the liked item's id to the presenter.
        if (positionEvent != null) {
            if (mGroupFragmentPresenterImpl != null) {
                mGroupFragmentPresenterImpl.onNewsLiked(positionEvent.getId());
            }
        }
    }

    /**
     * 关注或取消关注
     *
     * @param payloadEvent
     */
    public void onEvent(PayloadEvent payloadEvent) {
        // Forwards the event's code and payload together to onUserFollowChanged.
        if (payloadEvent != null) {
            if (mGroupFragmentPresenterImpl != null) {
                mGroupFragmentPresenterImpl.onUserFollowChanged(payloadEvent.getCode(), payloadEvent.getPayload());
            }
        }
    }

    /**
     * 资讯详情评论回调
     *
     * @param resultEvent
     */
    public void onEvent(ResultEvent resultEvent) {
        // Forwards the news id and the new comment to onCommentChanged.
        if (resultEvent != null) {
            if (mGroupFragmentPresenterImpl != null) {
                mGroupFragmentPresenterImpl.onCommentChanged(resultEvent.getNewsId(), resultEvent.getComment());
            }
        }
    }

    /**
     * 接受同步事件
     *
     * @param syncEvent
     */
    public void onEvent(SyncEvent syncEvent) {
        // Any sync event starts a fresh header refresh, with no null check on the event.
        rfll.headerRefreshing();
    }

    public void onEvent(DataEvent mUiEvent) {
        if (mUiEvent != null) {
            // Only DataEvents with a video code of 5 are forwarded. All others are ignored.
            if (mUiEvent.getVideoCode() == 5) {
                if (mGroupFragmentPresenterImpl != null) {
                    mGroupFragmentPresenterImpl.showAdEvent(mUiEvent);
                }
            }
        }
    }

    /**
     * 接受俱乐部关注事件
     *
     * @param subscriptionEvent
     */
    public void onEvent(SubscriptionEvent subscriptionEvent) {
        // Passes the whole subscription event to the presenter's showGroupEvent.
        if (subscriptionEvent != null) {
            if (mGroupFragmentPresenterImpl != null) {
                mGroupFragmentPresenterImpl.showGroupEvent(subscriptionEvent);
            }
        }
    }

    /**
     * Cancels a hide still pending from closeMenu, so a quick reopen is not hidden 500 ms later.
     * It then makes the views visible, sets the shadow to 0.8 alpha at once, rotates the button to
     * 135 degrees over 250 ms and flies the options out.
     */
    @Override
    public void openMenu() {
        if (delayedHandle != null && hideMainRunnable != null) {
            delayedHandle.removeCallbacks(hideMainRunnable);
        }
        showHidedView();
        ObjectAnimator.ofFloat(vShadow, "alpha", 0F, 0.8F).setDuration(0).start();
        ObjectAnimator.ofFloat(publishFab, "rotation", 0F, 135F).setDuration(nDuration / 2).start();
        sendIvs();
    }

    /**
     * The option views go GONE after 500 ms. The shadow fade starts after 300 ms and lasts 200 ms,
     * so it ends just as they are hidden. The options slide back over 300 ms while the button
     * rotates back over 250 ms.
     */
    @Override
    public void closeMenu() {
        delayedHideView();
        ObjectAnimator vShadowAnim = ObjectAnimator.ofFloat(vShadow, "alpha", 0.8F, 0F).setDuration(nDuration * 2 / 5);
        vShadowAnim.setStartDelay(nDuration * 3 / 5);
        vShadowAnim.start();
        closeIvs();
        ObjectAnimator.ofFloat(publishFab, "rotation", 135F, 0F).setDuration(nDuration / 2).start();
    }

    /**
     * Reverses sendIvs. The last animator has no setDuration, so it runs for the animator's
     * default duration.
     */
    private void closeIvs() {
        ObjectAnimator.ofFloat(llPicText, "translationY", -nViewHide - 20, 0).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llPicText, "alpha", 1, 0).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llPicText, "translationX", -10, 0).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llRideo, "alpha", 1, 0).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llRideo, "translationX", -nViewHide - 10, 0).start();

    }

    /**
     * With nViewHide at 270, the picture-text option moves to (-10, -290) and the video option to
     * (-280, 0). Both fade from 0 to 1 over 300 ms.
     */
    private void sendIvs() {

        ObjectAnimator.ofFloat(llPicText, "translationY", 0, -nViewHide - 20).setDuration(nDuration * 3 / 5).start();

        ObjectAnimator.ofFloat(llPicText, "translationX", 0, -10).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llRideo, "translationX", 0, -nViewHide - 10).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llRideo, "alpha", 0, 1).setDuration(nDuration * 3 / 5).start();
        ObjectAnimator.ofFloat(llPicText, "alpha", 0, 1).setDuration(nDuration * 3 / 5).start();
    }

    /**
     * Creates the handler and runnable once and reuses them, so repeated closes post the same
     * runnable that openMenu removes.
     */
    private void delayedHideView() {
        if (delayedHandle == null) {
            delayedHandle = new Handler();
        }
        if (hideMainRunnable == null) {
            hideMainRunnable = new Runnable() {
                @Override
                public void run() {
                    hideViewMenu();
                }
            };
        }
        delayedHandle.postDelayed(hideMainRunnable,nDuration);
    }

    /**
     * Hides the shadow and both option views; it runs only from the runnable posted by
     * delayedHideView.
     */
    private void hideViewMenu() {
        vShadow.setVisibility(View.GONE);
        llPicText.setVisibility(View.GONE);
        llRideo.setVisibility(View.GONE);
    }

    private void showHidedView() {
        vShadow.setVisibility(View.VISIBLE);
        llPicText.setVisibility(View.VISIBLE);
        llRideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTopTitle(String s) {

    }

    @Override
    public void showTopIntroduce(int visibility) {

    }


    /**
     * Any wake event closes this page through onBackPressed.
     */
    public void onEvent(WakeEvent event) {
        onBackPressed();
    }


}
