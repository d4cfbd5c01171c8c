/*
 * Builds the signed-in user's profile page from values cached in MiraclePrefs: name, agency,
 * department, score, counts, avatar, gender, verification state, newest moment and postcard.
 * onCreateView inflates the layout and finds the views. onActivityCreated then registers with
 * EventBus and fills in the profile fields. Each onStart re-reads those fields only when the
 * Info_nUpdata flag is 1, but always redraws the verification, moment and postcard sections. A
 * PayloadEvent refreshes only the follow count. onClick sends taps to other screens, mostly
 * through SubActivity with a FragmentID, and onDetach undoes the EventBus registration.
 */
package com.lanvinex.miracle.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.MainBasicFragment;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.image.FrescoHelper;

import de.greenrobot.event.EventBus;

/**
 * Description:用户信息
 */
public class RecordFragment extends MainBasicFragment implements View.OnClickListener, ViewInitializer {

    /**
     * 用户的头像 用户昵称 机构名称 部门 入圈信息 圈粉数 圈友数 性别
     */
    private ImageView ivVerify, ivSex;
    /**
     * Found in initViews; tvName and tvAgency are set to null again in onDetach.
     */
    private TextView tvName, tvAgency, tvUserJoinNews, tvAttention, tvFans, tvClass, tvEditInfo;
    private SimpleDraweeView rivSurface;
    /**
     * Filled by initInfo from the cached photo URL. An empty value makes the avatar tap do
     * nothing.
     */
    private String strPhoto;
    private Button btRight;
    private RelativeLayout rlMymoment, rlActivity, rlJob, rlPostCard;

    /**
     * 实例化
     *
     * @param bundle bundle
     */
    public static RecordFragment getInstance(Bundle bundle) {
        RecordFragment recordFragment = new RecordFragment();
        recordFragment.setArguments(bundle);
        return recordFragment;
    }

