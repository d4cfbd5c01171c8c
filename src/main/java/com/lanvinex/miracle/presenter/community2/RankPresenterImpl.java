/*
 * Holds the ranking list and the page number for the ranking screen and passes loader results to
 * the view. initRanking must run after the loader has registered through onResult, because it sets
 * the loader's context and filters. loadPage then sends the stored curPage, and each response
 * replaces both the list and curPage. Once onComplete runs with a loader set, the cancelled flag
 * makes each later callback return early.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * rank presenter implements
 *
 * @see RankContract
 */
public class RankPresenterImpl implements RankContract.RankPresenter {
    private RankContract.RankView view;
    private RankContract.RankLoader loader;
    private Context context;
    private List<Community> rankList;
    private boolean cancelled = false;
    /**
     * The page last reported by the server, starting at 1. loadPage passes it to the loader, which
     * asks for the next page when loading more.
     */
    private int curPage = 1;

    public RankPresenterImpl(RankContract.RankView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void initRanking(Context context, int week, int rankStatus) {
        this.context = context;
        rankList = new ArrayList<>();

        if (loader != null) {
            loader.bindContext(context);
            loader.setWeek(week);
            loader.setRankStatus(rankStatus);
        }
    }

    @Override
    public void loadPage(boolean loadData) {
        if (loader != null) {
            loader.loadRanking(loadData, curPage);
        }
    }

    @Override
    public void onRankingLoaded(Result<Object> result) {
        if (cancelled) {
            return;
        }
        if (rankList != null) {
            rankList.clear();
        }

        // The response list replaces the stored list rather than being appended. Load-more stays
        // enabled only while curPage is below the server's max page; for example, page 2 of 5
        // keeps it on. An empty or missing list leaves the view unchanged.
        rankList = result.getArrOrganizationRankingList();
        curPage = result.getnCurPage();

        if (rankList != null && rankList.size() > 0) {
            if (view != null) {
                view.setRankListData(rankList);
                view.setLoadDataEnable(curPage < result.getnMaxPage());
            }
        }
    }

    @Override
    public void onRankingError(String msg) {
        if (cancelled) {
            return;
        }
        if (view != null) {
            view.showToast(msg);
        }
    }

    @Override
    public void onLoadFinished() {
        if (cancelled) {
            return;
        }
        if (view != null) {
            view.setRefreshComplete();
        }
    }

    private void fillPlaceholders() {
        for (int i = 0; i < 10; i++) {
            Community community = new Community();
            rankList.add(community);
        }
    }

    @Override
    public void onComplete() {
        if (loader != null) {
            cancelled = true;
            loader.cancelLoad();
        }
    }

    @Override
    public void onResult(RankContract.RankLoader loader) {
        this.loader = loader;
    }
}
