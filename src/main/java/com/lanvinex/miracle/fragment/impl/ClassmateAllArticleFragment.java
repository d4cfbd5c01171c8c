/*
 * Shows a paged list of hot class articles from the Alumni.hotSubject call and opens an article's
 * detail screen when a row is tapped. init inflates the layout, finds the widgets, sets the title
 * and calls setView, which sets the layout manager and divider, builds the list adapters and puts
 * the refresh layout into its header-refreshing state. setOnListener then registers the listeners
 * and attaches the wrapping adapter to the recycler. Pull-to-refresh and load-more both call
 * getData, which requests page 1 or the page after curPage with a fixed size of ten and writes the
 * reply into the list the adapter reads.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShareExperienceTopic;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.ShareExperienceAdapter3;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 班级交流-更多文章
 *
 */
public class ClassmateAllArticleFragment extends AbstractFragment implements CustomRecyclerView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private ShareExperienceAdapter3 adapter;
    /**
     * Current page as last reported by the server; the next load-more asks for curPage + 1.
     */
    private int curPage = 1;
    /**
     * Fixed page size sent as nPageSize with every request.
     */
    private final int pageCount = 10;
    private HeaderFooterRecyclerAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * List shared with adapter; getData clears and refills it in place, so it must stay the
     * instance the adapter was built with.
     */
    private List<ShareExperienceTopic> mShareExperienceList;
    private RefreshLoadLayout rfLL;
    private CustomRecyclerView mRecyclerView;

    private Button backBtn;
    private TextView titleTv;

    public static ClassmateAllArticleFragment getInstance(Bundle bundle) {
        ClassmateAllArticleFragment fragment = new ClassmateAllArticleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns contentView only after setView, so the adapters already exist when setOnListener
     * attaches them.
     */
    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_classmate_all_article, container, false);
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_classmate_article_list_fragment);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.lv_classmate_article_list_fragment);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        titleTv.setText(getString(R.string.classmate_hot_article_title));
        setView();
        return contentView;
    }

    private void setView() {

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        // Row divider decoration built from the bg colour and the divider drawable.
        mRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, ListDividerDecoration.VERTICAL, R.color.bg, R.drawable.divider_line_bg));

        mShareExperienceList = new ArrayList<>();
        adapter = new ShareExperienceAdapter3(mContext, mShareExperienceList, R.layout.item_classmate_hot_art);
        // The recycler is not given this wrapper here; setOnListener attaches it, so setOnListener
        // must run after setView.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(adapter);
        rfLL.headerRefreshing();

    }

    /**
     * Registers back, refresh, load and item listeners; the recycler adapter is set last and
     * depends on setView having created the wrapper, otherwise the recycler would receive null.
     */
    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_bt) {
            onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    /**
     * loadmore true appends the next page, false replaces the list with page 1; e.g. with curPage
     * 4 a load-more request sends nPage 5.
     */
    public void getData(final boolean loadmore) {
        TreeMap<String, Serializable> mapParams = new TreeMap<>();
        mapParams.put("nPage", String.valueOf(loadmore ? 1 + curPage : 1));
        mapParams.put("nPageSize", String.valueOf(pageCount));
        mapParams.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(mContext, "Alumni.hotSubject", mapParams, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Nothing changes unless the layout is present and a result arrived, so a failed
                // request leaves the current rows in place.
                if(rfLL == null) {
                    return;
                }
                if(result == null) {
                    return;
                }

                // A refresh empties the list before adding, while load-more appends after the rows
                // already shown; a null hot-subject list adds nothing.
                if (!loadmore) {
                    mShareExperienceList.clear();
                }
                List<ShareExperienceTopic> shareExperienceList = new ArrayList<>();
                List<ShareExperienceTopic> arrHotSubjectList = result.getArrHotSubjectList();
                if (arrHotSubjectList != null) {
                    mShareExperienceList.addAll(arrHotSubjectList);
                }
                // Load-more is allowed only while the server's current page is below its max page;
                // for example page 2 of 5 keeps it on, page 5 of 5 turns it off.
                curPage = result.getnCurPage();
                rfLL.setLoadDataEnable(curPage < result.getnMaxPage());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Transport errors show the response content as a toast; the status code is not shown.
            @Override
            public void onError(int statusCode, String content) {
                if (mContext != null) {
                    Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                }
            }

            // Ends the layout's refreshing state once the request finishes.
            @Override
            public void onFinish() {
                super.onFinish();
                if (rfLL != null) {
                    rfLL.setRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onLoad() {
        getData(true);
    }

    /**
     * Opens the detail screen for the tapped topic, passing its topic id and this screen's title;
     * positions at or beyond the list size are ignored.
     */
    @Override
    public void onItemClick(View parent, View view, int position, int id) {
        if (position < mShareExperienceList.size()) {
            Bundle bundle = new Bundle();
            bundle.putInt(ShareExperienceDetailFragment.DETAIL_ID, mShareExperienceList.get(position).getnTopicID());
            bundle.putString(ShareExperienceDetailFragment.TITLE_NAME, getString(R.string.classmate_hot_article_title));
            navigationToSecondActivity(95, bundle);
        }
    }
}
