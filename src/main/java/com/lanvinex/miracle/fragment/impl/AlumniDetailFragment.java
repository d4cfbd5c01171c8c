/*
 * Shows the profile of one outstanding alumnus and lets the user like it. onCreateView reads the
 * arguments, inflates the layout and finds the views, then initData fills them. The data comes
 * either from a model passed in the arguments or from an "Alumni.outstandingDetail" request keyed
 * by detailId. Tapping the like view sends "Alumni.upperOutstanding". On success it bumps the
 * local count, shows the pressed state and posts a RangeEvent on EventBus so the originating list
 * can update that item. The shared state (outStandingClassmate, detailId, upperCount, position,
 * isRank) ties the load path to the like path.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.RangeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.OutStandingClassmate;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.ExpandableTextView;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 校友风采
 */
public class AlumniDetailFragment extends SubBasicFragment implements View.OnClickListener {
    /**
     * Keys for the argument Bundle that getInstance receives; getArgumentsValue and initData read
     * values back under these names.
     */
    public static String DETAIL_ID = "DETAIL_ID";                 //ID
    public static String IS_RANKING = "IS_RANKING";             //是不是排行
    public static String POSITION_ID = "POSITION_ID";                 //列表item的位置
    public static String OUTSTANDING_MODEL = "OUTSTANDING_MODEL";   //OutStandingClassmate
    /**
     * Null until it is taken from the arguments or a detail response arrives; a later response
     * replaces it.
     */
    public OutStandingClassmate outStandingClassmate;
    private Button btBack;          //返回按钮
    private TextView tvTitle;       //标题
    /**
     * -1 means no ID was supplied; getDetailData then shows a failure toast and sends nothing.
     */
    private int detailId = -1;      //列表item的ID
    /**
     * Not used for loading; it is only echoed back in the RangeEvent so the list knows which row
     * changed.
     */
    private int position = -1;      //列表item的位置
    private SimpleDraweeView ivHeadPhoto;

    private TextView tvName;         //姓名
    private TextView tvCareer;       //职业
    private TextView tvSchool;       //学校
    private ExpandableTextView tvPersonalExperience;  //个人经历
    private ExpandableTextView tvGlory;               //曾获荣誉
    private ExpandableTextView tvRecentlyMoment;      //最近动态

    private TextView tvLike;          //点赞
    private LoadingDialog loadingDialog;   //正在加载
    private boolean isRank;
    /**
     * Local like count: seeded from the model in setValue, incremented on each successful like,
     * and sent in the RangeEvent.
     */
    private int upperCount;

    /**
     * Builds the fragment with the given arguments, which should carry either OUTSTANDING_MODEL or
     * DETAIL_ID.
     */
    public static AlumniDetailFragment getInstance(Bundle bundle) {
        AlumniDetailFragment alumniDetailFragment = new AlumniDetailFragment();
        alumniDetailFragment.setArguments(bundle);
        return alumniDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initViews, because initViews ends in initData, which needs detailId to
        // request data.
        getArgumentsValue();
        contentView = inflater.inflate(R.layout.fragment_alumni_detail, container, false);
        initViews();
        return contentView;
    }

