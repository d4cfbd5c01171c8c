/*
 * Shows the signed-in user's profile page: a collapsing header holds the nickname, agency,
 * counters, verification badge, stars and gender icon, all read from MiraclePrefs by initData.
 * Taps on the header's counters and the rows below open other screens, mostly SubActivity with a
 * "FragmentID" extra, or the base class's navigationToSecondActivity. Tapping the header opens a
 * CameraDialog whose choice drives a TakePhoto instance to pick or capture a cropped image.
 * takeSuccess decodes that image, writes it to a fixed cache file, and uploadPicTask posts the
 * file. On success the returned URL is stored and Info_nUpdata is set so onResume redraws. A
 * second image path through doCameraGetPic, doGalleryGetPic, startPhotoZoom and onActivityResult
 * uses request codes 5, 6 and 7 and shares backgroudFile and cameraUri.
 */
package com.lanvinex.miracle.fragment.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.BitmapUtils;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.StatisticsHelper;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.UriPermissionUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.util.photo.TakePhotoUtils;
import com.lanvinex.miracle.view.CameraDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.listener.AppBarStateChangeListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * The fragment is its own click handler for every profile row, the TakePhoto result listener, and
 * the permission InvokeListener that TakePhotoInvocationHandler calls before a guarded TakePhoto
 * method runs.
 */