    /**
     * 类初始化
     * <p/>
     * {@link RecordFragment#getInstance(Bundle)}
     */
    public RecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.record_fragment, container, false);
        // initViews reads from contentView, so the layout must be inflated first.
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * EventBus calls this by its method name. The event's contents are not read; the follow count
     * is read again from MiraclePrefs instead.
     */
    public void onEvent(PayloadEvent event) {
        tvAttention.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nFollowCout)));
    }


    @Override
    public void initViews() {
        ivVerify = (ImageView) contentView.findViewById(R.id.iv_verify);
        tvName = (TextView) contentView.findViewById(R.id.tv_info_name);
        tvAgency = (TextView) contentView.findViewById(R.id.tv_info_agency);
        tvClass = (TextView) contentView.findViewById(R.id.tv_info_class);
        tvUserJoinNews = (TextView) contentView.findViewById(R.id.tv_moment_num);
        tvAttention = (TextView) contentView.findViewById(R.id.tv_attention_num);
        tvFans = (TextView) contentView.findViewById(R.id.tv_fans_num);
        rivSurface = (SimpleDraweeView) contentView.findViewById(R.id.riv_info_head_pic);

        rlMymoment = (RelativeLayout) contentView.findViewById(R.id.rl_my_moment);
        rlActivity = (RelativeLayout) contentView.findViewById(R.id.rl_activity);
        rlJob = (RelativeLayout) contentView.findViewById(R.id.rl_job);
        rlPostCard = (RelativeLayout) contentView.findViewById(R.id.rl_postcard);
        ivSex = (ImageView) contentView.findViewById(R.id.iv_sex);

        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        // The right top-bar button becomes the settings entry, and the back button is hidden
        // further down.
        btRight.setVisibility(View.VISIBLE);
        btRight.setText(R.string.menu_setting);
        tvEditInfo = (TextView) contentView.findViewById(R.id.tv_attention_or_edit);

        ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(R.string.menu_record);
        contentView.findViewById(R.id.bt_top_bar_back).setVisibility(View.GONE);
        tvEditInfo.setText(R.string.info_edit_info);
        // Listeners are attached last because setListener uses the views found above.
        setListener();
    }

    @Override
    public void onStart() {
        // The flag is set back to 0 before reloading, so later starts skip the reload until
        // something sets it to 1 again. The three sections below are redrawn on every start.
        if (MiraclePrefs.getInt(mContext, R.string.Info_nUpdata) == 1) {
            MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 0);
            initInfo();
        }
        setVerify();
        setMoment();
        setPostCardPic();
        super.onStart();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.mine_page));
        // Checked first so that a repeated initData does not register the same subscriber twice;
        // onDetach unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initInfo();
    }

    /**
     * 初始化个人信息
     */
    private void initInfo() {
        String name = MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName);
        String agency = MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName);
        strPhoto = MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto);
        int momentNum = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserJoinNewsCount);
        int attentionNum = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nFollowCout);
        int fansNum = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nFansCount);
        int sex = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nGender);
        int score = MiraclePrefs.getInt(mContext, R.string.NewMiracle_nScore);
        // Stores the user id with the cached name and photo URL through saveImagePair.
        MiraclePrefs.saveImagePair(mContext, MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID), name, strPhoto);
        String department = MiraclePrefs.getString(mContext, R.string.NewMiracle_strDepartemt);
        tvName.setText(name);
        tvAgency.setText(agency);
        ((TextView) contentView.findViewById(R.id.iv_score)).setText(String.valueOf(score));
        tvClass.setText("" + department);
        tvUserJoinNews.setText(String.valueOf(momentNum));
        tvAttention.setText(String.valueOf(attentionNum));
        tvFans.setText(String.valueOf(fansNum));
        FrescoHelper.loadUrl(strPhoto, rivSurface);
        ivSex.setVisibility(View.VISIBLE);
        // A gender of 1 shows the man icon and 2 shows the girl icon. Any other value, such as 0,
        // hides the icon.
        if (sex == 1) {
            ivSex.setImageResource(R.drawable.ic_man);
        } else if (sex == 2) {
            ivSex.setImageResource(R.drawable.ic_girl);
        } else {
            ivSex.setVisibility(View.GONE);
        }
    }

    /**
     * 我的圈迹
     */
    private void setMoment() {
        // Hidden by default and shown only when the cached moment has a non-zero news id. The
        // text, count and time below are set even while the row stays hidden.
        rlMymoment.setVisibility(View.GONE);
        String strJson = MiraclePrefs.getString(mContext, R.string.NewMiracle_strNewestMomentJson);
        if (TextUtils.isEmpty(strJson)) {
            return;
        }
        Subscription subscription = ResultParser.parseObject(Subscription.class, strJson);
        if (subscription == null) {
            return;
        }
        if (subscription.getnNewsID() != 0) {
            rlMymoment.setVisibility(View.VISIBLE);
        }
        TextView contentTv = (TextView) contentView.findViewById(R.id.tv_moment_detail);
        contentTv.setText(subscription.getStrContent());

        TextView tvMon = (TextView) contentView.findViewById(R.id.tv_my_moment_mun);
        tvMon.setText(String.valueOf(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nNewsCount)));
        TextView tvTime = (TextView) contentView.findViewById(R.id.tv_time);
        // The current time in whole seconds, cast to int, is passed with the moment's time to
        // describeRelativeTime.
        int time = (int) (System.currentTimeMillis() / 1000);
        tvTime.setText(DateTimeUtils.describeRelativeTime(time, subscription.getnTime()));

        SimpleDraweeView imageView = (SimpleDraweeView) contentView.findViewById(R.id.iv_moment_pic);
        // Only the first image is shown, and only when the list exists, is non-empty and its URL
        // is non-empty. Otherwise the image view keeps whatever it held before.
        if (subscription.getImageList() != null && subscription.getImageList().size() > 0 && !TextUtils.isEmpty(subscription.getImageList().get(0).getStrImageUrl())) {
            FrescoHelper.loadUrl(subscription.getImageList().get(0).getStrImageUrl(), imageView);
        }
    }

    /**
     * 显示我的明信片
     */
    private void setPostCardPic() {
        // An empty or missing postcard URL hides the postcard row completely.
        String postCard = MiraclePrefs.getString(mContext, R.string.NewMiracle_strMyPostCard);
        if (TextUtils.isEmpty(postCard)) {
            rlPostCard.setVisibility(View.GONE);
            return;
        }
        rlPostCard.setVisibility(View.VISIBLE);
        FrescoHelper.loadUrl(postCard, (SimpleDraweeView) contentView.findViewById(R.id.iv_postcard));
    }

    /**
     * 认证信息
     */
    private void setVerify() {
        boolean isVerify = false;
        // Only the PASSED state counts as verified. Every other state shows the gray stars and the
        // "complete info" prompt.
        if (MiracleApp.getUserInfoState(mContext) == UserInfoState.PASSED) {
            isVerify = true;
        }
        ivVerify.setImageResource(isVerify ? R.drawable.icon_validation_ok : R.drawable.icon_validation_no);
        ((RelativeLayout) contentView.findViewById(R.id.rl_start)).setClickable(!isVerify);
        contentView.findViewById(R.id.tv_complete_info).setVisibility(isVerify ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.iv_complete_info_go).setVisibility(isVerify ? View.GONE : View.VISIBLE);
        ((ImageView) contentView.findViewById(R.id.iv_last_1)).setImageResource(isVerify ? R.drawable.stars : R.drawable.stars_gray);
        ((ImageView) contentView.findViewById(R.id.iv_last_2)).setImageResource(isVerify ? R.drawable.stars : R.drawable.stars_gray);

    }

    @Override
    public void setListener() {
        btRight.setOnClickListener(this);
        rivSurface.setOnClickListener(this);
        rlMymoment.setOnClickListener(this);
        tvUserJoinNews.setOnClickListener(this);
        rlActivity.setOnClickListener(this);
        rlJob.setOnClickListener(this);
        tvEditInfo.setOnClickListener(this);
        rlPostCard.setOnClickListener(this);
        contentView.findViewById(R.id.rl_start).setOnClickListener(this);
        contentView.findViewById(R.id.ll_participate).setOnClickListener(this);
        contentView.findViewById(R.id.ll_fans).setOnClickListener(this);
        contentView.findViewById(R.id.ll_attention).setOnClickListener(this);
        contentView.findViewById(R.id.rl_mabi).setOnClickListener(this);

    }

    @Override
    public void setTitleID() {
        this.titleID = R.string.menu_record;
    }

    @Override
    public void filter(Object o) {

    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {

            case R.id.ll_attention://圈友
                bundle = new Bundle();
                // The followed-users list; the fans list below uses the same target screen.
                bundle.putInt("user_list_type", UserListFragment.USER_LIST_MY_ATTENTION);
                // The follow and fan lists open the same screen number and differ only in the
                // user_list_type value.
                navigationToSecondActivity(35, bundle);
                break;
            case R.id.ll_fans://圈粉
                bundle = new Bundle();
                bundle.putInt("user_list_type", UserListFragment.USER_LIST_MY_FANS);
                navigationToSecondActivity(35, bundle);
                break;
            case R.id.ll_participate://入圈
                navigationToMyDetail(21);
                break;
            case R.id.bt_top_bar_right:
                navigationToSecondActivity(27);
                break;
            case R.id.tv_attention_or_edit://编辑个人信息
            // The edit-info text and the rl_start row share this branch, which opens SubActivity
            // with FragmentID 3 just as navigationToMyDetail(3) would.
            case R.id.rl_start:
                Intent intent1 = new Intent(getActivity(), SubActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("FragmentID", 3);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.riv_info_head_pic://头像缩小放大
                // Without a cached photo URL there is nothing to enlarge, so the tap is ignored.
                if (TextUtils.isEmpty(strPhoto)) {
                    return;
                }
                Intent intent = new Intent(mContext, SinglePhotoViewActivity.class);
                bundle = new Bundle();
                bundle.putString("photo_view_imageurl", strPhoto);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_my_moment://我的圈迹
                navigationToMyDetail(38);
                break;
            case R.id.rl_activity://我的活动
                navigationToMyDetail(23);
                break;
            case R.id.rl_job:
                navigationToMyDetail(22);
                break;
            case R.id.rl_postcard:
                bundle = new Bundle();
                bundle.putBoolean("is_my_post_card", true);
                navigationToSecondActivity(34, bundle);
                break;
            case R.id.rl_mabi:
                bundle = new Bundle();
                // Passes the signed-in user's own id to the target screen.
                bundle.putInt("nUserID", MiracleApp.getUserId(getActivity().getApplicationContext()));
                navigationToSecondActivity(39, bundle);
                break;
        }

    }

    /**
     * Opens SubActivity and tells it through the FragmentID extra which page to show; it is used
     * by the tapped rows in onClick.
     */
    private void navigationToMyDetail(int subActivityFragmentId) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", subActivityFragmentId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // Paired with the registration in initData; several view references are then set to null.
        EventBus.getDefault().unregister(this);
        tvName = null;
        tvAgency = null;
        rivSurface = null;
        rlMymoment = null;
        rlActivity = null;
        rlJob = null;
        super.onDetach();
    }

    @Override
    public void onBackPressed() {
    }
}
