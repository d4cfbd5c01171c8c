/*
 * Builds the class-exchange home screen: a header with a hot-topic banner pager and a check-all
 * link, above a two-column staggered grid of modules, all filled from the Alumni.getCover call.
 * init inflates the layout and header; setOnListener registers listeners and then initData creates
 * the lists and adapters, shows any cached reply from shared preferences, and starts the header
 * refresh. Each successful refresh replaces both lists, rebuilds the banner pager and stores the
 * reply as JSON, so the next start can show it before the network answers. onDetach nulls the
 * views and lists, and onSuccess and onFinish check rfLL so a reply arriving afterwards is
 * dropped.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.decoration.SpacingItemDecoration;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.ClassmateModule;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShareExperience;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.HeadViewHotArticlePagerAdapter;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.ClassmateModuleAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;
import com.lanvinex.miracle.view.recyclerview.ExStaggeredGridLayoutManager;
import com.lanvinex.miracle.view.recyclerview.HeaderSpanSizeLookup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 班级交流模块
 */

public class ClassmateGroupFragment extends AbstractFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private ClassmateModuleAdapter adapter;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter;
    /**
     * Header row inflated in setView and added to the recycler in initData; it holds the banner
     * indicator and the check-all link.
     */
    private View headView;
    private LayoutInflater headInflater;
    private RelativeLayout headTopRl;
    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Banner items shared with each HeadViewHotArticlePagerAdapter built from it; refilled in
     * place by initCache and getData.
     */
    private List<ShareExperience> bannerList;
    private int curPage = 1;
    private final int pageCount = 10;
    private TextView checkAllTv;
    /**
     * Grid items shared with adapter; initCache and getData clear and refill it in place.
     */
    private List<ClassmateModule> classmateList;
    /**
     * True when initCache found a cached reply with flag 1 and already made the header visible.
     */
    private boolean isCache;
    private RefreshLoadLayout rfLL;
    private CustomRecyclerView mRecyclerView;
    private Button backBtn;
    /**
     * Cleared by the first network success that has to make the header visible itself, so that
     * happens only once.
     */
    private boolean firstInit = true;

    public static ClassmateGroupFragment getInstance(Bundle bundle) {
        ClassmateGroupFragment fragment = new ClassmateGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.fragment_classmate_group,
                container, false);
        headInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        backBtn.setVisibility(View.GONE);

        //下来刷新加载布局和列表
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_classmate_group_list_fragment);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.lv_classmate_group_list_fragment);

        tv.setText(R.string.menu_classmate_group);

        setPageFunction(mContext.getResources().getString(R.string.menu_classmate_group) + mContext.getResources().getString(R.string.page)); //功能名称

        setView();
        return contentView;
    }

    /**
     * 初始化列表header（焦点图、查看全部热门话题）
     */
    private void setView()
    {
        // Inflated with a null parent, so the header's root layout params are not applied; its
        // child views are looked up once here for the later adapters and listeners.
        headView = headInflater.inflate(R.layout.headview_classmate_main_list,
                null);
        headTopRl = (RelativeLayout) headView.findViewById(R.id.head_top_Rl);
        viewPagerIndicator = (ViewPagerIndicator) headView.findViewById(R.id.item_classmate_banner_vpi);
        checkAllTv = (TextView) headView.findViewById(R.id.check_all_hot_topic);
    }

    /**
     * Must run after setView, because initCache uses headView and viewPagerIndicator, and
     * initCache itself must come after the lists and wrapper created below, since it fills and
     * notifies them.
     */
    private void initData()
    {
        classmateList = new ArrayList<>();
        bannerList = new ArrayList<>();
        adapter = new ClassmateModuleAdapter(mContext, classmateList, R.layout.item_classmate);

        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(adapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.px_16);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        mRecyclerView.addHeaderView(headView);
        mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
        //设置SpanSizeLookup
        ExStaggeredGridLayoutManager staggeredGridLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(mCustomRecyclerViewAdapter, staggeredGridLayoutManager.getSpanCount()));
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        // Tapping a module opens its URL through UrlNavigator.
        adapter.setOnItemClickListener(new ClassmateModuleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position <= classmateList.size()) {
                    UrlNavigator.navigate(mContext, classmateList.get(position).getStrUrl());
                    Logger.debug("data","data url = " + classmateList.get(position).getStrUrl());
                }
            }
        });

        // Cached data is shown first, then the header refresh starts; isCache decides later
        // whether the first network reply must reveal the header.
        isCache = initCache();
        rfLL.headerRefreshing();
    }

    /**
     * Posts Alumni.getCover with an empty parameter map, so refresh and load-more send the same
     * request; loadmore only decides whether the lists are cleared first and whether the reply is
     * cached.
     */
    public void getData(final boolean loadmore)
    {
        TreeMap<String, Serializable> mapParams = new TreeMap<>();
        NetClient.postAsync(mContext, "Alumni.getCover", mapParams, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if(rfLL == null) {
                    return;
                }
                if(result == null) {
                    return;
                }

                // A refresh replaces both banner and grid lists, and only after a non-null result
                // has arrived.
                if (!loadmore) {
                    bannerList.clear();
                    classmateList.clear();
                }

                // Skipped when the cache already showed the header; otherwise the first successful
                // reply makes it visible once.
                if (firstInit && !isCache) {
                    firstInit = false;
                    headView.setVisibility(View.VISIBLE);
                }
                List<ShareExperience> shareExperienceList = new ArrayList<>();
                shareExperienceList = result.getArrHotSubject();
                List<ClassmateModule> classmateModules = result.getArrCateList();
                if (shareExperienceList != null) {
                    bannerList.addAll(shareExperienceList);
                }
                if (classmateModules != null) {
                    classmateList.addAll(classmateModules);
                }
                // The banner pager gets a new adapter on every reply instead of being updated, and
                // measuring and auto-scroll are switched on each time.
                ConflictViewPager viewPager = (ConflictViewPager) viewPagerIndicator.getViewPager();
                viewPager.setIsNeedToMeasure(true);
                viewPagerIndicator.enableAutoScroll(true);

                HeadViewHotArticlePagerAdapter viewPagerAdapter = new HeadViewHotArticlePagerAdapter(mContext, bannerList);
                viewPager.setAdapter(viewPagerAdapter);
                viewPagerAdapter.notifyDataSetChanged();
                // Keeps as many off-screen pages as there are banners; with 4 banners all 4 stay
                // loaded whichever one is shown.
                viewPager.setOffscreenPageLimit(bannerList.size());
                viewPagerIndicator.updateIndicator();

                // Load-more is enabled while the server's current page is below its max page, e.g.
                // page 1 of 1 disables it.
                curPage = result.getnCurPage();
                rfLL.setLoadDataEnable(curPage < result.getnMaxPage());
                mCustomRecyclerViewAdapter.notifyDataSetChanged();

                // Only a refresh reply is serialized and cached, so the cache holds the latest
                // refresh reply for initCache to show next time.
                if(!loadmore) {
                    String content = ResultParser.toJson(result);
                    saveListCache(content);
                }
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String content) {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (rfLL != null) {
                    rfLL.setRefreshComplete();
                }
            }
        });
    }


    /**
     * 班级交流列表缓存
     *
     * @param classmateList
     */
    private void saveListCache(final String classmateList) {
        // The JSON is stored under the classmate_group_main_list_cache string resource id, the
        // same key initCache reads.
        SharedPrefsUtil.putStringById(mContext,R.string.classmate_group_main_list_cache, classmateList);
    }

    /**
     * 检查缓存并显示列表
     *
     */
    public boolean initCache() {
        // An empty or missing cache entry returns false without touching the lists.
        String data = SharedPrefsUtil.getStringById(mContext, R.string.classmate_group_main_list_cache);
        if (!TextUtils.isEmpty(data)) {
            Result<Object> result = ResultParser.parseResult(data);
            // A cached reply whose flag is not 1 is not shown and counts as no cache.
            if (result.getnFlag() != 1) {
                return false;
            }
            // From here the steps repeat getData's success path for header, lists and pager, so
            // both must be changed together.
            headView.setVisibility(View.VISIBLE);
            List<ClassmateModule> classmateModules = result.getArrCateList();
            List<ShareExperience> shareExperienceList = result.getArrHotSubject();
            bannerList.clear();
            classmateList.clear();
            if (shareExperienceList != null) {
                bannerList.addAll(shareExperienceList);
            }
            if (classmateModules != null) {
                classmateList.addAll(classmateModules);
            }
            ConflictViewPager viewPager = (ConflictViewPager) viewPagerIndicator.getViewPager();
            viewPager.setIsNeedToMeasure(true);
            viewPagerIndicator.enableAutoScroll(true);
            HeadViewHotArticlePagerAdapter viewPagerAdapter = new HeadViewHotArticlePagerAdapter(mContext, bannerList);
            viewPager.setAdapter(viewPagerAdapter);
            viewPagerAdapter.notifyDataSetChanged();
            viewPager.setOffscreenPageLimit(bannerList.size());
            viewPagerIndicator.updateIndicator();
            mCustomRecyclerViewAdapter.notifyDataSetChanged();
            // True tells initData that the header is already visible.
            return true;
        }
        return false;
    }

    /**
     * initData runs here, after the refresh and load listeners are set, so the header refresh it
     * starts already has its listeners.
     */
    @Override
    public void setOnListener() {
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        checkAllTv.setOnClickListener(this);
        initData();
    }


    /**
     * Only the check-all link is handled: it opens SubActivity with FragmentID 92 in its extras.
     */
    @Override
    public void onClick(View view) {

        Intent intent=new Intent();
        Bundle bundle=new Bundle();

        if(view.getId()==R.id.check_all_hot_topic){
            intent.setClass(mContext, SubActivity.class);
            bundle.putInt("FragmentID", 92);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    /**
     * Releases views and lists; onSuccess and onFinish test rfLL, so a reply that arrives after
     * this changes nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rfLL = null;
        mRecyclerView = null;
        viewPagerIndicator = null;

        if (classmateList != null) {
            classmateList.clear();
            classmateList = null;
        }
        bannerList = null;
        adapter = null;
    }


    @Override
    public void onLoad() {
        getData(true);
    }

}
