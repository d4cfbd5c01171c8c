/*
 * Shows a paged list of shared experiences, with a banner carousel in a list header, loaded by
 * asynchronous posts through NetClient. onCreateView registers with the event bus, looks up views,
 * wires listeners and calls getData. getData's callback refills the shared banner and experience
 * lists, attaches the header and adapter on the first success, and turns paging on or off.
 * Pull-to-refresh reloads page one and load-more asks for the next page. PointEvent updates
 * comment counts in place, and onDetach nulls views and lists, cancels requests and unregisters,
 * so late callbacks check for null before touching views.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PointEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShareExperience;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.HeadViewShareExperiencePagerAdapter;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.ShareExperienceAdapter2;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.ViewPagerIndicator;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ShareExperienceFragment extends SubBasicFragment implements
		View.OnClickListener,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
	private RefreshLoadLayout rfll;
	private CustomRecyclerView fridayChatLv;
	private List<Discovery> bannerList;
	private List<ShareExperience> mShareExperienceList;
	private ViewPagerIndicator viewPagerIndicator;
	/**
	 * Holds the page number the server last reported. It starts at 1 and is replaced by
	 * result.getnCurPage() after each success, so load-more asks for that page plus one.
	 */
	private int curPage = 1;
	/**
	 * Sent as nPageSize on every request.
	 */
	private final int pageCount = 10;
	private View headView;
	private TextView titleTv;
	private Button backBtn;
	private LoadingDialog loadingDialog;
	/**
	 * Stays true until the first successful response. While it is true, getData shows the loading
	 * dialog, and the first success attaches the header and the wrapped adapter before clearing
	 * it.
	 */
	private boolean firstInit = true;
	private ShareExperienceAdapter2 mShareExperienceAdapter;
	/**
	 * Wraps mShareExperienceAdapter so the banner header can sit above the rows. It is set on the
	 * RecyclerView only after the first successful load.
	 */
	private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter;

	public static ShareExperienceFragment getInstance(Bundle bundle) {
		ShareExperienceFragment fragment = new ShareExperienceFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Balanced by the unregister in onDetach. While registered, PointEvent posts reach
		// onEvent.
		EventBus.getDefault().register(this);
		contentView = inflater.inflate(R.layout.fragment_share_experience,
				container, false);
		// findId must run first because setListener and initData dereference the views it looks
		// up.
		init();
		return contentView;
	}

	private void init() {
		findId();
		setListener();
		initData();
	}

	private void setListener() {
		rfll.setOnRefreshListener(this);
		rfll.setOnLoadListener(this);
		backBtn.setOnClickListener(this);
	}

	private void initData() {
		// getData's callback clears and refills this same list and then notifies
		// mShareExperienceAdapter, which is given the list at construction.
		mShareExperienceList = new ArrayList<>();
		bannerList = new ArrayList<>();
		loadingDialog = new LoadingDialog(mContext);
		mShareExperienceAdapter = new ShareExperienceAdapter2(mContext, mShareExperienceList, R.layout.listitem_share_experience);
		mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(mShareExperienceAdapter);

		LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		fridayChatLv.addItemDecoration(new ListDividerDecoration(getActivity(), ListDividerDecoration.VERTICAL, R.color.line_divider));
		fridayChatLv.setLayoutManager(manager);
		// Inflated without a parent and added to the list only on the first successful response.
		headView = LayoutInflater.from(mContext).inflate(R.layout.headview_experience_main_list, null);
		viewPagerIndicator = (ViewPagerIndicator) headView
				.findViewById(R.id.item_classmate_banner_vpi);
		titleTv.setText(getString(R.string.classmate_share_experience));
		// Requests page one. The loading dialog appears because firstInit is still true.
		getData(false);

		mShareExperienceAdapter.setClickListener(new ShareExperienceAdapter2.ExperienceClickListener() {
			@Override
			public void onExperienceClick(int iPosition) {
				// Positions at or beyond the list size are ignored.
				if (iPosition < mShareExperienceList.size()) {
					// Raises the click count locally and redraws that row before navigating, so
					// the list shows the new count without a reload. The detail screen gets the
					// topic ID and the title.
					int nClickCount = mShareExperienceList.get(iPosition).getnClickCount();
					nClickCount += 1;
					mShareExperienceList.get(iPosition).setnClickCount(nClickCount);
					mShareExperienceAdapter.notifyItemChanged(iPosition);
					Bundle bundle = new Bundle();
					bundle.putInt(ShareExperienceDetailFragment.DETAIL_ID, mShareExperienceList.get(iPosition).getnTopicID());
					bundle.putString(ShareExperienceDetailFragment.TITLE_NAME, getString(R.string.classmate_share_experience));
					navigationToSecondActivity(95, bundle);
				}
			}
		});
	}

	private void findId() {
		rfll = (RefreshLoadLayout) contentView
				.findViewById(R.id.frag_share_experience_rfll_chat);
		fridayChatLv = (CustomRecyclerView) contentView
				.findViewById(R.id.frag_share_experience_lv_chat);
		backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
	}

	/**
	 * With loadMore false it requests page 1 and the callback replaces both lists. With loadMore
	 * true it requests curPage + 1 and appends. For example, after a response with nCurPage 2,
	 * load-more sends nPage 3 and nPageSize 10.
	 */
	public void getData(final boolean loadMore) {
		if (firstInit) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		TreeMap<String, Serializable> params = new TreeMap<>();
		int page = !loadMore ? 1 : curPage + 1;
		params.put("nPage", String.valueOf(page));
		params.put("nPageSize", String.valueOf(pageCount));
		NetClient.postAsync(mContext, "Alumni.experience", params,
				new HttpCallbackAdapter() {
					@Override
					public void onSuccess(Result<Object> result) {
						// onDetach nulls rfll, so a response that arrives after detach is dropped
						// here.
						if (rfll == null) {
							return;
						}
						if (result == null) {
							return;
						}
						// Clearing waits for a successful response, so a failed refresh leaves the
						// old rows on screen.
						if (!loadMore) {
							bannerList.clear();
							mShareExperienceList.clear();
						}
						List<Discovery> mArrAD;
						List<ShareExperience> mShareExperiences;
						// Runs once. Later calls neither add the header again nor show the loading
						// dialog.
						if (firstInit) {
							firstInit = false;
							fridayChatLv.addHeaderView(headView);
							fridayChatLv.setAdapter(mCustomRecyclerViewAdapter);
						}
						mArrAD = new ArrayList<>();
						mShareExperiences = new ArrayList<>();
						mArrAD = result.getArrADList();
						mShareExperiences = result.getArrDiscussionTopicList();
						if (mArrAD != null) {
							bannerList.addAll(mArrAD);
						}
						if (mShareExperiences != null) {
							mShareExperienceList.addAll(mShareExperiences);
						}

						Logger.debug("data", "size = " + mShareExperienceList.size());
						// The banner pager gets a new adapter over bannerList on every success,
						// load-more included. The offscreen limit equals the banner count so all
						// banner pages stay created; an empty list gives 0, which ViewPager raises
						// to 1.
						ConflictViewPager viewPager = (ConflictViewPager) viewPagerIndicator
								.getViewPager();
						viewPager.setIsNeedToMeasure(true);
						viewPagerIndicator.enableAutoScroll(true);
						HeadViewShareExperiencePagerAdapter pagerAdapter = new HeadViewShareExperiencePagerAdapter(
								mContext, bannerList);
						viewPager.setAdapter(pagerAdapter);
						pagerAdapter.notifyDataSetChanged();
						viewPager.setOffscreenPageLimit(bannerList.size());
						viewPagerIndicator.updateIndicator();

						// Follows the page the server reports, not the page that was requested.
						curPage = result.getnCurPage();

						// Load-more turns off once curPage reaches nMaxPage. For example, curPage
						// 3 with nMaxPage 3 disables it, while curPage 2 of 3 keeps it on.
						rfll.setLoadDataEnable(!(curPage >= result.getnMaxPage()));
						mShareExperienceAdapter.notifyDataSetChanged();
					}

					// Only shows the message; the lists and curPage are left unchanged.
					@Override
					public void onFailure(String errorMsg) {
						if (mContext != null) {
							Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onError(int statusCode, String content) {
						if (mContext != null) {
							Toast.makeText(mContext, content, Toast.LENGTH_SHORT)
									.show();
						}
					}

					// Dismisses the loading dialog and ends the refresh or load indicator. rfll is
					// checked because onDetach nulls it.
					@Override
					public void onFinish() {
						super.onFinish();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (rfll == null) {
							return;
						}
						rfll.setRefreshComplete();
					}
				});
	}

	@Override
	public void onLoad() {
		getData(true);

	}

	@Override
	public void onRefresh() {
		getData(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_top_bar_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Sets the event's comment count on the first row whose topic ID equals the event's topic
	 * ID. The list is null after onDetach, hence the check.
	 */
	public void onEvent(PointEvent pointEvent) {
		if (mShareExperienceList != null) {
			int count = mShareExperienceList.size();
			for (int i = 0; i < count; i++) {
				if (mShareExperienceList.get(i).getnTopicID() == pointEvent.getTopicId()) {
					mShareExperienceList.get(i).setnCommentCount(pointEvent.getCommentCount());
					if (mShareExperienceAdapter != null) {
						mShareExperienceAdapter.notifyItemChanged(i);
					}
					return;
				}
			}
		}
	}

	/**
	 * Nulls the views and lists that pending callbacks and onEvent check, dismisses the dialog,
	 * cancels outstanding requests for this context and unregisters from the event bus.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		bannerList = null;
		fridayChatLv = null;
		rfll = null;
		headView = null;
		mShareExperienceList = null;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		NetClient.cancelRequests(mContext);
		EventBus.getDefault().unregister(this);
	}

}