    /**
     * Each value is read only when its key is present, so absent keys keep the defaults -1, false
     * and -1.
     */
    public void getArgumentsValue() {
        if (mBundle != null && mBundle.containsKey(AlumniDetailFragment.DETAIL_ID)) {
            detailId = mBundle.getInt(AlumniDetailFragment.DETAIL_ID);
        }
        if (mBundle != null && mBundle.containsKey(AlumniDetailFragment.IS_RANKING)) {
            isRank = mBundle.getBoolean(AlumniDetailFragment.IS_RANKING);
        }
        if (mBundle != null && mBundle.containsKey(AlumniDetailFragment.POSITION_ID)) {
            position = mBundle.getInt(AlumniDetailFragment.POSITION_ID);
        }
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        tvLike = (TextView) contentView.findViewById(R.id.tv_top_bar_right);
        tvLike.setVisibility(View.VISIBLE);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvName = (TextView) contentView.findViewById(R.id.tv_name);
        tvSchool = (TextView) contentView.findViewById(R.id.tv_school);
        tvCareer = (TextView) contentView.findViewById(R.id.tv_career);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvPersonalExperience = (ExpandableTextView) contentView.findViewById(R.id.frag_alumni_tv_personal_experience);
        // Each expandable text view is made focusable in touch mode and asks for focus in turn.
        tvPersonalExperience.setFocusable(true);
        tvPersonalExperience.setFocusableInTouchMode(true);
        tvPersonalExperience.requestFocus();
        tvGlory = (ExpandableTextView) contentView.findViewById(R.id.frag_alumni_tv_glory);
        tvGlory.setFocusable(true);
        tvGlory.setFocusableInTouchMode(true);
        tvGlory.requestFocus();
        tvRecentlyMoment = (ExpandableTextView) contentView.findViewById(R.id.frag_alumni_tv_recently_moment);
        tvRecentlyMoment.setFocusable(true);
        tvRecentlyMoment.setFocusableInTouchMode(true);
        tvRecentlyMoment.requestFocus();
        ivHeadPhoto = (SimpleDraweeView) contentView.findViewById(R.id.iv_head_photo);
        // Runs last because setListener and setValue both use the views found above.
        initData();
    }

    /**
     * Copies the model into the views. A null field leaves its view unchanged. Name, career and
     * school get a label string plus a space, for example the name label, then " ", then the real
     * name.
     */
    public void setValue() {
        if (outStandingClassmate.getStrTrend() != null) {
            tvRecentlyMoment.setText(outStandingClassmate.getStrTrend());
        }
        if (outStandingClassmate.getStrPersonalIntro() != null) {
            tvPersonalExperience.setText(outStandingClassmate.getStrPersonalIntro());
        }
        if (outStandingClassmate.getStrHonor() != null) {
            tvGlory.setText(outStandingClassmate.getStrHonor());
        }
        if (outStandingClassmate.getStrRealname() != null) {
            tvName.setText(getString(R.string.outstanding_info_name) + " " + outStandingClassmate.getStrRealname());  //姓名
        }
        if (outStandingClassmate.getStrCareer() != null) {
            tvCareer.setText(getString(R.string.outstanding_info_career) + " " + outStandingClassmate.getStrCareer());//职业
        }
        if (outStandingClassmate.getStrAgencyname() != null) {
            tvSchool.setText(getString(R.string.outstanding_info_school) + " " + outStandingClassmate.getStrAgencyname());//学校
        }
        if (outStandingClassmate.getStrPhoto() != null) {
            FrescoHelper.displayImage(outStandingClassmate.getStrPhoto(), ivHeadPhoto);
        }
        // Concatenating with "" turns the int count into text, so a count of 12 shows "12".
        tvLike.setText("" + outStandingClassmate.getnUppercount());
        upperCount = outStandingClassmate.getnUppercount();
        // A status of 1 means the alumnus is already liked, so the view starts in the pressed,
        // non-clickable state.
        if (outStandingClassmate.getnAlumniUpperStatus() == 1) {
            setClickPress();
        }
    }



    /**
     * Turns off clicks on the like view, so no second like can be sent from this screen after the
     * pressed state is shown.
     */
    public void setLikeClickEnable() {
        tvLike.setClickable(false);
    }


    private void initData() {

        tvTitle.setText(R.string.alumni_detail);
        setListener();
        // A model passed in the arguments is shown directly and no detail request is made; its ID
        // is the one a like sends. Listeners are set before this, so liking works on both paths.
        if (mBundle != null && mBundle.containsKey(AlumniDetailFragment.OUTSTANDING_MODEL)) {//如果Bundle中有OutStandingClassmat对象
            outStandingClassmate = (OutStandingClassmate) mBundle.getParcelable(AlumniDetailFragment.OUTSTANDING_MODEL);
            // The model's ID overrides any DETAIL_ID argument.
            detailId = outStandingClassmate.getnAlumniID();
            setValue();
        } else {  //没有 就去请求数据
            getDetailData();
        }
    }

