/*
 * Drives a list screen of communities in two ways. It fills the model from its local cache on a
 * background thread and then refreshes the adapter on the main thread. It also loads network pages
 * through model.loadData, then updates the adapter, the empty view, the load-more switch and the
 * refresh indicator. bindContext is expected first; it stores the context and disables data
 * loading on the view. All view calls are skipped once the view is gone.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.presenter.base.BaseModel;
import com.lanvinex.miracle.util.Logger;

import rx.Observable;
import rx.Observer;

public class CommunityListPresenterImpl2 extends ListContract.ListPresenter {
    private Context mContext;

    @Override
    public void bindContext(Context c) {
        this.mContext = c;
        // Binding a context switches the view's data loading off through onLoadDataEnable(false).
        if (view != null) {
            view.onLoadDataEnable(false);
        }
    }

    /**
     * 异步加载缓存的社团列表
     */
    public void loadAllCommunities() {
        if (model != null) {
            // The logged duration covers only building and subscribing the pipeline. The cache
            // read itself runs later on the new thread, so it is not included.
            long startTime = System.currentTimeMillis();
            // 给出异步数据
            Observable.create(new Observable.OnSubscribe<String>() {
                // subscribeOn(newThread) runs this body off the main thread, and
                // observeOn(mainThread) delivers completion on the UI thread. The body emits no
                // items, only completion, so onNext is never reached. If loadFromCache throws, the
                // exception goes to the empty onError and the adapter is not refreshed.
                @Override
                public void call(rx.Subscriber<? super String> s) {
                    // 读取缓存的社团信息
                    model.loadFromCache();
                    s.onCompleted();
                }
            }).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        // 必须实现onNext
                        @Override
                        public void onNext(String str) {
                            handleResult(str);
                        }

                        // 必须实现onError
                        @Override
                        public void onError(Throwable e) {
                        }

                        // This runs on the main thread after the cache read and refreshes the
                        // adapter from the model's now-filled list.
                        @Override
                        public void onCompleted() {
                            // 加载完成，刷新社团列表
                            if (view != null)
                                view.notifyCommonAllClubInfoListAdapter();
                        }

                        public void handleResult(String str) {

                        }
                    });
            Logger.error("data", "运行时间: " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    @Override
    public void loadPage(final boolean isLoadMore) {
        if (model != null) {
            model.loadData(new BaseModel.ModelCallback() {

                // On success, the empty view appears only when the list exists and has no items; a
                // null list hides it instead. Load-more is enabled only when curPage is nonzero
                // and below maxPage. For example, curPage 2 with maxPage 5 enables it, while
                // curPage 5 or curPage 0 disables it.
                @Override
                public void onSuccess(Result<Object> result) {
                    if (view != null) {
                        view.notifyCommonAllClubInfoListAdapter();  // 通知界面更新
                        if (model.getCommunities() != null && model.getCommunities().size() < 1)
                            view.setEmptyViewValue();
                        else
                            view.hideEmptyView();
                    }
                    // 根据页码决定是否可加载更多
                    if (view != null)
                        view.onLoadEnable(model.curPage == 0 || model.curPage >= model.maxPage
                                ? false : true);
                }

                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onError(int errorNo, String strMsg) {

                }

                // The refresh indicator is stopped here for every outcome. Failure and error do
                // nothing else in this presenter.
                @Override
                public void onComplete() {
                    // 停止上下刷新
                    if (view != null)
                        view.setRefreshComplete();
                }
            }, isLoadMore);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {
        // Only the context is released; the view and model stay referenced.
        mContext = null;
    }

}