public class MyPagerFragment extends SubBasicFragment implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private TextView mNickNameTv;
    private TextView mAgencyTv;
    private ImageView mEditInfoRiv;
    private SimpleDraweeView mAvatarRiv;
    private LinearLayout mStarLlyt;
    private RelativeLayout mIndividualActRlyt;
    private LinearLayout mUserJoinLlyt;
    private LinearLayout mFocusLlyt;
    private LinearLayout mIntegrationLlyt;
    private LinearLayout mFansLlyt;
    private TextView mVitifyIv;
    private TextView mUserJoinNumTv;
    private TextView mAttentionTv;
    private TextView mFansTv;
    private TextView mIntegrationTv;
    private TextView mIdentifyTv;
    private ImageView mSexRiv;
    private Bundle mBundle;
    private RelativeLayout mGroupLlyt;
    private String[] titles;
    private String strPhoto;
    private LoadingDialog loadingDialog;
    private ImageView leftIvBtn;
    private ImageView rightIvBtn;
    private LinearLayout topView;
    private View couponLineView;
    private SimpleDraweeView backgroundIv;
    /**
     * Fixed name for the cropped background image; takeSuccess and handlePicture write it under
     * the cache path and uploadPicTask reads it from there, so each new pick overwrites the
     * previous one.
     */
    private final String IMG_BACKGROUND_PHOTO_TMP = "img_background_photo.jpg";
    private final int BACKGROUND_PHOTO_ID = 1;
    /**
     * Starts equal to BACKGROUND_PHOTO_ID; the background branches in handlePicture, takeSuccess
     * and doCameraGetPic run only while the two match.
     */
    private int photoSelect = 1;
    private RelativeLayout couponRl;
    private RelativeLayout orderListRl;
    private RelativeLayout communityRl;
    private RelativeLayout freedomRl;
    private RelativeLayout activityRl;
    private RelativeLayout postcardRl;
    private RelativeLayout settingRl;
    private RelativeLayout momentRl;
    /**
     * Set by doCameraGetPic to the capture target; handlePicture needs it non-null before it crops
     * a result for request code 5.
     */
    private File backgroudFile;
    private ArrayList<Map<String, Object>> frags = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar mToolbar;
    private boolean isClose = false;
    /**
     * Updated from EventBus Boolean posts in onEvent(Boolean).
     */
    private boolean isTop = true;
    public static String Other_User_ID = "other_user_id";
    /**
     * Created lazily by getTakePhoto, which onCreate calls, so it exists before
     * CameraItemClickListener reads this field directly.
     */
    private TakePhoto takePhoto;
    /**
     * Factory that attaches the given bundle as arguments; initView later copies them into
     * mBundle.
     */
    public static MyPagerFragment getInstance(Bundle b) {
        MyPagerFragment fragment = new MyPagerFragment();
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * Built once by showCameraDialog and reused for every later tap on the header.
     */
    private CameraDialog cameraDialog;
    /**
     * Kept by invoke when a permission check has to wait, so onRequestPermissionsResult can hand
     * it back to PermissionManager and let the pending TakePhoto call go on.
     */
    private InvokeParam invokeParam;


    /**
     * Turns the dialog choice into a TakePhoto request that writes a cropped image to a new temp
     * file; the result comes back through takeSuccess.
     */
    private class CameraItemClickListener implements CameraDialog.OnCameraDialogClick {

        @Override
        public void onClick(CameraDialog.CameraItem item) {
            String strPath = StoragePaths.getCachePath(mContext);
            // The current time in milliseconds makes each pick's file name distinct, so repeated
            // picks do not overwrite one another under cache/temp.
            File file = new File(strPath, "/temp/" + System.currentTimeMillis() + ".jpg");
            // The temp folder may not exist yet, and the output file cannot be written until its
            // parent directory is created.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();

            }
            Uri imageUri = Uri.fromFile(file);
            // Compression and take options are reapplied before every pick, so they hold even if
            // the TakePhoto instance was rebuilt.
            TakePhotoUtils.configCompress(takePhoto);
            TakePhotoUtils.configTakePhotoOptions(takePhoto);

            // Photo picks from the gallery and Camera captures a new shot; both crop with the same
            // 452 and 720 numbers that getTopViewHeight uses, so the result fits the header.
            switch (item) {
                case Photo:
                    takePhoto.onPickFromGalleryWithCrop(imageUri, TakePhotoUtils.getCropOptions(452, 720));
                    break;
                case Camera:
                    takePhoto.onPickFromCaptureWithCrop(imageUri, TakePhotoUtils.getCropOptions(452, 720));
                    break;
            }
            // The dialog closes once the request has started; the image result arrives later
            // through takeSuccess.
            cameraDialog.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto is created and given the saved state before super.onCreate, so a capture that
        // was running when the fragment was recreated can still deliver its result.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Wraps TakePhotoImpl in TakePhotoInvocationHandler bound to this fragment, so calls on the
     * returned proxy pass through invoke() for a permission check before the real method runs.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDetach; it lets onEvent(Boolean) and onEvent(PayloadEvent)
        // receive posts while the fragment is attached.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_my_pager, null);
        // Created here because uploadPicTask shows and dismisses this same dialog throughout an
        // upload.
        loadingDialog = new LoadingDialog(mContext);
        titles = getResources().getStringArray(R.array.tabName);
        // Must come after contentView is inflated, since initView looks up every view from it.
        initView();
        return contentView;
    }

    public int getTopViewHeight() {
        // Multiplies before dividing so the integer result keeps the 452:720 ratio that the crop
        // options also use. For example, a getStoredScreenWidth() of 1080 gives 1080 * 452 / 720 = 678.
        return (((MiracleApp) getActivity().getApplicationContext()).getStoredScreenWidth() * 452) / 720;
    }

    /**
     * Binds the views, sizes the header, sets up the toolbar and listeners, then fills the data;
     * setLietener must run before the final visibility change so that every row already has its
     * listener.
     */
    private void initView() {
        mAvatarRiv = (SimpleDraweeView) contentView.findViewById(R.id.frag_my_pager_riv_avatar);  //头像框
        mSexRiv = (ImageView) contentView.findViewById(R.id.frag_my_pager_riv_sex);             //性别标志
        mEditInfoRiv = (ImageView) contentView.findViewById(R.id.frag_my_pager_riv_edit_info);  //编辑信息标志
        mNickNameTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_nick_name);     //用户昵称
        mAgencyTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_agency);          //所属机构
        mUserJoinNumTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_user_join_news); //资讯
        mAttentionTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_focus);        //关注
        mFansTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_fans);              //粉丝
        mIntegrationTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_integration);//积分
        mIdentifyTv = (TextView) contentView.findViewById(R.id.frag_my_pager_tv_identity);      //校园特派员身份

        mStarLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_stars);             //星级
        mUserJoinLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_user_join);      //资讯
        mFocusLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_focus);             //关注
        mFansLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_fans);               //粉丝
        mIntegrationLlyt = (LinearLayout) contentView.findViewById(R.id.frag_my_pager_llyt_integration);  //积分
        mVitifyIv = (TextView) contentView.findViewById(R.id.frag_my_pager_iv_verify);      //认证标志

        leftIvBtn = (ImageView) contentView.findViewById(R.id.frag_my_pager_left);
        rightIvBtn = (ImageView) contentView.findViewById(R.id.frag_my_pager_right);

        topView = (LinearLayout) contentView.findViewById(R.id.top_view);
        // New RelativeLayout params replace the XML ones, so any layout rules set in XML on these
        // two views are dropped; both get full width and a height of getTopViewHeight().
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, getTopViewHeight());
        topView.setLayoutParams(layoutParams);
        backgroundIv = (SimpleDraweeView) contentView.findViewById(R.id.background_iv);
        backgroundIv.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, getTopViewHeight()));

        momentRl = (RelativeLayout) contentView.findViewById(R.id.moment_rl);
        activityRl = (RelativeLayout) contentView.findViewById(R.id.activity_rl);
        postcardRl = (RelativeLayout) contentView.findViewById(R.id.postcard_rl);
        freedomRl = (RelativeLayout) contentView.findViewById(R.id.freedom_rl);
        settingRl = (RelativeLayout) contentView.findViewById(R.id.setting_rl);
        orderListRl = (RelativeLayout) contentView.findViewById(R.id.orderlist_rl);
        mGroupLlyt = (RelativeLayout) contentView.findViewById(R.id.group_rl);
        couponRl = (RelativeLayout) contentView.findViewById(R.id.coupon_rl);
        communityRl = (RelativeLayout) contentView.findViewById(R.id.community_rl);
        couponLineView = contentView.findViewById(R.id.line_view_coupon);
        // The coupon row and its divider are forced visible whatever the layout XML says.
        couponRl.setVisibility(View.VISIBLE);
        couponLineView.setVisibility(View.VISIBLE);
        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar_layout);
        mToolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        // The menu for the expanded state is inflated at first because the app bar starts out
        // expanded; the offset listener swaps menus later. Every item goes to screen 27.
        mToolbar.inflateMenu(R.menu.menu_my_pager_toolbar_setting_not_explan);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigationToSecondActivity(27);
                return false;
            }
        });
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) contentView.findViewById(R.id.collapsing_toolbar_layout);
        //折叠标题为用户昵称
        mCollapsingToolbarLayout.setTitle(MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName));
        //设置CollapsingToolbarLayout没合拢的状态颜色为透明
        mCollapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.tran));
        //合拢状态颜色
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.main_title_text_color));

        setLietener();

        mBundle = getArguments();
        initData();
        initPager();
        // The setting row is hidden after its listener is attached, so its onClick case can fire
        // only if something shows the row again.
        settingRl.setVisibility(View.GONE);
    }

    private void initPager() {
        // Passes this page's label to the base class's setPageFunction.
        setPageFunction("我的主页");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reloads the profile data again once the activity exists, before the base class runs its
        // own onActivityCreated.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setLietener() {
        mEditInfoRiv.setOnClickListener(this);    //个人信息编辑
        mStarLlyt.setOnClickListener(this);       //星级
        mUserJoinLlyt.setOnClickListener(this);   //资讯
        mFocusLlyt.setOnClickListener(this);      //关注
        mFansLlyt.setOnClickListener(this);       //粉丝
        mIntegrationLlyt.setOnClickListener(this);//积分
        mAvatarRiv.setOnClickListener(this);      //照片

        rightIvBtn.setOnClickListener(this);
        leftIvBtn.setOnClickListener(this);
        momentRl.setOnClickListener(this);
        activityRl.setOnClickListener(this);
        postcardRl.setOnClickListener(this);
        orderListRl.setOnClickListener(this);
        freedomRl.setOnClickListener(this);
        settingRl.setOnClickListener(this);
        mGroupLlyt.setOnClickListener(this);
        couponRl.setOnClickListener(this);
        communityRl.setOnClickListener(this);
        // The header uses its own listener rather than onClick, so tapping it opens the photo
        // picker for a new background.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraDialog();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the fully expanded and fully collapsed states swap menus; states in between
                // keep whichever menu is showing. Clearing first stops items from piling up with
                // each swap.
                if (state == State.EXPANDED) {
                    //展开状态
                    mToolbar.getMenu().clear();
                    mToolbar.inflateMenu(R.menu.menu_my_pager_toolbar_setting_not_explan);
                    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            navigationToSecondActivity(27);
                            return false;
                        }
                    });
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    mToolbar.getMenu().clear();
                    mToolbar.inflateMenu(R.menu.menu_my_pager_toolbar_setting);
                    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            navigationToSecondActivity(27);
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * 给个人界面显示初始化对应的数据
     */
    private void initData() {
        // The background loads only when a URL is stored; the screen width and header height go in
        // as the target size so the decoded image matches the header.
        String strBackPhoto = MiraclePrefs.getString(mContext, R.string.NewMiracle_strBackPhoto);
        if (!TextUtils.isEmpty(strBackPhoto)) {
            FrescoHelper.attachController(backgroundIv,
                    FrescoHelper.buildResizedController(strBackPhoto
                            , ((MiracleApp) getActivity().getApplicationContext()).getStoredScreenWidth(), getTopViewHeight()));

        }
        // Verification counts as passed only for UserInfoState.PASSED; it chooses the badge icon
        // and text and colors stars four and five yellow or gray.
        boolean verift = MiracleApp.getUserInfoState(mContext) == UserInfoState.PASSED ? true : false; //是否实名认证
        mNickNameTv.setText(MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName));//用户昵称
        mAgencyTv.setText(MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName));//所属机构
        mUserJoinNumTv.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserJoinNewsCount)));//资讯
        mAttentionTv.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nFollowCout)));    //关注
        mFansTv.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nFansCount)));        //粉丝
        mIntegrationTv.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nScore)));     //积分
        // Role 3 shows the identity label with the campus envoy text; any other role hides the
        // label and clears its text.
        boolean isSetEnvoy = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nRole) == 3 ? true : false;
        mIdentifyTv.setVisibility(isSetEnvoy ? View.VISIBLE : View.GONE);   //身份标志
        mIdentifyTv.setText(isSetEnvoy ? getResources().getString(R.string.info_campus_envoy) : "");
        // Kept in a field because onClick uses it to open the full-size avatar viewer.
        strPhoto = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto);
        FrescoHelper.loadUrl(strPhoto, mAvatarRiv); //加载用户头像
        mVitifyIv.setBackgroundResource(verift ? R.drawable.icon_validation_ok : R.drawable.icon_validation_no);    //认证标志
        mVitifyIv.setText(verift ? R.string.verified : R.string.unverified);                                        //认证标志
        ((ImageView) contentView.findViewById(R.id.frag_my_pager_iv_star_four)).
                setImageResource(verift ? R.drawable.icon_rank_star_yellow : R.drawable.icon_rank_star_gray);       //4星级
        ((ImageView) contentView.findViewById(R.id.frag_my_pager_iv_star_five)).
                setImageResource(verift ? R.drawable.icon_rank_star_yellow : R.drawable.icon_rank_star_gray);       //5星级
        int sex = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nGender);
        mSexRiv.setVisibility(View.VISIBLE);
        // Gender 1 shows the male icon and 2 the female icon; any other value, such as 0, hides
        // the icon.
        if (sex == 1) {

            mSexRiv.setImageResource(R.drawable.ic_man);  //男
        } else if (sex == 2) {

            mSexRiv.setImageResource(R.drawable.ic_girl); //女
        } else {
            mSexRiv.setVisibility(View.GONE);
        }
    }

    /**
     * Receives Boolean posts from EventBus and stores the value before calling touchMode.
     */
    public void onEvent(Boolean isTop) {
        this.isTop = isTop;
        touchMode();
    }

    /**
     * Refreshes only the follow count, and reads it from prefs rather than from the event.
     */
    public void onEvent(PayloadEvent payloadEvent) {
        mAttentionTv.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nFollowCout)));//关注
    }

    @Override
    public void onResume() {
        // Info_nUpdata works as a one-shot flag. It is reset to 0 before the reload so that each
        // change triggers just one redraw. uploadPicTask sets it to 1 after a successful upload.
        if (MiraclePrefs.getInt(mContext, R.string.Info_nUpdata) == 1) {
            MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 0);
            initData();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // TakePhoto saves its state into the same bundle first so that onCreate can hand it back
        // when the fragment is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Converts the raw grant result into a permission type, then passes it with the
        // invokeParam stored by invoke so the waiting TakePhoto call can resume or report denial.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(getActivity(), type, invokeParam, this);
    }

    @Override
    public void onDetach() {
        // Releases the background image and Fresco's memory cache, and stops EventBus delivery
        // once the fragment leaves its activity.
        backgroundIv.setBackground(null);
        FrescoHelper.clearMemoryCache();
        EventBus.getDefault().unregister(this);
        System.gc();
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        // The edit icon and the star row share one case and open SubActivity screen 3. Follow and
        // fans both open screen 35, told apart by user_list_type 1 and 2.
        switch (v.getId()) {
            case R.id.frag_my_pager_riv_edit_info://编辑个人信息
            case R.id.frag_my_pager_llyt_stars:
                Intent intentInfo = new Intent(getActivity(), SubActivity.class);
                Bundle bundleInfo = new Bundle();
                bundleInfo.putInt("FragmentID", 3);
                intentInfo.putExtras(bundleInfo);
                startActivity(intentInfo);
                break;
            case R.id.frag_my_pager_llyt_user_join://资讯
                navigationToMyDetail(21);
                break;
            case R.id.frag_my_pager_llyt_focus://关注
                Bundle bundle = new Bundle();
                bundle.putInt("user_list_type", 1);
                navigationToSecondActivity(35, bundle);
                break;
            case R.id.frag_my_pager_llyt_fans://粉丝
                Bundle bundle1 = new Bundle();
                bundle1.putInt("user_list_type", 2);
                navigationToSecondActivity(35, bundle1);
                break;
            case R.id.frag_my_pager_llyt_integration://积分
                Bundle bundle2 = new Bundle();
                bundle2.putInt("nUserID", MiracleApp.getUserId(getActivity().getApplicationContext()));
                navigationToSecondActivity(39, bundle2);
                break;
            case R.id.frag_my_pager_riv_avatar:           //查看大图
                // With no avatar URL stored the tap does nothing, because the viewer would have no
                // image to show.
                if (TextUtils.isEmpty(strPhoto)) return;
                Intent intent = new Intent(mContext, SinglePhotoViewActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("photo_view_imageurl", strPhoto);
                intent.putExtras(bundle3);
                startActivity(intent);
                break;
            case R.id.frag_my_pager_right://设置
                navigationToSecondActivity(27);
                break;
            case R.id.moment_rl:
                // 进入个人动态页面
                navigationToSecondActivity(83, new Bundle());
                break;
            case R.id.activity_rl:
                // 进入我的活动页面
                Bundle bundle4 = new Bundle();
                navigationToSecondActivity(90, bundle4);
                break;
            case R.id.postcard_rl:      //我的明信片
                Bundle bundlePostCard = new Bundle();
                // The bundle is brand new and never holds "rcuserid", so is_my_post_card is always
                // true here.
                bundlePostCard.putBoolean("is_my_post_card", !bundlePostCard.containsKey("rcuserid"));
                navigationToSecondActivity(84, bundlePostCard);
                break;
            case R.id.orderlist_rl:  //订单列表
                // The order page URL is the server domain with a relative path appended, so the
                // domain must end with a slash. For example, a domain ending in "/" plus
                // "index.php/shop/order/orderlist.html" gives a full page URL.
                String shareOrder = ServerUrls.getServerDomain();
                StringBuilder shareOrderSB = new StringBuilder(shareOrder)
                        .append("index.php/shop/order/orderlist.html");
                IntentLauncher.openWebShare(mContext, shareOrderSB.toString());
                break;
            case R.id.freedom_rl:       //自由世界
                navigationToSecondActivity(91, new Bundle());
                break;
            case R.id.setting_rl:
                Intent settings = new Intent(getActivity(), SubActivity.class);
                Bundle bundleSetting = new Bundle();
                bundleSetting.putInt("FragmentID", 124);
                bundleSetting.putInt("target_type", 0);
                settings.putExtras(bundleSetting);
                startActivity(settings);
                break;
            case R.id.group_rl:    //我加入的论坛
                Intent intentGroup = new Intent(getActivity(), SubActivity.class);
                Bundle bundleGroup = new Bundle();
                bundleGroup.putInt("FragmentID", 106);
                bundleGroup.putBoolean("IS_ALL", false);
                intentGroup.putExtras(bundleGroup);
                startActivity(intentGroup);
                break;
            case R.id.coupon_rl:
                Intent intentCoupon = new Intent(getActivity(), SubActivity.class);
                Bundle bundleCoupon = new Bundle();
                bundleCoupon.putInt("FragmentID", 115);
                intentCoupon.putExtras(bundleCoupon);
                startActivity(intentCoupon);
                break;
            case R.id.community_rl:
                Intent intentCommunity = new Intent(getActivity(), SubActivity.class);
                Bundle bundleCommunity = new Bundle();
                bundleCommunity.putInt("FragmentID", 128);
                intentCommunity.putExtras(bundleCommunity);
                startActivity(intentCommunity);
                break;
        }
    }

    /**
     * 跳转到个人信息界面
     *
     * @param FragmentID 对应界面的标志
     */
    private void navigationToMyDetail(int FragmentID) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", FragmentID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, whatever its code. After that, only RESULT_OK results
        // reach handlePicture, which acts only on request codes 5, 6 and 7.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            handlePicture(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Output target of the latest system crop, set by startPhotoZoom and read by handlePicture
     * when request 7 returns.
     */
    private Uri cameraUri = null;

    /**
     * 图片处理
     *
     * @param requestCode
     * @param data
     */
    private void handlePicture(int requestCode, Intent data) {
        if (requestCode == 5 && photoSelect == BACKGROUND_PHOTO_ID && backgroudFile != null) {
            startPhotoZoom(Uri.fromFile(backgroudFile));
        }
        if (requestCode == 6 && data != null) {// 处理相册选择的照片
            startPhotoZoom(data.getData());
        }
        if (requestCode == 7 && data != null) {// 处理照片剪辑返回的图片
            Bitmap bmap = null;
            Uri uri = cameraUri;
            bmap = BitmapUtils.decodeCenterSquare(uri.getPath());
            if (photoSelect == BACKGROUND_PHOTO_ID) {
                // A failed decode stops here silently, so nothing is saved or uploaded.
                if (bmap == null) return;
                BitmapUtils.saveBitmapToFile(bmap, StoragePaths.getCachePath(mContext) + IMG_BACKGROUND_PHOTO_TMP);
                // The bitmap is freed once it is saved, because the upload reads the file rather
                // than the bitmap.
                bmap.recycle();
                System.gc();
                uploadPicTask();
            }
        }
    }

    private void showCameraDialog() {
        // The dialog and its listener are created only once; show is skipped when the dialog is
        // already open, so repeated taps do not stack it.
        if (cameraDialog == null) {
            cameraDialog = new CameraDialog(getActivity());     //初始化对话框
            //设置点击事件的监听
            cameraDialog.setOnCameraDialogClick(new CameraItemClickListener());
        }
        //显示提示框
        if (!cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }


    @Override
    public void takeSuccess(TResult takeResult) {
        // Uses the compressed copy's path from TakePhoto, then follows the same steps as request 7
        // in handlePicture: decode, save to the fixed cache file, free the bitmap and upload.
        String path = takeResult.getImage().getCompressPath();
        Bitmap bmap = null;
        bmap = BitmapUtils.decodeCenterSquare(path);
        if (photoSelect == BACKGROUND_PHOTO_ID) {
            if (bmap == null) return;
            BitmapUtils.saveBitmapToFile(bmap, StoragePaths.getCachePath(mContext) + IMG_BACKGROUND_PHOTO_TMP);
            bmap.recycle();
            System.gc();
            uploadPicTask();
        }
    }

    @Override
    public void takeFail(TResult takeResult, String msg) {

    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permission needed by the TakePhoto method being called. A WAIT result means a
        // request is pending, so the call is stored for onRequestPermissionsResult. The type goes
        // back to the invocation handler.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * 上传背景图片
     */
    private void uploadPicTask() {
        // The dialog is shown before the file check, so the missing-file branch must dismiss it
        // again.
        loadingDialog.show();
        String path = StoragePaths.getCachePath(mContext) + IMG_BACKGROUND_PHOTO_TMP;
        File file = new File(path);
        if (file == null || !file.exists()) {
            if (loadingDialog != null) {
                loadingDialog.setTextViewVisible(View.GONE);
                loadingDialog.dismiss();
            }
            return;
        }
        // Form fields for the multipart post: the image file under "file" and the current user ID
        // under "nUserID".
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("file", file);
        params.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(getActivity(), "Setting.backPhoto", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (loadingDialog != null) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                //因为上传成功后返回服务器端照片对应的地址
                MiraclePrefs.putString(mContext, R.string.NewMiracle_strBackPhoto, result.getStrBackPhotoUrl());
                FrescoHelper.loadUrl(result.getStrBackPhotoUrl(), backgroundIv);
                MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 1);
                ToastUtil.showToast(mContext, R.string.upload_background_success);
            }

            @Override
            public void onFailure(String result) {
                if (loadingDialog != null) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                // Failure shows the server's message text, while onError below shows a generic
                // upload-failed message.
                ToastUtil.showToast(mContext, result);
            }

            @Override
            public void onError(int errcode, String errmsg) {
                if (loadingDialog != null) {
                    loadingDialog.setTextViewVisible(View.GONE);
                    loadingDialog.dismiss();
                }
                ToastUtil.showErrorToast(mContext, mContext.getString(R.string.upload_fail));
            }

            @Override
            public void onProgress(long progress, long total) {
                if (loadingDialog == null) return;
                // The percentage is computed in long before the cast. For example, 512 of 2048
                // bytes gives 512 * 100 / 2048 = 25, shown as "25%". At 2048 of 2048 it reaches
                // 100 and the release text replaces the number.
                int currentProgress = (int) (progress * 100 / total);   //当前进度
                loadingDialog.setTextViewVisible(View.VISIBLE);
                if (currentProgress < 100) {
                    String msg = new StringBuilder().append(currentProgress).append("%").toString();//100%
                    loadingDialog.setText(msg);
                } else {
                    String msg = mContext.getString(R.string.release_now);
                    loadingDialog.setText(msg);//已上传,正在发布
                }
                super.onProgress(progress, total);
            }
        });
    }

    /**
     * Starts the system camera with request code 5, writing to backgroudFile. It returns false if
     * anything throws and true once the intent has started.
     */
    public boolean doCameraGetPic() {
        try {
            String strPath = StoragePaths.getCachePath(mContext);

            Uri imageUri = null;
            StatisticsHelper.trackPageJump(mContext, MyPagerFragment.class, android.provider.MediaStore.class
                    , mContext.getString(R.string.take_photos));
            if (photoSelect == BACKGROUND_PHOTO_ID) {
                backgroudFile = new File(strPath, IMG_BACKGROUND_PHOTO_TMP);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(mContext.getApplicationContext(),
                            "com.lanvinex.miracle.provider", backgroudFile);
                } else {
                    imageUri = Uri.fromFile(backgroudFile);
                }
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the image picker on external media with request code 6; it returns false after a toast
     * when no app can handle the intent.
     */
    public boolean doGalleryGetPic() {
        try {
            StatisticsHelper.trackPageJump(mContext, MyPagerFragment.class, android.provider.MediaStore.class
                    , mContext.getString(R.string.from_gallery));

            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 6);
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtil.showToast(mContext, R.string.do_gallery_get_pic_fail);
            return false;
        }
        return true;
    }

    /**
     * Sends the image to the system crop screen with request code 7, giving it a crop output URI
     * built from the input URI's encoded path. That URI is saved in cameraUri so handlePicture can
     * read the result.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        int scale = BACKGROUND_PHOTO_ID;
        // On N and above the input path is wrapped as a provider content URI, and read and write
        // grants go to every app that could handle the crop.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            File encodedFile = new File(uri.getEncodedPath());
            Uri contentUri = FileProvider.getUriForFile(mContext.getApplicationContext(),
                    "com.lanvinex.miracle.provider", encodedFile);
            UriPermissionUtils.grantUriToIntentHandlers(mContext, intent, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(contentUri, "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        /**
         * aspectX和aspectY是宽高的比例，outputX和Y是裁剪的大小
         * com.android.camera.action.CROP 这个是调用安卓系统自带的剪切
         */

        intent.putExtra("crop", "true");
        // With scale equal to 1, the aspect is 720 by 452, the same width-to-height ratio the
        // header uses in getTopViewHeight.
        intent.putExtra("aspectX", scale * 2 * 360);
        intent.putExtra("aspectY", scale * 2 * 226);
        // The requested output size is 400 by 300 pixels.
        intent.putExtra("outputX", 100 * 4);
        intent.putExtra("outputY", 75 * 4);
        intent.putExtra("return-data", true);
        // The crop output points at the same file path as the input, so the crop writes its result
        // over the source image.
        File encodedFile = new File(uri.getEncodedPath());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(mContext.getApplicationContext(),
                    "com.lanvinex.miracle.provider", encodedFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            UriPermissionUtils.grantUriToIntentHandlers(mContext, intent, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(encodedFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        startActivityForResult(intent, 7);
    }

    private void touchMode() {

    }
}
