/*
 * Shows a community's contribution ranking, with the top entry in a header above a paged list of
 * the rest. Creating the view wires the widgets, shows a loading dialog and then sends two
 * requests to the same "Organization.getContribution" call. getHeadData always asks for page 1 and
 * fills the header from its first entry. getData pages through the list and drops that first entry
 * on page 1 so it is not listed twice. Pull-to-refresh and load-more both go through getData and
 * share nPage with its callbacks, and each request's onFinish ends the refresh animation and
 * closes the loading dialog.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.CommunityPersonalRanking;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommunityRankAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CommunityPersonalRankListFragment extends SubBasicFragment
        implements View.OnClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private RefreshLoadLayout refreshLayout;
    private ListView listview;
    private List<CommunityPersonalRanking> datalist;
    private ViewStub empty_viewstub;
    private ImageButton backBtn;
    private TextView titleTv;
    /**
     * Page of the latest list request: getData sets it to 1 or increments it before sending, and a
     * failed load-more steps it back, so it always names the last page asked for.
     */
    private int nPage = 1;
    /**
     * Argument key under which the caller passes the community id; initData reads it from the
     * fragment arguments.
     */
    public static final String CommunityIdKey = "CommunityIdKey";
    /**
     * -1 means no id was passed, and both requests then leave nOrganizationID out of their
     * parameters.
     */
    private int communityId = -1;
    private Bundle bundle;
    private CommunityRankAdapter mCommunityRankListAdapter;
    LoadingDialog loadingDialog;

    /**
     * The bundle becomes the fragment arguments, which initData reads once the view is created.
     */
    public static CommunityPersonalRankListFragment getInstance(Bundle bundle) {
        CommunityPersonalRankListFragment communityRankListFragment = new CommunityPersonalRankListFragment();
        communityRankListFragment.setArguments(bundle);
        return communityRankListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before setListener and initData, because both use the views and
        // adapter it creates, and the request callbacks write into them.
        contentView = inflater.inflate(R.layout.fragment_community_personal_rank_list, container, false);
        initViews();
        setListener();
        initData();
        return contentView;
    }

    private void initViews() {
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.frag_community_personal_rank_rll);
        listview = (ListView) contentView.findViewById(R.id.frag_community_personal_rank_lv);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        // The header reuses the rank row's view ids, so findHeaderViewId can look up the same
        // widgets on it.
        headerView = View.inflate(mContext, R.layout.header_community_personal_rank_list, null);
        findHeaderViewId(headerView);
        listview.addHeaderView(headerView);
        // The header stays hidden until a non-empty list response in getData makes it visible.
        headerView.setVisibility(View.GONE);
        empty_viewstub = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        datalist = new ArrayList<>();
        // The adapter is given this list instance; getData only clears and appends to datalist and
        // never replaces it, so notifyDataSetChanged is enough to redraw.
        mCommunityRankListAdapter = new CommunityRankAdapter(mContext, datalist, R.layout.item_community_rank_list);
        listview.setAdapter(mCommunityRankListAdapter);
        // Shown at start and dismissed by each request's onFinish, so it closes when the first of
        // the two requests finishes.
        loadingDialog = new LoadingDialog(mContext);
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private SimpleDraweeView avatarSdv;
    private TextView rankNumTv;
    private TextView agencyNameTv;
    private RelativeLayout sponsorShipRlyt;
    private LinearLayout expLlyt;
    private ProgressBar expPb;
    private TextView communityName, expTv;
    private View headerView;


    /**
     * Looks up the header widgets, shows the experience section and sets the sponsorship area
     * INVISIBLE, which still keeps its space in the layout.
     */
    void findHeaderViewId(View view) {
        rankNumTv = (TextView) view.findViewById(R.id.item_community_rank_tv_rank_num);
        avatarSdv = (SimpleDraweeView) view.findViewById(R.id.item_community_rank_img_avatar);
        communityName = (TextView) view.findViewById(R.id.item_community_rank_tv_community_name);
        agencyNameTv = (TextView) view.findViewById(R.id.item_community_rank_tv_community_school);
        expPb = (ProgressBar) view.findViewById(R.id.frag_community_pb_exp);
        expTv = (TextView) view.findViewById(R.id.item_community_rank_tv_community_exp);
        sponsorShipRlyt = (RelativeLayout) view.findViewById(R.id.item_community_rank_rlyt_wallet);
        expLlyt = (LinearLayout) view.findViewById(R.id.item_community_rank_llyt_community_exp);
        // onClick acts only on the back-button id, so a tap on the header matches no case and does
        // nothing.
        view.setOnClickListener(this);
        expLlyt.setVisibility(View.VISIBLE);
        sponsorShipRlyt.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // With no arguments, or no CommunityIdKey entry, communityId keeps -1.
        bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CommunityIdKey))
                communityId = bundle.getInt(CommunityIdKey);
        }
        getHeadData();
        getData(false);
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadDataEnable(true);
    }

    private void initEmptyViewValue() {
        // The stub's layout root is a RelativeLayout; its message is set to the empty-contribution
        // text and its action button is hidden.
        View empty_inflate = empty_viewstub.inflate();
        RelativeLayout mEmptySystem = (RelativeLayout) empty_inflate;
        TextView icon_text_id = (TextView) mEmptySystem.findViewById(R.id.icon_text_id);
        icon_text_id.setText(getResources().getString(R.string.empty_contribution_list));
        Button icon_btn_id = (Button) mEmptySystem.findViewById(R.id.icon_btn_id);
        icon_btn_id.setVisibility(View.GONE);
    }

    private void getHeadData() {
        TreeMap<String, Serializable> params = new TreeMap<>();
        // The user id string is parsed as an int, and a non-numeric value throws
        // NumberFormatException before any request is sent.
        params.put("nUserID", Integer.parseInt(NetClient.getUserId()));
        if (communityId != -1)
            params.put("nOrganizationID", communityId);

        // Always page 1, because the header shows the first entry of the first page.
        params.put("nPage", 1);
        params.put("nPageSize", AppConstants.PAGE_SIZE);
        NetClient.postAsync(mContext, "Organization.getContribution", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> object) {
                if (object != null) {
                    if (datalist == null) {
                        return;
                    }
                    List<CommunityPersonalRanking> communityRankList = object.getArrContribution();
                    // nPage is read when the response arrives, so if a load-more has already
                    // advanced the page, the header is left unchanged.
                    if (communityRankList != null && nPage == 1 && communityRankList.size() != 0) {
                        titleTv.setText(getString(R.string.contribution_list));
                        rankNumTv.setText("" + communityRankList.get(0).getnRank());
                        communityName.setText(communityRankList.get(0).getStrNickName());
                        agencyNameTv.setText(communityRankList.get(0).getStrAgencyName());
                        expTv.setText(communityRankList.get(0).getnSumScore());
                        avatarSdv.setImageURI(Uri.parse(communityRankList.get(0).getStrPhoto()));
                        // Ranks 1 to 3 get the top-bar color and higher ranks get gray.
                        if (communityRankList.get(0).getnRank() > 3) {
                            rankNumTv.setTextColor(mContext.getResources().getColor(R.color.gray_40));
                        } else {
                            rankNumTv.setTextColor(mContext.getResources().getColor(R.color.bg_top_bar));
                        }
                        int totalExp = Integer.parseInt(communityRankList.get(0).getnTotalExp());
                        int score = Integer.parseInt(communityRankList.get(0).getnSumScore());
                        // Percentage of totalExp reached, capped at 100. For example, a score of
                        // 30 out of 120 gives 30*100/120 = 25. A score of 0 or below stays at 0.
                        // The division runs only when 0 < score < totalExp, so the divisor there
                        // is always positive.
                        int progress = 0;
                        if (score >= totalExp)
                            progress = 100;
                        else if (score > 0) {
                            progress = score * 100 / totalExp;
                        }
                        expPb.setProgress(progress);
                    }
                }
            }

            @Override
            public void onFailure(String strMsg) {
                ToastUtil.show(mContext, "网络异常");
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                ToastUtil.show(mContext, "网络异常");
            }

            @Override
            public void onFinish() {
                // getData's onFinish does the same, so whichever request finishes first stops the
                // refresh and closes the dialog.
                refreshLayout.setRefreshComplete();
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * isMore == false restarts at page 1 and clears the list at once. The adapter is notified at
     * once and again when a response arrives.
     */
    private void getData(boolean isMore) {
        if (!isMore) {
            nPage = 1;
            datalist.clear();
            mCommunityRankListAdapter.notifyDataSetChanged();
            refreshLayout.setLoadDataEnable(true);
        } else {
            nPage++;
        }
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", Integer.parseInt(NetClient.getUserId()));
        if (communityId != -1)
            params.put("nOrganizationID", communityId);

        params.put("nPage", nPage);
        params.put("nPageSize", AppConstants.PAGE_SIZE);
        NetClient.postAsync(mContext, "Organization.getContribution", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> object) {
                // An empty or missing first page falls through to the empty view, while a
                // load-more response always enters this branch, even when it brings no rows.
                if ((object != null && object.getArrContribution().size() != 0) || isMore) {
                    if (object != null) {
                        if (datalist == null) {
                            return;
                        }
                        headerView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // At the last page, load-more is switched off; only getData(false) turns
                        // it back on.
                        if (object.getnMaxPage() == object.getnCurPage()) {
                            refreshLayout.setLoadDataEnable(false);
                        }
                        List<CommunityPersonalRanking> communityRankList = object.getArrContribution();
                        if (communityRankList != null) {
                            // For example, a 10-row first page adds 9 rows to the list.
                            if (nPage == 1 && communityRankList.size() != 0) {
                                // the first entry is shown in the header
                                communityRankList.remove(0);
                                datalist.addAll(communityRankList);
                                mCommunityRankListAdapter.notifyDataSetChanged();
                            } else {
                                datalist.addAll(communityRankList);
                                mCommunityRankListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    // Replaces the list with the inflated empty-state stub.
                    refreshLayout.setVisibility(View.GONE);
                    initEmptyViewValue();
                }
            }


            @Override
            public void onError(int errorNo, String strMsg) {
                // Undoes the nPage++ of the failed load-more, so the next onLoad asks for the same
                // page again.
                if (isMore) nPage--;
                ToastUtil.show(mContext, "网络异常");
            }

            @Override
            public void onFailure(String strMsg) {
                if (isMore) nPage--;
                ToastUtil.show(mContext, "网络异常");
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshComplete();
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the list from page 1 only; getHeadData is not called again, so the
        // header keeps its earlier values.
        getData(false);
    }

    @Override
    public void onLoad() {
        // Fetches the page after nPage and appends it to the list.
        getData(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
