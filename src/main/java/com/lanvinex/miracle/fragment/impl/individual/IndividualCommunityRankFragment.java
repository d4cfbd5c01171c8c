/*
 * Shows a ranked list of Community items in a pull-to-refresh list and leaves the fetching to a
 * RankingContract presenter. The presenter must be injected through setPresenter before
 * onCreateView runs; otherwise init skips presenter setup and the first refresh, and onLoad and
 * onRefresh do nothing. Refresh and load-more both call presenter.loadData. The isLoadMore flag
 * they set decides whether the rows later handed to notifyListData replace communityList or are
 * appended to it. Tapping a row opens SubActivity with that Community, and onDetach tells the
 * presenter it is complete.
 */
package com.lanvinex.miracle.fragment.impl.individual;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityRankListFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.presenter.community3.RankingContract;
import com.lanvinex.miracle.ui.adapter.CommunityRankAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class IndividualCommunityRankFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RankingContract.RankingView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private ListView listView;
    private RefreshLoadLayout rfll;
    private TextView titleTv;
    private ImageButton backIb;

    /**
     * Backing list shared with the adapter, which is built on this same instance, so changing it
     * and calling notifyDataSetChanged updates the rows.
     */
    private List<Community> communityList;
    private CommunityRankAdapter2 mCommunityHlsAdapter;

    private View contentView;

    /**
     * 是否加载更多数据
     */
    private boolean isLoadMore = false;

    /**
     * Default used when the arguments carry no PAGE_TYPE; the final value is passed to
     * presenter.init.
     */
    private int pageType = 0;

    /**
     * Default used when the arguments carry no PAGE_CONTENT_TYPE; it sets the adapter mode and is
     * passed to presenter.init.
     */
    private int pageContentType = 1;

    private RankingContract.RankingPresenter presenter;

    /**
     * 获取实例
     */
    public static IndividualCommunityRankFragment getInstance(Bundle arguments) {
        IndividualCommunityRankFragment fragment = new IndividualCommunityRankFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // <editor-fold defaultstate="collapsed" desc="Basical Method">
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_individual_community_rank, container, false);
        init();
        return contentView;
    }

    private void init() {
        this.findId();
        this.setListener();
        communityList = new ArrayList<>();

        Bundle bundle = getArguments();
        // Each key overrides its default only when present: arguments holding PAGE_TYPE 2 but no
        // PAGE_CONTENT_TYPE give pageType 2 and pageContentType 1.
        pageType = bundle != null && bundle.containsKey(CommunityRankListFragment.PAGE_TYPE) ? bundle.getInt(CommunityRankListFragment.PAGE_TYPE) : pageType;
        pageContentType = bundle != null && bundle.containsKey(CommunityRankListFragment.PAGE_CONTENT_TYPE) ? bundle.getInt(CommunityRankListFragment.PAGE_CONTENT_TYPE) : pageContentType;
        mCommunityHlsAdapter = new CommunityRankAdapter2(mContext, communityList, R.layout.item_community_rank_list);
        // The adapter mode follows the content type resolved just above, so this must come after
        // argument parsing.
        mCommunityHlsAdapter.setMode(pageContentType);
        mCommunityHlsAdapter.setShowApplyTag(false);
        listView.setAdapter(mCommunityHlsAdapter);
        // The presenter is initialized with both page types before the header refresh starts, so
        // any load it performs already knows what to fetch.
        if (presenter != null) {
            presenter.init(mContext, pageType, pageContentType);
            rfll.headerRefreshing();
        }
    }

    private void findId() {
        listView = (ListView) contentView
                .findViewById(R.id.frag_individual_community_rank_lv);
        rfll = (RefreshLoadLayout) contentView
                .findViewById(R.id.frag_individual_community_rank_rfll);
        titleTv = (TextView) contentView
                .findViewById(R.id.tv_top_bar_title);
        backIb = (ImageButton) contentView
                .findViewById(R.id.ibt_top_bar_back);

    }

    private void setListener() {
        this.rfll.setOnLoadListener(this);
        this.rfll.setOnRefreshListener(this);
        this.backIb.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
    }
    // </editor-fold>

    /**
     * 通知列表数据
     *
     * @param list
     */
    @Override
    public void notifyListData(List<Community> list) {
        // A null context means the fragment is no longer attached, so late results are dropped.
        if (mContext == null) {
            return;
        }
        // A null or empty result changes nothing, so a refresh that returns no rows keeps the rows
        // already shown.
        if (list != null && list.size() > 0) {
            // A refresh clears the old rows first; a load-more keeps them and appends the new
            // page.
            if (!isLoadMore) {
                communityList.clear();
            }
            communityList.addAll(list);
            mCommunityHlsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLoadDataEnable(boolean bool) {
        // Guarded because presenter callbacks can arrive before onCreateView has found the layout.
        if (rfll != null) {
            rfll.setLoadDataEnable(bool);
        }
    }

    @Override
    public void showToast(int string_id) {
        ToastUtil.show(mContext, string_id);
    }

    @Override
    public void showToast(String string) {
        ToastUtil.show(mContext, string);
    }

    @Override
    public void setTitle(int titleId) {
        if (titleTv != null) {
            titleTv.setText(getString(titleId));
        }
    }

    @Override
    public void setRefreshComplete() {
        if (rfll != null) {
            rfll.setRefreshComplete();
        }
    }

    @Override
    public void onDetach() {
        if (presenter != null) {
            // The presenter is told to finish before the fragment detaches.
            presenter.onComplete();
        }
        super.onDetach();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        if (presenter != null) {
            // The flag is set before loadData so that notifyListData appends rather than replaces.
            isLoadMore = true;
            presenter.loadData(true);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        if (presenter != null) {
            // Reset so that the next results replace the list instead of being appended.
            isLoadMore = false;
            presenter.loadData(false);
        }
    }

    @Override
    public void setPresenter(RankingContract.RankingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so every click here navigates back.
        this.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so they are subtracted to get a list index: with
        // one header, position 1 becomes index 0, and a tap on the header gives -1 and is ignored.
        position = position - listView.getHeaderViewsCount();
        if (position < 0 || communityList.size() == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        // The FragmentID extra selects the screen SubActivity shows, and the tapped Community
        // travels as a Parcelable under CommunityModelKey.
        bundle.putInt("FragmentID", 130);
        bundle.putParcelable("CommunityModelKey", communityList.get(position));
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
