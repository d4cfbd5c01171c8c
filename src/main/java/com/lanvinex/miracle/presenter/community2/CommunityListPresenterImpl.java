/*
 * Drives the activity list screen in an all-activities mode or a hot mode, chosen by isHot. init
 * builds the adapter over a shared activities list, fills four filter spinners from string arrays,
 * and sets the title and top-bar buttons. loadData sends the page and the filters, then replaces
 * or extends the list and notifies the adapter. Spinner picks change filters and ask the view to
 * refresh, and clicks open SubActivity with a FragmentID. detach drops the view, sets the flag the
 * callbacks check, and cancels this context's requests.
 */
package com.lanvinex.miracle.presenter.community2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter5;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.DropBoxBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class CommunityListPresenterImpl implements CommunityListPresenter {

    /**
     * Only the key's presence in the saved bundle matters; its value is not read.
     */
    public static String KEY_IS_HOT = "COMMUNIT_LIST_ISHOT";
    private Context context;
    private boolean detached = false;
    private CommunityListView view;
    private List<ClubActivity> activities;
    private int page = 1;
    private int pageSize = 10;
    private boolean loading = false;
    /**
     * Sent as nSort only in hot mode.
     */
    private int sortType = 4;

    /**
     * Each filter starts at -1, which means loadData leaves that parameter out of the request.
     */
    private int rangeFilter = -1;
    private int typeFilter = -1;
    private int statusFilter = -1;
    private int timeFilter = -1;
    private ClubActivityAdapter5 adapter;
    private HeaderFooterRecyclerAdapter wrappedAdapter;
    /**
     * Static, so the mode set by one instance stays visible to others; init changes it only when
     * given a non-null bundle.
     */
    public static boolean isHot;

    public CommunityListPresenterImpl(CommunityListView view) {
        this.view = view;
    }

    @Override
    public void init(Context context, Bundle saveBundle) {
        this.context = context;
        // With a null bundle, isHot keeps whatever value it already had.
        if (null != saveBundle) {
            isHot = saveBundle.containsKey(KEY_IS_HOT);
        }
        activities = new ArrayList<>();
        // loadData never hands this adapter a new list; it only clears and fills activities and
        // then calls notifyDataSetChanged.
        adapter = new ClubActivityAdapter5(context, activities, R.layout.listitem_community);
        wrappedAdapter = new HeaderFooterRecyclerAdapter(adapter);

        if (null != view) {
            List<DropBoxBean> schoolList = new ArrayList<>();
            List<DropBoxBean> stateList = new ArrayList<>();
            List<DropBoxBean> timeList = new ArrayList<>();
            List<DropBoxBean> typeList = new ArrayList<>();

            List<String> schoolStringList = Arrays.asList(context.getResources().getStringArray(R.array.school_array));
            List<String> stateStringList = Arrays.asList(context.getResources().getStringArray(R.array.state_array));
            List<String> timeStringList = Arrays.asList(context.getResources().getStringArray(R.array.time_array));
            List<String> typeStringList = Arrays.asList(context.getResources().getStringArray(R.array.type_array));

            // School ids follow array order starting at 1, except that the entry whose text equals
            // the one_week string is forced to id 4. For example, a third entry gets 3, or 4 if it
            // matches.
            for (int i = 0; i < schoolStringList.size(); i++) {
                DropBoxBean bean = new DropBoxBean();
                bean.setId(i + 1);
                if (schoolStringList.get(i).equals(context.getString(R.string.one_week))) {
                    bean.setId(4);
                }
                bean.setItemName(schoolStringList.get(i));
                schoolList.add(bean);
            }
            // State ids start at 0, unlike the other three lists, whose ids start at 1.
            for (int i = 0; i < stateStringList.size(); i++) {
                DropBoxBean bean = new DropBoxBean();
                bean.setId(i);
                bean.setItemName(stateStringList.get(i));
                stateList.add(bean);
            }
            for (int i = 0; i < timeStringList.size(); i++) {
                DropBoxBean bean = new DropBoxBean();
                bean.setId(i + 1);
                bean.setItemName(timeStringList.get(i));
                timeList.add(bean);
            }
            for (int i = 0; i < typeStringList.size(); i++) {
                DropBoxBean bean = new DropBoxBean();
                bean.setId(i + 1);
                bean.setItemName(typeStringList.get(i));
                typeList.add(bean);
            }
            view.setSpinnerSchoolData(schoolList);
            view.setSpinnerStateData(stateList);

                view.setSpinnerTimeData(timeList);
            view.setSpinnerTypeData(typeList);
            // Only the all-activities mode adds the header view; onItemClick branches on the same
            // mode.
            if (!isHot) {
                view.addHeadView();
                view.showTopTitle(context.getString(R.string.all_activity));
            } else {
                view.showTopTitle(context.getString(R.string.hot_act));
            }
            view.setAdapter(wrappedAdapter);
            view.setRightIbtDrawable(R.drawable.icon_search_gray);
            view.showRightIbt();
            view.setRightLeftIbtDrawable(R.drawable.icon_recommend);
            view.showRightLeftIbt();

        }
    }

    @Override
    public void loadData(boolean isLoadMore) {
        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        // Load more asks for page + 1 and a refresh asks for 1. The all-activities mode then sends
        // nPageSize, while hot mode sends nSort and no page size.
        treeMap.put("nPage", String.valueOf(isLoadMore ? page + 1 : 1));
        if (!isHot)
            treeMap.put("nPageSize", String.valueOf(pageSize));
        else
            treeMap.put("nSort", String.valueOf(sortType));
        treeMap.put("nUserid", NetClient.getUserId());
        if (typeFilter != -1) {
            treeMap.put("nType", typeFilter);
        }
        if (timeFilter != -1) {
            treeMap.put("nTime", timeFilter);
        }
        if (rangeFilter != -1) {
            treeMap.put("nRange", rangeFilter);
        }
        if (statusFilter != -1) {
            treeMap.put("nStatu", statusFilter);
        }
        NetClient.postAsync(context, "OrgActivity.orgActivityList", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // After detach with true, the response is dropped and neither the list nor the
                // adapter is touched.
                if (detached)
                    return;
                List<ClubActivity> activityList = result.getActivities();
                if (!isLoadMore) {
                    activities.clear();
                }
                if (null != activityList)
                    for (ClubActivity activity : activityList) {
                        activity.setnCurrentTime((int) result.getnTime());
                        activities.add(activity);
                    }
                if (null != view) {

                    // The page is stored only while a view is attached. For example, current page
                    // 2 of max 5 keeps loading enabled.
                    page = result.getnCurPage();
                    view.onLoadDataEnable(page < result.getnMaxPage());
                }
                // Runs even when no view is attached, because the adapter belongs to this
                // presenter.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                if (detached)
                    return;
                ToastUtil.showToast(context, message);
            }

            @Override
            public void onError(int errorNo, String strMsg) {

            }

            @Override
            public void onFinish() {
                // Once detached, both the view call and super.onFinish are skipped.
                if (detached)
                    return;
                if (null != view) {
                    view.onRefreshComplete();
                }
                super.onFinish();
            }
        });
    }

    @Override
    public void onItemClick(View arg0, View arg1, int position, long id) {
        // Outside hot mode the clicked position is raised by one before indexing the list; for
        // example, a click at 0 reads activities.get(1).
        if (!isHot) {
            position ++;
        }

        // Positions at or past the list size are ignored.
        if (position < activities.size()) {
            ClubActivity activity = activities.get(position);
            Bundle bundle = new Bundle();
            // The extras carry FragmentID 105, the activity's classify id and the serialized
            // activity.
            bundle.putInt("FragmentID", 105);
            bundle.putLong(GroupDetailPresenter.classifyIdKey, activities.get(position).getnClassifyID());
            bundle.putSerializable(GroupDetailPresenter.clubDetailKey, activity);
            Intent intent = new Intent();
            intent.setClass(context, SubActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Back goes to the view only if one is attached. The right button opens search, the button
        // beside it opens activity creation, and other ids do nothing.
        switch (view.getId()) {
            case R.id.ibt_top_bar_back:
                if (null != this.view) {
                    this.view.onBack();
                }
                break;
            case R.id.ibt_top_bar_right:
                openSearch();
                break;
            case R.id.ibt_top_bar_right_right:
                openCreateActivity();
                break;
            default:
                break;

        }
    }

    private void openCreateActivity() {

        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 111);
        bundle.putBoolean("IS_FIRST", false);
        Intent i = new Intent();
        i.setClass(context, SubActivity.class);
        i.putExtras(bundle);

        context.startActivity(i);
    }

    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 103);
        bundle.putBoolean("is_show_right", false);
        Intent i = new Intent();
        i.setClass(context, SubActivity.class);
        i.putExtras(bundle);

        context.startActivity(i);
    }

    @Override
    public void detach(boolean detached) {
        // Nulling the view means later callbacks skip all view calls, even if false is passed.
        // Pending requests for this context are then cancelled.
        view = null;
        this.detached = detached;
        NetClient.cancelRequests(context);
    }

    @Override
    public void onSpinnerSelected(View spinner, int position) {
        switch (spinner.getId()) {
            case R.id.sp_school_head_community_list:
                // 选中项未变时不刷新
                if (position == -1 || rangeFilter != position) {

                    // A position of -1 always refreshes and is stored as 0 here, so nRange=0 is
                    // sent. Picking 2 twice in a row refreshes only the first time.
                    rangeFilter = position == -1 ? 0 : position;
                    view.refresh();
                }

                break;

            case R.id.sp_status_head_community_list:
                // 选中项未变时不刷新
                if (position == -1 || statusFilter != position) {
                    // Unlike the range filter, -1 is stored as is, which removes nStatu from the
                    // next request.
                    statusFilter = position;
                    view.refresh();
                }


                break;

            case R.id.sp_time_head_community_list:
                // 选中项未变时不刷新
                if (position == -1 || timeFilter != position) {
                    timeFilter = position;
                    view.refresh();
                }

                break;

            case R.id.sp_type_head_community_list:
                // 选中项未变时不刷新
                if (position == -1 || typeFilter != position) {
                    typeFilter = position;
                    view.refresh();
                }
                break;

            default:
                break;
        }
    }


}
