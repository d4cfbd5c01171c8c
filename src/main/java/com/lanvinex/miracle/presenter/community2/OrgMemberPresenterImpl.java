/*
 * Forwards calls from the member-list view to the model and turns loaded member pages into view
 * updates. The constructor hands this presenter to the view through setPresenter. The model
 * arrives later through onResult, which OrgMemberModelImpl's constructor calls; until then,
 * initialize and loadMembers do nothing. onComplete cancels the model through run().
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;

import java.util.List;

import rx.Observable;

public class OrgMemberPresenterImpl implements OrgMemberContract.OrgMemberPresenter {

    private OrgMemberContract.OrgMemberModel model;
    private OrgMemberContract.OrgMemberView view;

    public OrgMemberPresenterImpl(OrgMemberContract.OrgMemberView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void initialize(Context context, int orgId) {
        if (model != null) {
            model.initialize(context, orgId);
        }
    }

    @Override
    public void loadMembers(boolean isLoadMore) {
        if (model != null) {
            model.loadMembers(isLoadMore);
        }
    }

    @Override
    public void onResult(OrgMemberContract.OrgMemberModel model) {
        this.model = model;
    }

    @Override
    public void onMembersLoaded(Result<Object> result) {
        // The model only calls this with a non-null result. A page with no members changes nothing
        // on the view, not even the load-more switch.
        List<User> userList = result.getArrOrganizationMemberList();
        if (userList != null && userList.size() > 0) {
            if (view != null) {
                // No scheduler is used, so this subscribe runs synchronously and the holder is
                // filled before the remove below. If several entries match, the last match is
                // kept.
                final User[] currentUserHolder = new User[1];
                // 过滤掉当前用户
                Observable.from(userList).subscribe(new rx.functions.Action1<User>() {
                    @Override
                    public void call(User userDTO) {
                        if (String.valueOf(userDTO.getnUserID()).equals(NetClient.getUserId())) {
                            currentUserHolder[0] = userDTO;
                        }
                    }
                });
                // If no entry matched, the holder stays null, and remove(null) changes nothing
                // unless the list contains a null.
                userList.remove(currentUserHolder[0]);
                view.setUserListData(userList);
                // Load-more stays enabled while the server's current page is below its maximum;
                // for example, page 2 of 3 enables it and page 3 of 3 disables it.
                view.setLoadDataEnable(result.getnCurPage() < result.getnMaxPage());
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
        if (view != null) {
            view.showToast(errorMsg);
        }
    }

    @Override
    public void refreshComplete() {
        if (view != null) {
            view.setRefreshComplete();
        }
    }

    @Override
    public void onComplete() {
        if (model != null) {
            model.run();
        }
    }
}
