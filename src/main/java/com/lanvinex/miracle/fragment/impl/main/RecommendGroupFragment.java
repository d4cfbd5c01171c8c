/*
 * Shows a recommended-groups screen. It is one list with a search header, a banner pager that
 * holds a nested "my groups" list, and a section title above the recommended groups. On creation
 * it builds the views, attaches listeners and renders any cached first-page response from shared
 * preferences. The first time the fragment becomes visible it triggers the refresh layout, whose
 * refresh and load listeners call getGroupData to post a paged request. A successful response
 * replaces or extends both lists, rebuilds the banner, caches page 1 and compares the reported
 * total with a stored count to announce new items. Taps open SubActivity with a fragment id and
 * the group's details in a bundle.
 */
package com.lanvinex.miracle.fragment.impl.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.ExitEvent;
import com.lanvinex.miracle.fragment.base.BaseFragment;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.RecommendGroupList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.adapter.ClassifyAdapter3;
import com.lanvinex.miracle.ui.adapter.HeadViewRecommendPagerAdapter;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.view.ListTripsView;
import com.lanvinex.miracle.view.ListViewCompatibleScollView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 推荐群组fragment
 */
@SuppressLint("ValidFragment") public class RecommendGroupFragment extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer {
  /**
   * Refresh layout around lvGroup; its refresh listener loads page 1 and its load listener loads
   * the next page.
   */
  private RefreshLoadLayout p2rv;
  public ListView lvGroup;
  private ListViewCompatibleScollView lvMyGroup;

  /**
   * Backs recommendGroupAdapter; after initData it is only cleared and refilled, never reassigned.
   */
  private List<Classify> classifyList;
  private LoadingDialog loadingDialog;// 加载对话框

  private ClassifyAdapter3 recommendGroupAdapter;
  private ClassifyAdapter3 myRecommendGroupAdapter;

  private SubscriptionAdapter2.ItemLikeListener
      onMomentLikeClickListener;// 俱乐部点赞监听

  private View headView, recommentHeadContentView;
  private View recommentHeadView, innerRecommentHeadView;
  private ViewPagerIndicator viewPagerIndicator;

  private TextView allGroupTv;
  private TextView myGroupTv;

  /**
   * Page number of the last response, taken from nCurPage; a load-more request asks for nPage + 1.
   */
  private int nPage = 1;
  private int nPageSize = AppConstants.PAGE_SIZE;
  private int latestId = -1;

  /**
   * Set true in setListener and cleared by getData, so the automatic refresh on becoming visible
   * runs only once after the listeners are attached.
   */
  private boolean isPrepared = false;
  private boolean isVisible = false;
  /**
   * Holds initCache's result: true when no cached string was found, false when one existed.
   */
  private boolean isFresh = true;
  private List<Classify> myclassifyList;
  private ListTripsView toastView;
  private int screenW = 0;
  RelativeLayout.LayoutParams params;

  public RecommendGroupFragment(){}
  public RecommendGroupFragment(Bundle bundle) {
    setArguments(bundle);
  }
  // newInstance constructor for creating fragment with arguments
  public static RecommendGroupFragment newInstance(Bundle bundle) {
    RecommendGroupFragment fragment = new RecommendGroupFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Registers for EventBus here; onDetach unregisters, so ExitEvent reaches onEvent only while the
   * fragment is attached.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    EventBus.getDefault().register(this);
    screenW =
        MiracleApp.getStoredScreenWidth();
    // Banner-sized params are 15/36 of the screen width tall; for example, a width of 1080 gives
    // 1080 * 15 / 36 = 450 px.
    params = new RelativeLayout.LayoutParams(screenW, ((screenW * 15) / 36));
    contentView = inflater.inflate(R.layout.my_recommend_group_fragment, container, false);
    initViews();
    return contentView;
  }