    /**
     * Fetches the detail for detailId and fills the views via setValue. The loading dialog is
     * shown only if it is not already up.
     */
    public void getDetailData() {
        if (detailId == -1) {
            ToastUtil.show(mContext, getString(R.string.get_data_fail));
            return;
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        TreeMap<String, Serializable> params = new TreeMap<>();
        // The user ID is sent as a String here but as a number in postLike.
        params.put("nUserID", String.valueOf(NetClient.getUserId()));
        params.put("nAlumniID", detailId);
        NetClient.request(mContext, "Alumni.outstandingDetail", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // The response is ignored once mContext is null.
                if (mContext == null) return;
                if (result == null) return;

                new OutStandingClassmate();
                // If the response has no detail, the earlier model stays. setValue runs only when
                // some model exists.
                OutStandingClassmate detailClassmate = result.getArrOutstandingDetail();
                if (detailClassmate != null)
                    outStandingClassmate = detailClassmate;
                if (outStandingClassmate != null)
                    setValue();
            }

            @Override
            public void onFailure(String strMsg) {
                if (mContext != null)
                    Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String strTips) {
                if (mContext != null)
                    Toast.makeText(mContext, strTips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The dialog is closed here rather than in each outcome branch.
                super.onFinish();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends the like for detailId. Only on success does it change the local count and state and
     * notify listeners.
     */
    private void postLike() {
        showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nAlumniID", detailId);
        // Uses the activity's application context, so getActivity() must be non-null when the like
        // is tapped.
        NetClient.request(getActivity().getApplicationContext(), "Alumni.upperOutstanding", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (mContext == null) return;
                likeSuccess();
                // likeSuccess runs first, so the event carries the new count (5 becomes 6). If no
                // model is loaded, the status sent is 1.
                EventBus.getDefault().post(new RangeEvent(position, upperCount, outStandingClassmate != null ? outStandingClassmate.getnAlumniUpperStatus() : 1, isRank));  //发送更改排行榜点赞颜色的事件
            }

            @Override
            public void onFailure(String strMsg) {
                if (mContext != null)
                    ToastUtil.show(getActivity(), strMsg);
            }

            @Override
            public void onError(int statusCode, String strTips) {
                if (mContext != null)
                    ToastUtil.show(getActivity(), "statusCode:" + statusCode + "->" + strTips);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is left alone once mContext is null.
                if (mContext == null) return;

                dismissLoadingDialog();
            }
        });
    }


    /**
     * Mirrors a successful like locally without reloading. It raises the count, marks the model as
     * liked so it matches the pressed view, and disables further likes.
     */
    private void likeSuccess() {
        upperCount++;
        tvLike.setText("" + upperCount);
        if (outStandingClassmate != null)
            outStandingClassmate.setnAlumniUpperStatus(1);
        setClickPress();
    }

    private void setClickPress() {
        // Pressed look: highlight colour and the pressed icon on the right. Clicks are then
        // disabled.
        tvLike.setTextColor(getResources().getColor(R.color.bg_top_bar));
        tvLike.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.like_icon_press_48), null);
        setLikeClickEnable();
    }

    /**
     * Restores the unliked look (gray text and the normal icon) but does not change whether the
     * view is clickable.
     */
    private void setClick() {
        tvLike.setTextColor(getResources().getColor(R.color.gray));
        tvLike.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.like_icon_48), null);
    }

    private void setListener() {
        btBack.setOnClickListener(this);
        tvLike.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ID: the top-bar back button leaves, and the top-bar right text
        // view sends a like.
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:  //点赞
                postLike();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog from the activity if it is missing, although initViews normally has
     * already created it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity());

        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog == null) return;

        loadingDialog.dismiss();
    }
}
