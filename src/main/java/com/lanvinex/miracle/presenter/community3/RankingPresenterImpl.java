/*
 * Drives the community ranking screen between its view and model. Wiring order matters: the
 * constructor gives the view this presenter, and the model must then be created with this
 * presenter so it can call onResult. Only after that does init pass the context, week and rank
 * status to the model. onComplete stops both sides, and after it every model callback is ignored.
 */
package com.lanvinex.miracle.presenter.community3;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区排行榜的 presenter 实现
 */
public class RankingPresenterImpl implements RankingContract.RankingPresenter {


    private Context context;

    private RankingContract.RankingModel model;
    private RankingContract.RankingView view;

    private List<Community> communities;

    private boolean cancelled = false;

    private int page = 1;

    public RankingPresenterImpl(RankingContract.RankingView v){
        view = v;
        if(view != null) {
            v.setPresenter(this);
        }
    }
    @Override
    public void init(Context c, int whichType, int what) {
        this.context = c;
        communities = new ArrayList<>();
        if(model != null) {
            model.setContext(context);
            // The second argument becomes the week and the third the rank status.
            model.setWeek(whichType);
            model.setRankStatus(what);
        }

        if(view != null){
            view.setTitle(R.string.individual_community_ranking);
        }
    }

    @Override
    public void loadData(boolean isRefresh) {
        if(model != null) {
            model.loadRanking(isRefresh,page);
        }
    }

    @Override
    public void onDataReceived(Result<Object> result) {
        if(cancelled) return;
        if (communities != null) {
            communities.clear();
        }

        // Each response replaces the list instead of adding to it, and the old list is emptied
        // first. With nCurPage 2 and nMaxPage 5, load-more stays enabled; at 5 of 5 it turns off.
        // An empty page leaves the view untouched.
        communities = result.getArrOrganizationRankingList();
        page = result.getnCurPage();

        if(communities != null && communities.size() > 0 && view != null) {
            view.notifyListData(communities);
            view.setLoadDataEnable(page < result.getnMaxPage());
        }

    }


    @Override
    public void onError(String errorMessage) {
        if(cancelled) return;
        if(view != null)
            view.showToast(errorMessage);
    }

    @Override
    public void onLoadFinished() {
        if(cancelled) return;
        if(view != null)
            view.setRefreshComplete();
    }

    private void fillPlaceholders() {
        for (int i = 0; i < 10; i++) {
            Community community = new Community();
            communities.add(community);
        }
    }

    @Override
    public void onComplete() {
        cancelled = true;
        if(model!=null)
            model.cancel();
    }

    @Override
    public void onResult(RankingContract.RankingModel m) {
        model = m;
    }

}
