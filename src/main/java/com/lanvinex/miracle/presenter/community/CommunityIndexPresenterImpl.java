/*
 * Connects the community index view to its model. attach fills the lists from the cache on the
 * executor and redraws them. loadList requests fresh data and redraws on a refresh. Paging is
 * never offered, because each successful load turns load-more off.
 */
package com.lanvinex.miracle.presenter.community;

import android.content.Context;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;

public class CommunityIndexPresenterImpl extends CommunityIndexContract.CommunityIndexPresenter {
    private Context context;

    @Override
    public void attach(Context context) {
        this.context = context;
        if (model != null) {
            // The measured span covers submitting the task; whether the cache load falls inside it
            // depends on whether execute runs the task before returning.
            final long startTimr = System.currentTimeMillis();
            FileUtil.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The cache load and the view calls both run inside the executor task, so the
                    // view is notified from whatever thread that executor uses.
                    model.loadCache();
                    // The header is shown only when the cache produced recommended communities.
                    if (model.getCommunityList().size() > 0 && view != null) {
                        view.showHeadView();
                    }
                    if (view != null) {
                        view.notifyCommonClubRankAdapter();
                        view.notifyCommonClubInfoListAdapter();
                    }
                }
            });
            Logger.e("data", "clubmouble运行时间: " + (System.currentTimeMillis() - startTimr) + "ms");

        }
    }

    @Override
    public void loadList(final boolean isLoadMore) {
        if (model != null) {
            model.loadCommunityIndex(new BaseModel.ModelCallback() {
                @Override
                public void onSuccess(Result<Object> result) {
                    // Load-more responses skip the redraw here; only refreshes update the header
                    // and both adapters.
                    if (!isLoadMore) {
                        if (view != null) {
                            view.showHeadView();
                            view.notifyCommonClubInfoListAdapter();
                            view.notifyCommonClubRankAdapter();
                            if (model.getCommunityList().size() > 0) {
                                view.showHeadView();
                            }
                        }
                    }
                    if (view != null) {
                        // Load-more is turned off after every successful response, whether refresh
                        // or not.
                        view.onLoadEnable(false);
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

    @Override
    public void start() {

    }
}
