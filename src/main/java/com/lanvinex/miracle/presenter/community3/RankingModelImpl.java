/*
 * Fetches one page of the community ranking from Organization.getRanking and passes the outcome to
 * its presenter. The constructor hands itself to the presenter through onResult, which completes
 * the presenter's wiring. The setters fix the week and rank status sent with each request. A
 * successful result that arrives after cancel() is dropped, while failure and finish notices are
 * still forwarded.
 */
package com.lanvinex.miracle.presenter.community3;

import android.content.Context;

import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;

import java.io.Serializable;
import java.util.TreeMap;

public class RankingModelImpl implements RankingContract.RankingModel {

    private Context context;

    private boolean cancelled = false;

    private int week = 1;
    private int rankStatus = 1;
    private int category = 0;

    private RankingContract.RankingPresenter presenter;

    public RankingModelImpl(RankingContract.RankingPresenter p){
        presenter = p;
        if(p != null) {
            p.onResult(this);
        }
    }

    @Override
    public void setContext(Context c){
        context = c;
    }

    @Override
    public void setWeek(int i) {
        week = i;
    }

    @Override
    public void setRankStatus(int whichType) {
        rankStatus = whichType;
    }

    @Override
    public void setCategory(int c){
        category = c;
    }

    /**加载排名列表 */
    @Override
    public void loadRanking(final boolean isRefresh, int page){
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        // When isRefresh is true the page after the given one is requested, otherwise the first
        // page; for example, page 2 asks for 3.
        params.put("nPage",isRefresh? page+1 : 1);
        params.put("nPageSize",AppConstants.PAGE_SIZE);
        params.put("nRankStatus",rankStatus);
        params.put("nWeek",week);
        params.put("nMyRanking",1);
        NetClient.postAsync(context, "Organization.getRanking", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if(cancelled) return;

                // A null result is ignored, but onFinish still runs so the presenter can end its
                // refresh state.
                if(presenter == null || result == null) return;

                presenter.onDataReceived(result);
            }

            @Override
            public void onFailure(String error) {
                if(presenter != null)
                    presenter.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(presenter==null) return;

                presenter.onLoadFinished();
            }

            @Override
            public void onError(int code, String message) {
            }
        });

    }

    @Override
    public void cancel() {
        // Only the success path checks this flag.
        cancelled = true;
    }
}
