/*
 * Shows the community tab: a CustomRecyclerView list whose header carries a horizontal hot list, a
 * grid, a banner pager and shortcut rows. The fragment is a thin view for CommunityPresenterImpl.
 * init creates the presenter and hands it the context and arguments; the presenter then supplies
 * adapters and visibility through setAdapter, addHeader, setGvAdapter, setHlsAdapter and
 * setViewPagerAdapter. Every refresh, load-more and click is forwarded to it. The first header
 * refresh happens only once, from whichever of onCreateView or setUserVisibleHint finds the
 * fragment both built and visible; each ReservedEvent starts another.
 */
package com.lanvinex.miracle.fragment.impl.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ViewClickGuard;
import com.lanvinex.miracle.event.ReservedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.presenter.community4.CommunityPresenter;
import com.lanvinex.miracle.presenter.community4.CommunityPresenterImpl;
import com.lanvinex.miracle.presenter.community4.CommunityView;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;
import com.lanvinex.miracle.zxing.activity.MipcaActivityCapture;

import de.greenrobot.event.EventBus;

public class CommunityFragment extends SubBasicFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CommunityView,
		CustomRecyclerView.OnItemClickListener,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	// View
	private RefreshLoadLayout rfll;
	private CustomRecyclerView listView;
	private View headerView;
	private CustomRecyclerView mRecyclerView;
	private GridViewCompatibleScrollView actGv;
	private TextView checkToAllTv;
	private LinearLayout headerViewRootLlyt;
	private LoadingDialog loadingDialog;
	private RelativeLayout interestingLlyt;
	private ViewPagerIndicator viewPagerIndicator;
	private ConflictViewPager viewPager;
	private LinearLayout mainLl;
	private LinearLayout allListLl;
	private LinearLayout hotListLl;

	/**
	 * Guards the single automatic first refresh and is cleared by whichever of onCreateView or
	 * setUserVisibleHint triggers it.
	 */
	private boolean isFirst = true;

	private CommunityPresenter mCommunityPresenter;

	/**
	 * Read in onCreateView before init, because findId sizes the header row from it.
	 */
	private int screenWidth;

	public static CommunityFragment getInstance(Bundle args) {
		CommunityFragment fragment = new CommunityFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_community, container, false);
		MiracleApp myApp = (MiracleApp) mContext.getApplicationContext();

		screenWidth = MiracleApp.getStoredScreenWidth();

		this.init();

		// setUserVisibleHint can run before the view exists, while rfll is still null; this check
		// covers that case once the layout is built.
		if (isFirst && getUserVisibleHint()) {
			rfll.headerRefreshing();
			isFirst = false;
		}

		return contentView;
	}

	private void init() {

		// Order matters: setListener creates the presenter that initData then initialises, so
		// swapping them would call init on null.
		this.findId();

		this.setListener();

		this.initData();
	}

	/**
	 * 查找控件
	 */
	private void findId() {
		rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_community_rfll);
		listView = (CustomRecyclerView) contentView.findViewById(R.id.frag_community_lv);

		// Inflated without a parent; the presenter puts it into the list through addHeader.
		headerView = LayoutInflater.from(mContext).inflate(R.layout.header_hot_commuity, null);
		mRecyclerView = (CustomRecyclerView) headerView.findViewById(R.id.header_hot_community_crv_hot);
		actGv = (GridViewCompatibleScrollView) headerView.findViewById(R.id.header_hot_community_gv);
		checkToAllTv = (TextView) headerView.findViewById(R.id.header_hot_community_tv_check_to_all);
		headerViewRootLlyt = (LinearLayout) headerView.findViewById(R.id.header_hot_community_root);
		interestingLlyt = (RelativeLayout) headerView.findViewById(R.id.header_hot_community_llyt_interesting);
		viewPagerIndicator = (ViewPagerIndicator) headerView.findViewById(R.id.header_banner_vpi);
		// The banner indicator starts hidden; setViewPagerAdapter configures it when a pager
		// adapter arrives.
		viewPagerIndicator.setVisibility(View.GONE);
		mainLl = (LinearLayout)headerView.findViewById(R.id.main_act_list_Ll);
		allListLl = (LinearLayout) headerView.findViewById(R.id.all_act_Ll);
		hotListLl= (LinearLayout)headerView.findViewById(R.id.hot_act_Ll);

		setCustomViewSize();
	}

	private void setCustomViewSize() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLl.getLayoutParams();
		// Keeps the row at a 375:106 width-to-height ratio with integer math: a 720 px screen
		// gives 720 * 106 / 375 = 203.
		layoutParams.height = screenWidth * 106 / 375;

		mainLl.setLayoutParams(layoutParams);
	}


	private void setListener(){
		rfll.setOnRefreshListener(this);
		rfll.setOnLoadListener(this);
		// The header link and both shortcut rows go through ViewClickGuard into OnViewClick, which
		// passes them to the presenter's onClick.
		checkToAllTv.setOnClickListener(new ViewClickGuard() {
			@Override
			public void onGuardedClick(View view) {
				OnViewClick(view);
			}
		});
		// The two recycler lists report taps to the CustomRecyclerView overload of onItemClick,
		// and the grid reports them to the AdapterView overload.
		listView.setOnItemClickListener(this);
		mRecyclerView.setOnItemClickListener(this);
		actGv.setOnItemClickListener(this);

		// Paired with the unregister in onDetach; while registered, each ReservedEvent triggers a
		// refresh.
		EventBus.getDefault().register(this);

		mCommunityPresenter = new CommunityPresenterImpl(this);

		allListLl.setOnClickListener(new ViewClickGuard() {
			@Override
			public void onGuardedClick(View view) {
				OnViewClick(view);
			}
		});

		hotListLl.setOnClickListener(new ViewClickGuard() {
			@Override
			public void onGuardedClick(View view) {
				OnViewClick(view);
			}
		});
	}


	private void initData(){
		//recyclerView
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));

		loadingDialog = new LoadingDialog(mContext);

		// The fragment arguments go to the presenter here; adapters reach the views only through
		// the CommunityView callbacks below.
		mCommunityPresenter.init(mContext, getArguments());
	}

	@Override
	public void onLoadDataEnable(boolean enable) {
		// These callbacks touch views directly, with no null check or UI-thread post, so they must
		// run on the main thread after findId.
		rfll.setLoadDataEnable(enable);
	}

	@Override
	public void onRefreshComplete() {
			rfll.setRefreshComplete();
	}

	@Override
	public void setAdapter(HeaderFooterRecyclerAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void addHeader() {
		listView.addHeaderView(headerView);
	}

	@Override
	public void setGvAdapter(BaseAdapter adapter) {
		actGv.setAdapter(adapter);
	}

	@Override
	public void setHlsAdapter(HeaderFooterRecyclerAdapter adapter) {
		// Each call builds a new horizontal LinearLayoutManager, replacing any previous one.
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(adapter);
	}

	@Override
	public void leftIbt() {
		// Fragment.startActivityForResult returns the capture activity's result to this fragment's
		// onActivityResult under request code 25.
		Intent intent = new Intent(mContext, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 25);
	}

	@Override
	public void rightIbt() {

	}

	@Override
	public void showTopBarLeft(int resIcon) {

	}

	@Override
	public void showTopBarRight(int resIcon) {

	}

	@Override
	public void showTopTitle(String textTitle) {

	}

	@Override
	public void showHeaderView() {
		// Makes the header root visible and, when present, updates the banner indicator to match
		// its pager.
		headerViewRootLlyt.setVisibility(View.VISIBLE);
		if (viewPagerIndicator != null){
			viewPagerIndicator.updateIndicator();
		}
	}

	@Override
	public void showInterestingLlyt(int visibile) {
		interestingLlyt.setVisibility(visibile);
	}

	@Override
	public void setViewPagerAdapter(PagerAdapter adapter) {

		int width = MiracleApp.getStoredScreenWidth();
		// The width is the screen width, and the height is (that width minus two item_space) × 57 / 155.
		// For example, 720 with item_space 20 gives 680 × 57 / 155 = 250.
		RelativeLayout.LayoutParams linLp = new RelativeLayout.LayoutParams(width, (width - 2 * mContext
				.getResources().getDimensionPixelSize(R.dimen.item_space)) * 57 / 155);
		// The layout params are computed on every call but applied only when both the adapter and
		// the indicator exist; a null adapter leaves the banner untouched.
		if (adapter != null && viewPagerIndicator != null) {
			viewPagerIndicator.setInLayoutParam(linLp);
			viewPagerIndicator.enableAutoScroll(true);
			viewPager = (ConflictViewPager) viewPagerIndicator.getViewPager();
			viewPager.setIsNeedToMeasure(false);
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Keeps up to 10 pages on each side of the current one alive, so banner pages are not
			// rebuilt while swiping.
			viewPager.setOffscreenPageLimit(10);
			viewPagerIndicator.updateIndicator();
		}
	}

	@Override
	public void onLoad() {
		if (mCommunityPresenter != null){
			// true marks load-more; onRefresh passes false.
			mCommunityPresenter.loadData(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (mCommunityPresenter != null){
			mCommunityPresenter.onItemClick(parent, view, position, id);
		}

	}

	/**
	 * Target of the guarded clicks set in setListener.
	 */
	public void OnViewClick(View view){

		if (mCommunityPresenter != null){
			mCommunityPresenter.onClick(view);
		}
	}

	@Override
	public void onClick(View view) {
		if (mCommunityPresenter != null){
			mCommunityPresenter.onTopBarClick(view);
		}
	}

	@Override
	public void onRefresh() {
		if (mCommunityPresenter != null){
			mCommunityPresenter.loadData(false);
		}

	}

	@Override
	public void onItemClick(View parent, View view, int position, int id) {
		if (mCommunityPresenter != null){
			mCommunityPresenter.onItemClick(parent, view, position, id);
		}
	}


	@Override
	public void onDetach() {
		if (mCommunityPresenter != null) {
			// The presenter is detached with true before EventBus unregisters and the base class
			// detaches.
			mCommunityPresenter.detachView(true);
		}
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	public void onEvent(ReservedEvent reservedEvent){

		// Each ReservedEvent starts a header refresh once the layout exists; before onCreateView,
		// rfll is null and the event is ignored.
		if (rfll != null) {
			rfll.headerRefreshing();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// rfll is null until onCreateView; in that case isFirst stays true and onCreateView does
		// the first refresh instead.
		if (isFirst && isVisibleToUser && rfll != null){
			rfll.headerRefreshing();
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}



}
