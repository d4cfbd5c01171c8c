/*
 * Groups the model, presenter and view interfaces of the community ranking screen. The presenter
 * asks the model to load a page, and the model reports back through onDataReceived, onError and
 * onLoadFinished. The presenter then pushes the list, messages and paging state to the view. The
 * presenter receives its model through onResult, and the view receives its presenter through
 * setPresenter.
 */
package com.lanvinex.miracle.presenter.community3;

import android.content.Context;

import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.mvp.PresenterBindable;
import com.lanvinex.miracle.presenter.mvp.ResultCallback;

import java.util.List;

/**
 * 社区排行榜的 MVP 接口
 */
public interface RankingContract {

    /**
     * MVP 中 model 的 接口
     */
    interface RankingModel{
        void setContext(Context context);
        void setWeek(int week);
        void setRankStatus(int whichType);
        void setCategory(int category);
        void loadRanking(boolean isRefresh,int page);
        void cancel();
    }

    /**
     * MVP中 presenter 的 接口
     */
    interface RankingPresenter extends ResultCallback<RankingModel> {
        void init(Context context, int whichType, int category);
        void loadData(boolean isRefresh);
        void onDataReceived(Result<Object> result);
        void onError(String errorMessage);
        void onLoadFinished();
        /**
         * Overrides the ResultCallback completion hook; the implementation uses it to stop all
         * further delivery.
         */
        @Override
        void onComplete();
    }

    /**
     * MVP中 view 的 接口
     */
    interface RankingView extends PresenterBindable<RankingPresenter>{
        void notifyListData(List<Community> communities);
        void setTitle(int titleRes);
        void showToast(int message);
        void showToast(String message);
        void setLoadDataEnable(boolean enable);
        void setRefreshComplete();
    }
}
