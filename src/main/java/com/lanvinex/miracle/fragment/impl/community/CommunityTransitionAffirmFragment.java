/*
 * Confirmation screen for handing over a community's management: the user enters a phone number
 * and a verification code, and the ChangeAdmin presenter makes the requests. Arguments give a
 * community ID, an item position and a message ID, which initPresenter copies into the model. The
 * presenter drives the view through the ChangeAdminView callbacks (loading dialog, shakes,
 * send-code text and state, toasts) and reads input through getPhoneNum and getCodeNum. Any
 * PageEvent on EventBus finishes the host activity.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PageEvent;
import com.lanvinex.miracle.presenter.base.BaseMvpFragment;
import com.lanvinex.miracle.presenter.community2.ChangeAdminContract;
import com.lanvinex.miracle.presenter.community2.ChangeAdminModelImpl;
import com.lanvinex.miracle.presenter.community2.ChangeAdminPresenterImpl;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * 社群管理转让确认页面
 */
public class CommunityTransitionAffirmFragment extends BaseMvpFragment<ChangeAdminPresenterImpl, ChangeAdminModelImpl> implements View.OnClickListener, ChangeAdminContract.ChangeAdminView {

    //管理页面需要转让社群的ID Key
    public static final String CommunityIdKey = "CommunityIdKey";
    /**
     * Bundle keys read in initData; a missing key leaves its field at -1.
     */
    public static final String CommunityItemIdKey = "CommunityItemIdKey";
    public static final String CommunityMsgIdKey = "CommunityMsgIdKey";

    private TextView titleTv;//标题栏标题
    private ImageButton backBtn;
    private RelativeLayout contributionListRlyt;
    private TextView getCodeTv; //获取验证码Tv
    private EditText codeEt; //验证码Ed
    private EditText phoneEt;//手机编辑框
    private Button affrimBtn;//确认按钮
    /**
     * Created in initData, shown and hidden by the presenter through showLoadingDialog, and
     * cancelled on detach.
     */
    private LoadingDialog loadingDialog;

    private Bundle bundle;

    /**
     * -1 stays when the argument is missing and is passed on unchanged to the model.
     */
    private int communityId = -1;
    private int nItemPosition = -1;
    private int nMsgId = -1;

    public static CommunityTransitionAffirmFragment getInstance(Bundle bundle) {
        CommunityTransitionAffirmFragment fragment = new CommunityTransitionAffirmFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers so onEvent can close the screen; onDetach unregisters. Views are bound and
        // arguments read before the view is returned.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_community_transition_affirm, container, false);
        init();
        return contentView;
    }

    @Override
    public void setOnListener() {
        setListener();
    }

    @Override
    public void initPresenter() {
        // Copies communityId, nItemPosition and nMsgId into the model, so they hold the argument
        // values only if initData has already run; otherwise the model gets -1.
        if (mPresenter != null) {
            mPresenter.attach(mModel, this);
            if (mModel != null) {
                mModel.setContext(mContext);
                mModel.setOrgId(communityId);
                mModel.setPosition(nItemPosition);
                mModel.setMsgId(nMsgId);
            }
            mPresenter.setContext(mContext);
        }
    }


    private void init() {
        // findId comes first because setListener and initData use the bound views.
        findId();
        setListener();
        initData();
    }


    private void initData() {
        bundle = getArguments();
        titleTv.setText(getString(R.string.community_manage));
        loadingDialog = new LoadingDialog(mContext);
        if (bundle != null && bundle.containsKey(CommunityIdKey)) {
            communityId = bundle.getInt(CommunityIdKey);
        }
        if (bundle != null && bundle.containsKey(CommunityItemIdKey)) {
            nItemPosition = bundle.getInt(CommunityItemIdKey);
        }
        if (bundle != null && bundle.containsKey(CommunityMsgIdKey)) {
            nMsgId = bundle.getInt(CommunityMsgIdKey);
        }
    }

    private void findId() {
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        contributionListRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_community_transition_rlyt_contribution_list);
        getCodeTv = (TextView) contentView.findViewById(R.id.frag_community_transition_tv_send_vercode);
        codeEt = (EditText) contentView.findViewById(R.id.frag_community_transition_tv_vercode);
        phoneEt = (EditText) contentView.findViewById(R.id.frag_community_transition_ed_manager_phone);
        affrimBtn = (Button) contentView.findViewById(R.id.frag_community_transition_btn_confirm);
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        contributionListRlyt.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        affrimBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Sending the code and confirming both go to the presenter, which reads the phone and code
        // back through getPhoneNum and getCodeNum.
        switch (view.getId()) {
            case R.id.ibt_top_bar_back:
                onBackPress();
                break;
            case R.id.frag_community_transition_tv_send_vercode:
                if (mPresenter != null) {
                    mPresenter.requestVerificationCode();
                }
                break;
            case R.id.frag_community_transition_btn_confirm:
                if (mPresenter != null) {
                    mPresenter.confirmChange();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false does not consume the touch, so normal handling goes on.
        return false;
    }

    @Override
    public void showLoadingDialog(boolean show) {
        // The isShowing checks mean repeated calls neither show the dialog twice nor dismiss one
        // that is hidden.
        if (show) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void setTitle(String token) {
        titleTv.setText(token);
    }

    @Override
    public void shakeCodeEdit() {
        if (codeEt != null) {
            ViewShakeUtil.shake(codeEt);
        }
    }

    @Override
    public void shakePhoneEdit() {
        if (phoneEt != null) {
            ViewShakeUtil.shake(phoneEt);
        }
    }

    @Override
    public void tvVerCodeEnable(boolean enable) {
        // The presenter uses this and setVerCodeText to toggle and relabel the send-code control.
        getCodeTv.setEnabled(enable);
    }

    @Override
    public void setVerCodeText(String token) {
        getCodeTv.setText(token);
    }

    @Override
    public void setVerCodeTvBg(int resId) {

    }

    @Override
    public void showToast(int resId) {
        // No toast when the fragment has no context.
        if (mContext != null) {
            ToastUtil.show(mContext, resId);
        }
    }

    @Override
    public void showToast(String msg) {
        if (mContext != null) {
            ToastUtil.show(mContext, msg);
        }
    }

    @Override
    public String getPhoneNum() {
        // Returns empty text instead of null when the field is not bound.
        return phoneEt != null ? phoneEt.getText().toString() : "";
    }

    @Override
    public String getCodeNum() {
        return codeEt != null ? codeEt.getText().toString() : "";
    }

    @Override
    public void onBackPress() {
        onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the loading dialog so it does not outlive the screen, then stops receiving
        // PageEvent.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        EventBus.getDefault().unregister(this);
    }


    public void onEvent(PageEvent event) {
        // Any non-null PageEvent closes the whole host activity, not only this fragment.
        if (event != null) {
            getActivity().finish();
        }
    }
}
