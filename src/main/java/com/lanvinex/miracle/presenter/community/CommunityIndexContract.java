/*
 * Declares the model, view and presenter roles for the community index screen, which shows a
 * recommended list and a ranking strip. As in the all-communities contract, the presenter is typed
 * to the concrete CommunityIndexModelImpl, so it can call that class's cache and list getters.
 */
package com.lanvinex.miracle.presenter.community;

import android.content.Context;

import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.presenter.base.BasePresenter;
import com.lanvinex.miracle.presenter.base.BaseViewMarker;

public interface CommunityIndexContract {

    interface CommunityIndexModel extends BaseModel {
        /**
         * 加载热门机构数据
         *
         * @param callback
         * @param isLoadMore
         */
        void loadCommunityIndex(ModelCallback callback, boolean isLoadMore);

        void clear();
    }

    interface CommunityIndexView extends BaseViewMarker {

        void notifyCommonClubInfoListAdapter();

        void notifyCommonClubRankAdapter();

        void setRefreshComplete();

        void setHeaderRefreshing();

        void showHeadView();

        void onLoadEnable(boolean enable);

        void initAndUpadteView();

        void onBackPress();
    }

    abstract class CommunityIndexPresenter extends BasePresenter<CommunityIndexModelImpl, CommunityIndexView> {
        abstract void attach(Context context);

        abstract void loadList(boolean isLoadMore);
    }

}
