/*
 * Declares the view, presenter and model roles for a paged list screen. The view handles refresh
 * state, load-more switching, the empty view and the title-bar buttons. The presenter is an
 * abstract BasePresenter over MyCommunityModel and this view. The model loads data into a
 * ModelCallback and can cancel a load in progress.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.presenter.base.BasePresenter;
import com.lanvinex.miracle.presenter.base.BaseViewMarker;

public interface ListContract {

    // v layer
    interface ListView2 extends BaseViewMarker {
        void setEmptyViewValue();

        void onRefreshComplete();

        void refresh();

        void onLoadDataEnable(boolean can);

        void onLoadEnable(boolean canLoad);

        void onBackPress();

        void setTitle(String name);

        void showTopTitle(String name);

        void hideEmptyView();

        void showRightIbt();

        void setHeaderRefreshing();

        void setRightIbtDrawable(int res);

        void setRefreshComplete();

        void showRightLeftIbt();

        void setRightLeftIbtDrawable(int drawableId);

        void notifyCommonAllClubInfoListAdapter();

    }

    // p layer
    abstract class ListPresenter extends BasePresenter<MyCommunityModel, ListView2> {
        /**
         * These abstract methods are package-private, so only subclasses in this package can
         * implement them.
         */
        abstract void bindContext(Context context);

        abstract void loadPage(boolean load);
    }

    // m layer
    interface ListModel extends BaseModel {
        void cancelLoad();

        void loadData(ModelCallback callback, boolean b);
    }


}
