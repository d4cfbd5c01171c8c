/*
 * Shows another user's profile page. It reads a name and user ID from the fragment arguments,
 * fetches the profile with a signed "User.getinfo" post on a background task, then fills the
 * header, counters, latest-post preview and follow/edit button. Follower and following counts and
 * the follow status are kept in fields and adjusted locally when a PayloadEvent arrives over
 * EventBus, instead of being fetched again. When the shown ID equals NetClient.getUserId(), the
 * page acts as the user's own profile: the chat button is hidden, the button offers editing, and
 * the verify icon is shown. EventBus registration happens in initData and is undone in onDetach.
 */
package com.lanvinex.miracle.ui.record;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.UserInfoState;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.TreeMap;

public class RecordOtherFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {

    /**
     * Bundle keys read by initData, which needs both to be present; the ID is read with getInt, so
     * callers must store it as an int.
     */
    public final static String Record_Name = "rcname";
    public final static String Record_NuserID = "rcuserid";
    private TextView tvName;
    private TextView tvAgency;
    private SimpleDraweeView rivSurface;
    private TextView tvTitle;
    private Button btBack;
    private Button btRight;

    private TextView tvEditOrAttention;
    private TextView tvMoment;
    private TextView tvAttention;
    private TextView tvFans;
    private TextView tvClass;
    private ImageView ivVerify;
    private ImageView ivSex;

    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    /**
     * The only running profile request. getUserInfoMethod replaces it, and the dialog's cancel
     * listener and onDetach cancel it.
     */
    private UserInfoTask getUserInfoTask;

    private LoadingDialog loadingDetailDialog;

    /**
     * ID of the profile owner, 0 until initData reads the arguments. It is compared as a string
     * with NetClient.getUserId() wherever self and other pages must differ.
     */
    private int nOthernUser;
    /**
     * Set from the server in initInfo and flipped locally in updataAttention.
     */
    private int nAttentionStatus = 0;//0未关注 1已关注
    /**
     * Kept in fields so event updates can change the displayed counts without another request.
     */
    private int nfans = 0, nAttention = 0;
    private String strOtherName, strOtherPhoto;
    private RelativeLayout rlMabi;
    private RelativeLayout rlMymoment;
    /**
     * Built in initInfo from the first successful response and passed to FollowUserHelper. The
     * follow button stays GONE until setBtAttention runs after initInfo, so it cannot be tapped
     * while this is still null.
     */
    private User user;

    /**
     * Called by EventBus for every PayloadEvent posted while this fragment is registered;
     * updataAttention ignores payloads that are not User objects.
     */
    public void onEvent(PayloadEvent payloadEvent) {
        updataAttention(payloadEvent.getPayload());
    }