  /**
   * Two copies of headview_recommend_group are inflated. The one placed in lvGroup is titled as
   * recommended groups and its "more" link opens all groups. The one placed in lvMyGroup keeps its
   * own link for the user's groups.
   */
  @Override public void initViews() {
    loadingDialog = new LoadingDialog(mContext);
    p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_subcription);
    lvGroup = (ListView) contentView.findViewById(R.id.lv_subcription);
    headView = View.inflate(mContext, R.layout.item_search_view, null);
    recommentHeadContentView =
        View.inflate(mContext, R.layout.headview_recommend_group_banner_listview, null);
    recommentHeadView = View.inflate(mContext, R.layout.headview_recommend_group, null);
    innerRecommentHeadView = View.inflate(mContext, R.layout.headview_recommend_group, null);
    myGroupTv = (TextView) innerRecommentHeadView.findViewById(R.id.more_tv);
    allGroupTv = (TextView) recommentHeadView.findViewById(R.id.more_tv);
    allGroupTv.setText(mContext.getString(R.string.classmate_check_all_hot_topic));
    TextView groupNameTv = (TextView) recommentHeadView.findViewById(R.id.group_name_tv);
    groupNameTv.setText(mContext.getString(R.string.recommend_groups_text));

    viewPagerIndicator = (ViewPagerIndicator) recommentHeadContentView.findViewById(
        R.id.item_sub_banner_vpi); //广告条
    lvMyGroup =
        (ListViewCompatibleScollView) recommentHeadContentView.findViewById(R.id.headview_my_group_list);
    toastView = (ListTripsView) contentView.findViewById(R.id.list_trips_view);
    setListener();
    // initData runs last, so cached content is rendered before any network request is made.
    initData();
  }

  @Override public void initData() {
    // Without a context, initData returns before the lists and adapters exist.
    if (mContext == null) return;
    if (mContext == null) mContext = getActivity();

    // The lists stay hidden until showHeaderView runs after cached or network data arrives.
    hideHeaderView();
    classifyList = new ArrayList<>();
    myclassifyList = new ArrayList<>();
    recommendGroupAdapter = new ClassifyAdapter3(mContext, classifyList, R.layout.listitem_individual_group);
    myRecommendGroupAdapter = new ClassifyAdapter3(mContext, myclassifyList, R.layout.listitem_individual_group);
    setPageFunction(mContext.getResources().getString(R.string.recommend_group_page));

    //add header
    lvGroup.addHeaderView(headView); //头部搜索
    // The three headers are added in a fixed order, so onItemClick subtracts three: position 0 is
    // search, 1 is the banner block, 2 is the section title and 3 is the first group.
    lvGroup.addHeaderView(recommentHeadContentView);
    lvGroup.addHeaderView(recommentHeadView);
    lvMyGroup.addHeaderView(innerRecommentHeadView);
    lvGroup.setHeaderDividersEnabled(false);
    //adapter after add head
    lvGroup.setAdapter(recommendGroupAdapter);
    lvMyGroup.setAdapter(myRecommendGroupAdapter);
    //set cache data here
    isFresh = initCache();
    isVisible = false;
  }

  public void showHeaderView() {
    headView.setVisibility(View.VISIBLE);
    lvGroup.setVisibility(View.VISIBLE);
    lvGroup.setVisibility(View.VISIBLE);
    lvMyGroup.setVisibility(View.VISIBLE);
  }

  public void hideHeaderView() {
    headView.setVisibility(View.GONE);
    lvGroup.setVisibility(View.GONE);
    lvGroup.setVisibility(View.GONE);
    lvMyGroup.setVisibility(View.GONE);
  }

  /**
   * Runs on becoming visible. It triggers a header refresh only while isPrepared is set, then
   * clears the flag so later visibility changes do not reload.
   */
  private void getData() {
    if (isPrepared) {
      if(p2rv != null) {
        p2rv.headerRefreshing();
      }
      isPrepared = false;
    }
  }

  /**
   * Scrolls to the first row (the search header) and starts a header refresh.
   */
  @Override public void backToTop() {
    if (lvGroup != null) {
      lvGroup.setSelection(0);
      p2rv.headerRefreshing();
    }
  }

  /**
   * Replays the response that saveListCache stored under the same key. A flag of 1 marks a usable
   * result. The method returns false whenever a cached string exists, even if its flag is not 1,
   * and true only when the cache is empty.
   */
  private boolean initCache() {
    String cache = SharedPrefsUtil.getString(mContext, getString(R.string.moment_recommend_group_list_cache));
    if (!TextUtils.isEmpty(cache)) {
      Result<Object> result = ResultParser.parseResult(cache);
      if (result.getnFlag() == 1) {
        classifyList.clear();
        myclassifyList.clear();
        List<Discovery> bannerList = result.getArrShareListt();
        ViewPager bannerViewPager = viewPagerIndicator.getViewPager();
        if (bannerList != null && !bannerList.isEmpty()) {
          viewPagerIndicator.setVisibility(View.VISIBLE);
          viewPagerIndicator.enableAutoScroll(true);
          HeadViewRecommendPagerAdapter bannerPagerAdapter =
              new HeadViewRecommendPagerAdapter(mContext, bannerList);
          bannerViewPager.setAdapter(bannerPagerAdapter);
          bannerPagerAdapter.notifyDataSetChanged();
          // Keeps every banner page alive; with 4 banners, up to 4 pages stay loaded on each side.
          bannerViewPager.setOffscreenPageLimit(bannerList.size());
          viewPagerIndicator.updateIndicator();
        }
        viewPagerIndicator.setVisibility(
            bannerList != null && !bannerList.isEmpty() ? View.VISIBLE : View.GONE);

        //group record
        RecommendGroupList myGroup = result.getArrMyGroups();
        // When myGroup or its list is null, lvMyGroup's visibility is left as it was.
        if (myGroup != null && myGroup.getArrMyGroupList() != null) {
          if(myGroup.getArrMyGroupList().size() > 0) {
            myclassifyList.addAll(myGroup.getArrMyGroupList()); // Use data

            lvMyGroup.setVisibility(View.VISIBLE);
          }else{
            lvMyGroup.setVisibility(View.GONE);
          }
        }

        RecommendGroupList recommendGroup =
            result.getArrRecommendGroups();
        List<Classify> resultRecommentData = new ArrayList<>();
        // getArrGroups may return null, which the next line guards against.
        if (recommendGroup != null) resultRecommentData = recommendGroup.getArrGroups();
        if (resultRecommentData != null) classifyList.addAll(resultRecommentData); // Use data
        recommendGroupAdapter.addSelectedPositions(6);
        recommendGroupAdapter.addSelectedPositions(6);
        recommendGroupAdapter.addSelectedPositions(6);
        recommendGroupAdapter.addSelectedPositions(2);

        myRecommendGroupAdapter.addSelectedPositions(6);

        showHeaderView();
        notifyData();
      }
      return false;
    } else {
      return true;
    }
  }

  @Override public void setListener(){
    lvGroup.setOnItemClickListener(this);
    p2rv.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        getGroupData(false);
        Logger.info("SubscriptionFragment", "false  false");
      }
    });
    p2rv.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
      @Override public void onLoad() {
        getGroupData(true);
      }
    });
    // Marks the fragment ready for getData's one-time refresh.
    isPrepared = true;
    // 推荐群组全部
    allGroupTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        // Both links open SubActivity with fragment id 106; IS_ALL is true for all recommended
        // groups and false for the user's own groups.
        bundle.putInt("FragmentID", 106);
        bundle.putBoolean("IS_ALL", true);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });

    myGroupTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 106);
        bundle.putBoolean("IS_ALL", false);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });

    lvMyGroup.setOnItemClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      default:
        break;
    }
  }

  /**
   * Dispatches on the id of the list that was tapped. Each branch converts the raw position into
   * an index in its own data list.
   */
  @Override public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.lv_subcription:

        // For example, with three headers a tap at position 4 gives pos 1, the second recommended
        // group.
        int pos = position - lvGroup.getHeaderViewsCount();
        //上边有其他view，当点击其他view的时候，推出
        if(position < 0 || pos >= classifyList.size()){
          return;
        }

        // Negative pos means a header row: -3 is the search header, while -2 (banner block) and -1
        // (title) do nothing here.
        if (pos < 0) { //0 now added search view and banner view
          switch (pos) {
            //跳转到搜索
            case -3:
              IntentLauncher.openSearchActivity(getActivity());
              break;
            default:
              break;
          }
        } else {
          // The in-memory image cache is cleared before the detail screen opens.
          FrescoHelper.clearMemoryCache();

          // The bundle selects fragment 105 and carries the tapped group's activity id, its group
          // id (-1 when the id is null) and its name, along with a ClubActivity object under
          // CLUB_DETAIL.
          Bundle bundle = new Bundle();
          bundle.putInt("FragmentID", 105);
          bundle.putInt(GroupDetailPresenter.ACTIVITY_ID, Integer.valueOf(classifyList.get(pos).getActivityid()));

          bundle.putLong(GroupDetailPresenter.GROUP_ID,
                         classifyList.get(pos).getClassifyid() == null ? -1 :
                         classifyList.get(pos).getClassifyid());

          bundle.putString(GroupDetailPresenter.GROUP_NAME, classifyList.get(pos).getName());

          ClubActivity c = new ClubActivity();
          c.setStrName("示例活动 ");
          c.setnId(1506);
          c.setStrAddress("示例市示例路1号");
          c.setStrOrganiserName("网球协会");
          c.setStrEstart(1463057400);
          c.setStrEend(1464698940);
          c.setStrImg("http://www.poster-host.example/index/get_file/getimage?path=/Poster/20160510204956153.png");
          bundle.putSerializable(GroupDetailPresenter.CLUB_DETAIL, c);
          mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
        }
        break;
      case R.id.headview_my_group_list:
        // lvMyGroup has one header, so position 0 gives myPos -1, which skips the launch below.
        int myPos = position - lvMyGroup.getHeaderViewsCount();
        //上边有其他view，当点击其他view的时候，推出
        if(position < 0 || myPos >= myclassifyList.size()){
          return;
        }

        if (myPos >= 0) {
          FrescoHelper.clearMemoryCache();

          Bundle bundle = new Bundle();
          bundle.putInt("FragmentID", 105);
          bundle.putInt(GroupDetailPresenter.ACTIVITY_ID, Integer.valueOf(myclassifyList.get(myPos).getActivityid()));
          bundle.putLong(GroupDetailPresenter.GROUP_ID,
                         myclassifyList.get(myPos).getClassifyid() == null ? -1 :
                         myclassifyList.get(myPos).getClassifyid());
          bundle.putString(GroupDetailPresenter.GROUP_NAME, myclassifyList.get(myPos).getName());

          ClubActivity c = new ClubActivity();
          c.setStrName("示例活动 ");
          c.setnId(1506);
          c.setStrAddress("示例市示例路1号");
          c.setStrOrganiserName("网球协会");
          c.setStrEstart(1463057400);
          c.setStrEend(1464698940);
          c.setStrImg("http://www.poster-host.example/index/get_file/getimage?path=/Poster/20160510204956153.png");
          bundle.putSerializable(GroupDetailPresenter.CLUB_DETAIL, c);
          mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
        }
        break;
      default:
        break;
    }
  }

  /**
   * 获取推荐群组数据
   */
  private void getGroupData(final boolean loadMore) {
    MiraclePrefs.getInt(mContext, R.string.classify_mullanguage_updatetime);
    TreeMap<String, Serializable> params = new TreeMap<>();
    // A refresh always asks for page 1; a load-more after nPage 2 asks for page 3.
    params.put("nPage", String.valueOf(loadMore ? nPage + 1 : 1));
    params.put("nPageSize", String.valueOf(nPageSize));
    // set account id
    params.put("nUserID", NetClient.getUserId());

    NetClient.postAsync(mContext, "Recommend.getGroupList", params, new HttpCallbackAdapter() {


      @Override public void onSuccess(Result<Object> result) {
        // The fragment may have been torn down before the callback arrives; without a context or
        // layout, nothing is updated.
        if(p2rv == null || mContext == null){
          return;
        }
        if(result == null) {
          return;
        }
        showHeaderView();
        // On refresh, nPage is reset before saveListCache, which only writes when nPage is 1. The
        // lists and selected positions are then emptied so the response replaces them.
        if (!loadMore) {
          nPage = 1;
          saveListCache(result);
          classifyList.clear(); // flush list
          myclassifyList.clear();
          recommendGroupAdapter.clearSelectedPositions();
          myRecommendGroupAdapter.clearSelectedPositions();
        }

          // The banner is rebuilt on every success, load-more included.
          List<Discovery> bannerList = result.getArrShareListt();
          ViewPager bannerViewPager = viewPagerIndicator.getViewPager();
          if (bannerList != null && !bannerList.isEmpty()) {
            viewPagerIndicator.setVisibility(View.VISIBLE);
            viewPagerIndicator.enableAutoScroll(true);
            HeadViewRecommendPagerAdapter bannerPagerAdapter =
                new HeadViewRecommendPagerAdapter(mContext, bannerList);
            bannerViewPager.setAdapter(bannerPagerAdapter);
            bannerPagerAdapter.notifyDataSetChanged();
            bannerViewPager.setOffscreenPageLimit(bannerList.size());
            viewPagerIndicator.updateIndicator();
          }
          viewPagerIndicator.setVisibility(
              bannerList != null && !bannerList.isEmpty() ? View.VISIBLE : View.GONE);

        //group record
        RecommendGroupList myGroup = result.getArrMyGroups();
          // "My groups" are taken only on refresh, so paging never adds them twice.
          if (myGroup != null && !loadMore && myGroup.getArrMyGroupList() != null) {
            if(myGroup.getArrMyGroupList().size() > 0) {
              myclassifyList.addAll(myGroup.getArrMyGroupList()); // Use data

              lvMyGroup.setVisibility(View.VISIBLE);
            }else{
              lvMyGroup.setVisibility(View.GONE);
            }

          }

          RecommendGroupList recommendGroup = result.getArrRecommendGroups();
          List<Classify> resultRecommentData = new ArrayList<>();
          if (recommendGroup != null) resultRecommentData = recommendGroup.getArrGroups();

          if (resultRecommentData != null) {
            classifyList.addAll(resultRecommentData); // Use data
          }
        // Only a refresh compares totals. The stored count is the nTotal from the previous
        // refresh.
        if (!loadMore) {
          int localUpdatMomentCount =
              MiraclePrefs.getInt(mContext, R.string.APP_UPDATE_GROUP_MOMENTS_COUNT);
          // For example, a stored 40 and a new total of 45 show a notice for 5 new items. A stored
          // 0, as on first run, shows nothing.
          int updateMomentCount = result.getnTotal() - localUpdatMomentCount;

          if (localUpdatMomentCount != 0 && updateMomentCount > 0) {
            String sValue = String.format(getResources().getString(R.string.app_new_moments),
                updateMomentCount);
            toastView.setTextInfo(sValue.toString());
            toastView.showView();
          }
          // The new total is stored so the next refresh counts only items added after this one.
          MiraclePrefs.putInt(mContext, R.string.APP_UPDATE_GROUP_MOMENTS_COUNT,
              result.getnTotal());
        }

          // Load-more stays enabled while the current page is below the maximum; page 2 of 5 keeps
          // it on, page 5 of 5 turns it off.
          if (recommendGroup != null) {
            nPage = recommendGroup.getnCurPage();
            p2rv.setLoadDataEnable(nPage < recommendGroup.getnMaxPage());
          }

          recommendGroupAdapter.addSelectedPositions(classifyList.size());
          myRecommendGroupAdapter.addSelectedPositions(6);
          notifyData();
      }

      // Server-reported failures show their message as a toast.
      @Override public void onFailure(String strMsg) {
        if(mContext != null) {
          ToastUtil.showToast(mContext, strMsg);
        }
      }

      // Transport errors show the status code and message.
      @Override public void onError(int errorNo, String errorMsg) {
        if(mContext != null) {
          ToastUtil.showToast(getActivity(), "statusCode:" + errorNo + "->" + errorMsg);
        }
      }

      // Ends the refresh or load indicator after success, failure or error alike.
      @Override public void onFinish() {
        super.onFinish();
        if(p2rv != null) {
          p2rv.setRefreshComplete();
        }
      }
    });
  }

  private void saveListCache(Result result) {
    // A refresh resets nPage to 1 before this runs, so only a page-1 response is cached.
    if (nPage != 1) return;
    // Writes the whole result under the key initCache reads on the next start.
    SharedPrefsUtil.putResult(mContext, getString(R.string.moment_recommend_group_list_cache), result);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  /**
   * Unregisters from EventBus and drops the adapter and header views. notifyData then skips
   * updates, because recommendGroupAdapter is null.
   */
  @Override public void onDetach() {
    EventBus.getDefault().unregister(this);
    recommendGroupAdapter = null;
    allGroupTv = null;
    headView = null;
    recommentHeadContentView = null;
    recommentHeadView = null;
    innerRecommentHeadView = null;
    super.onDetach();
  }

  /**
   * Records visibility before super runs. Becoming visible calls getData, which refreshes only the
   * first time after setListener.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    isVisible = isVisibleToUser;
    if (isVisible) {
      getData();
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  /**
   * An ExitEvent triggers the same header refresh a pull would.
   */
  public void onEvent(ExitEvent event) {
    if(p2rv != null) {
      p2rv.headerRefreshing();
    }
  }

  /**
   * Both adapters are notified together, and only while both still exist.
   */
  private void notifyData() {
    if (recommendGroupAdapter != null && myRecommendGroupAdapter != null){
      recommendGroupAdapter.notifyDataSetChanged();
      myRecommendGroupAdapter.notifyDataSetChanged();
    }
  }
}
