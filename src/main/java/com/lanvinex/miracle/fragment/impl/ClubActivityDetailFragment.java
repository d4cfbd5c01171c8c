/*
 * Shows the detail page for one club activity: it fetches the activity from the server, fills a
 * collapsing header and body with its fields, and offers follow, apply, share, group and comment
 * actions. init inflates the layout, builds the header views, and starts getActivityInfo; its
 * success callback replaces the stored activity, runs setData, and reveals the button bar. The
 * follow and registration requests update the same clubActivity object locally, then redraw the
 * follow button or call setData again. Poster loading runs a Fresco postprocessor that blurs the
 * decoded bitmap on a worker executor and posts the result to BackgroundImageHandler, which sets
 * it as the header background.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.Club;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.adapter.SimpleSpinnerAdapter;
import com.lanvinex.miracle.ui.adapter.CommentAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.BitmapUtil;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.ExpandableTextView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.listener.AppBarStateChangeListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ClubActivityDetailFragment extends AbstractFragment {
    /**
     * Argument key whose value is either a full ClubActivity or an Integer activity id; init reads
     * it and, in both cases, only the id is used for the server fetch.
     */
    public static final String DATA = "clubActivityData";
    /**
     * Holds the activity the page shows, first from the arguments, then replaced by the server
     * copy; all click handlers, requests and setData read and change this single instance.
     */
    private ClubActivity clubActivity;
    private final int pageCount = 10;
    private int curPage = 1;
    private boolean isCommentShow = false;
    private View viewContent;
    private RelativeLayout rlShadow;
    public SimpleDraweeView ivPoster;
    public ImageView ivBgPoster;
    private ImageView ivPicture;
    private EditText etComment;
    private Comment replyComment;
    private CommentAdapter rewardOrCommentAdapter;
    private List<Comment> commentList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    private Button btnAttention;
    private RelativeLayout llBtn;
    private RatingBar barAttenLevel;
    private RatingBar barJoinLevel;
    private LinearLayout llytLevel;

    private Toolbar mToolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Created lazily on the first share-menu tap and then reused; ShareClickListener dismisses it
     * after every button press.
     */
    private ShareToFourDialog shareToFourDialog;
    /**
     * One listener instance is handed to the share dialog, so every platform button in it ends up
     * in ShareClickListener.onClick.
     */
    private View.OnClickListener dialogClickListener = new ShareClickListener();
    private ShareApi share = ShareApiImpl.create();
    /**
     * Built once on the first apply tap and shown again on later taps; its listeners keep the
     * field flags and organization list read when it was built.
     */
    private Dialog applyDialog;

    private TextView tvTheme, tvInitiator, tvSchool, tvExecuteTime, tvPlace;
    private ExpandableTextView tvDetail;
    private Button btApply, tvAttention;
    /**
     * Cached by initHeadView and used only to size the poster, its shadow and the blurred
     * background.
     */
    private int screenWidth;
    private ImageView tvAleadyEnd;
    /**
     * Set once the first blur job has been queued, so later pre-draw callbacks or reloads do not
     * start another blur.
     */
    private boolean isDealImage = false;
    /**
     * Receives the blurred bitmap from the worker thread and applies it on the thread whose Looper
     * the handler was created with.
     */
    private BackgroundImageHandler handler;

    /**
     * Factory that attaches the given bundle as arguments; the bundle should carry the DATA entry
     * that init reads.
     */
    public static ClubActivityDetailFragment getInstance(Bundle bundle) {
        ClubActivityDetailFragment fragment = new ClubActivityDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the handler in the constructor so the blur callback in setData always has a target
     * to post to.
     */
    public ClubActivityDetailFragment() {
        handler = new BackgroundImageHandler(getContext());
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates first so that even the early exit below has a view to return.
        contentView = inflater.inflate(R.layout.club_detail_fragment, container, false);
        Serializable serializable = mBundle.getSerializable(DATA);
        // Without a DATA entry the page navigates back at once and returns the unbound layout,
        // skipping every view lookup.
        if (serializable == null) {
            onBackPressed();
            return contentView;
        }
        // A full ClubActivity is kept as passed; an Integer becomes a stub that holds only the id,
        // which is all the fetch at the end needs.
        if (serializable instanceof ClubActivity)
            clubActivity = (ClubActivity) serializable;
        else if (serializable instanceof Integer) {
            clubActivity = new ClubActivity();
            Integer id = (Integer) serializable;
            clubActivity.setnId(id);
        }
        viewContent = contentView.findViewById(R.id.rl_subcription_detail);
        ivPicture = (ImageView) contentView.findViewById(R.id.iv_comment_pic);
        // The comment picture is always hidden on this page.
        ivPicture.setVisibility(View.GONE);
        etComment = (EditText) contentView.findViewById(R.id.et_comment);
        btnAttention = (Button) contentView.findViewById(R.id.tv_attention_cad);
        llBtn = (RelativeLayout) contentView.findViewById(R.id.ll_btn);
        // The follow/apply button bar stays hidden until getActivityInfo succeeds and
        // resetFollowState has set the follow button.
        llBtn.setVisibility(View.GONE);
        tvAleadyEnd = (ImageView) contentView.findViewById(R.id.act_detail_ended_iv);
        llytLevel = (LinearLayout) contentView.findViewById(R.id.act_detail_level_llyt);
        barAttenLevel = (RatingBar) contentView.findViewById(R.id.act_atten_level_bar);
        barJoinLevel = (RatingBar) contentView.findViewById(R.id.act_join_level_bar);

        // Assigns the header views and btApply, which setOnListener and setData use later.
        initMainHeadView();
        appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar_layout);
        mToolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Menu used while the app bar is expanded; setOnListener swaps it for the collapsed menu
        // as the bar scrolls.
        mToolbar.inflateMenu(R.menu.menu_toolbar_share_not_explan);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item opens the share dialog, which is built on first use.
                if (shareToFourDialog == null)
                    shareToFourDialog = new ShareToFourDialog(getActivity(), dialogClickListener);
                shareToFourDialog.show();
                return false;
            }
        });
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) contentView.findViewById(R.id.collapsing_toolbar_layout);
        mCollapsingToolbarLayout.setTitle(getString(R.string.union_activity_detail));
        // A transparent expanded-title color hides the title over the poster, so the title shows
        // only in the collapsed toolbar.
        mCollapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.tran));
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.main_title_text_color));
        // Starts the request whose success replaces the stub activity and fills the page.
        getActivityInfo(clubActivity.getnId());
        return contentView;
    }

    private void initMainHeadView() {
        initHeadView();
    }

    @Override
    public void setOnListener() {
        // Apply and follow use ClickGuardListener so their request-starting actions go through
        // onGuardedClick instead of a plain click.
        btApply.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                showApplyDialog();
            }
        });

        btnAttention.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                postFollow(clubActivity.getnId());
            }
        });
        // These two rows go through the fragment's own onClick switch.
        contentView.findViewById(R.id.tv_add_group_cad).setOnClickListener(this);
        contentView.findViewById(R.id.club_all_comment).setOnClickListener(this);

        // Rebuilds the toolbar for each end state; intermediate scroll states keep whatever the
        // last end state set.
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
                            if (shareToFourDialog == null)
                                shareToFourDialog = new ShareToFourDialog(getActivity(), dialogClickListener);
                            shareToFourDialog.show();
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
                            if (shareToFourDialog == null)
                                shareToFourDialog = new ShareToFourDialog(getActivity(), dialogClickListener);
                            shareToFourDialog.show();
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks registered on this fragment: the group row, the all-comments row
        // and the poster, which setHeadviewOnListener wires up.
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_add_group_cad:
                toGroup();
                break;
            case R.id.club_all_comment:
                toCommentList();
                break;
            case R.id.iv_background_cad://高清大图
                // The full-size viewer opens only when the activity has an image URL.
                if (!TextUtils.isEmpty(clubActivity.getStrImg()))
                    skipToPhotoView(clubActivity.getStrImg());
                break;
        }
    }

    /**
     * Opens the host SubActivity on another fragment, passing this activity's classify id and name
     * with a flag that marks the target as opened from an activity.
     */
    private void toGroup(){
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 105);
        bundle.putLong(GroupDetailPresenter.classifyIdKey,clubActivity.getnClassifyID());
        bundle.putString(GroupDetailPresenter.classifyNameKey, clubActivity.getStrName());
        bundle.putBoolean(GroupDetailPresenter.isActivityKey, true);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    /**
     * Opens the comment list fragment in SubActivity, passing the activity id under the
     * "classify_id" key.
     */
    private void toCommentList() {
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 109);
        bundle.putInt("classify_id", clubActivity.getnId());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Drives the follow button from nFtype: 0 shows the follow label and keeps the button
     * clickable, while any other value shows the followed label and disables further taps.
     */
    public void resetFollowState() {
        if (clubActivity == null)
            return;
        if (clubActivity.getnFtype() == 0) {
            btnAttention.setText(getResources().getString(R.string.user_list_attention));
            btnAttention.setClickable(true);
            btnAttention.setBackground(getResources().getDrawable(R.drawable.bg_half_org));
        } else {
            btnAttention.setText(getResources().getString(R.string.info_attention_no));
            btnAttention.setClickable(false);
            btnAttention.setBackground(getResources().getDrawable(R.drawable.bg_half_store_gray));
        }
    }

    /**
     * One loading dialog is created on first use and shared by the info, follow and registration
     * requests.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    /**
     * Safe to call when no request has shown the dialog yet, because it returns early while the
     * dialog is null.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    /**
     * Apply type 1 means the user must choose one of their organizations; with an empty or null
     * list it shows a toast and returns before any dialog is built.
     */
    private void showApplyDialog() {
        if (clubActivity == null) return;
        final int type = clubActivity.getnApplyType();
        final List<Club> orglist = clubActivity.getOrglist();
        // 0:不需要选择
        // 1:需要选择
        if (type == 1) {
            // 组织列表为空
            if (orglist == null || orglist.isEmpty()) {
                ToastUtil.showInfo(getActivity(), getString(R.string.error_not_create_club));
                return;
            }
        }
        // The dialog body is built only on the first call; later calls just show the existing
        // dialog.
        if (applyDialog == null) {
            View view = View.inflate(getActivity().getApplicationContext(), R.layout.dialog_club_activity_apply, null);
            MiracleApp application = (MiracleApp) getActivity().getApplicationContext();
            // The dialog is the screen width minus 96, so a 1080-wide screen gives a 984-wide
            // dialog.
            final int width = MiracleApp.getScreenWidth() - 96;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            applyDialog = DialogUtils.createDialog(getActivity(), view, params);
            applyDialog.setCanceledOnTouchOutside(false);
            // 输入框
            View llClubName = applyDialog.findViewById(R.id.ll_caa_club_name);
            final Spinner spinner = (Spinner) applyDialog.findViewById(R.id.sp_caa_dialog);

            LinearLayout llContact = (LinearLayout) applyDialog.findViewById(R.id.ll_caa_contact);
            TextView tvContact = (TextView) applyDialog.findViewById(R.id.tv_caa_contact);
            TextView applyFormDetail = (TextView) applyDialog.findViewById(R.id.activity_apply_form_detail);

            final EditText etContact = (EditText) applyDialog.findViewById(R.id.et_caa_contact);
            View llPhone = applyDialog.findViewById(R.id.ll_caa_phone);
            final EditText etPhone = (EditText) applyDialog.findViewById(R.id.et_caa_phone);
            View llEmail = applyDialog.findViewById(R.id.ll_caa_email);
            final EditText etEmail = (EditText) applyDialog.findViewById(R.id.et_caa_email);
            View llQQ = applyDialog.findViewById(R.id.ll_caa_qq);
            final EditText etQQ = (EditText) applyDialog.findViewById(R.id.et_caa_qq);
            Button btDone = (Button) applyDialog.findViewById(R.id.bt_caa_dialog);
            // Prefills phone and contact name from stored preferences so the user usually only
            // confirms them.
            etPhone.setText(MiraclePrefs.getPrefString(getActivity().getApplicationContext(), R.string.NewMiracle_strPhone));
            etContact.setText(MiraclePrefs.getPrefString(getActivity().getApplicationContext(), R.string.NewMiracle_strRealName));
            // 0:隐藏
            final int contactor = clubActivity.getnOrgContactor();

            final int mobile = clubActivity.getnMobile();
            final int email = clubActivity.getnEmail();
            final int qq = clubActivity.getnQQ();
            final String strName = clubActivity.getStrName();
            // Builds the intro as first text, activity name in pink, second text; an empty name is
            // left out rather than given an empty span.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(getString(R.string.activity_apply_form_detail_one));
            SpannableString spannableString = new SpannableString(strName);
            if (!TextUtils.isEmpty(strName)) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)),
                        0, strName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(spannableString);
            }
            stringBuilder.append(getString(R.string.activity_apply_form_detail_two));
            applyFormDetail.setText(stringBuilder);

            // For type 1 the spinner is filled in orglist order, so a selected position is also
            // the index into orglist.
            if (type == 1) {
                // 显示组织名输入框
                llClubName.setVisibility(View.VISIBLE);
                tvContact.setText(R.string.activity_apply_form_contact);
                List<String> list = new ArrayList<>();
                for (Club club : orglist) {
                    list.add(club.getStrName());
                }
                spinner.setAdapter(new SimpleSpinnerAdapter(getActivity()
                        .getApplicationContext(), list, R.layout.shake_spinner_item));

            } else {
                llClubName.setVisibility(View.GONE);
                tvContact.setText(R.string.activity_apply_form_club_contact);
            }
            // Each contact row is shown for any nonzero flag, so a flag other than 0 or 1 shows an
            // optional field.
            llContact.setVisibility(contactor == 0 ? View.GONE : View.VISIBLE);
            llPhone.setVisibility(mobile == 0 ? View.GONE : View.VISIBLE);
            llEmail.setVisibility(email == 0 ? View.GONE : View.VISIBLE);
            llQQ.setVisibility(qq == 0 ? View.GONE : View.VISIBLE);

            // When the contact row is shown without the club-name row above it, a 15dp top margin
            // is added to it.
            if (contactor != 0 && llClubName.getVisibility() == View.GONE && llClubName.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams contactParams = (LinearLayout.LayoutParams) llContact.getLayoutParams();
                contactParams.setMargins(0, DensityUtil.dp2px(mContext, 15), 0, 0);
            }
            btDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strContactName = etContact.getText().toString();
                    String strContactEmail = etEmail.getText().toString();
                    String strContactMobile = etPhone.getText().toString();
                    String strContactQQ = etQQ.getText().toString();
                    String orgide = null;
                    if (type == 1) {
                        // getSelectedItemPosition returns -1 when nothing is selected, which is
                        // reported instead of indexing orglist.
                        int id = spinner.getSelectedItemPosition();
                        if (id == -1) {
                            ToastUtil.show(getActivity(), R.string.tips_select_club);
                            return;
                        }
                        orgide = Integer.toString(orglist.get(id).getnId());
                    }
                    // Checks the required fields in order and reports only the first empty one;
                    // the request is sent only when every required field is filled.
                    if (contactor == 1 && strContactName.isEmpty()) {
                        ToastUtil.show(getActivity(), R.string.tips_input_contact);
                    } else if (mobile == 1 && strContactMobile.isEmpty()) {
                        ToastUtil.show(getActivity(), R.string.tips_input_num);
                    } else if (email == 1 && strContactEmail.isEmpty()) {
                        ToastUtil.show(getActivity(), R.string.tips_input_email);
                    } else if (qq == 1 && strContactQQ.isEmpty()) {
                        ToastUtil.show(getActivity(), R.string.tips_input_qq);
                    } else {
                        // orgide stays null unless type is 1, and postApply then leaves nOrgid out
                        // of the request.
                        postApply(clubActivity.getnId(), orgide, strContactName, strContactMobile, strContactEmail, strContactQQ);
                    }
                }
            });
            // 取消按钮
            applyDialog.findViewById(R.id.iv_caa_dialog_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyDialog.dismiss();
                }
            });
        }
        applyDialog.show();
    }

    /**
     * 获取活动详情
     *
     * @param id
     */
    private void getActivityInfo(final int id) {
        showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("nUserid", String.valueOf(NetClient.getUserId()));
        params.put("nId", id);
        NetClient.postAsync(getActivity().getApplicationContext(), "OrgActivity.orgActivityInfo", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // The server object replaces the stub or the passed activity; the server time is
                // stored on it so resetApplyState can compare it with the end time.
                clubActivity = result.getActivity();
                clubActivity.setnCurrentTime((int) result.getnTime());
                // setData reads the reference at once, while clubActivity still holds the object
                // strongly.
                WeakReference<ClubActivity> clubActivityRef = new WeakReference<ClubActivity>(clubActivity);
                setData(clubActivityRef);
                if (viewContent != null) {
                    viewContent.setVisibility(View.VISIBLE);
                }
                // The follow button is set before the bar becomes visible, so the bar never shows
                // the layout's default state.
                resetFollowState();
                llBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String msg) {
                // Toasts only while the fragment is still attached, because getActivity() is null
                // after detaching.
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public void onError(int type, String msg) {
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), "statusCode:" + type + "->" + msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish clears the loading dialog after success, failure or error alike.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 关注活动
     *
     * @param id
     */
    private void postFollow(final int id) {
        showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("nUserid", String.valueOf(NetClient.getUserId()));
        params.put("nId", id);
        NetClient.postAsync(getActivity().getApplicationContext(), "OrgActivity.orgActivityFollow", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Setting nFtype to 1 makes resetFollowState show the followed label and disable
                // the button.
                clubActivity.setnFtype(1);
                resetFollowState();
                ToastUtil.showInfo(getActivity(), result.getStrResult());
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(getActivity(), msg);

            }

            @Override
            public void onError(int type, String msg) {
                ToastUtil.show(getActivity(), "statusCode:" + type + "->" + msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 申请活动
     *
     * @param id
     * @param contacter
     * @param contacterMobile
     * @param contacterMail
     */
    private void postApply(final int id, final String orgide, String contacter,
                           String contacterMobile, String contacterMail, String contacterQQ) {
        showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        final String userId = NetClient.getUserId();
        params.put("nUserid", userId);
        params.put("nId", id);
        if (!TextUtils.isEmpty(orgide))
            params.put("nOrgid", orgide);
        if (!TextUtils.isEmpty(contacter))
            params.put("strContactor", contacter);
        if (!TextUtils.isEmpty(contacterMobile))
            params.put("nMobile", contacterMobile);
        if (!TextUtils.isEmpty(contacterMail))
            params.put("strEmail", contacterMail);
        if (!TextUtils.isEmpty(contacterQQ))
            params.put("nQQ", contacterQQ);
        NetClient.postAsync(getActivity().getApplicationContext(), "OrgActivity.orgActivityRegistration", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                User user = new User();
                // Builds a User from the stored id, photo and nickname so the local registration
                // list gains the current user without another fetch.
                user.setnUserID(Integer.parseInt(userId));
                user.setStrPhoto(MiraclePrefs.getPrefString(mContext, R.string.NewMiracle_strPhoto));
                user.setStrNickName(MiraclePrefs.getPrefString(mContext, R.string.NewMiracle_strNickName));
                clubActivity.getRegUserList().add(user);
                // nRstatu 1 makes resetApplyState, run from setData, show the applied label and
                // disable the apply button.
                clubActivity.setnRstatu(1);
                WeakReference<ClubActivity> clubActivityRef = new WeakReference<ClubActivity>(clubActivity);
                setData(clubActivityRef);
                // The dialog is closed only on success, so after a failure the user can correct
                // the fields and submit again.
                if (applyDialog != null)
                    applyDialog.dismiss();
                ToastUtil.showInfo(getActivity(), result.getStrResult());
            }

            @Override
            public void onFailure(String msg) {
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public void onError(int type, String msg) {
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), "statusCode:" + type + "->" + msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (ivPoster != null)
            ivPoster.setBackground(null);
        if (ivBgPoster != null)
            ivBgPoster.setBackground(null);
        viewContent = null;
        if (etComment != null)
            etComment = null;
        if (rewardOrCommentAdapter != null)
            rewardOrCommentAdapter = null;
        if (loadingDialog != null)
            loadingDialog = null;
        if (shareToFourDialog != null)
            shareToFourDialog = null;
        if (applyDialog != null)
            applyDialog = null;
        System.gc();
    }

    /**
     * Looks up the header views and sizes the poster, its shadow frame and the full-width
     * background from the screen width.
     */
    private void initHeadView() {
        MiracleApp application = (MiracleApp) getContext().getApplicationContext();
        screenWidth = MiracleApp.getScreenWidth();
        tvTheme = (TextView) contentView.findViewById(R.id.tv_first_title_cad);
        ivPoster = (SimpleDraweeView) contentView.findViewById(R.id.iv_background_cad);
        ivBgPoster = (ImageView) contentView.findViewById(R.id.iv_background_cad_bg);
        tvInitiator = (TextView) contentView.findViewById(R.id.tv_initiator_cad);
        tvSchool = (TextView) contentView.findViewById(R.id.tv_school_cad);
        tvExecuteTime = (TextView) contentView.findViewById(R.id.tv_execute_cad);
        tvPlace = (TextView) contentView.findViewById(R.id.tv_place_cad);
        btApply = (Button) contentView.findViewById(R.id.bt_apply_cad);
        tvAttention = (Button) contentView.findViewById(R.id.tv_attention_cad);
        tvDetail = (ExpandableTextView) contentView.findViewById(R.id.tv_detail_intro_cad);
        tvDetail.setFocusable(true);
        tvDetail.setFocusableInTouchMode(true);
        tvDetail.requestFocus();
        rlShadow = (RelativeLayout) contentView.findViewById(R.id.shadow_rl);
        // The poster takes 200/640 of the screen width with a 210:297 width-to-height ratio; a
        // 640-wide screen gives 200 by 282, since 59400/210 truncates to 282.
        int poster_width = screenWidth * 200 / 640;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPoster.getLayoutParams();
        params.width = poster_width;
        params.height = poster_width * 297 / 210;
        ivPoster.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsRl = (RelativeLayout.LayoutParams) rlShadow.getLayoutParams();
        // The shadow frame is 3dp larger than the poster in both directions so it shows as an edge
        // around the poster.
        paramsRl.width = poster_width + DensityUtil.dp2px(getContext(), 3);
        paramsRl.height = params.height + DensityUtil.dp2px(getContext(), 3);
        rlShadow.setLayoutParams(paramsRl);
        // The background spans the screen and is 265/375 of its width tall; a 1080-wide screen
        // gives 286200/375, truncated to 763.
        int poster_width_bg = screenWidth * 265 / 375;
        RelativeLayout.LayoutParams paramsBg = (RelativeLayout.LayoutParams) ivBgPoster.getLayoutParams();
        paramsBg.width = screenWidth;
        paramsBg.height = poster_width_bg;
        ivBgPoster.setLayoutParams(paramsBg);

        setHeadviewOnListener();
    }

    private void setHeadviewOnListener() {
        // Poster taps reach onClick, which opens the full-size image.
        ivPoster.setOnClickListener(this);
    }

    /**
     * 设置数据
     *
     * @param clubActivityRef
     */
    public void setData(final WeakReference<ClubActivity> clubActivityRef) {
        clubActivity = clubActivityRef.get();
        if (clubActivity == null) return;
        final String strName = clubActivity.getStrName();
        String strInitiator = clubActivity.getStrOrganiserName();
        String strSchool = clubActivity.getStrAgencyname();
        String strImg = clubActivity.getStrImg();
        int start = clubActivity.getStrEstart();
        int end = clubActivity.getStrEend();
        int currentTime = clubActivity.getnCurrentTime();
        String strPlace = clubActivity.getStrAddress();
        final String strContactMobile = Integer.toString(clubActivity.getnNumber());
        double strMoney = clubActivity.getnMoney();
        double strSponsor = clubActivity.getnSponsorship();
        String strDetail = clubActivity.getStrDetails();
        // Both timestamps use the pattern month-day-hour-minute, and the time range is set only
        // when both format to non-empty text.
        String sStart = DateTimeUtils.formatTimestamp(start, "MM月dd日HH:mm");
        String sEnd = DateTimeUtils.formatTimestamp(end, "MM月dd日HH:mm");

        tvTheme.setText(TextUtils.isEmpty(strName) ? "" : strName);
        tvInitiator.setText(TextUtils.isEmpty(strInitiator) ? "" : strInitiator);
        tvSchool.setText(TextUtils.isEmpty(strSchool) ? "" : strSchool);
        tvPlace.setText(TextUtils.isEmpty(strPlace) ? "" : strPlace);
        tvDetail.setText(TextUtils.isEmpty(strDetail) ? "" : strDetail);
        if (!TextUtils.isEmpty(sStart) && !TextUtils.isEmpty(sEnd)) {
            //"08月01日09:00-08月30日09:00"
            StringBuilder sb = new StringBuilder(sStart).append("-").append(sEnd);
            tvExecuteTime.setText(sb);
        }

        // Apply and rating state depend on the stored server time, so they are refreshed each time
        // data is set.
        resetApplyState();
        // 活动Logo
        final int poster_width_small = MiracleApp.getScreenWidth() * 43 / 160;
        FrescoHelper.attachController(ivPoster, FrescoHelper.buildPostprocessedResizedController(strImg, new BasePostprocessor() {
            @Override
            public void process(final Bitmap bitmap) {
                // Runs on each decode of the poster; the blurred background is derived from this
                // bitmap rather than from a second download.
                super.process(bitmap);
                // 背景图模糊处理只做一次
                ivBgPoster.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!isDealImage) {
                            // The blur runs on FileUtil's executor, off the UI thread, and is
                            // queued only when isDealImage is still false.
                            FileUtil.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (ivBgPoster != null) {
                                        try {
                                            // The blurred result is sized to the small-poster
                                            // dimensions passed at the end of this call.
                                            BitmapUtil.blurIntoViewSized(getContext(), bitmap, ivBgPoster, 20,
                                                    new BitmapUtil.BitmapCallback() {
                                                        @Override
                                                        public void complete(Bitmap bitmap) {
                                                            Message message = new Message();
                                                            message.obj = bitmap;
                                                            // The worker thread cannot touch views, so the
                                                            // bitmap travels to the handler as the message
                                                            // object.
                                                            handler.sendMessage(message);
                                                        }
                                                    }, poster_width_small, poster_width_small * 297 / 210);
                                        } catch (Exception e) {
                                            // Failures during blurring are logged and leave the
                                            // background without the blurred image.
                                            Logger.e(getClass().getSimpleName(), "OOM in club detail view");
                                        }
                                    }
                                }
                            });
                            isDealImage = true;
                        }
                        // The listener removes itself after one pass, and returning false cancels
                        // that single draw pass.
                        ivBgPoster.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });

            }
        }, poster_width_small, poster_width_small * 297 / 210));
    }

    /**
     * Opens the single-photo viewer with the image URL under the "photo_view_imageurl" key.
     */
    private void skipToPhotoView(String url) {
        Intent intent = new Intent(getContext(), SinglePhotoViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("photo_view_imageurl", url);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * nRstatu 0 offers the apply button and any other value shows the applied state; an ended
     * activity is then disabled in both cases and shows the rating block.
     */
    public void resetApplyState() {
        if (clubActivity == null) return;
        int applyState = clubActivity.getnRstatu();
        int endTime = clubActivity.getStrEend();
        int currentTime = clubActivity.getnCurrentTime();
        // The activity counts as ended only when the server time is strictly past the end, so
        // current 1000 and end 900 end it, while equal values do not.
        boolean isEnd = currentTime > endTime;
        // 申请活动
        if (applyState == 0) {
            btApply.setText(getResources().getString(R.string.union_apply_state_ing));
            btApply.setBackground(getResources().getDrawable(R.drawable.selector_bt_light_halt_green));
            btApply.setClickable(true);
        } else {
            btApply.setText(getResources().getString(R.string.union_apply_state_ed));
            btApply.setBackground(getResources().getDrawable(R.drawable.bg_gray_with_line));
            btApply.setClickable(false);
        }
        if (isEnd) {
            btApply.setBackground(getResources().getDrawable(R.drawable.bg_gray_with_line));
            btApply.setClickable(false);

            setRatingStatus();
        }
    }

    /**
     * Shows the ended marker and the rating row; a level of 0 leaves that bar untouched, and a
     * join level is shown one star higher, so level 3 displays 4 stars.
     */
    public void setRatingStatus() {
        if (clubActivity == null)
            return;
        final int JoinStar = clubActivity.getnApplyActLevel();
        final int AttentionActLevel = clubActivity.getnAttentionActLevel();
        tvAleadyEnd.setVisibility(View.VISIBLE);
        llytLevel.setVisibility(View.VISIBLE);
        if (JoinStar != 0) {
            barJoinLevel.setNumStars(5);
            barJoinLevel.setRating((JoinStar + 1) * 1.0f);
        }
        if (AttentionActLevel != 0) {
            barAttenLevel.setNumStars(5);
            barAttenLevel.setRating(AttentionActLevel * 1.0f);
        }
    }

    /**
     * Builds one share request for the tapped platform on the shared ShareApi instance and sends
     * it, using the same title and image but different body layouts per platform.
     */
    private class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String title = getString(R.string.share_title_text);
            // The title template is filled with the activity name when one exists; otherwise the
            // unformatted template text is used.
            if (clubActivity != null && clubActivity.getStrName() != null)
                title = String.format(getResources().getString(R.string.share_title_text), clubActivity.getStrName());
            switch (view.getId()) {
                case R.id.tv_wxfriend:
                    // WeChat, WeChat Moments and Facebook send the details wrapped in '#' as text,
                    // with a separate title and target URL; the last buildShareUrl argument
                    // differs per platform.
                    share.setText('#' + clubActivity.getStrDetails() + '#')
                            .setTitle(title)
                            .setImage(clubActivity.getStrImg())
                            .setTargetUrl(share.buildShareUrl(4, String.valueOf(clubActivity.getnId()), String.valueOf(MiracleApp.getShareParam(getActivity())), "2"))
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)//微信分享 4
                            .share(getActivity(), SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.tv_wxcircle:
                    //朋友圈增加标题
                    share.setText('#' + clubActivity.getStrDetails() + '#')
                            .setTitle(title)
                            .setImage(clubActivity.getStrImg())
                            .setTargetUrl(share.buildShareUrl(4, String.valueOf(clubActivity.getnId()), String.valueOf(MiracleApp.getShareParam(getActivity())), "1"))
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)//微信分享 4
                            .share(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.tv_weibo:
                    // Weibo, Instagram and Twitter get no separate link field, so the share URL is
                    // appended to the title inside the text.
                    share.setText(title + share.buildShareUrl(4, String.valueOf(clubActivity.getnId()), String.valueOf(MiracleApp.getShareParam(getActivity())), "3"))
                            .setImage(clubActivity.getStrImg())
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)//新浪分享 4
                            .share(getActivity(), SHARE_MEDIA.SINA);
                    break;
                case R.id.tv_ins:
                    share.setText(title + share.buildShareUrl(4, String.valueOf(clubActivity.getnId()), String.valueOf(MiracleApp.getShareParam(getActivity())), "6"))
                            .setImage(clubActivity.getStrImg())
                            .setClassId(4)
                            .share(getActivity(), SHARE_MEDIA.INSTAGRAM);
                    break;
                case R.id.tv_twitter:
                    share.setText(title + share.buildShareUrl(4, String.valueOf(clubActivity.getnId()), String.valueOf(MiracleApp.getShareParam(getActivity())), "5"))
                            .setImage(clubActivity.getStrImg())
                            .setClassId(4)
                            .share(getActivity(), SHARE_MEDIA.TWITTER);
                    break;
                case R.id.tv_facebook:
                    share.setText('#' + clubActivity.getStrDetails() + '#')
                            .setTitle(title)
                            .setImage(clubActivity.getStrImg())
                            .setTargetUrl(share.buildShareUrl(4, String.valueOf(clubActivity.getnId()), String.valueOf(MiracleApp.getShareParam(getActivity())), "4"))
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)//FACEBOOK 分享 4
                            .share(getActivity(), SHARE_MEDIA.FACEBOOK);
                    break;
            }
            // The dialog closes after every button press, including ids this switch does not
            // handle.
            shareToFourDialog.dismiss();
        }
    }


    /**
     * Inner handler, so it reads the fragment's ivBgPoster directly while holding the context only
     * weakly.
     */
    private class BackgroundImageHandler extends Handler {

        private WeakReference<Context> contextRef;

        public BackgroundImageHandler(Context context) {
            super();
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Applies the bitmap only when the message carries one and the background view is
            // still referenced.
            if (contextRef != null && msg.obj != null && ivBgPoster != null) {
                ivBgPoster.setImageBitmap((Bitmap) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

}
