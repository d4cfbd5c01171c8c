/*
 * Backs a group list screen that shows either the current user's groups or all groups, chosen by
 * the IS_ALL argument. init builds the adapter over a shared list and fills it from a
 * SharedPreferences cache. loadData then fetches pages from the server, replaces or extends that
 * list, and caches the latest response. Clicks open sub screens through SubActivity. detach drops
 * the view and, when asked, makes pending network callbacks do nothing.
 */
package com.lanvinex.miracle.presenter.community3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.adapter.ClassifyAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 班级列表的 presenter 实现
 */
public class GroupListPresenterImpl implements GroupListPresenter {

    /**
     * Bundle key read by init: true selects all groups, while an absent key or false selects the
     * user's own groups.
     */
    public static final String EXTRA_IS_ALL = "IS_ALL";

    private Context context;

    private ClassifyAdapter2 adapter;
    /**
     * Backing list owned here and shared with the adapter, so any change to it needs
     * notifyDataSetChanged.
     */
    private List<Classify> groups;
    private GroupListView view;

    /**
     * Set by detach(true); when it is true, every network callback returns at once, so the cache
     * write is skipped too.
     */
    private boolean cancelled = false;
    /**
     * Page last reported by the server; a load-more request asks for page + 1.
     */
    private int page = 1;
    private int pageSize = 20;

    /**
     * A per-user key for the user's own groups, and a single shared key for all groups.
     */
    private String cacheKey;

    private boolean isAll = false;

    public GroupListPresenterImpl(GroupListView v) {
        view = v;
    }

    @Override
    public void init(Context context, Bundle arg) {
        // Must run before loadData or any click, since the context, list and adapter they use are
        // created here.
        this.context = context;
        groups = new ArrayList<Classify>();
        adapter = new ClassifyAdapter2(context, groups, R.layout.listitem_individual_group);
        if (view != null) {
            view.setAdapter(adapter);
            // Without arguments isAll stays false and no title is set.
            if (arg != null) {
                if (arg.containsKey(EXTRA_IS_ALL))
                    isAll = arg.getBoolean(EXTRA_IS_ALL);
                view.showTopTitle(context.getString(isAll ? R.string.all_group : R.string.info_my_group));
                if (isAll) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.icon_search_yellow_mid);
                    if (drawable != null) {
                        view.setRightBtDrawable(drawable);
                        view.showRightBt();
                    }
                }
            }
        }

        if (!isAll) {
            cacheKey = context.getString(R.string.individual_group_list_cache) + NetClient.getUserId();
        } else {
            cacheKey = context.getString(R.string.individual_group_list_cache);
        }

        loadFromCache();

    }

    private void loadFromCache() {
        String json = SharedPrefsUtil.getString(context,cacheKey);
        // If nothing is cached under this key, the list stays empty until loadData succeeds.
        if (TextUtils.isEmpty(json)) return;

        // The cache holds a whole server response, so it is parsed the same way as a live result.
        Result<Object> result = ResultParser.parseResult(json);
        List<Classify> classifies;
        if (!isAll) {
            classifies = result.getArrMyGroups().getArrMyGroupList();
        } else {
            classifies = result.getArrAllGroups().getArrGroups();
        }

        if (classifies != null && !classifies.isEmpty()) {
            groups.addAll(classifies);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void loadData(final boolean isRefresh) {
        TreeMap<String, Serializable> param = new TreeMap<>();
        // isRefresh true means load more: with page 3 it sends 4. False always sends 1, and the
        // list is replaced.
        param.put("nPage", String.valueOf(isRefresh ? page + 1 : 1));//从1开始
        param.put("nPageSize", String.valueOf(pageSize));//数量
        param.put("nUserID", NetClient.getUserId());

        String url = !isAll ? "Recommend.getMyGroupList" : "Recommend.getAllGroupList";
        NetClient.postAsync(context, url, param, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (cancelled) return;
                List<Classify> classifies;
                if (!isAll) {
                    classifies = result.getArrMyGroups().getArrMyGroupList();
                } else {
                    classifies = result.getArrAllGroups().getArrGroups();
                }

                // A first-page load clears the list and selection even when the new page is empty.
                if (!isRefresh) {
                    groups.clear();
                    adapter.clearSelection();
                }
                if (classifies != null && classifies.size() > 0) {
                    groups.addAll(classifies);
                    adapter.addSelectedIndices(6);
                    adapter.addSelectedIndices(6);
                    adapter.addSelectedIndices(6);
                    adapter.addSelectedIndices(2);
                }
                if (view != null) {
                    // Paging for my groups sits at the top level of the result, and for all groups
                    // inside arrAllGroups; load-more stays on while the current page is below the
                    // maximum.
                    if (!isAll) {
                        page = result.getnCurPage();
                        view.onLoadDataEnable(page < result.getnMaxPage());
                    } else {
                        page = result.getArrAllGroups().getnCurPage();
                        view.onLoadDataEnable(page < result.getArrAllGroups().getnMaxPage());
                    }
                }
                // The adapter is notified after any clear or append, and the whole result is then
                // stored for loadFromCache on the next init.
                adapter.notifyDataSetChanged();

                // cache
                SharedPrefsUtil.putResult(context, cacheKey, result);
            }

            @Override
            public void onFailure(String error) {
                if (cancelled) return;
                // Errors are only shown as a toast; the list keeps what it had.
                ToastUtil.showToast(context, error);
            }

            @Override
            public void onFinish() {
                if (cancelled) return;
                // Ends the view's refresh state once the request is over, unless the presenter was
                // detached with cancel.
                if (view != null) {
                    view.onRefreshComplete();
                }
                super.onFinish();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
        // Opens the detail screen (FragmentID 105) for the tapped group. i indexes groups
        // directly, and the group's activity id must be a numeric string or parseInt throws
        // NumberFormatException.
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("FragmentID", 105);
        fragmentBundle.putInt(GroupDetailPresenter.activityIdKey, Integer.parseInt(groups.get(i).getActivityid()));
        fragmentBundle.putLong(GroupDetailPresenter.classifyIdKey, groups.get(i).getClassifyid());
        fragmentBundle.putString(GroupDetailPresenter.classifyNameKey, groups.get(i).getName());
        ClubActivity mClubActivity=new ClubActivity();
        mClubActivity.setStrName("示例高校首届友谊邀请赛 ");
        mClubActivity.setnId(1506);
        mClubActivity.setStrAddress("示例省示例市示例路1号");
        mClubActivity.setStrOrganiserName("网球协会");
        mClubActivity.setStrEstart(1463057400);
        mClubActivity.setStrEend(1464698940);
        mClubActivity.setStrImg("http://files.example/index/get_file/getimage?path=/Poster/20160510204956153.png");
        fragmentBundle.putSerializable(GroupDetailPresenter.clubDetailKey, mClubActivity);
        context.startActivity(new Intent(context, SubActivity.class).putExtras(fragmentBundle));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_top_bar_back:
                if (view != null) {
                    view.onBack();
                }
                break;
            // The right button opens FragmentID 104 in simple mode; any other view id is ignored.
            case R.id.bt_top_bar_right:
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 104);
                bundle.putBoolean("IS_SIMPLE", true);
                context.startActivity(new Intent(context, SubActivity.class).putExtras(bundle));
                break;
        }

    }

    @Override
    public void detach(boolean cancel) {
        // With cancel false the view is dropped, but callbacks still update the list, adapter and
        // cache.
        view = null;
        cancelled = cancel;
    }
}
