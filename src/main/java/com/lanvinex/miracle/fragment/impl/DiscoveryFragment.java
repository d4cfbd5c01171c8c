/*
 * Builds the discovery page: a list with two headers, a search entry and an auto-scrolling banner
 * pager, whose rows are function entries that each open a URL. init first shows banner and grid
 * data cached in preferences, then starts a refresh. setHeadView handles the banner reply from
 * Share.getShareList and, when banners exist, asks Share.getFunctionList for the grid. A reply
 * that succeeds with a non-empty list replaces that list and is saved back as JSON for the next
 * start. The two lists are handed to the adapters and later cleared and refilled in place.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.DiscoveryFuntion;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.HeadViewRecommendPagerAdapter;
import com.lanvinex.miracle.ui.subscription.adapter.DiscoveryMenuAdapter;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.IntentLauncher;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * 功能：发现模块Fragment
 */
public class DiscoveryFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * 广告页面数据
	 */
	private List<Discovery> discoveries = new ArrayList<Discovery>();
	/**
	 * Pull-to-refresh container; load-more is switched off in init. onDetach sets it to null, and
	 * the callbacks check for that to drop late replies.
	 */
	private RefreshLoadLayout p2rv;
	private ListView mListView;
	private TextView mTextView;
	private View headView;
	private ViewPagerIndicator viewPagerIndicator;
	private MyAsyncTask asyncTask;
	private MyAsyncTask funAsyncTask;
	private List<DiscoveryFuntion> mDiscoveryFuntions = new ArrayList<DiscoveryFuntion>();//图标数据数组
	private DiscoveryMenuAdapter adapter;
	/**
	 * Screen width in pixels, set in initHeaderView and used for the banner height and by the menu
	 * adapter.
	 */
	private int screenW = 0;

	public static DiscoveryFragment getInstance(Bundle args) {
		DiscoveryFragment instance = new DiscoveryFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		contentView = inflater.inflate(R.layout.discovery_fragment, container, false);
		headView = View.inflate(mContext, R.layout.item_search_view, null);
		TextView title = ((TextView) contentView.findViewById(R.id.tv_top_bar_title));
		title.setText(R.string.menu_discovery);
		setPageFunction(mContext.getResources().getString(R.string.menu_discovery) + mContext.getResources().getString(R.string.page));
		mListView = ((ListView) contentView.findViewById(R.id.lv_discovery));
		mTextView = (TextView) contentView.findViewById(R.id.load_fail);

		p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_discovery);
		p2rv.setLoadDataEnable(false);
		// Must come before initBannerCache, which uses viewPagerIndicator and screenW that this
		// sets.
		initHeaderView();
		initBannerCache();
		// setListener also starts the first network refresh through headerRefreshing.
		setListener();
		return contentView;
	}

	private void initBannerCache() {
		String bannerRequest = MiraclePrefs.getString(mContext, R.string.discovery_banner_cache);
		if (TextUtils.isEmpty(bannerRequest)){ //没有缓存banner，自然也不用有缓存grid
			return;
		}

		Result<Object> bannerResult = ResultParser.parseResult(bannerRequest);
		// Cached data replaces the list only when its flag is 1; a cached list that is empty just
		// clears it.
		if (bannerResult.getnFlag() == 1) {
			discoveries.clear();
			List<Discovery> arrShareList = bannerResult.getArrShareListt();
			if (arrShareList == null || arrShareList.isEmpty()) {
			} else {
				discoveries.addAll(arrShareList);
			}
		}

		String gridRequest = MiraclePrefs.getString(mContext, R.string.discovery_grid_cache);
		if (TextUtils.isEmpty(gridRequest)){ //没有缓存grid
			return;
		}

		Result<Object> girdResult = ResultParser.parseResult(gridRequest);
		if (girdResult.getnFlag() == 1) {
			mDiscoveryFuntions.clear();
			List<DiscoveryFuntion> list = girdResult.getArrFunctionList();
			if (list == null || list.isEmpty()) {

			} else {
				mDiscoveryFuntions.addAll(list);
			}
		}


		// Reached only when both caches exist; with no grid cache the headers are added later by
		// setHeadView. The header count check keeps the two headers from being added twice.
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(headView);
			mListView.addHeaderView(viewPagerIndicator);
			ConflictViewPager conflictViewPager = (ConflictViewPager) (viewPagerIndicator.getViewPager());
			// The limit equals the banner count, so every banner page stays created.
			conflictViewPager.setOffscreenPageLimit(discoveries.size());
			HeadViewRecommendPagerAdapter viewPagerAdapter = new HeadViewRecommendPagerAdapter(getActivity(),
					discoveries);
			conflictViewPager.setAdapter(viewPagerAdapter);
			viewPagerIndicator.updateIndicator();
			conflictViewPager.setCurrentItem(0);
		}

		// The first pass builds the menu adapter; later passes only notify it.
		if (mListView.getAdapter() == null) {
			adapter = new DiscoveryMenuAdapter(getActivity(), mDiscoveryFuntions, screenW);
			mListView.setAdapter(adapter);
		} else {
			notifyAdapter(mListView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {

	}

	private void setListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		p2rv.setOnRefreshListener(this);
		headerRefreshing();
	}

	@Override
	public void setOnListener() {

	}

	@Override
	public void onRefresh() {
		getHeadViewData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Raw positions include the headers. With both headers present, the search view at raw 0
		// becomes -2 and opens search, the banner at raw 1 becomes -1 and is ignored, and raw 2
		// maps to function 0.
		position = position - mListView.getHeaderViewsCount();
		if (position == -2){
			IntentLauncher.openSearchActivity(getActivity());
			return;
		}
		if (position < 0) {
			return;
		}
		if (mDiscoveryFuntions == null || mDiscoveryFuntions.get(position) == null || mDiscoveryFuntions.get(position).getStrFunctionUrl() == null) {
			return;
		}
		String url = mDiscoveryFuntions.get(position).getStrFunctionUrl();
		Logger.debug(getClass().getSimpleName(), "url = "+url);
		UrlNavigator.navigate(getActivity(), url);
	}


	/**
	 * 初始化头部视图
	 */
	private void initHeaderView() {
		viewPagerIndicator = new ViewPagerIndicator(getActivity().getApplicationContext());
		// 设置轮播图标
		MiracleApp application = (MiracleApp) getActivity().getApplication();
		screenW = MiracleApp.getStoredScreenWidth();
		// Banner height is 31/80 of the width in integer math; a width of 1080 gives 33480/80 =
		// 418 pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenW, screenW * 31 / 80);
		lp.bottomMargin = 15;
		viewPagerIndicator.setInLayoutParam(lp);

		viewPagerIndicator.enableAutoScroll(true);
	}

	/**
	 * 获取头部广告
	 */
	private void getHeadViewData() {
		NetClient.postAsync(mContext, "Share.getShareList", null, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				setHeadView(result);
			}

			@Override
			public void onFailure(String errorMsg) {
				ToastUtil.showErrorToast(getActivity().getApplication(), errorMsg);
				setHeadView(null);
			}

			@Override
			public void onError(int statusCode, String content) {
				setHeadView(null);
			}
		});
	}

	/**
	 * 设置广告条
	 *
	 * @param result 数据
	 */
	private void setHeadView(Result<Object> result) {
		// onDetach nulls both, so a reply that arrives after detach is dropped here.
		if (p2rv == null || viewPagerIndicator == null) {
			return;
		}
		if (p2rv != null) {
			p2rv.setRefreshComplete();
		}
		List<Discovery> discoveryList = null;
		if (result != null) {
			discoveryList = result.getArrShareListt();
		}
		// Only a non-empty list replaces the banners and is cached. After a failure or an empty
		// reply the previous banners, possibly from the cache, stay.
		if (discoveryList != null && !discoveryList.isEmpty()) {
			discoveries.clear();
			discoveries.addAll(discoveryList);
			MiraclePrefs.putString(getActivity().getApplicationContext(), R.string.discovery_banner_cache, ResultParser.toJson(result));
		}
		if (!discoveries.isEmpty()) {
			// The headers are added once; later refreshes reuse them.
			if (mListView.getHeaderViewsCount() == 0) {
				mListView.addHeaderView(headView);
				mListView.addHeaderView(viewPagerIndicator);
			}

			ViewPager viewPager = viewPagerIndicator.getViewPager();
			// A new pager adapter is set on every refresh; then the indicator is rebuilt and the
			// pager goes back to the first page.
			HeadViewRecommendPagerAdapter adapter = new HeadViewRecommendPagerAdapter(getActivity(), discoveries);
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			viewPagerIndicator.updateIndicator();
			viewPager.setCurrentItem(0);
			viewPager.setOffscreenPageLimit(discoveries.size());

			// The grid is requested only when there are banners, so with none the grid is not
			// refreshed.
			getDiscoveryFuntion();
		}
		// Shows the load-fail text when there are no banners and ends the refresh spinner.
		showSearchTips(discoveries);
	}


	/**
	 * 获取发现页图标数据
	 */
	private void getDiscoveryFuntion() {
		TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
		// The user id is sent as a string in a sorted parameter map.
		params.put("nUserID", String.valueOf(NetClient.getUserId()));
		NetClient.postAsync(mContext, "Share.getFunctionList", params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				// p2rv is null after onDetach; the reply is then ignored.
				if (p2rv == null) {
					return;
				}
				if (p2rv.getVisibility() == View.VISIBLE) {
					p2rv.setRefreshComplete();
				}
				List<DiscoveryFuntion> list = result.getArrFunctionList();
				// As with the banners, only a non-empty list replaces the grid and is written to
				// the grid cache.
				if (list != null && !list.isEmpty()) {
					mDiscoveryFuntions.clear();
					mDiscoveryFuntions.addAll(list);
					MiraclePrefs.putString(getActivity().getApplicationContext(), R.string.discovery_grid_cache, ResultParser.toJson(result));
				}
				if (!mDiscoveryFuntions.isEmpty()) {
					if (mListView.getAdapter() == null) {
						adapter = new DiscoveryMenuAdapter(getActivity(), mDiscoveryFuntions, screenW);
						mListView.setAdapter(adapter);
					} else {
						notifyAdapter(mListView);
					}
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				if (p2rv != null) {
					p2rv.setRefreshComplete();
				}
				ToastUtil.showErrorToast(getActivity().getApplication(), errorMsg);
			}

			@Override
			public void onError(int statusCode, String content) {
				if (p2rv != null) {
					p2rv.setRefreshComplete();
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Frees decoded images from Fresco's memory cache while the page is not in front.
		FrescoHelper.clearMemoryCache();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Nulling the indicator and p2rv makes setHeadView and the grid callback return early if a
		// request finishes after detach.
		if (viewPagerIndicator != null) {
			viewPagerIndicator.removeAllViews();
			viewPagerIndicator = null;
		}
		FrescoHelper.clearMemoryCache();
		if (p2rv != null) {
			p2rv = null;
		}
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (funAsyncTask != null) {
			funAsyncTask.cancel(true);
			funAsyncTask = null;
		}
		if (adapter != null) {
			adapter = null;
		}
	}

	/**
	 * 是否显示搜索提示
	 *
	 * @param list 模块数据集合
	 */
	private void showSearchTips(Collection<? extends Serializable> list) {
		mTextView.setVisibility((list.isEmpty()) ? View.VISIBLE : View.GONE);
		p2rv.setRefreshComplete();
	}

	public void headerRefreshing() {
		// Posting runs setRefreshing from the view's message queue once the view is attached, so
		// the spinner shows on the first load; the request below starts at once without waiting
		// for it.
		p2rv.post(new Runnable() {
			@Override
			public void run() {
				p2rv.setRefreshing(true);
			}
		});
		getHeadViewData();
	}
}