    public static RecordOtherFragment getInstance(Bundle bundle) {
        RecordOtherFragment fragment = new RecordOtherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.record_fragment, container, false);
        // The page label is cleared here and set in initData only when the arguments are valid.
        setPageFunction("");
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super and after onCreateView, so the views initData writes to already exist.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Refetches only for the user's own profile while the stored Info_nUpdata int is 1. This
        // runs after onActivityCreated, so on first display it can start a second request;
        // getUserInfoMethod then cancels the first one if it is still running.
        if (String.valueOf(nOthernUser).equals(NetClient.getUserId()) && MiraclePrefs.getInt(mContext, R.string.Info_nUpdata) == 1) {
            getUserInfoMethod();
        }
        super.onStart();
    }

    @Override
    public void initViews() {
        // Created before setListener, which attaches the cancel listener to it.
        loadingDetailDialog = new LoadingDialog(mContext);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        btRight = (Button) contentView.findViewById(R.id.bt_top_bar_right);

        tvName = (TextView) contentView.findViewById(R.id.tv_info_name);
        tvAgency = (TextView) contentView.findViewById(R.id.tv_info_agency);
        rivSurface = (SimpleDraweeView) contentView.findViewById(R.id.riv_info_head_pic);
        tvEditOrAttention = (TextView) contentView.findViewById(R.id.tv_attention_or_edit);
        // Hidden until setBtAttention has chosen its label after data arrives.
        tvEditOrAttention.setVisibility(View.GONE);
        tvMoment = (TextView) contentView.findViewById(R.id.tv_moment_num);
        tvAttention = (TextView) contentView.findViewById(R.id.tv_attention_num);
        tvFans = (TextView) contentView.findViewById(R.id.tv_fans_num);
        tvClass = (TextView) contentView.findViewById(R.id.tv_info_class);
        ivVerify = (ImageView) contentView.findViewById(R.id.iv_verify);
        ivSex = (ImageView) contentView.findViewById(R.id.iv_sex);

        rlMabi = (RelativeLayout) contentView.findViewById(R.id.rl_mabi);
        rlMymoment = (RelativeLayout) contentView.findViewById(R.id.rl_my_moment);
        ((TextView) contentView.findViewById(R.id.tv_moment)).setText(R.string.info_he_participate);
        ((TextView) contentView.findViewById(R.id.tv_mabi)).setText(R.string.info_he_mabi);

        contentView.findViewById(R.id.ll_fans).setOnClickListener(this);
        contentView.findViewById(R.id.ll_attention).setOnClickListener(this);


        // Hides the sections this page never fills; rlMabi is hidden too, and initInfo shows it
        // again once data is loaded.
        hideView();

        // Called from here, not from initData, so listeners are attached even when the arguments
        // are incomplete.
        setListener();
    }

    /**
     * 隐藏自己的页面上既不要数据又不要点击事件的控件
     */
    private void hideView() {
        contentView.findViewById(R.id.rl_start).setVisibility(View.GONE);
        contentView.findViewById(R.id.v_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.rl_postcard).setVisibility(View.GONE);
        contentView.findViewById(R.id.rl_activity).setVisibility(View.GONE);
        contentView.findViewById(R.id.rl_job).setVisibility(View.GONE);

        rlMabi.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Registered before loading so follow events posted during the request are not missed.
        EventBus.getDefault().register(this);
        //eventbus注册
        if (mBundle != null && mBundle.containsKey(Record_Name) && mBundle.containsKey(Record_NuserID)) {
            setPageFunction(mContext.getResources().getString(R.string.record_Others_page));
            strOtherName = mBundle.getString(Record_Name);
            nOthernUser = mBundle.getInt(Record_NuserID);
            tvTitle.setText(strOtherName);

            // Chatting with yourself is not offered, so the right button is hidden on the own
            // profile.
            btRight.setVisibility(String.valueOf(nOthernUser).equals(NetClient.getUserId()) ? View.GONE : View.VISIBLE);
            btRight.setText(R.string.info_chat);

            getUserInfoMethod();
        }

    }

    /**
     * Copies counts and follow status into fields for later event updates, and builds the User
     * from the argument ID rather than from the response. It stores the name/photo pair in
     * preferences, then fills every header view.
     */
    private void initInfo(Data data) {
        String strNickName = data.getStrNickName();
        String strAgencyName = data.getStrAgencyName();
        strOtherPhoto = data.getStrPhoto();
        int nNews = data.getnNewsCount();
        int nJoin = data.getnUserJoinNewsCount();
        int nSex = data.getnGender();
        int getnScore = data.getnScore();
        nAttention = data.getnFollowCout();
        nfans = data.getnFansCount();
        nAttentionStatus = data.getnUserFollowStatus();
        String strClass = data.getStrDepartemt();
        user = new User();
        user.setnUserID(nOthernUser);
        user.setStrNickName(strNickName);
        user.setStrPhoto(strOtherPhoto);
        MiraclePrefs.saveImagePair(mContext, nOthernUser, strNickName, strOtherPhoto);
        tvName.setText(strNickName);
        tvAgency.setText(strAgencyName);
        tvClass.setText("" + strClass);
        tvMoment.setText(String.valueOf(nJoin));
        tvAttention.setText(String.valueOf(nAttention));
        tvFans.setText(String.valueOf(nfans));
        ((TextView) contentView.findViewById(R.id.tv_my_moment_mun)).setText(String.valueOf(nNews));
        ((TextView) contentView.findViewById(R.id.iv_score)).setText(String.valueOf(getnScore));
        // Reverses the hiding done in hideView.
        rlMabi.setVisibility(View.VISIBLE);

        FrescoHelper.loadUrl(strOtherPhoto, rivSurface);
        ivSex.setVisibility(View.VISIBLE);
        // A gender code of 1 shows the man icon and 2 the girl icon; any other value hides the
        // icon.
        if (nSex == 1) {
            ivSex.setImageResource(R.drawable.ic_man);
        } else if (nSex == 2) {
            ivSex.setImageResource(R.drawable.ic_girl);
        } else {
            ivSex.setVisibility(View.GONE);
        }

        setMoment(data.getArrUserNews());
        setBtAttention();
        setVerify();
    }

    /**
     * 获取时免费喜欢的用户动态的内容，是图片还是文字
     *
     * @param news
     */
    private void setMoment(Subscription news) {
        // Hidden first, so a null post or a post ID of 0 leaves the preview hidden.
        rlMymoment.setVisibility(View.GONE);

        //如果没有动态,就隐藏这个一览,return
        if (news == null) {
            return;
        }

        // For ID 0 the block stays hidden, but the text and time below are still written.
        if (news.getnNewsID() != 0) {
            rlMymoment.setVisibility(View.VISIBLE);
        }

        //有就按照实际情况设置,因为自己的页面文字不会被隐藏
        ((TextView) contentView.findViewById(R.id.tv_moment_detail)).setText(news.getStrContent());
        ((TextView) contentView.findViewById(R.id.tv_time)).setText(DateTimeUtils.describeRelativeTime((int) (System.currentTimeMillis() / 1000), news.getnTime()));
        // Only the first image is loaded. Nothing is set on the view when the list is empty or the
        // first URL is empty.
        SimpleDraweeView view = (SimpleDraweeView) contentView.findViewById(R.id.iv_moment_pic);
        if(news.getImageList()!=null&&news.getImageList().size()>0){
            if (!TextUtils.isEmpty(news.getImageList().get(0).getStrImageUrl())) {
                FrescoHelper.loadUrl(news.getImageList().get(0).getStrImageUrl(), view);
            }
        }
    }

    /**
     * 设置关注/编辑信息
     */
    private void setBtAttention() {
        // Own profile gets the gray edit label. Other profiles get the yellow label, followed when
        // nAttentionStatus is 1 and add otherwise.
        if (String.valueOf(nOthernUser).equals(NetClient.getUserId())) {
            tvEditOrAttention.setBackgroundResource(R.drawable.bg_half_info_gray);
            tvEditOrAttention.setText(R.string.info_edit_info);
        } else {
            tvEditOrAttention.setText(mContext.getResources().getString(
                    nAttentionStatus == 1 ? R.string.info_attentioned : R.string.info_attention_add));
            tvEditOrAttention.setBackgroundResource(R.drawable.bg_half_info_yellow);
        }

        tvEditOrAttention.setVisibility(View.VISIBLE);
    }

    private void setVerify() {
        // Shown only on the own profile. The icon reflects the app-wide verification state of the
        // logged-in user, not data from the response.
        ivVerify.setVisibility(NetClient.getUserId().equals(String.valueOf(nOthernUser)) ? View.VISIBLE : View.GONE);
        ivVerify.setImageResource(MiracleApp.getUserInfoState(mContext) == UserInfoState.PASSED
                ? R.drawable.icon_validation_ok : R.drawable.icon_validation_no);
    }

    @Override
    public void setListener() {
        btRight.setOnClickListener(this);
        rivSurface.setOnClickListener(this);
        tvEditOrAttention.setOnClickListener(this);

        btBack.setOnClickListener(this);
        rlMymoment.setOnClickListener(this);
        contentView.findViewById(R.id.ll_participate).setOnClickListener(this);

        rlMabi.setOnClickListener(this);

        // Dismissing the loading dialog abandons the request and leaves the page.
        loadingDetailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask(getUserInfoTask);
                onBackPressed();
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No list in this layout routes here, so the switch has no cases.
        switch (parent.getId()) {

        }

    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_attention_or_edit:
                // Uses the same self test as setBtAttention, so the action matches the label
                // shown.
                if (NetClient.getUserId().equals(String.valueOf(nOthernUser))) {
                    startEditInfo();
                } else {
                    attention();
                }

                break;
            case R.id.riv_info_head_pic:
                // Without a loaded photo URL the viewer is not opened.
                if (TextUtils.isEmpty(strOtherPhoto)) {
                    return;
                }
                intent = new Intent(mContext, SinglePhotoViewActivity.class);
                bundle = new Bundle();
                bundle.putString("photo_view_imageurl", strOtherPhoto);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.rl_my_moment:
                //他人的动态
                bundle = new Bundle();
                bundle.putInt(RecordPersonMomentFragment.Other_User_ID, nOthernUser);
                // The integer picks the destination screen in navigationToSecondActivity; the
                // bundle carries the profile owner's ID under the key that screen reads.
                RecordOtherFragment.this.navigationToSecondActivity(38, bundle);
                break;
            case R.id.ll_participate:
                bundle = new Bundle();
                bundle.putInt(RecordMomentFragment.Other_User_ID, nOthernUser);
                RecordOtherFragment.this.navigationToSecondActivity(21, bundle);
                break;

            case R.id.ll_fans:
                bundle = new Bundle();
                bundle.putInt("user_list_other_user_id", nOthernUser);
                // Fans and following share screen 35 and differ only by user_list_type.
                bundle.putInt("user_list_type", UserListFragment.USER_LIST_HE_FANS);
                RecordOtherFragment.this.navigationToSecondActivity(35, bundle);
                break;
            case R.id.ll_attention:
                bundle = new Bundle();
                bundle.putInt("user_list_other_user_id", nOthernUser);
                bundle.putInt("user_list_type", UserListFragment.USER_LIST_HE_ATTENTION);
                RecordOtherFragment.this.navigationToSecondActivity(35, bundle);
                break;

            case R.id.rl_mabi:
                bundle = new Bundle();
                bundle.putInt("nUserID", nOthernUser);

                navigationToSecondActivity(39, bundle);
                break;

            default:
                break;
        }

    }

    @SuppressWarnings("deprecation")
    private void attention() {
        // This method changes no fields itself; the local counts and status change only in
        // updataAttention.
        FollowUserHelper followUserHelper = new FollowUserHelper(mContext, user, null);
        followUserHelper.setFollowing(nAttentionStatus == 1);
        followUserHelper.requestFollow();
    }

    private void startEditInfo() {
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 3);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 执行userinfoTask()
    private void getUserInfoMethod() {
        // cancel(true) on an unfinished task keeps its onPostExecute from running, so an older
        // response cannot overwrite a newer one.
        if (getUserInfoTask != null
                && getUserInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            getUserInfoTask.cancel(true);
        }
        // Dismissed in handleUserInfoResult on every outcome, or by the user, which triggers the
        // cancel listener.
        loadingDetailDialog.show();// 显示dialog
        getUserInfoTask = new UserInfoTask();
        getUserInfoTask.execute();
    }

    /**
     * Inner class holding a reference to the fragment. It is started with no arguments, so params
     * is empty and only nOthernUser is sent.
     */
    class UserInfoTask extends AsyncTask<Integer, Integer, Result<Object>> {

        @Override
        protected Result<Object> doInBackground(Integer... params) {
            return requestUserInfo(params);
        }

        protected Result<Object> requestUserInfo(Integer... params) {
            // TreeMap keeps the request parameters in key order.
            TreeMap<String, String> param_map = new TreeMap<String, String>();
            param_map.put("nType", "1");
            param_map.put("nOtherUserID", String.valueOf(nOthernUser));
            String result = NetClient.postSignedWithParams(
                    mContext, "User.getinfo", param_map);
            Log.v("userid ", String.valueOf(nOthernUser) + result);
            return (Result<Object>) ResultParser.parseResult(result);
        }

        protected void handleUserInfoResult(Result<Object> result) {
            // A flag of 1 fills the page; 0 leaves the page and toasts the server error; any other
            // value leaves without a message.
            int nFlag = result.getnFlag();
            // Closing the dialog before branching means none of the three outcomes leaves it on
            // screen.
            loadingDetailDialog.dismiss();
            if (nFlag == 1) {

                initInfo(result.getData());
            } else if (nFlag == 0) {
                RecordOtherFragment.this.onBackPressed();
                ToastUtil.showToast(mContext, result.getStrError());
            } else {
                RecordOtherFragment.this.onBackPressed();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            // Runs on the main thread, which allows initInfo to touch views.
            handleUserInfoResult(result);
        }

    }

    /**
     * 更新他人信息的关注数量，自己的信息的关注数量。
     *
     * @param user
     */
    private void updataAttention(Serializable user) {
        // For the shown user, the status flips from the local value and not from the payload.
        // Example: nfans 3 with status 1 becomes 2 with status 0; nfans 0 with status 1 stays at
        // 0.
        if (user instanceof User) {
            User user2 = (User) user;
            if (user2.getnUserID() == nOthernUser) {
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
                tvFans.setText(String.valueOf(nfans));
                setBtAttention();
            } else {
                //参数用户不是该Fragmentg用户，判断参数是否是自己，如果是自己，则更新关注的人的数量
                if (nOthernUser == MiracleApp.buildCurrentUser(mContext).getnUserID()) {

                    if (user2.getnUserFollowStatus() == 0) {
                        nAttention--;
                        if (nAttention < 0) {
                            nAttention = 0;
                        }
                    } else if (user2.getnUserFollowStatus() == 1) {
                        nAttention++;
                    }
                    tvAttention.setText(String.valueOf(nAttention));
                }

            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDetach() {
        //eventbus注销
        EventBus.getDefault().unregister(this);
        // Unregistering first stops events from reaching updataAttention after these fields are
        // nulled; the task is then cancelled so its result is not delivered to the detached
        // fragment.
        tvName = null;
        tvAgency = null;
        rivSurface = null;
        tvTitle = null;
        btBack = null;
        loadingDetailDialog = null;
        btRight = null;
        strOtherName = null;
        strOtherPhoto = null;
        contentView = null;
        mContext = null;
        cancelTask(getUserInfoTask);
        getUserInfoTask = null;
        super.onDetach();
    }

}
