/*
 * Requests one page of organization ranking from the server and reports the outcome to its
 * presenter. The constructor registers the loader with the presenter. bindContext supplies the
 * context the request needs, and the week and rank-status setters choose the filters sent with it.
 * Results go to onRankingLoaded, failure messages go to onRankingError, and onFinish forwards
 * onLoadFinished.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * rank loader implements
 *
 * @see RankContract
 */
public class RankLoaderImpl implements RankContract.RankLoader {
    private List<Community> rankList;
    private RankContract.RankPresenter presenter;
    private Context context;
    private boolean cancelled = false;

    private int week = 0;
    private int rankStatus = 1;
    private int sortType = 0;

    public RankLoaderImpl(RankContract.RankPresenter presenter) {
        this.presenter = presenter;
        if (presenter != null) {
            presenter.onResult(this);
        }
    }

    @Override
    public void bindContext(Context context) {
        this.context = context;
        rankList = new ArrayList<>();
    }

    @Override
    public void setWeek(int week) {
        this.week = week;
    }

    @Override
    public void setRankStatus(int rankStatus) {
        this.rankStatus = rankStatus;
    }

    @Override
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public void loadRanking(boolean loadData, int currentPage) {
        TreeMap<String, Serializable> args = new TreeMap<String, Serializable>();
        args.put("nUserID", NetClient.getUserId());
        // currentPage is incremented only locally, so a load-more asks for the next page (passing
        // 2 sends 3) while a refresh always sends page 1. The caller's page number changes only
        // when the response reports it.
        args.put("nPage", loadData ? ++currentPage : 1);
        args.put("nPageSize", AppConstants.PAGE_SIZE);
        args.put("nRankStatus", rankStatus);
        args.put("nWeek", week);

        NetClient.postAsync(context, "Organization.getRanking", args, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Only success checks the cancelled flag here. Failures rely on the presenter's
                // own cancelled check.
                if (cancelled) {
                    return;
                }
                if (presenter != null && result != null) {
                    presenter.onRankingLoaded(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (presenter != null) {
                    presenter.onRankingError(msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // no work
            }

            @Override
            public void onFinish() {
                // After the base handling, the presenter is told to end the refresh indicator.
                super.onFinish();

                if (presenter != null) {
                    presenter.onLoadFinished();
                }
            }
        });
    }

    @Override
    public void cancelLoad() {
        cancelled = true;
    }
}
