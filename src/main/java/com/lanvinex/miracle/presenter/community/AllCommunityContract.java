/*
 * Declares the model, view and presenter roles for the screen that lists all communities with
 * dropdown filters. The presenter type is bound to the concrete AllCommunityModelImpl instead of
 * the model interface, so presenters can read its public paging fields directly. The view gets
 * only notify and toggle calls and reads its data itself.
 */
package com.lanvinex.miracle.presenter.community;

import android.content.Context;

import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.presenter.base.BasePresenter;
import com.lanvinex.miracle.presenter.base.BaseViewMarker;

public interface AllCommunityContract {

    interface AllCommunityModel extends BaseModel {
        void loadDropBoxData(AllCommunityPresenterImpl.SpinnerDataCallback callback);

        /**
         * The implementation fills the sub-area list with the children of the given id and then
         * fires the callback.
         */
        void loadAreas(int id_, AllCommunityPresenterImpl.AreaLoadCallback callback);

        void clear();

        /**
         * 加载机构数据
         *
         * @param callback
         * @param isLoadMore
         */
        void loadCommunityList(ModelCallback callback, boolean isLoadMore);
    }

    interface AllCommunityView extends BaseViewMarker {

        void notifyCommonAllClubInfoListAdapter();

        void setRefreshComplete();

        void setHeaderRefreshing();

        void refresh();

        void onRefreshComplete();

        void setTitle(String title);

        void onLoadEnable(boolean enable);

        void onLoadDataEnable(boolean enable);

        void setSpinnerData();

        void setSpinnerLocalData();

        void onBackPress();

        void showRightIbt();

        void setRightIbtDrawable(int id);

        void showTopTitle(String title);

        void showRightLeftIbt();

        void setRightLeftIbtDrawable(int id);
    }

    abstract class AllCommunityPresenter extends BasePresenter<AllCommunityModelImpl, AllCommunityView> {
        abstract void attach(Context context);

        /**
         * When isLoadMore is false the first page is requested; when it is true, the page after
         * the current one is requested.
         */
        abstract void loadList(boolean isLoadMore);
    }

}
