/*
 * Shows one community ranking list in a ListView, with a header row that holds a separate
 * individual entry. The arguments choose the page type and the content type (power or rich), and
 * initData builds the adapter, passes both types to the presenter through initRanking and puts the
 * refresh layout into its refreshing state. Pull-to-refresh and load-more set isLoadMore and call
 * presenter.loadPage, and the presenter answers through setRankListData, setRefreshComplete and
 * setLoadDataEnable. CommunityEvent posts from EventBus replace a matching row in place. Tapping
 * the header or a row opens SubActivity with FragmentID 130 and the chosen Community.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.presenter.community2.RankContract;
import com.lanvinex.miracle.ui.adapter.CommunityRankAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 社群排行榜子页面
 */
public class CommunityRankListFragment extends SubBasicFragment implements View.OnClickListener
        , AdapterView.OnItemClickListener, RankContract.RankView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Argument keys read in initData and written by the check-all click; PAGE_ALL and PAGE_WEEK
     * are values for PAGE_TYPE, while PAGE_POWER and PAGE_RICH are values for PAGE_CONTENT_TYPE,
     * so PAGE_WEEK and PAGE_POWER share the value 1 under different keys.
     */
    public static String PAGE_TYPE = "page_type";
    public static String PAGE_CONTENT_TYPE = "page_content_type";
    public static int PAGE_ALL = 0;
    public static int PAGE_POWER = 1;
    public static int PAGE_RICH = 2;
    public static int PAGE_WEEK = 1;

    /**
     * These defaults apply when the arguments lack the matching key: 0 equals PAGE_ALL and 1
     * equals PAGE_POWER.
     */
    private int pageType = 0; // 页面类型，总榜，周榜
    private int pageContentType = 1;//列表内容，能量列表，或财富或其他
    private ListView listView;
    /**
     * Rows shown under the header; the adapter is built on this same list object, so every change
     * here needs notifyDataSetChanged to be seen.
     */
    private List<Community> communityList;
    private LinearLayout expLlyt;
    private ProgressBar expPb;
    private TextView expTv;
    private LinearLayout headerIndividualLlyt;
    private TextView rankNumTv;
    private SimpleDraweeView avatarSdv;
    private TextView communityName;
    private TextView agencyNameTv;
    private TextView sponsorShipTv;

    private CommunityRankAdapter2 mCommunityRankListAdapter;
    private RefreshLoadLayout rfll;
    private RankContract.RankPresenter presenter;
    private View headerView;
    private RelativeLayout checkAllRlyt;
    private RelativeLayout sponsorShipRlyt;
    /**
     * Individual entry shown in the header, taken from the first row of a fresh page; onClick
     * passes it on when the header is tapped.
     */
    private Community myCommunity;
    /**
     * True while the last request came from onLoad; setRankListData then appends instead of
     * clearing the list and reassigning the header.
     */
    private boolean isLoadMore = false;


    /**
     * Set only when a presenter exists at detach time; it turns setHeaderData into a no-op so a
     * late presenter answer does not touch the header views.
     */
    private boolean isOnDetach = false;//是否调用onDetach

    /**
     * Factory that attaches the given bundle as arguments; the bundle may carry PAGE_TYPE and
     * PAGE_CONTENT_TYPE.
     */
    public static CommunityRankListFragment getInstance(Bundle bundle) {
        CommunityRankListFragment fragment = new CommunityRankListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public CommunityRankListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_rank_list, container, false);
        initViews();
        return contentView;
    }


    /**
     * The order matters: the header is added here before setAdapter runs in initData, and
     * setListener needs checkAllRlyt and rfll to be found first.
     */
    private void initViews() {
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_community_rank_list_prfv);
        listView = (ListView) contentView.findViewById(R.id.frag_community_rank_list_list);
        headerView = View.inflate(mContext, R.layout.header_community_rank_list, null);
        checkAllRlyt = (RelativeLayout) headerView.findViewById(R.id.header_community_rank_list_rlyt_check_all);
        findHeaderViewId(headerView);
        listView.addHeaderView(headerView);
        setListener();
        initData();
    }

    /**
     * Binds the header's views and makes the whole header clickable through onClick, which opens
     * myCommunity.
     */
    private void findHeaderViewId(View header) {
        rankNumTv = (TextView) header.findViewById(R.id.item_community_rank_tv_rank_num);
        avatarSdv = (SimpleDraweeView) header.findViewById(R.id.item_community_rank_img_avatar);
        communityName = (TextView) header.findViewById(R.id.item_community_rank_tv_community_name);
        agencyNameTv = (TextView) header.findViewById(R.id.item_community_rank_tv_community_school);
        expPb = (ProgressBar) header.findViewById(R.id.frag_community_pb_exp);
        expTv = (TextView) header.findViewById(R.id.item_community_rank_tv_community_exp);
        sponsorShipTv = (TextView) header.findViewById(R.id.item_community_rank_tv_sponsorship);
        sponsorShipRlyt = (RelativeLayout) header.findViewById(R.id.item_community_rank_rlyt_wallet);
        expLlyt = (LinearLayout) header.findViewById(R.id.item_community_rank_llyt_community_exp);
        headerIndividualLlyt = (LinearLayout) header.findViewById(R.id.header_community_individual_rank_list_llyt);
        header.setOnClickListener(this);
    }


    private void setListener() {
        checkAllRlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(PAGE_CONTENT_TYPE, pageContentType);
                bundle.putInt(PAGE_TYPE, pageType);
                // Carries the current content and page type so the opened page ranks as this one:
                // the same PAGE_CONTENT_TYPE and PAGE_TYPE values.
                navigationToSecondActivity(132, bundle);
            }
        });

        // The fragment itself handles both pull-to-refresh (onRefresh) and load-more (onLoad).
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);

        listView.setOnItemClickListener(this);
    }

    private void initData() {
        // The guard keeps a second onCreateView on the same instance from registering twice;
        // onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        communityList = new ArrayList<>();

        Bundle bundle = getArguments();

        // A missing bundle or key keeps the field defaults, so with no arguments pageType stays 0
        // and pageContentType stays 1.
        pageType = (bundle != null && bundle.containsKey(PAGE_TYPE)) ? bundle
                .getInt(PAGE_TYPE) : pageType;
        pageContentType = (bundle != null && bundle
                .containsKey(PAGE_CONTENT_TYPE)) ? bundle
                .getInt(PAGE_CONTENT_TYPE) : pageContentType;

        mCommunityRankListAdapter = new CommunityRankAdapter2(mContext, communityList, R.layout.item_community_rank_list);
        // The rows render for the same content type that setHeaderData uses.
        mCommunityRankListAdapter.setMode(pageContentType);
        listView.setAdapter(mCommunityRankListAdapter);
        // initRanking runs only if setPresenter was called before the view was created.
        if (presenter != null) {
            presenter.initRanking(mContext, pageType, pageContentType);
        }
        rfll.headerRefreshing();
    }



    /**
     * Replaces the first row whose organization ID equals the event's and redraws; without a match
     * nothing changes, and the header's myCommunity is never updated here. The rfll check drops
     * events that arrive before the views exist.
     */
    public void onEvent(CommunityEvent event) {
        if (event == null || event.getCommunity() == null || rfll == null) {
            return;
        }
        for (int i = 0; i < communityList.size(); i++ ) {
            if (event.getCommunity().getNOrganizationID().equals(communityList.get(i).getNOrganizationID())) {
                communityList.set(i, event.getCommunity());
                mCommunityRankListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }




    @Override
    public void setRankListData(List<Community> list) {

        // A null mContext means the fragment is no longer attached, so the answer is dropped.
        if (mContext == null) {
            return;
        }

        // A null or empty page changes nothing: the list and the header keep their previous
        // content.
        if (list != null && list.size() > 0) {

            if (!isLoadMore) {
                communityList.clear();

                // On a fresh page, apply status 1 on the first row makes it the header entry, and
                // it is removed from the passed list so it is not listed twice; otherwise the
                // individual block is hidden. For example, 21 rows with status 1 first give a
                // header plus 20 list rows.
                if (list.get(0).getNApplyStatus() == 1) {
                    setHeaderData(list.get(0));
                    myCommunity = list.get(0);
                    list.remove(0);
                } else {
                    setHeaderData(null);
                }
            }
            // On load-more the page is appended after the existing rows and the header is left
            // alone.
            communityList.addAll(list);
            mCommunityRankListAdapter.notifyDataSetChanged();
        } else {
            return;
        }
    }


    /**
     * 设置社群个人排行
     */
    private void setHeaderData(Community current) {

        if (isOnDetach) {
            return;
        }

        // Null hides only the individual block; the rest of the header, including check-all, stays
        // visible.
        if (current == null) {
            headerIndividualLlyt.setVisibility(View.GONE);
            return;
        } else {
            headerIndividualLlyt.setVisibility(View.VISIBLE);
        }

        String name = current.getStrOrganizationName();
        int rankNumInt = current.getNRanking();
        String avatarUrl = current.getStrOrganizationPhoto();
        String agency = current.getStrAgencyName();

        int totalExp = current.getNTotalExp();
        int currentExp = current.getNNowExp();
        int totalSponsorship = current.getnTotalSponsorship();
        int sponsorShip = current.getNSponsorship();

        String rankNum;
        // Ranks 1 to 999 show as numbers; 0, negatives and 1000 upward show "999+".
        if (rankNumInt <= 999 && rankNumInt >= 1) {
            rankNum = String.valueOf(rankNumInt);
        } else {
            rankNum = "999+";
        }
        rankNumTv.setText(TextUtils.isEmpty(rankNum) ? "" : rankNum);
        // Ranks 3 and better, and also 0 or negative ranks, use the top bar color; rank 4 and
        // below use gray.
        int colorRes = rankNumInt > 3 ? R.color.gray_40 : R.color.bg_top_bar;
        rankNumTv.setTextColor(mContext.getResources().getColor(colorRes));

        FrescoHelper.attachController(avatarSdv, FrescoHelper.buildController(avatarUrl));

        communityName.setText(TextUtils.isEmpty(name) ? "" : name);
        agencyNameTv.setText(TextUtils.isEmpty(agency) ? "" : agency);
        int expProgress;
        if (pageContentType == PAGE_POWER) {
            // A full bar when current reaches the total, unless both are 0; a zero or negative
            // current gives an empty bar; otherwise the bar shows an integer percent, for example
            // 30 of 120 gives 25. The third branch needs 0 < current < total, so it never divides
            // by zero.
            if (currentExp >= totalExp && (totalExp != 0 || currentExp > 0)) {
                expProgress = 100;
            } else if (currentExp <= 0) {
                expProgress = 0;
            } else {
                expProgress = currentExp * 100 / totalExp;
            }
            // Power mode shows the experience block and hides the sponsorship block; INVISIBLE
            // keeps the block's space in the layout.
            expLlyt.setVisibility(View.VISIBLE);
            sponsorShipRlyt.setVisibility(View.INVISIBLE);
            expPb.setProgress(expProgress);
            expTv.setText(String.valueOf(currentExp));
        } else {
            // The same progress rule applied to sponsorship against its total, for example 50 of
            // 200 gives 25; the shared bar shows it while the sponsorship block takes the
            // experience block's place.
            if (sponsorShip >= totalSponsorship && (totalSponsorship != 0 || sponsorShip > 0)) {
                expProgress = 100;
            } else if (sponsorShip <= 0) {
                expProgress = 0;
            } else {
                expProgress = sponsorShip * 100 / totalSponsorship;
            }
            expLlyt.setVisibility(View.INVISIBLE);
            sponsorShipRlyt.setVisibility(View.VISIBLE);
            expPb.setProgress(expProgress);
            sponsorShipTv.setText(String.valueOf(sponsorShip));
        }
    }

    @Override
    public void setRefreshComplete() {
        // The presenter uses this and setLoadDataEnable to end the refresh or load animation and
        // to switch load-more on or off.
        rfll.setRefreshComplete();
    }

    @Override
    public void setLoadDataEnable(boolean isEnable) {
        rfll.setLoadDataEnable(isEnable);
    }

    @Override
    public void showToast(int resId) {
        ToastUtil.show(mContext, resId);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(mContext, msg);
    }

    @Override
    public void setPresenter(RankContract.RankPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoad() {
        // The flag is set before the request so setRankListData appends the next page.
        isLoadMore = true;
        if (presenter != null) {
            presenter.loadPage(true);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the flag makes the next answer replace both the list and the header entry.
        isLoadMore = false;
        if (presenter != null) {
            presenter.loadPage(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header, so position 0 is the header, which onClick handles;
        // subtracting the header count maps to communityList, so position 3 with one header gives
        // index 2.
        int position2 = position - listView.getHeaderViewsCount();
        if (position2 < 0 || communityList.size() == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle b = new Bundle();
        // SubActivity chooses its page by FragmentID 130 and receives the tapped Community under
        // CommunityModelKey; onClick sends myCommunity the same way.
        b.putInt("FragmentID", 130);
        b.putParcelable("CommunityModelKey", communityList.get(position2));
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle b = new Bundle();
        b.putInt("FragmentID", 130);
        b.putParcelable("CommunityModelKey", myCommunity);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    @Override
    public void onDetach() {
        // presenter.onComplete runs before the fragment unregisters from EventBus, which it joined
        // in initData.
        if (presenter != null) {
            isOnDetach = true;
            presenter.onComplete();
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
