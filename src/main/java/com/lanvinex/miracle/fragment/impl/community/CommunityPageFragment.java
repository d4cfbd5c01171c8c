/*
 * Hosts a community detail page: a header with the community's name, avatar, rating, experience
 * bar and sponsorship badge, buttons for applying, following and sharing, and a two-tab pager
 * holding an info page and an activity list. Setup reads a Community object or a numeric id from
 * the arguments, builds both child fragments and wraps each in its own presenter, then asks the
 * page presenter to load data. The page presenter must be supplied through setPresenter before
 * onCreateView, because init only loads when it is non-null. Results come back through the
 * set/show callbacks and setInfoData, and the fragment stays an EventBus subscriber from
 * onCreateView until onDetach.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.click.LoginGuardClickListener;
import com.lanvinex.miracle.event.ResizeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.presenter.community2.ActivityListContract;
import com.lanvinex.miracle.presenter.community2.ActivityListPresenterImpl;
import com.lanvinex.miracle.presenter.community2.CommunityContract;
import com.lanvinex.miracle.presenter.community2.CommunityPresenterImpl;
import com.lanvinex.miracle.presenter.community2.OrganizationContract;
import com.lanvinex.miracle.ui.adapter.SimplePageAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.popupwindow.ItemModel;
import com.lanvinex.miracle.view.popupwindow.TopBarPopupWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构详情页
 */
