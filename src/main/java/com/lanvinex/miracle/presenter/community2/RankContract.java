/*
 * Declares the ranking-list roles. The view shows the list, toasts and refresh state. The
 * presenter turns loader results into view calls. The loader sends the ranking request with its
 * week and rank-status filters. The view gets its presenter through PresenterBindable, and the
 * presenter gets its loader through ResultCallback's onResult.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.mvp.PresenterBindable;
import com.lanvinex.miracle.presenter.mvp.ResultCallback;

import java.util.List;

/**
 * contract for rank information
 *
 * @see com.lanvinex.miracle.presenter.community2.RankPresenterImpl
 */
public interface RankContract {
    interface RankView extends PresenterBindable<RankPresenter> {
        void showToast(int msgId);

        void showToast(String msg);

        void setRankListData(List<Community> data);

        void setRefreshComplete();

        void setLoadDataEnable(boolean canLoad);
    }

    interface RankPresenter extends ResultCallback<RankLoader> {
        @Override
        void onComplete();

        void initRanking(Context context, int week, int rankStatus);

        void onRankingLoaded(Result<Object> result);

        void onRankingError(String msg);

        void loadPage(boolean loadData);

        void onLoadFinished();
    }

    interface RankLoader {
        void bindContext(Context context);

        void setWeek(int week);

        void setRankStatus(int rankStatus);

        void setSortType(int sortType);

        /**
         * loadData chooses between fetching the page after currentPage and fetching the first page
         * again.
         */
        void loadRanking(boolean loadData, int currentPage);

        void cancelLoad();
    }
}
