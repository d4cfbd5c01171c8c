package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.presenter.mvp.PresenterBindable;

import java.util.List;

/**
 * Pairs the presenter and view for a paged list of one organization's club activities. The view
 * gets its presenter through PresenterBindable, and the presenter pushes list data, admin state,
 * refresh completion and whether more pages may load.
 */
public interface ActivityListContract {
    interface ActivityListPresenter {
        public void init(Context context, int orgId);
        // true 为load more
        public void loadData(boolean page);
        public void setAdminState(boolean isAdmin);
        void detach();
    }

    interface ActivityListView extends PresenterBindable<ActivityListPresenter> {
        public void notifyListData(List<ClubActivity> activities);
        public void setIsAdmin(boolean isAdmin);
        void setRefreshComplete();
        void setLoadDataEnable(boolean enable);
    }
}
