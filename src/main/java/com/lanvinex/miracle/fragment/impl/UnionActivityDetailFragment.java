/*
 * Shows the detail page of one school-union activity, from either an activity object passed in the
 * arguments or one fetched by its numeric ID, and lets the user refresh it, apply to join it, open
 * the organization's record page, view the cover picture and share it. Both paths end in
 * refreshData, which copies every field of the unionActivity field into the views and sets the
 * apply button from the join status. A pull-to-refresh header re-requests the activity, and a
 * successful response replaces unionActivity and redraws the page. Applying sends a second request
 * and, on success, marks the join status locally instead of reloading. The share dialog's listener
 * builds a per-platform share from the same unionActivity, so every path assumes it has been
 * loaded first.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.IdNamePair;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.ListDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.PullToRefreshView;
import com.lanvinex.miracle.view.ShareToFourDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * 校团活动详情
 */
public class UnionActivityDetailFragment extends AbstractFragment implements PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Argument key whose value is either a whole UnionActivity or an Integer activity ID; init and
     * onHeaderRefresh both branch on which of the two it holds.
     */
    public static final String DATA = "data";
    private PullToRefreshView p2rvUnion;
    private TextView tvApply;
    /**
     * Activity currently on screen; null until the argument or a fetch supplies it, so click
     * handlers check it before use.
     */
    private UnionActivity unionActivity;
    private ListDialog listDialog;
    private LoadingDialog loadingDialog;
    private ShareToFourDialog shareToFourDialog;
    /**
     * Built as a field initializer so it already exists when init passes it to the share dialog.
     */
    private View.OnClickListener dialogClickListener = new ShareClickListener();
    private ShareApi share = ShareApiImpl.create();

    /**
     * Arguments are attached with setArguments before the fragment is shown, and the DATA entry is
     * read back later through mBundle.
     */
    public static UnionActivityDetailFragment getInstance(Bundle args) {
        UnionActivityDetailFragment unionActivityDetailFragment = new UnionActivityDetailFragment();
        unionActivityDetailFragment.setArguments(args);
        return unionActivityDetailFragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setPageFunction(mContext.getResources().getString(R.string.activity_detail_page));
        contentView = inflater.inflate(R.layout.union_activity_detail_fragment, container, false);
        p2rvUnion = (PullToRefreshView) contentView.findViewById(R.id.p2rv_union_activity_detail);
        // Only the pull-down header is used; loading more at the bottom is switched off because
        // the page shows a single record.
        p2rvUnion.setEnablePullLoadMoreDataStatus(false);
        tvApply = (TextView) contentView.findViewById(R.id.tv_vote);
        ((TextView) contentView.findViewById(R.id.actionbar_back_tv_title)).setText(R.string.union_activity_detail);

        shareToFourDialog = new ShareToFourDialog(getActivity(), dialogClickListener); // 分享对话框
        loadingDialog = new LoadingDialog(getActivity());

        // An object argument is drawn at once, with no request; any other non-null value is
        // treated as an ID and fetched. A missing argument leaves the page empty until a refresh.
        Serializable userActivityData = mBundle.getSerializable(DATA);
        if (userActivityData != null) {
            if (userActivityData instanceof UnionActivity) {//数据
                unionActivity = (UnionActivity) userActivityData;
                refreshData();
            } else {//ID
                // The value must be an Integer here; any other Serializable type fails this cast
                // with a ClassCastException.
                getUnionActivity((Integer) userActivityData);
            }
        }

        return contentView;
    }

    /**
     * Requires unionActivity to be non-null; it is called after the argument is read and after
     * each successful fetch, so it must redraw every view from scratch.
     */
    private void refreshData() {
        View gifLoading = contentView.findViewById(R.id.gif_un_ac_detail_load);
        SimpleDraweeView imgFront = (SimpleDraweeView) contentView.findViewById(R.id.img_un_ac_detail_pic);//封面
        SimpleDraweeView imgPhoto = (SimpleDraweeView) contentView.findViewById(R.id.img_tp_photo);//校团头像
        // The old cover is cleared and the loading placeholder hidden before the new image URLs
        // are loaded, so a refresh does not briefly show the previous picture.
        imgFront.setImageBitmap(null);
        gifLoading.setVisibility(View.GONE);

        FrescoHelper.loadUrl(unionActivity.getStrOrganizationPhoto(), imgPhoto);//校团头像
        FrescoHelper.loadUrl(unionActivity.getStrActivityPhoto(), imgFront);//活动封面

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_un_ac_detail_title);//标题
        TextView tvTheme = (TextView) contentView.findViewById(R.id.tv_tp_name);//校团名称
        TextView tvTime = (TextView) contentView.findViewById(R.id.tv_tp_time);//活动状态
        TextView tvPerson = (TextView) contentView.findViewById(R.id.tv_sub_name);//机构名称
        TextView tvActiveTime = (TextView) contentView.findViewById(R.id.tv_union_ac_time);//活动时间
        TextView tvContent = (TextView) contentView.findViewById(R.id.tv_union_ac_content);//活动的主要内容
        TextView tvPlace = (TextView) contentView.findViewById(R.id.tv_union_ac_place);//详细地址

        // Null fields become empty text rather than "null"; the title is wrapped in hashes, so a
        // name of Run is shown as #Run#.
        tvTitle.setText(unionActivity.getStrActivityName() == null ? "" : "#" + unionActivity.getStrActivityName() + "#");
        tvTheme.setText(unionActivity.getStrOrganizationName() == null ? "" : unionActivity.getStrOrganizationName());
        tvPerson.setText(unionActivity.getStrAgencyName() == null ? "" : unionActivity.getStrAgencyName());
        tvContent.setText(unionActivity.getStrContent() == null ? "" : unionActivity.getStrContent());
        tvPlace.setText(unionActivity.getStrAddress() == null ? "" : unionActivity.getStrAddress());
        // 实际活动时间
        int nStartTime = unionActivity.getnStartTime();
        int nEndTime = unionActivity.getnEndTime();
        // A zero start or end is taken as unset; if either is zero the time view keeps whatever
        // text it already had, otherwise it reads start, the _to_ string, then end, both as
        // year.month.day hour:minute.
        if (nStartTime != 0 && nEndTime != 0) {
            final String startTimeStr = DateTimeUtils.formatTimestamp(nStartTime, "yyyy.MM.dd HH:mm");
            String endTimeStr = DateTimeUtils.formatTimestamp(nEndTime, "yyyy.MM.dd HH:mm");
            tvActiveTime.setText(startTimeStr + getString(R.string._to_) + endTimeStr);
        }
        // Only statuses 2, 4 and 6 have a label; any other value leaves the status text unchanged.
        switch (unionActivity.getnActivityStatus()) {
            case 2:
                tvTime.setText(getResources().getString(R.string.union_apply));
                break;
            case 4:
                tvTime.setText(getResources().getString(R.string.union_end));
                break;
            case 6:
                tvTime.setText(getResources().getString(R.string.union_ing));
                break;
        }
        resetApplyBt(unionActivity.getnJoinStatus());
    }

    //设置申请按钮状态
    private void resetApplyBt(int status) {
        // Only join status 0 enables the button so the user can apply; 1, 2, 3 and 4 disable it
        // with their own label, and any other value keeps the button's current state and text.
        switch (status) {
            case 4:
                tvApply.setEnabled(false);
                tvApply.setText(getResources().getString(R.string.union_apply_state_no_apply));
                break;
            case 0:
                tvApply.setEnabled(true);
                tvApply.setText(getResources().getString(R.string.union_apply_state_ing));
                break;
            case 2:
                tvApply.setEnabled(false);
                tvApply.setText(getResources().getString(R.string.union_apply_state_passed));
                break;
            case 3:
                tvApply.setEnabled(false);
                tvApply.setText(getResources().getString(R.string.union_apply_state_no_pass));
                break;
            case 1:
                tvApply.setEnabled(false);
                tvApply.setText(getResources().getString(R.string.checking));
                break;

        }
    }

    @Override
    public void setOnListener() {
        // The share entry, organization avatar, cover and apply button all route to this
        // fragment's onClick.
        contentView.findViewById(R.id.actionbar_back_bt).setOnClickListener(this);
        contentView.findViewById(R.id.tv_people).setOnClickListener(this);//校团分享按钮
        contentView.findViewById(R.id.img_tp_photo).setOnClickListener(this);
        contentView.findViewById(R.id.img_un_ac_detail_pic).setOnClickListener(this);
        p2rvUnion.setOnHeaderRefreshListener(this);
        tvApply.setOnClickListener(this);
        // The header listener is registered just above, so it is already in place when the header
        // refresh is started here.
        p2rvUnion.headerRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                popBack();
                break;
            case R.id.img_tp_photo://校团详情
                // The organization record page receives the organization ID under the key "data",
                // the same text as DATA.
                if (unionActivity == null) {
                    break;
                }
                Bundle data = new Bundle();
                data.putInt("data", unionActivity.getnOrganizationID());
                navigationToUnionRecord(data);
                break;
            case R.id.img_un_ac_detail_pic:
                if (unionActivity != null) {
                    showPicture(unionActivity.getStrActivityPhoto());
                }
                break;
            case R.id.tv_people://分享
                // The share dialog can only open once an activity is loaded, which is what lets
                // ShareClickListener read unionActivity without a null check.
                if (unionActivity != null && shareToFourDialog != null && !shareToFourDialog.isShowing()) {
                    shareToFourDialog.show();
                }
                break;
            case R.id.tv_vote://报名
                applyActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A refresh re-requests the activity by its loaded ID, or by the ID argument when nothing
        // has loaded yet. Otherwise nothing is requested and the header is completed at once.
        if (unionActivity != null && unionActivity.getnActivityID() != 0) {
            getUnionActivity(unionActivity.getnActivityID());
        } else if (unionActivity == null && mBundle.getSerializable(DATA) instanceof Integer) {
            getUnionActivity((Integer) mBundle.getSerializable(DATA));
        } else {
            p2rvUnion.setRefreshComplete();
        }
    }

    //获取活动详情
    private void getUnionActivity(int nActivityId) {
        // Asks for one activity by ID together with the current user's ID. The result handler
        // stops the header's refreshing state on every reply, then swaps in the new activity and
        // redraws it only when the flag is 1 and activity data is present.
        MyAsyncTask async = new MyAsyncTask(getActivity());
        async.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                // p2rvUnion is nulled in onDetach, so a reply arriving after the fragment has
                // detached is dropped here before it can touch the views.
                if (p2rvUnion == null) {
                    return;
                }
                p2rvUnion.setRefreshComplete();
                if (result.getnFlag() == 1) {
                    UnionActivity activityData = result.getArrActivityInfo();
                    if (activityData != null) {
                        p2rvUnion.setRefreshComplete();
                        unionActivity = activityData;
                        refreshData();
                    }
                } else {
                    // Any flag other than 1 shows the server's error text and keeps the previously
                    // shown activity.
                    ToastUtil.showToast(getActivity(), result.getStrError());
                }
            }
        });
        // The TreeMap keeps keys sorted, so for user 7 and activity 15 the map is {nActivityID=15,
        // nUserID=7}.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        params.put("nActivityID", String.valueOf(nActivityId));
        async.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Organization.getActivityInfo").setParams(params);
        async.execute();
    }

    public void applyActivity() {//报名
        // Applying needs a loaded activity, since its ID goes into the request; with none loaded
        // the tap does nothing.
        if (unionActivity == null) {
            return;
        }
        // The loading dialog is shown only if not already up, and the handler below dismisses it
        // on both success and failure.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        MyAsyncTask async = new MyAsyncTask(getActivity());
        async.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (result.getnFlag() == 1) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.warn_union_activity_apply));
                    // On success the join status is set to 1 locally and the button redrawn from
                    // it, which disables the button and shows the checking text without a new
                    // fetch.
                    unionActivity.setnJoinStatus(1);
                    resetApplyBt(1);
                } else {
                    ToastUtil.showToast(getActivity(), result.getStrError());
                }
            }
        });
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        params.put("nActivityID", String.valueOf(unionActivity.getnActivityID()));
        async.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Organization.activityApply").setParams(params);
        async.execute();
    }


    /**
     * 显示删除/举报列表对话框
     */
    private void showListDialog() {
        if (listDialog == null) {
            int currentNUserID = MiracleApp.getUserId(getActivity());
            int detailNUserID = unionActivity.getnUserID();
            boolean isOwner;//是否是发布人
            isOwner = currentNUserID == detailNUserID;
            List<IdNamePair> items = new ArrayList<IdNamePair>();
            int[] colors = new int[]{R.color.red, R.color.text_top_gray};
            List<String> itemNames = Arrays.asList(getActivity().getResources().getStringArray(isOwner ? R.array.union_activity_more_item1 : R.array.union_activity_more_item2));
            for (int i = 0; i < itemNames.size(); i++) {
                IdNamePair data = new IdNamePair();
                data.setName(itemNames.get(i));
                data.setId(getResources().getColor(colors[i]));
                items.add(data);
            }
            listDialog = new ListDialog(getActivity(), items);
            listDialog.setTitle(getResources().getString(isOwner ? R.string.delete : R.string.report));
            listDialog.setOnItemClickListener(new ListDialogItemClickListener());

        }
        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the view reference here is the signal the fetch callback checks to drop late
        // replies.
        p2rvUnion = null;
    }

    private class ListDialogItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listDialog.cancel();
            switch (position) {
                case 0:
                    int currentNUserID = MiracleApp.getUserId(getActivity());
                    int detailNUserID = unionActivity.getnUserID();
                    break;
            }
        }
    }

    /**
     * Builds and sends a share of the loaded activity for whichever platform button in the share
     * dialog was tapped; it relies on unionActivity having been checked before the dialog was
     * opened.
     */
    private class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The same share text serves as the title for Facebook and WeChat and as a prefix of
            // the message body for the other platforms.
            String shareTxt = getString(R.string.share_text1);//分享的文字
            switch (v.getId()) {
                // The fourth argument to buildShareUrl differs per platform: "4" Facebook, "1"
                // WeChat moments, "2" WeChat friend, "3" Weibo, "5" Twitter, "6" Instagram; the
                // first argument stays 4 and the class ID stays 2 in every case.
                case R.id.tv_facebook: //facebook
                    share.setText("#" + unionActivity.getStrActivityName() + "#")
                            .setTitle(shareTxt)
                            .setImage(unionActivity.getStrActivityPhoto())
                            .setTargetUrl(share.buildShareUrl(4,
                                    String.valueOf(unionActivity.getnActivityID()),
                                    String.valueOf(MiracleApp.getUserId(getActivity())), "4"))
                            .setNewsId(unionActivity.getnActivityID())
                            .setClassId(2).share(getActivity(),
                            SHARE_MEDIA.FACEBOOK);
                    break;
                case R.id.tv_wxcircle://朋友圈
                    share.setText("#" + unionActivity.getStrActivityName() + "#")
                            .setTitle(shareTxt)
                            .setImage(unionActivity.getStrActivityPhoto())
                            .setTargetUrl(share.buildShareUrl(4,
                                    String.valueOf(unionActivity.getnActivityID()),
                                    String.valueOf(MiracleApp.getUserId(getActivity())), "1"))
                            .setNewsId(unionActivity.getnActivityID())
                            .setClassId(2).share(getActivity(),
                            SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.tv_wxfriend://微信好友
                    share.setText("#" + unionActivity.getStrActivityName() + "#")
                            .setTitle(shareTxt)
                            .setImage(unionActivity.getStrActivityPhoto())
                            .setTargetUrl(share.buildShareUrl(4, String.valueOf(unionActivity.getnActivityID()),
                                    String.valueOf(MiracleApp.getUserId(getActivity())), "2"))
                            .setNewsId(unionActivity.getnActivityID())
                            .setClassId(2).share(getActivity(), SHARE_MEDIA.WEIXIN);
                    break;
                // Weibo, Twitter and Instagram get the link appended to the text and no separate
                // title or target URL; Twitter and Instagram also set no news ID.
                case R.id.tv_weibo:
                    share.setText(shareTxt + share.buildShareUrl(4, String.valueOf(unionActivity.getnActivityID()),
                            String.valueOf(MiracleApp.getUserId(getActivity())), "3"))
                            .setImage(unionActivity.getStrActivityPhoto())
                            .setNewsId(unionActivity.getnActivityID())
                            .setClassId(2).share(getActivity(), SHARE_MEDIA.SINA);
                    break;
                case R.id.tv_twitter://twitter
                    share.setText(shareTxt + share.buildShareUrl(4, String.valueOf(unionActivity.getnActivityID()),
                            String.valueOf(MiracleApp.getUserId(getActivity())), "5"))
                            .setImage(unionActivity.getStrActivityPhoto())
                            .setClassId(2).share(getActivity(), SHARE_MEDIA.TWITTER);
                    break;
                case R.id.tv_ins://instagram
                    share.setText(shareTxt + share.buildShareUrl(4, String.valueOf(unionActivity.getnActivityID()),
                            String.valueOf(MiracleApp.getUserId(getActivity())), "6"))
                            .setImage(unionActivity.getStrActivityPhoto())
                            .setClassId(2).share(getActivity(), SHARE_MEDIA.INSTAGRAM);
                    break;
            }
            // The dialog is dismissed after every tap, including taps on views that match none of
            // the cases above.
            shareToFourDialog.dismiss();
        }

    }
}
