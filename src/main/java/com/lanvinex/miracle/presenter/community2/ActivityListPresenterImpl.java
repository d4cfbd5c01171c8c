/*
 * Loads an organization's activities page by page and feeds them to the list view; the constructor
 * binds itself to the view. init must run before loadData because it sets the context, the org id
 * and the list. Each response either replaces or extends that shared list, stores the server's
 * current page and tells the view whether more pages exist. detach only sets a flag that makes
 * later success callbacks return early.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActivityListPresenterImpl implements ActivityListContract.ActivityListPresenter {
    private boolean detached = false;
    /**
     * Page the server last reported as current; it starts at 1 and is overwritten by each
     * successful response.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * -1 means no organization was given; loadData then shows the network error toast and sends
     * nothing.
     */
    private int orgId = -1;
    private Context context;
    private ActivityListContract.ActivityListView view;
    private List<ClubActivity> activities;
    public ActivityListPresenterImpl(ActivityListContract.ActivityListView view) {
        this.view = view;
        if (null != view)
            view.setPresenter(this);
    }

    @Override
    public void init(Context context, int orgId) {
        this.context = context;
        this.orgId = orgId;
        activities = new ArrayList<>();
    }

    @Override
    public void loadData(final boolean page) {
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("nUserid", String.valueOf(NetClient.getUserId()));
        if (orgId != -1) {
            treeMap.put("nOrgID", orgId);
        } else {
            ToastUtil.showToast(context, context.getString(R.string.network_error));
            return;
        }
        treeMap.put("nPage", page ? this.page + 1 : 1);
        treeMap.put("nPageSize", pageSize);
        NetClient.postAsync(context, "OrgActivity.getOrgActivitys", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (detached)
                    return;
                List<ClubActivity> acts = result.getOrgActList();
                // A refresh clears the list before adding, so old rows are replaced rather than
                // kept.
                if (!page) {
                    activities.clear();
                }
                if (null != acts) {
                    for (ClubActivity activity : acts) {
                        // 设置当前时间为从服务器同步完毕的时间
                        activity.setnCurrentTime((int) result.getnTime());
                        activities.add(activity);
                    }

                }

                ActivityListPresenterImpl.this.page = result.getnCurPage();
                if (null != view) {
                    // Load more stays enabled only while the current page is below the server's
                    // max page; for example, page 4 of 4 disables it.
                    view.setLoadDataEnable(ActivityListPresenterImpl.this.page < result.getnMaxPage());
                    view.notifyListData(activities);
                }


            }

            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(context, message);
            }

            @Override
            public void onError(int errorNo, String strMsg) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Unlike onSuccess, this does not check the detached flag.
                if (null != view) {
                    view.setRefreshComplete();
                }
            }
        });
    }

    @Override
    public void setAdminState(boolean isAdmin) {
        if (null != view) {
            view.setIsAdmin(isAdmin);
        }
    }

    @Override
    public void detach() {
        detached = true;
    }
}
