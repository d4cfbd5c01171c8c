/*
 * Contract for the organization member list, and for how its parts are wired together. The view
 * receives its presenter through PresenterBindable.setPresenter. The presenter receives its model
 * through ResultCallback.onResult. The model loads member pages and reports back through the
 * presenter's onMembersLoaded, showError and refreshComplete.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.presenter.mvp.Action;
import com.lanvinex.miracle.presenter.mvp.PresenterBindable;
import com.lanvinex.miracle.presenter.mvp.ResultCallback;

import java.util.List;

public interface OrgMemberContract {

    public interface OrgMemberView extends PresenterBindable<OrgMemberPresenter> {
        void setUserListData(List<User> userList);

        void showToast(String msg);

        void showToast(int resId);

        void setLoadDataEnable(boolean enable);

        void setRefreshComplete();
    }

    /**
     * onMembersLoaded, showError and refreshComplete are called by the model from its network
     * callbacks, not by the view.
     */
    public interface OrgMemberPresenter extends ResultCallback<OrgMemberModel> {
        void initialize(Context context, int orgId);

        void loadMembers(boolean isLoadMore);

        void onMembersLoaded(Result<Object> result);

        void showError(String errorMsg);

        void refreshComplete();
    }

    /**
     * The model also extends Action; OrgMemberModelImpl uses run() to cancel delivery of later
     * results.
     */
    public interface OrgMemberModel extends Action {
        void initialize(Context context, int communityId);

        void loadMembers(boolean isLoadMore);
    }
}
