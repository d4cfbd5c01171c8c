/*
 * Shows a card that, after a delay, asks the server for one recommendation for the current user
 * and then fades it in. The fetched Result is kept in recommend. Its nType picks which payload
 * (user, union activity or job) fills the name, subtitle, photo and button, and initData returns
 * false when any of these is empty, in which case the card is not shown. Clicks on the photo or
 * the button are routed by the same nType to a SubActivity screen or to a follow request. The
 * close button, or a timer of 30 000 ms, fades the card out and sets it GONE. Calls run in the
 * order showRecommend, getRecommend, initData, showWitAnimation.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Job;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.io.Serializable;
import java.util.TreeMap;

public class RecommendView extends LinearLayout implements View.OnClickListener{
    private SimpleDraweeView ivPhoto;
    private TextView tvButton;
    private TextView tvContent;
    public RecommendView(Context context) {
        super(context);
        onCreate();
    }



    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate();
    }

    public RecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate();
    }

    private void onCreate() {
        inflate(getContext(), R.layout.popwindow_recommend, this);
        ivPhoto = (SimpleDraweeView) findViewById(R.id.riv_recommend_photo);
        tvButton = (TextView) findViewById(R.id.tv_recommend_confirm);
        tvContent = (TextView) findViewById(R.id.tv_recommend_content);
        // Shows a local placeholder image until initData loads the real photo URL.
        FrescoHelper.loadResource(R.drawable.icon_surface_loading, ivPhoto);
        setActionListener();
    }
    /**
     * Set only by getRecommend, when the response has nFlag 1. Every click handler switches on its
     * nType.
     */
    private Result<Object> recommend;

    /**
     * 加载recommend到View
     */
    private boolean initData() {
        if (recommend==null){
            return false;
        }
        TextView nameView = (TextView) findViewById(R.id.tv_recommend_name);
        String name = null;
        String strCommon = null;
        String buttonText = null;
        String photoUrl = null;
        // Each case fills the four strings from one payload. An nType outside 0 to 2 leaves them
        // null, and the emptiness check below then returns false.
        switch (recommend.getnType()){
            case 0://用户推荐
                User arrUser = recommend.getArrUser();
                if (arrUser==null){
                    return false;
                }
                name = arrUser.getStrNickName();
                strCommon = arrUser.getStrCommon();
                photoUrl = arrUser.getStrPhoto();
                buttonText = getResources().getString(R.string.moment_attention);

                // Bounds must be set by hand because setCompoundDrawables, unlike the
                // WithIntrinsicBounds variant, draws nothing without bounds.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_add_black);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvButton.setCompoundDrawables(drawable, null, null, null);

                break;
            case 1://社团推荐
                UnionActivity arrActivity = recommend.getArrActivity();
                if (arrActivity==null){
                    return false;
                }
                name = arrActivity.getStrActivityName();
                // The subtitle is a localized prefix followed by the join count; for example, a
                // count of 12 is appended as "12" right after the prefix.
                strCommon = getResources().getString(R.string.organization_text3)+arrActivity.getnJoinPeople();
                photoUrl = arrActivity.getStrOrganizationPhoto();
                buttonText = getResources().getString(R.string.recommend_apply);
                Drawable hotDrawable = getResources().getDrawable(R.drawable.ic_hot_red);
                hotDrawable.setBounds(0, 0, hotDrawable.getMinimumWidth(), hotDrawable.getMinimumHeight());
                // For activities the hot icon goes to the right of the content text, not onto the
                // button.
                tvContent.setCompoundDrawables(null, null, hotDrawable, null);
                break;
            case 2://工作推荐
                Job arrPosition = recommend.getArrPosition();
                if (arrPosition==null){
                    return false;
                }
                name = arrPosition.getStrPositionName();
                strCommon = arrPosition.getStrAreaName();
                photoUrl = arrPosition.getStrCompanyPhoto();
                buttonText = getResources().getString(R.string.recommend_deliver);

                break;
        }

        // Any empty field rejects the whole recommendation. The texts and the photo URL are set
        // only after this check passes, and a false result keeps the card from being shown.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(strCommon) || TextUtils.isEmpty(photoUrl)||TextUtils.isEmpty(buttonText)){
            return false;
        }


        // The name view is looked up per call, and a null one is skipped while the rest of the
        // card is still filled.
        if (nameView!=null) {
            nameView.setText(name);
        }
        tvContent.setText(strCommon);

        tvButton.setText(buttonText);

        FrescoHelper.loadUrl(photoUrl, ivPhoto);

        return true;
    }

    /**
     * 给photo和button设置点击事件
     */
    private void setActionListener() {
        ivPhoto.setOnClickListener(this);
        tvButton.setOnClickListener(this);
        findViewById(R.id.ibt_recommend_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.riv_recommend_photo://跳到推荐页面

                navigationByPhoto();
                break;
            case R.id.tv_recommend_confirm://关注或报名
                navigationByConfirm();
                break;
            case R.id.ibt_recommend_close:
                closeWithAnimation();
                break;
        }
    }


    /**
     * A photo click opens the user's profile screen or the organization page. Job recommendations
     * (nType 2) do nothing here.
     */
    private void navigationByPhoto(){
        switch (recommend.getnType()){
            case 0:
                navigationToPersonCenter(recommend.getArrUser());
                break;
            case 1:
                navigationToUnionRecord(recommend.getArrActivity());
                break;
            case 2:
                break;
        }
    }

    /**
     * A button click toggles the follow state for users or opens the activity screen for
     * activities. Jobs do nothing here either.
     */
    private void navigationByConfirm(){

        switch (recommend.getnType()){
            case 0:
                postAttention(recommend.getArrUser());
                break;
            case 1:
                navigationToUnionActivity(recommend.getArrActivity());
                break;
            case 2:
                break;
        }
    }

    /**
     * All three navigation methods start SubActivity with a Bundle whose FragmentID picks the
     * screen, while the other keys carry the target's ids.
     */
    private void navigationToPersonCenter(User user){
        Intent intent = new Intent();
        intent.setClass(getContext(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", user.getnUserID());
        bundle.putString("rcname", user.getStrNickName());
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public void navigationToUnionRecord(UnionActivity mActivity) {
        Intent intent = new Intent();
        intent.setClass(getContext(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("data", mActivity.getnOrganizationID());
        bundle.putInt("FragmentID", 30);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
    public void navigationToUnionActivity(UnionActivity mActivity) {
        Intent intent = new Intent();
        intent.setClass(getContext(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", mActivity.getnActivityID());
        bundle.putInt("FragmentID", 28);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * 从服务器获取新的数据
     */
    private void getRecommend(){

        // With a user id of 0 no request is sent, so the card is never shown.
        if (MiracleApp.getUserId(getContext())==0){
            return;
        }

        MyAsyncTask task = new MyAsyncTask(getContext());
        task.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> resultBean) {
                // Only a non-null result with nFlag 1 replaces recommend. Any other response is
                // ignored and the earlier value, if any, stays.
                if (resultBean!=null && resultBean.getnFlag()==1){
                    recommend = resultBean;
                    if (initData()) {
                        showWitAnimation();
                        // Schedules the automatic fade-out 30 000 ms after the card appears.
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                closeWithAnimation();
                            }
                        }, 30000);
                    }
                }
            }
        });
        // TreeMap keeps the parameters sorted by key. The user id is sent as a string to
        // "News.Recommend" with the NO_ENCRYPT_PARAMS request type.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("nUserID", String.valueOf(MiracleApp.getUserId(getContext())));
        task.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .request("News.Recommend").setParams(map);
        task.execute();

    }

    /**
     * 向服务器请求推荐
     */
    public void showRecommend(){
        // Waits 5000 ms before asking the server, so the card can appear no sooner than that after
        // showRecommend is called.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                getRecommend();
            }
        }, 5000);
    }

    /**
     * 伴随动画消失
     */
    private void closeWithAnimation() {
        // Fades alpha from 1 to 0 over 1000 ms and sets GONE only when the animation ends, so the
        // view keeps its layout space during the fade.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animatorSet.playTogether(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
        animatorSet.setDuration(1000).start();
    }

    /**
     * 伴随动画出现
     */
    private void showWitAnimation() {
        // VISIBLE is set first so the alpha fade from 0 to 1 over 1000 ms can be seen.
        setVisibility(VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animatorSet.playTogether(animator);
        animatorSet.setDuration(1000).start();
    }



    /**
     * 关注人
     */
    private void postAttention(final User user) {
        if(user==null)return;
        // follow holds the status before the request. A value of 0 sends nType 1 and becomes 1 on
        // success; any other value sends nType 0 and becomes 0. For example, 0 leads to nType 1,
        // status 1, the info_attention_no button text and the follow-success toast.
        final int follow=user.getnUserFollowStatus();
        TreeMap<String, Serializable> requestMap = new TreeMap<String, Serializable>();
        requestMap.put("nUserID", NetClient.getUserId());
        requestMap.put("nFollowID", user.getnUserID());
        requestMap.put("nType", follow==0 ? 1 : 0);
        NetClient.postAsync(getContext(), "News.followOperation",
                requestMap, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // The new status is written back into the same User object, so the next
                        // button click sends the opposite request.
                        user.setnUserFollowStatus(follow == 0 ? 1 : 0);
                        tvButton.setText(getResources().getString(follow == 0 ? R.string.info_attention_no : R.string.user_list_attention));
                        ToastUtil.show(getContext(), follow==0 ? R.string.succ_attention_user : R.string.succ_cancel_attention_user);
                    }
                    // On failure or error nothing changes: the status, the button text and the
                    // toast all stay as they were.
                    @Override
                    public void onFailure(String errorMsg) {
                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

}