public class CommunityPageFragment extends SubBasicFragment implements View.OnClickListener,
        OrganizationContract.OrganizationView {

    //扩展字段Key
    public static final String CommunityModelKey = "CommunityModelKey";
    /**
     * Argument key for a numeric community id, used when no Community object is passed; the same
     * key carries the id on to the activity tab and the manage screen.
     */
    public static final String CommunityIdKey = "CommunityIdKey";

    private ViewPager mViewPager;
    private String[] titles;
    private SimplePageAdapter mSimplePageAdapter;
    /**
     * Page list handed to SimplePageAdapter; initViewPager fills each map with a "title" and a
     * "frag" entry, in the same order as titles and listFg.
     */
    private ArrayList<Map<String, Object>> frags = new ArrayList<>();
    private ArrayList<String> tabNameList = new ArrayList<>();
    private List<Fragment> listFg = new ArrayList<>();
    private TabLayout mTabLayout;

    /**
     * Presenters for the two child tabs, created in initViewPager; setInfoData feeds both once the
     * page data arrives.
     */
    private CommunityContract.CommunityPresenter infoPresenter;
    private ActivityListContract.ActivityListPresenter actPresenter;

    /**
     * Page-level presenter injected through setPresenter; init and every click handler check it
     * for null, so nothing loads or reacts until it is set.
     */
    private OrganizationContract.OrganizationBaseView presenter;
    private LoadingDialog mLoadingDialog;

    /**
     * Created on the first admin tap of the top-right button and reused afterwards, so its item
     * list reflects the community as it was at that first tap.
     */
    private TopBarPopupWindow mTopBarPopupWindow;

    private TextView titleView,
            applyTv,
            focusTv,
            actNumTv,
            focusNumTv,
            rankNumTv,
            experienceTv,
            sponsorShipTv,
            communityNameTv;
    private ImageButton backBtn, rightRightBtn;
    private RatingBar starRb;
    private ProgressBar expProgressBar;
    private SimpleDraweeView avatarSdv;
    private ImageView sponsorShipIv;

    //社群信息
    private Community community;
    //社群ID
    private int communityId = -1;
    //判断是否属于社群管理员
    private boolean isAdmin = false;

    /**
     * Created in init with this fragment as its click listener, so its buttons arrive in onClick;
     * onDetach sets it to null, which is why showShare and onClick check it.
     */
    private ShareToFourDialog shareToFourDialog;

    /**
     * The arguments should carry CommunityModelKey, CommunityIdKey or both; with neither, the page
     * closes itself during init.
     */
    public static CommunityPageFragment getInstance(Bundle bundle) {
        CommunityPageFragment fm = new CommunityPageFragment();
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered before init so the subscription spans the whole view lifetime; the matching
        // unregister is in onDetach.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_community_page, container, false);
        init();
        return contentView;
    }

    /**
     * @用途：初始化函数
     */
    private void init() {
        findId();
        setListener();

        Bundle bundle = getArguments();
        // The id defaults to -1 when absent, and -1 serves as the "no id" marker throughout this
        // class.
        community = bundle != null && bundle.containsKey(CommunityModelKey) ? (Community) bundle.getParcelable(CommunityModelKey) : null;
        communityId = bundle != null && bundle.containsKey(CommunityIdKey) ? bundle.getInt(CommunityIdKey) : -1;

        // With neither source there is nothing to load, so the page backs out and skips the rest
        // of setup, leaving the pager and dialogs unbuilt.
        if ((community == null && communityId == -1)) {
            onBackPressed();
            return;
        }

        // Index 0 is the info tab and index 1 the activity tab, matching the order in which
        // initViewPager adds fragments to listFg.
        titles = new String[]{getString(R.string.main_page),
                getString(R.string.activity)};

        initViewPager();

        mLoadingDialog = new LoadingDialog(mContext);
        shareToFourDialog = new ShareToFourDialog(mContext, this);

        // Loading starts only if setPresenter ran earlier; the loading dialog shown here stays up
        // until loadingDialog(false) is called.
        if (presenter != null) {
            presenter.onContextReady(mContext);
            loadingDialog(true);
            // Both values are passed so the presenter can use whichever one is present.
            presenter.onCommunityAction(community, communityId);

        }

    }

    private void findId() {
        mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
        titleView = (TextView) contentView.findViewById(R.id.tv_top_bar_title_no_to_of);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        rightRightBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right_right);

        expProgressBar = (ProgressBar) contentView.findViewById(R.id.frag_community_pb_exp);
        applyTv = (TextView) contentView.findViewById(R.id.frag_community_tv_apply);
        focusTv = (TextView) contentView.findViewById(R.id.frag_community_tv_focus);
        communityNameTv = (TextView) contentView.findViewById(R.id.frag_community_page_tv_community_name);
        actNumTv = (TextView) contentView.findViewById(R.id.frag_community_page_tv_community_act);
        focusNumTv = (TextView) contentView.findViewById(R.id.frag_community_page_tv_community_focus);
        rankNumTv = (TextView) contentView.findViewById(R.id.frag_community_page_tv_community_rank);
        avatarSdv = (SimpleDraweeView) contentView.findViewById(R.id.frag_community_page_riv_avatar);
        starRb = (RatingBar) contentView.findViewById(R.id.frag_community_page_ratingBar);
        experienceTv = (TextView) contentView.findViewById(R.id.frag_community_page_tv_experience);
        sponsorShipTv = (TextView) contentView.findViewById(R.id.frag_community_page_tv_wallet);
        sponsorShipIv = (ImageView) contentView.findViewById(R.id.frag_community_page_iv_wallet);
    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button goes through the presenter rather than closing directly; closing
                // happens through onBack.
                if (presenter != null) {
                    presenter.onDataLoaded();
                }
            }
        });

        // Apply requires login through LoginGuardClickListener, and it acts only when the apply
        // status is 2; any other status makes the tap a no-op.
        applyTv.setOnClickListener(new LoginGuardClickListener(mContext) {
            @Override
            public void onGuardedClick(View v) {
                if (presenter != null && community != null) {
                    if (community.getNApplyStatus() == 2) {
                        mLoadingDialog.show();
                        presenter.onFollowStart();
                    }
                }
            }
        });

        // When the follow status is anything but 1, the request is sent at once; at 1 the user
        // must first confirm in showDialog, which then makes the same onInfoStart call.
        focusTv.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (presenter != null && community != null) {
                    if (community.getNFollowStatus() != 1) {
                        mLoadingDialog.show();
                        presenter.onInfoStart();
                    } else {
                        showDialog();

                    }
                }
            }
        });

        rightRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (community == null) {
                    return;
                }

                // Admins (flag 1) get a popup offering share and manage; everyone else goes
                // straight to the share dialog.
                if (community.getNIsAdmin() == 1) {
                    if (mTopBarPopupWindow == null) {
                        mTopBarPopupWindow = new TopBarPopupWindow(mContext);
                        mTopBarPopupWindow.setItemModels(getItem(community));
                        mTopBarPopupWindow.setOnItemClickListener(new TopBarPopupWindow.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Positions follow the order built in getItem: 0 is share and 1 is
                                // manage.
                                switch (position) {
                                    case 0:
                                        showShare();
                                        break;
                                    case 1:
                                        toManage();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    // Prevents a second drop-down when the button is tapped while the popup is
                    // already open.
                    if (!mTopBarPopupWindow.isShowing()) {
                        mTopBarPopupWindow.showAsDropDown(rightRightBtn);
                    }
                } else {
                    showShare();
                }
            }
        });
    }


    /**
     * Confirmation step for the followed state; cancel does nothing, and confirm shows the loading
     * dialog before calling the presenter, like the direct path in the focus listener.
     */
    private void showDialog() {
        Dialog.ShowTwoBtnDialog(mContext, mContext.getString(R.string.unfollow), mContext.getString(R.string.unfollow_community), new Dialog.DialogClickListener() {
            @Override
            public void confirm() {
                mLoadingDialog.show();
                presenter.onInfoStart();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void showShare() {
        // This method is reached both from the popup and directly, so the popup is closed first to
        // keep it from staying over the dialog.
        if (mTopBarPopupWindow != null && mTopBarPopupWindow.isShowing()) {
            mTopBarPopupWindow.dismiss();
        }
        if (shareToFourDialog != null) {
            shareToFourDialog.show();
        }
    }

    private void toManage() {
        // Only popup position 1 leads here, so the popup already exists.
        if (mTopBarPopupWindow.isShowing()) {
            mTopBarPopupWindow.dismiss();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(CommunityIdKey, communityId);
        // Opens the management screen with the community id as its only argument.
        navigationToSecondActivity(133, bundle);
    }

    /**
     * Share is always the first item and manage is appended only for admins, so the list has one
     * or two entries.
     */
    private List<ItemModel> getItem(Community community) {
        List<ItemModel> itemModels = new ArrayList<>();
        ItemModel itemModel = new ItemModel();
        itemModel.setContentStr(getString(R.string.share));
        itemModel.setImageUrlResId(R.drawable.share);
        itemModels.add(itemModel);
        if (community != null && community.getNIsAdmin() == 1) {
            ItemModel itemModel1 = new ItemModel();
            itemModel1.setContentStr(getString(R.string.manage));
            itemModel1.setImageUrlResId(R.drawable.icon_community_page_manage);
            itemModels.add(itemModel1);
        }


        return itemModels;
    }

    private void initViewPager() {
        CommunityPageInfoFragment fm1;
        CommunityPageActFragment fm2;

        fm1 = CommunityPageInfoFragment.getInstance(new Bundle());


        Bundle bundle = new Bundle();
        if (community != null) {
            // When a Community object was passed, its organization id string replaces communityId:
            // "42" gives 42, while an empty or null string gives -1.
            communityId = TextUtils.isEmpty(community.getNOrganizationID()) ? -1 : Integer.valueOf(community.getNOrganizationID());
        } else if (communityId == -1) {
            onBackPressed();
        }

        // The activity tab receives the id through its arguments; the info tab starts with empty
        // arguments and is filled later through infoPresenter.
        bundle.putInt(CommunityIdKey, communityId);
        fm2 = CommunityPageActFragment.getInstance(bundle);

        listFg.add(fm1);
        listFg.add(fm2);


        // Each presenter wraps one tab fragment; setInfoData reaches the tabs only through these
        // two references.
        actPresenter = new ActivityListPresenterImpl(fm2);
        infoPresenter = new CommunityPresenterImpl(fm1);

        // Indexes listFg by position in titles, so both must have the same length and order; two
        // titles and two fragments yield two page maps.
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> frag = new HashMap<>();
            frag.put("title", titles[i]);
            frag.put("frag", listFg.get(i));
            tabNameList.add(titles[i]);
            frags.add(frag);
        }

        mSimplePageAdapter = new SimplePageAdapter(getChildFragmentManager(), frags);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.main_page)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.job_activity)));

        mViewPager.setAdapter(mSimplePageAdapter);
        mViewPager.setCurrentItem(0);
        // Attaching the pager links tab taps and page swipes to each other.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mSimplePageAdapter);
    }

    @Override
    public void showTopTitle(String title) {
        titleView.setText(title);
    }

    /**
     * No-op: findId binds no left-right button, so calls from the presenter have no visible
     * effect.
     */
    @Override
    public void setLeftRightIbtDrawable(int drawableResId) {

    }

    @Override
    public void showLeftRightIbt(boolean isShow) {

    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void setSponsorShipTv(String sponsorShipTvText) {
        sponsorShipTv.setText(sponsorShipTvText);
    }

    @Override
    public void setProgress(int progress) {
        expProgressBar.setProgress(progress);
    }

    @Override
    public void setStar(int star) {
        starRb.setRating(star);
    }

    @Override
    public void setAvatar(String avatarUrl) {
        FrescoHelper.attachController(avatarSdv, FrescoHelper.buildController(avatarUrl));
    }

    @Override
    public void setCommunityName(String name) {
        communityNameTv.setText(name);
    }

    @Override
    public void setActNum(String actNumTvString) {
        actNumTv.setText(actNumTvString);
    }

    @Override
    public void setFocusNum(String focusNumTvString) {
        focusNumTv.setText(focusNumTvString);
    }

    @Override
    public void setRankNum(String rankNumTvString) {
        rankNumTv.setText(rankNumTvString);
    }

    @Override
    public void setExperience(String experienceTvString) {
        experienceTv.setText(experienceTvString);
    }

    @Override
    public void setSponsorShipBg(int sponsorShipBg) {
        sponsorShipIv.setImageResource(sponsorShipBg);
    }

    @Override
    public void setSponsorShipTvTextColor(int textColor) {
        // The argument must be a color resource id, which is resolved here to a color value.
        sponsorShipTv.setTextColor(getResources().getColor(textColor));
    }

    @Override
    public void showApplyTv(boolean isShow) {
        applyTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFocusTv(boolean isShow) {
        focusTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setApplyTvText(int stringResId) {
        applyTv.setText(getString(stringResId));
    }

    @Override
    public void setFocusTvText(int stringResId) {
        focusTv.setText(getString(stringResId));
    }

    @Override
    public void setApplyTvTextColor(int textColor) {
        applyTv.setTextColor(getResources().getColor(textColor));
    }

    @Override
    public void setFocusTvTextColor(int textColor) {
        focusTv.setTextColor(getResources().getColor(textColor));
    }

    @Override
    public void setApplyTvBg(int bgResId) {
        applyTv.setBackgroundResource(bgResId);
    }


    @Override
    public void setFocusTvBg(int bgResId) {
        focusTv.setBackgroundResource(bgResId);
    }

    @Override
    public void setApplyTvDrawable(int drawableResId) {
        // Sets only the left drawable, leaving the other three sides empty (0); passing 0 as
        // drawableResId removes the icon.
        applyTv.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
    }

    @Override
    public void setFocusTvDrawable(int drawableResId) {
        focusTv.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
    }

    @Override
    public void showToast(int msg) {
        ToastUtil.showRes(mContext, msg);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(mContext, msg);
    }

    @Override
    public void setRightRightIbtDrawable(int drawableResId) {
        rightRightBtn.setImageResource(drawableResId);
    }

    @Override
    public void showRightRightIbt() {
        rightRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The click paths call mLoadingDialog.show() directly, so closing the dialog always depends on
     * a later call here with false.
     */
    @Override
    public void loadingDialog(boolean showDialog) {
        if (showDialog) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void setInfoData(Community data) {
        // Stores the loaded community so that the click handlers read fresh status flags, then
        // hands it to the info tab's presenter for display.
        if (infoPresenter != null) {
            community = data;
            infoPresenter.addCommunity(data);
            infoPresenter.showCachedList();
        }
        if (actPresenter != null) {
            // Tells the activity tab whether this user administers the community (flag 1); data
            // must be non-null here because getNIsAdmin is called on it.
            isAdmin = data.getNIsAdmin() == 1;
            actPresenter.setAdminState(isAdmin);
        }
    }

    @Override
    public void setPresenter(OrganizationContract.OrganizationBaseView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetach() {
        // Teardown mirrors onCreateView: the presenter is told it is complete, the EventBus
        // subscription ends, and the share dialog is dropped.
        if (presenter != null) {
            presenter.onComplete();
        }
        EventBus.getDefault().unregister(this);
        shareToFourDialog = null;
        super.onDetach();
    }

    /**
     * Receives clicks from the share dialog's buttons; the clicked view id tells the presenter
     * which button was chosen, and then the dialog closes.
     */
    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onInfoStatus(view.getId());
        }
        if (shareToFourDialog != null) {
            shareToFourDialog.dismiss();
        }

    }


    /**
     * EventBus calls this by method name for each posted ResizeEvent; it repeats the apply tap's
     * path, including the status-2 check, but without the login guard.
     */
    public void onEvent(ResizeEvent event) {
        if (presenter != null && community != null) {
            if (community.getNApplyStatus() == 2) {
                mLoadingDialog.show();
                presenter.onFollowStart();
            }
        }
    }
}
