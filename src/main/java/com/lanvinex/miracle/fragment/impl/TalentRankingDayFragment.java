/*
 * Shows a paged ranking list from the "Share.getUserRankList" request, with the first returned
 * entry lifted out of the list into a header row. onCreateView inflates the layout, and findId
 * wires the views, adds two list headers and then calls setListener, which starts the first fetch.
 * getRankListTask builds each request from the bundle's "fragtype", the page counter nPage and a
 * user id, and its success callback passes the result to initlist, which either replaces or
 * extends the shared list and fills both header copies. A second copy of the header, inside the
 * fragment layout, is shown by ScrollVisibilityListener only once the list scrolls past its first
 * row, and both copies open SubActivity for the stored first entry.
 */
package com.lanvinex.miracle.fragment.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ArrUserRankList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.TalentRankingAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements both RefreshLoadLayout listeners, so a pull-to-refresh arrives as onRefresh and a
 * load-more as onLoad, and both lead to getRankListTask.
 */
public class TalentRankingDayFragment extends SubBasicFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private TalentRankingAdapter2 mTalentRankingDayAdapter;
    private ListView mRankingDayLv;
    private TextView rankNumTv, nickNameTv, schoolNameTv, integralTv;
    private TextView rankNumTvAct, nickNameTvAct, schoolNameTvAct, integralTvAct;

    private LinearLayout mLinearLayout, mHeaderLlyt;
    private SimpleDraweeView mRoundedImageView, mRoundedImageViewAct;
    private View headerView, headerLineView, lineView;
    /**
     * Stays 0 unless the bundle has "fragtype"; it is sent unchanged as the "nType" request field.
     */
    private int fragType = 0;
    /**
     * Only integralTvStr starts as "0"; the others stay null until a refresh returns a non-empty
     * list, yet initlist copies them to the floating header on every response.
     */
    private String rankNumTvStr, nickNameTvStr, schoolNameTvStr, integralTvStr = "0", mRoundedImageViewStr;
    private List<ArrUserRankList> mArrUserRankList;
    /**
     * Holds the first entry of the latest non-empty refresh; the header click listener reads it to
     * build the SubActivity extras.
     */
    private ArrUserRankList mArrUserRank;
    private RefreshLoadLayout refreshLoadLayout;
    private MyAsyncTask asyncTask;
    /**
     * 当前页
     */
    private int nPage = 1;
    /**
     * 每页条数
     */
    private final int nPageSize = AppConstants.PAGE_SIZE;

    public static TalentRankingDayFragment getInstance(Bundle bundle) {
        TalentRankingDayFragment talentRankingDayFragment = new TalentRankingDayFragment();
        talentRankingDayFragment.setArguments(bundle);
        return talentRankingDayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_talent_ranking_day, container, false);
        initViews();
        setPageFunction(mContext.getResources().getString(R.string.rank_day_or_all));
        return contentView;
    }

    private void initViews() {

        findId();

    }

    @SuppressLint("InflateParams")
    private void findId() {

        mRankingDayLv = (ListView) contentView.findViewById(R.id.frag_talent_ranking_day_lv_);
        refreshLoadLayout = (RefreshLoadLayout) contentView.findViewById(R.id.frag_talent_ranking_day_prfv_);

        // Inflated with no parent, because the ListView becomes the parent when it is added as a
        // header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_fragment_talent_rank, null);
        headerLineView = LayoutInflater.from(getActivity()).inflate(R.layout.header_fragment_talent_rank_line, null);

        rankNumTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_ranking_num_);
        nickNameTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_ranking_nickname_);
        schoolNameTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_ranking_schoolname_);
        integralTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_tv_num_);
        mRoundedImageView = (SimpleDraweeView) headerView.findViewById(R.id.frag_talent_ranking_img_avatar_);

        // These lookups run before addHeaderView, so they find the copies inside contentView (the
        // floating header), not the ones in headerView.
        rankNumTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_ranking_num_);
        nickNameTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_ranking_nickname_);
        schoolNameTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_ranking_schoolname_);
        integralTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_tv_num_);
        mRoundedImageViewAct = (SimpleDraweeView) contentView.findViewById(R.id.frag_talent_ranking_img_avatar_);

        mLinearLayout = (LinearLayout) contentView.findViewById(R.id.frag_talent_ranking_day_llyt_head);
        mHeaderLlyt = (LinearLayout) headerView.findViewById(R.id.header_fragment_talent_rank_llyt);

        if (mBundle != null) {
            if (mBundle.containsKey("fragtype")) {
                fragType = mBundle.getInt("fragtype");
            }
        }
        Log.i("bundle", ":::" + fragType);
        lineView = contentView.findViewById(R.id.frag_talent_ranking_day_ranking_line);

        // Header order fixes list positions: position 0 is headerLineView and position 1 is
        // headerView, which ScrollVisibilityListener relies on.
        mRankingDayLv.addHeaderView(headerLineView);
        mRankingDayLv.addHeaderView(headerView);
        mArrUserRankList = new ArrayList<ArrUserRankList>();
        // The adapter gets the same list instance, so changes made in initlist appear after
        // notifyDataSetChanged.
        mTalentRankingDayAdapter = new TalentRankingAdapter2(getActivity(), mArrUserRankList);
        mRankingDayLv.setAdapter(mTalentRankingDayAdapter);

        // Headers and divider stay hidden until the first response reaches initlist.
        headerView.setVisibility(View.GONE);
        headerLineView.setVisibility(View.INVISIBLE);
        lineView.setVisibility(View.GONE);

        setListener();
    }

    public void setListener() {
        refreshLoadLayout.setOnRefreshListener(this);
        refreshLoadLayout.setOnLoadListener(this);
        // Starts the first load; calling setListener again would fetch again and attach new
        // listener objects.
        headerRefreshing();
        mHeaderLlyt.setOnClickListener(new HeaderClickListener());

        // 列表头部滚出屏幕后显示顶部悬浮的头部,否则隐藏
        refreshLoadLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(refreshLoadLayout, new ScrollVisibilityListener()));

    }

    public void headerRefreshing() {
        // Posting defers showing the spinner until the layout has run, while the request itself
        // starts at once.
        refreshLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLoadLayout.setRefreshing(true);
            }
        });
        getRankListTask(false);
    }

    @Override
    public void onRefresh() {
        getRankListTask(false);

    }

    @Override
    public void onLoad() {

        getRankListTask(true);

    }

    private void initlist(Result<Object> result, boolean isLoadMore) {
        headerView.setVisibility(View.VISIBLE);
        headerLineView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
        // For a null or empty list neither branch runs, so the rows and header texts from the
        // previous response stay on screen.
        if (null != result.getArrUserRankList() && result.getArrUserRankList().size() > 0) {
            if (!isLoadMore) {
                mArrUserRankList.clear();
                mArrUserRankList.addAll(result.getArrUserRankList());
                mArrUserRank = mArrUserRankList.get(0);
                // A rank over 999 shows as "999+" (1200 gives "999+", 12 gives "12").
                rankNumTvStr = String.valueOf(mArrUserRankList.get(0).getnRank() > 999 ? "999+" : mArrUserRankList.get(0).getnRank());
                rankNumTv.setText(rankNumTvStr);
                // Ranks below 4, that is first to third, get the yellow background and all others
                // the gray one.
                if (mArrUserRankList.get(0).getnRank() < 4) {
                    rankNumTv.setBackgroundResource(R.drawable.bg_corner_yellow_talent);
                } else {
                    rankNumTv.setBackgroundResource(R.drawable.bg_corner_gray_talent);
                }
                nickNameTvStr = String.valueOf(mArrUserRankList.get(0).getStrNickName());
                nickNameTv.setText(nickNameTvStr);
                schoolNameTvStr = String.valueOf(mArrUserRankList.get(0).getStrAgencyName());
                schoolNameTv.setText(schoolNameTvStr);
                String score = String.valueOf(mArrUserRankList.get(0).getnScore());
                // String.valueOf on a null object gives "null", hence that check; in the "0" case
                // integralTvStr is left as it was, and the floating header shows that value.
                if (TextUtils.isEmpty(score) || score.equals("null") || score.equals("")) {
                    integralTv.setText("0");
                } else {
                    integralTvStr = String.valueOf(mArrUserRankList.get(0).getnScore());
                    integralTv.setText(integralTvStr);
                }
                mRoundedImageViewStr = mArrUserRankList.get(0).getStrPhoto();
                FrescoHelper.loadUrl(mRoundedImageViewStr, mRoundedImageView);
                // The first entry lives only in the header, so the adapter's rows start from the
                // second entry.
                mArrUserRankList.remove(0);
            } else {
                mArrUserRankList.addAll(result.getArrUserRankList());
            }
        }
        mTalentRankingDayAdapter.notifyDataSetChanged();
        refreshLoadLayout.setRefreshComplete();
        // Load-more stays enabled only while pages remain: with nPage 3 and nMaxPage 3 it is
        // turned off.
        refreshLoadLayout.setLoadDataEnable((nPage < result.getnMaxPage()) ? true : false);

        // The floating header is refilled from the saved strings on every response, load-more
        // included.
        rankNumTvAct.setText(rankNumTvStr);
        if (mArrUserRank != null && mArrUserRank.getnRank() < 4) {
            rankNumTvAct.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_corner_yellow_talent));
        } else {
            rankNumTvAct.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_corner_gray_talent));
        }
        nickNameTvAct.setText(nickNameTvStr);
        schoolNameTvAct.setText(schoolNameTvStr);
        if (!TextUtils.isEmpty(integralTvStr)) {
            integralTvAct.setText(integralTvStr);
        } else {
            integralTvAct.setText("0");
        }
        FrescoHelper.loadUrl(mRoundedImageViewStr, mRoundedImageViewAct);
        // A new listener object is attached on each response.
        mLinearLayout.setOnClickListener(new HeaderClickListener());
    }

    /**
     * 获取用户排行列表
     */
    private void getRankListTask(final boolean isLoadMore) {

        // Prefers an "nUserID" from the bundle and otherwise parses the id from
        // NetClient.getUserId.
        int userId;
        if (mBundle != null) {
            if (mBundle.containsKey("nUserID")) {
                userId = mBundle.getInt("nUserID");
            } else {
                userId = Integer.valueOf(NetClient.getUserId());
            }
        } else {
            userId = Integer.valueOf(NetClient.getUserId());
        }
        // With an id of 0 no request is made and no callback runs, so setRefreshComplete is not
        // reached.
        if (0 == userId)
            return;

        // 确定需要获取的页数
        if (!isLoadMore) {
            nPage = 1;
            // Re-enabled before the reply is known; initlist turns it off again if nMaxPage shows
            // no further pages.
            refreshLoadLayout.setLoadDataEnable(true);
        } else {
            nPage++;
        }

        // A TreeMap keeps the request fields sorted by key name.
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nType", String.valueOf(fragType));
        map.put("nPage", String.valueOf(nPage));
        map.put("nPageSize", String.valueOf(nPageSize));
        map.put("nUserID", String.valueOf(userId));

        NetClient.postAsync(mContext, "Share.getUserRankList", map, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                // Skips the UI update when mContext is null.
                if (mContext != null) {
                    initlist(result, isLoadMore);
                }
            }

            @Override
            public void onError(int errType, String errorMsg) {
                // Undoes the increment from the load-more path so the next attempt asks for the
                // same page.
                if (isLoadMore) {
                    nPage--;
                }
                if (refreshLoadLayout != null) {
                    refreshLoadLayout.setRefreshComplete();
                }

                ToastUtil.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onFailure(String msg) {
                if (isLoadMore) {
                    nPage--;
                }
                if (refreshLoadLayout != null) {
                    refreshLoadLayout.setRefreshComplete();
                }

                ToastUtil.showToast(getActivity(), msg);
            }
        });
    }

    private class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The in-list header and the floating header share this listener; both pass the first
            // entry's user id and nickname with FragmentID 44.
            switch (v.getId()) {
                case R.id.frag_talent_ranking_day_llyt_head:
                case R.id.header_fragment_talent_rank_llyt:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("rcuserid", mArrUserRank.getnUserID());
                    bundle.putString("rcname", mArrUserRank.getStrNickName());
                    bundle.putInt("FragmentID", 44);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                default:
                    break;
            }
        }

    }

    private class ScrollVisibilityListener implements RefreshLoadOnScrollListener.OnScrollListener {

        @Override
        public void onScrolld(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Position 0 is headerLineView, so the floating header appears as soon as that divider
            // row scrolls off and hides when it returns.
            if (firstVisibleItem >= 1) {
                mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                mLinearLayout.setVisibility(View.GONE);
            }
        }

    }
}
