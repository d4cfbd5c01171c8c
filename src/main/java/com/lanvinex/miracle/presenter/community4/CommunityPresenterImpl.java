/*
 * Drives the community screen. init builds the backing lists and their adapters, hands them to the
 * view, then fills the activity feed from a cached JSON reply. loadData posts a paged request. A
 * first-page reply clears the lists, rewrites that cache and refreshes the header data, and every
 * reply appends its activities and tells the view whether more pages remain. Click handlers turn
 * list positions into a Bundle carrying a FragmentID and start SubActivity with it. init must run
 * first because it stores the context and creates the lists, and the view is null-checked before
 * use because detachView sets it to null.
 */
package com.lanvinex.miracle.presenter.community4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.GoodActivityList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.presenter.community2.CommunityListPresenterImpl;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.adapter.ClassifyAdapter4;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter5;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.HeadViewCommunityActPagerAdapter;
import com.lanvinex.miracle.ui.adapter.HotActivityAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.util.link.UrlNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CommunityPresenterImpl implements CommunityPresenter
{


    /**
     * Screen callbacks. detachView sets this to null, so each use checks it first.
     */
    private CommunityView view;

    /**
     * Category grid items shared with classifyAdapter; onItemClick reads the URL, activity id,
     * classify id and name of the clicked entry.
     */
    private List<Classify> classifies;

    /**
     * Hot activities shown in the horizontal list through hotWrapper; onItemClick opens the
     * clicked one.
     */
    private List<ClubActivity> hotActivities;

    /**
     * Main activity feed shared with activityAdapter. loadCache and loadData append to it, and a
     * first-page load clears it first.
     */
    private List<ClubActivity> activities;

    /**
     * Share entries for the header pager, replaced on each first-page load.
     */
    private List<Discovery> discoveries;

    private ClassifyAdapter4 classifyAdapter;

    private HotActivityAdapter hotAdapter;

    private ClubActivityAdapter5 activityAdapter;

    private HeadViewCommunityActPagerAdapter headerAdapter;

    /**
     * Created in init only when a view is present.
     */
    private HeaderFooterRecyclerAdapter hotWrapper = null;

    private HeaderFooterRecyclerAdapter activityWrapper;

    /**
     * Page number reported by the last reply; a load-more request asks for currentPage + 1.
     */
    private int currentPage;

    private Context context;

    private boolean detached = false;

    /**
     * Number of activities requested per page.
     */
    private int pageSize = 10;

    public CommunityPresenterImpl(CommunityView view)
    {
        this.view = view;
    }


    /**
     * Each adapter gets its list directly, and the other methods change these same lists and then
     * call notifyDataSetChanged rather than building new adapters.
     */
    @Override
    public void init(Context context, Bundle savedInstanceState)
    {
        this.context = context;
        classifies = new ArrayList<>();
        hotActivities = new ArrayList<>();
        activities = new ArrayList<>();
        discoveries = new ArrayList<>();
        classifyAdapter = new ClassifyAdapter4(context, classifies, R.layout.griditem_common);
        hotAdapter = new HotActivityAdapter(context, hotActivities, R.layout.listitem_community_hot);
        activityAdapter = new ClubActivityAdapter5(context, activities, R.layout.listitem_community);
        headerAdapter = new HeadViewCommunityActPagerAdapter(context, discoveries);

        if (view != null)
        {
            view.showTopTitle(context.getString(R.string.community));
            view.showTopBarLeft(R.drawable.icon_scan);
            view.showTopBarRight(R.drawable.icon_search_yellow_mid);
            view.addHeader();
            view.setGvAdapter(classifyAdapter);
            hotWrapper = new HeaderFooterRecyclerAdapter(hotAdapter);
            view.setHlsAdapter(hotWrapper);
            activityWrapper = new HeaderFooterRecyclerAdapter(activityAdapter);
            view.setAdapter(activityWrapper);
            view.setViewPagerAdapter(headerAdapter);
        }

        classifyAdapter.loadColorPositions(7);

        // Shows the feed saved from the last first-page reply before any network call is made.
        loadCache();
    }

    /**
     * Rebuilds the activity feed from the JSON that loadData saved for its last first page. An
     * empty or missing string leaves everything unchanged. Items are appended without clearing the
     * list; init calls this right after creating the empty list. Each cached activity gets the
     * saved reply's nTime as its current time.
     */
    @Override
    public void loadCache()
    {
        String json = SharedPrefsUtil.getStringById(context, R.string.community_main_cache);
        if (TextUtils.isEmpty(json))
        {
            return;
        }
        Result<Object> result = ResultParser.parseResult(json);


        List<ClubActivity> adapterlist = result.getArrGoodActivityList().getArrGoodActList();


        if (adapterlist != null)
        {
            for (ClubActivity activity : adapterlist)
            {
                activity.setnCurrentTime((int) result.getnTime());
                activities.add(activity);
            }
        }
        if (view != null)
        {
            view.showInterestingLlyt(View.VISIBLE);
        }
        activityAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(final boolean loadMore)
    {
        // TreeMap keeps the parameters sorted by key.
        TreeMap<String, Serializable> mapPar = new TreeMap<>();
        mapPar.put("nUserID", String.valueOf(NetClient.getUserId()));
        // Example: after a reply reported nCurPage 2, a load-more requests page 3, while a refresh
        // requests page 1.
        mapPar.put("nPage", loadMore ? currentPage + 1 : 1);
        mapPar.put("nPageSize", pageSize);

        // The reply's GoodActivityList carries both the items and the page numbers used below.
        NetClient.postAsync(this.context, "OrgActivity.getOrgActList",
                mapPar, new HttpCallbackAdapter()
                {

                    @Override
                    public void onSuccess(Result<Object> result)
                    {
                        GoodActivityList gaList = result.getArrGoodActivityList();
                        List<ClubActivity> clubActivities = gaList.getArrGoodActList();
                        // Only a refresh replaces data: it clears the feed and header entries,
                        // saves the whole reply as the cache loadCache reads, fills the pager's
                        // share entries and notifies the grid, hot list and pager.
                        if (!loadMore)
                        {
                            activities.clear();
                            discoveries.clear();
                            // Only first-page replies are cached, so loadCache can show just the
                            // first page of the last refresh.
                            SharedPrefsUtil.putStringById(context.getApplicationContext(), R.string.community_main_cache, ResultParser.toJson(result));

                            Advertisement share = result.getArrShareList();
                            if (null != share)
                            {
                                List<Discovery> shareList = share.getArrShareList();
                                // A missing or empty share list leaves the pager with no entries
                                // after the clear above.
                                if (null != shareList && shareList.size() > 0)
                                {
                                    discoveries.addAll(shareList);
                                }
                            }
                            if (null != view)
                            {
                                view.showHeaderView();
                            }

                            classifyAdapter.notifyDataSetChanged();
                            hotWrapper.notifyDataSetChanged();
                            headerAdapter.notifyDataSetChanged();
                        }

                        if (clubActivities != null)
                        {
                            for (ClubActivity act : clubActivities)
                            {
                                // Each item gets the reply's server time, the same step loadCache
                                // takes for cached items.
                                act.setnCurrentTime((int) result.getnTime());
                                activities.add(act);
                            }
                        }

                        // currentPage follows the server's nCurPage, not the page that was
                        // requested.
                        currentPage = gaList.getnCurPage();
                        if (null != view)
                        {
                            // Loading more is allowed only when the page is nonzero and below
                            // nMaxPage; page 2 of 5 enables it, while page 5 of 5 or page 0
                            // disables it.
                            view.onLoadDataEnable(currentPage == 0 || currentPage >= gaList.getnMaxPage() ? false : true);
                        }


                        if (!loadMore)
                        {
                            // The empty-feed toast needs a non-null but empty list; a null list
                            // shows nothing.
                            if (null != clubActivities && clubActivities.size() < 1)
                            {
                                ToastUtil.show(context, R.string.empty_data_club_list);
                            }

                            // Compares the reply's nTotal with the total stored on the previous
                            // refresh, then stores the new total for next time. Example: stored 40
                            // and reply total 43 give newCount 3. A stored 0 skips the message
                            // step.
                            int oldActivityCount = MiraclePrefs.getInt(context,
                                    R.string.APP_UPDATE_ACTIVITY_COUNT);
                            int newCount = result.getnTotal() - oldActivityCount;

                            if (oldActivityCount != 0 && newCount > 0)
                            {
                                //新活动提示只格式化，不显示
                                String.format(context.getResources().getString(R.string.app_new_activities), newCount);
                            }

                            MiraclePrefs.putInt(context,
                                    R.string.APP_UPDATE_ACTIVITY_COUNT,
                                    result.getnTotal());
                        }
                        if (null != view)
                        {
                            view.showInterestingLlyt(View.VISIBLE);
                        }

                        // The feed changes on every reply, so the activity adapter is notified for
                        // both refresh and load-more.
                        activityAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String error)
                    {
                        // The failure text is shown as a toast and the lists stay as they were.
                        ToastUtil.show(context, error);
                    }

                    @Override
                    public void onError(int code, String message)
                    {

                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        if (null != view)
                        {
                            // Ends the view's refresh indicator once the request finishes.
                            view.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * parent's id picks which widget was clicked, and position indexes that widget's list. Each
     * branch builds a Bundle with a FragmentID and starts SubActivity with it.
     */
    @Override
    public void onItemClick(View parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.frag_community_lv:  //热门活动
                // Positions at or past the feed size are ignored.
                if (position < activities.size())
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("FragmentID", 105);
                    bundle.putInt(GroupDetailPresenter.activityIdKey, Integer.valueOf(activities.get(position).getnId()));
                    bundle.putLong(GroupDetailPresenter.classifyIdKey, activities.get(position).getnClassifyID());
                    bundle.putString(GroupDetailPresenter.classifyNameKey, activities.get(position).getStrOrganiserName());
                    // The whole activity object is passed as well as its ids, classify id and
                    // organiser name.
                    bundle.putSerializable(GroupDetailPresenter.clubDetailKey, activities.get(position));
                    context.startActivity(new Intent(context, SubActivity.class).putExtras(bundle));
                }
                break;
            case R.id.header_hot_community_gv:  //活动种类
                //得到其URL
            {
                // A non-empty URL takes priority and is opened by UrlNavigator; otherwise the
                // entry's activity id picks the target screen.
                if (!TextUtils.isEmpty(classifies.get(position).getUrl()) && !classifies.get(position).getUrl().equals(""))
                {
                    UrlNavigator.navigate(context, classifies.get(position).getUrl());
                } else
                {
                    String activityId = classifies.get(position).getActivityid();
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // The last grid cell opens the all-activities screen whatever its data.
                    // Activity id "0" marks a category and opens FragmentID 59 with moment_type
                    // set to classify id + 1280, so classify id 3 gives 1283. Any other id opens
                    // that activity with FragmentID 105.
                    if (position == classifies.size() - 1)
                    {
                        bundle.putInt("FragmentID", 106);
                        bundle.putBoolean("IS_ALL", true);
                    } else if (classifies.get(position).getActivityid().equals("0"))
                    {
                        bundle.putInt("FragmentID", 59);
                        bundle.putInt("classify_id", Integer.valueOf(classifies.get(position).getClassifyid().toString()));
                        bundle.putString("classify_name", classifies.get(position).getName());
                        bundle.putInt("moment_type", Integer.valueOf(classifies.get(position).getClassifyid().toString()) + 1280);
                    } else
                    {
                        bundle.putInt("FragmentID", 105);
                        bundle.putString(GroupDetailPresenter.activityIdKey, classifies.get(position).getActivityid());
                        bundle.putLong(GroupDetailPresenter.classifyIdKey, classifies.get(position).getClassifyid());
                        bundle.putString(GroupDetailPresenter.classifyNameKey, classifies.get(position).getName());
                    }
                    intent.setClass(context, SubActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
            break;
            case R.id.header_hot_community_crv_hot:   //推荐热门活动
                if (position < hotActivities.size())
                {
                    // Hot entries pass the whole object under clubActivityData with FragmentID 63
                    // instead of separate ids.
                    ClubActivity clubActivity = hotActivities.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("FragmentID", 63);
                    bundle.putSerializable("clubActivityData", clubActivity);
                    Intent intent = new Intent();
                    intent.setClass(context, SubActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Three header links open SubActivity with FragmentID 108; only hot_act_Ll adds KEY_IS_HOT set
     * to true, so the other two open that screen without the flag.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_hot_community_tv_check_to_all: //查看热门所有活动
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 108);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;

            case R.id.hot_act_Ll: //查看热门活动
                Intent intent2 = new Intent();
                intent2.setClass(context, SubActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("FragmentID",
                        108);
                bundle2.putBoolean(CommunityListPresenterImpl.KEY_IS_HOT, true);
                intent2.putExtras(bundle2);
                context.startActivity(intent2);
                break;
            case R.id.all_act_Ll: //查看所有活动
                Intent intent3 = new Intent();
                intent3.setClass(context, SubActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("FragmentID",
                        108);
                intent3.putExtras(bundle3);
                context.startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * The left button hands off to the view's leftIbt, while the right button opens search
     * directly through IntentLauncher.
     */
    @Override
    public void onTopBarClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ibt_top_bar_back: //扫描二维码
                if (null != this.view)
                {
                    this.view.leftIbt();
                }
                break;
            case R.id.ibt_top_bar_right: //搜索
                IntentLauncher.openSearchActivity(context);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels requests tied to the context and then drops the view; any callback that still runs
     * skips its view updates because of the null checks. The context is kept, so toasts and cache
     * writes can still happen.
     */
    @Override
    public void detachView(boolean detach)
    {
        NetClient.cancelRequests(context);
        detached = detach;
        this.view = null;
    }
}
