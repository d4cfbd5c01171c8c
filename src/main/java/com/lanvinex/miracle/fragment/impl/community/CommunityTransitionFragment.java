/*
 * Lets a community's owner hand the community over to another member, confirmed with a
 * verification code. The community id comes from the arguments and is passed to an
 * AdminInvitePresenter that was injected through setPresenter. The presenter then drives this view
 * through the contract callbacks: the loading dialog, toasts, the code button's text, enabled
 * state and background, the tip text and the shake on the code field. The next manager is picked
 * on a separate SubActivity screen, and its result fills nextUserId. Confirm sends the typed code
 * and that id back to the presenter, and onDetach tells the presenter the screen is finished.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.presenter.community2.AdminInviteContract;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ViewShakeUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

/**
 * 圈主移交
 */
public class CommunityTransitionFragment extends SubBasicFragment implements View.OnClickListener,AdminInviteContract.AdminInviteView {
    /**
     * Argument key for the int community id; if it is missing, communityId stays at -1.
     */
    public static final String CommunityIdKey = "CommunityIdKey";
    private ImageButton backBtn;
    private TextView titleTv;
    private LoadingDialog loadingDialog;
    private Bundle bundle;
    /**
     * -1 means no community id was supplied, and in that case the member picker is never opened.
     */
    private int communityId = -1;
    private RelativeLayout contributionListRlyt;
    private TextView nextManagerTv;
    /**
     * Stays -1 until the picker returns a "user_id"; confirm passes it to the presenter unchanged,
     * so -1 goes through if nobody was picked.
     */
    private int nextUserId = -1;
    private String nextUserName;
    private TextView getCodeTv;
    private EditText codeEt;
    private TextView submitTv;
    //接口
    private AdminInviteContract.AdminInvitePresenter presenter;
    //验证码提示
    private TextView vercodeTipsTv;

    /**
     * The bundle should carry CommunityIdKey; without it the screen runs with communityId -1.
     */
    public static CommunityTransitionFragment getInstance(Bundle bundle) {
        CommunityTransitionFragment communityTransitionFragment = new CommunityTransitionFragment();
        communityTransitionFragment.setArguments(bundle);
        return communityTransitionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_transition,container,false);
        init();
        return contentView;
    }

    /**
     * findId must run first, because setListener and initData both dereference the views it looks
     * up.
     */
    private void init(){
        findId();
        setListener();
        initData();
    }

    /**
     * Arguments are read before presenter.init so the presenter gets the real community id, not
     * the -1 default.
     */
    private void initData(){
        bundle = this.getArguments();
        titleTv.setText(getString(R.string.community_manage));
        loadingDialog = new LoadingDialog(mContext);
        if(bundle != null){
            if(bundle.containsKey(CommunityIdKey)){
                communityId = bundle.getInt(CommunityIdKey);
            }
        }
        // init is called only if setPresenter ran before onCreateView; nothing here calls it again
        // later.
        if(presenter != null)
            presenter.init(mContext,communityId);
    }

    private void findId(){
        titleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        backBtn = (ImageButton)contentView.findViewById(R.id.ibt_top_bar_back);
        contributionListRlyt = (RelativeLayout)contentView.findViewById(R.id.frag_community_transition_rlyt_contribution_list);
        nextManagerTv = (TextView)contentView.findViewById(R.id.frag_community_transition_tv_manager);
        getCodeTv = (TextView)contentView.findViewById(R.id.frag_community_transition_tv_send_vercode);
        codeEt = (EditText)contentView.findViewById(R.id.frag_community_transition_tv_vercode);
        submitTv = (TextView)contentView.findViewById(R.id.frag_community_transition_tv_confirm);
        vercodeTipsTv = (TextView)contentView.findViewById(R.id.frag_community_transition_tv_vercode_tips);
    }

    private void setListener(){
        backBtn.setOnClickListener(this);
        contributionListRlyt.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibt_top_bar_back:
                onBackPress();
                break;
            case R.id.frag_community_transition_tv_confirm:
                if(presenter != null){
                    // Passes the raw Editable and the chosen user id; the fragment itself does no
                    // checking of either value.
                    presenter.onInviteClicked(codeEt.getText(),nextUserId);
                }
                break;
            case R.id.frag_community_transition_tv_send_vercode:
                if(presenter != null){
                    presenter.sendVerCode();
                }
                break;
            case R.id.frag_community_transition_rlyt_contribution_list:
                // Without a community id the picker has nothing to list, so the tap is ignored.
                if(communityId  == -1){
                    return;
                }
                Intent intent  = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bd = new Bundle();
                // SubActivity receives "FragmentID" 135 and the community id; the request code 27
                // is the one onActivityResult looks for.
                bd.putInt("FragmentID", 135);
                bd.putInt("community_id", communityId);
                intent.putExtras(bd);
                startActivityForResult(intent, 27);
                break;
        }
    }

    @Override
    public void showLoadingDialog(boolean show) {
        if(show){
            loadingDialog.show();
        }else{
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void shakeEdit() {
        ViewShakeUtil.shake(codeEt);
    }

    @Override
    public void tvVerCodeEnable(boolean b) {
        getCodeTv.setEnabled(b);
    }

    @Override
    public void setVerCodeText(String text) {
        getCodeTv.setText(text);
    }

    @Override
    public void showToast(int text) {
        ToastUtil.showToast(mContext,text);
    }

    @Override
    public void showToast(String text) {
        ToastUtil.showToast(mContext,text);
    }

    @Override
    public void setVerCodeTvBg(int resId) {
        getCodeTv.setBackgroundResource(resId);
    }

    @Override
    public void setVerCodeTipsTvText(int resId) {
        vercodeTipsTv.setText(getString(resId));
    }

    @Override
    public void setVerCodeTipsTvText(String text) {
        vercodeTipsTv.setText(text);
    }

    @Override
    public void onBackPress() {
        this.onBackPressed();
    }

    @Override
    public void setPresenter(AdminInviteContract.AdminInvitePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Null checks are needed because the presenter and the dialog may never have been set if the
     * view was not created.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(presenter != null)
            presenter.onComplete();
        if(loadingDialog != null)
            loadingDialog.cancel();
    }

    /**
     * Reads "user_id" and "user_name" from the returned extras. The label changes only for a
     * non-empty name, so extras {user_id: 42, user_name: ""} set nextUserId to 42 but keep the
     * previous text on screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && (requestCode == 27 || data != null)){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                if(bundle.containsKey("user_id")){
                    nextUserId = bundle.getInt("user_id");
                }
                if(bundle.containsKey("user_name")){
                    nextUserName = bundle.getString("user_name");
                    if(!TextUtils.isEmpty(nextUserName))
                        nextManagerTv.setText(nextUserName);
                }
            }
        }
        // The super call comes after the fields are updated, so the base class sees the state of
        // the new selection.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
