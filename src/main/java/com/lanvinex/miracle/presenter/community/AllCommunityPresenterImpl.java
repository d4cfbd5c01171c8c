/*
 * Connects the all-communities view to its model. attach sets up the title bar, shows cached
 * results and starts loading the dropdown options. loadList fetches a page, then tells the view to
 * redraw and whether more pages remain. Every view call is guarded by a null check on view.
 */
package com.lanvinex.miracle.presenter.community;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.base.BaseModel;

public class AllCommunityPresenterImpl extends AllCommunityContract.AllCommunityPresenter {
    private Context context;

    public interface AreaLoadCallback {
        void onAreaLoaded();
    }

    public interface SpinnerDataCallback {
        void onSpinnerDataLoaded();

        void onLocalDataLoaded();
    }

    @Override
    public void start() {

    }

    @Override
    public void attach(Context context) {
        this.context = context;
        if (view != null) {
            view.setTitle(context.getString(R.string.all_clubmoudle));
            view.onLoadDataEnable(false);
            view.setRightLeftIbtDrawable(R.drawable.icon_search_gray);
            view.showRightLeftIbt();
        }
        if (model != null) {
            // Cached results are restored first so the list can be redrawn at the end of attach
            // before any network request. loadCache does nothing unless the model's context was
            // set beforehand.
            model.loadCache();
            model.loadDropBoxData(new SpinnerDataCallback() {
                @Override
                public void onSpinnerDataLoaded() {
                    if (view != null) {
                        view.setSpinnerData();
                    }

                }

                @Override
                public void onLocalDataLoaded() {
                    if (view != null) {
                        view.setSpinnerLocalData();
                    }
                }
            });
            // This runs as soon as loadDropBoxData returns, before the database-backed spinner
            // options are ready; those arrive later through onSpinnerDataLoaded.
            if (view != null) {
                view.notifyCommonAllClubInfoListAdapter();
            }
        }

    }

    @Override
    public void loadList(final boolean isLoadMore) {
        if (model != null) {
            model.loadCommunityList(new BaseModel.ModelCallback() {
                @Override
                public void onSuccess(Result<Object> result) {
                    if (view != null) {
                        view.notifyCommonAllClubInfoListAdapter();
                    }
                    if (view != null) {
                        // Load-more stays off when no page is known, and otherwise stays on while
                        // pages remain: page 3 of 5 enables it, page 5 of 5 disables it.
                        view.onLoadEnable(model.currentPage == 0 ? false : model.currentPage < model.maxPage);
                    }
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onError(int errorCode, String msg) {

                }

                @Override
                public void onComplete() {
                    if (view != null) {
                        view.setRefreshComplete();
                    }
                }
            }, isLoadMore);
        }
    }

    @Override
    public void destroy() {
        context = null;
    }
}
