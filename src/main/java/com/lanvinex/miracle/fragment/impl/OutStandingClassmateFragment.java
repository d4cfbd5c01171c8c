/*
 * Shows a paged list of classmates under a banner header, loaded with the "Alumni.outstanding"
 * request. init inflates the layout and calls setView, which builds the header, the empty
 * placeholder and the adapters, then fires the first getData. Pull-to-refresh, load-more and a
 * newly chosen agency all go back through getData, whose callback shares curPage, nAgencyID,
 * firstInit and the two lists with the rest of the fragment. RangeEvent updates arrive through
 * EventBus between the register in init and the unregister in onDetach.
 */
package com.lanvinex.miracle.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.RangeEvent;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.OutStandingClassmate;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.db.Agency;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.HeadViewClassmatePagerAdapter;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.ClassmateListAdapter;
import com.lanvinex.miracle.ui.main.filter.AgencyRadioActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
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

/**
 * 优秀校友
 */
public class OutStandingClassmateFragment extends AbstractFragment implements
		ClassmateListAdapter.ClassmateListAdapterListener,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	//头部
	private View headView;
	/**
	 * Obtained from mContext in init and used by setView to inflate the header and empty views
	 * without a parent.
	 */
	private LayoutInflater headInflater;

	private Button backBtn;
	private TextView titleTv;
	private TextView changeSchool;
	private TextView tenRankTv;


	/**
	 * Sits inside parentLl, which becomes the second header, so the placeholder appears below the
	 * banner instead of replacing the list.
	 */
	private View emptyView;
	//加载轮播fragment
	private ViewPagerIndicator viewPagerIndicator;
	//设置页面整体平铺
	private LinearLayout parentLl;
	private Button sendBtn;


	//RecyclerView应用范围实例
	private RefreshLoadLayout rfLL;
	private CustomRecyclerView mRecyclerView;
	private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter;
	private ClassmateListAdapter adapter;
	/**
	 * The adapter is built over this same list object, so getData changes it in place and then
	 * notifies; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<OutStandingClassmate> dataList;
	private List<Discovery> bannerList;
	/**
	 * Overwritten with the server's nCurPage after each success and used as the base for the next
	 * load-more page.
	 */
	private int curPage = 1;

	private final int pageCount = 10;

	private LoadingDialog loadingDialog;

	/**
	 * -1 means no agency filter, and getData then leaves nAgencyID out of the request.
	 */
	private int nAgencyID = -1;

	/**
	 * Stays true until the first successful response; it gates the loading dialog and the one-time
	 * attachment of headers and adapter, so later refreshes do not add the headers again.
	 */
	private boolean firstInit = true;

	public static OutStandingClassmateFragment getInstance(Bundle args) {
		OutStandingClassmateFragment fragment = new OutStandingClassmateFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be paired with the unregister in onDetach, or the fragment would keep receiving
		// events after detaching.
		EventBus.getDefault().register(this);
		contentView = inflater.inflate(R.layout.fragment_classmate_outstanding,
				container, false);
		headInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rfLL = (RefreshLoadLayout) contentView
				.findViewById(R.id.rfll_classmate_outstanding_list_fragment);
		mRecyclerView = (CustomRecyclerView) contentView
				.findViewById(R.id.lv_classmate_outstanding_list_fragment);


		backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);

		titleTv = (TextView) contentView
				.findViewById(R.id.actionbar_back_tv_title);
		titleTv.setText(getString(R.string.classmate_outstanding_title));

		// setView uses mRecyclerView and headInflater, so it has to run after both are assigned
		// above.
		setView();
		return contentView;
	}

	private void setView() {
		headView = headInflater.inflate(R.layout.headview_outstanding_list,
				null);
		tenRankTv = (TextView) headView
				.findViewById(R.id.ten_outstanding_classmate);
		changeSchool = (TextView) headView.findViewById(R.id.change_school_tv);
		// Starts from the agency name stored in preferences and is replaced by onActivityResult
		// when another agency is picked.
		changeSchool.setText(MiraclePrefs.getPrefString(mContext, R.string.NewMiracle_strAgencyName));

		emptyView = headInflater.inflate(R.layout.empty_view_layout, null);
		setEmptyViewValue();
		parentLl = new LinearLayout(mContext);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// AbsListView params on the wrapper, LinearLayout params on the empty view inside it; both
		// fill the width and wrap their height.
		parentLl.setLayoutParams(layoutParams);
		parentLl.addView(emptyView, viewParam);
		emptyView.setVisibility(View.GONE);

		viewPagerIndicator = (ViewPagerIndicator) headView.findViewById(R.id.item_classmate_banner_vpi);

		loadingDialog = new LoadingDialog(mContext);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.addItemDecoration(new ListDividerDecoration(mContext,
				LinearLayoutManager.VERTICAL, R.color.line_divider));
		dataList = new ArrayList<OutStandingClassmate>();
		bannerList = new ArrayList<Discovery>();
		adapter = new ClassmateListAdapter(mContext, dataList,
				R.layout.item_classmate_outstanding, false);
		// Wraps the list adapter so header views can be placed above the rows; it is attached to
		// the RecyclerView only in the first successful response.
		mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(adapter);

		// The first request asks for page 1, and because firstInit is still true it also shows the
		// loading dialog.
		getData(false);
	}

	/**
	 * Relies on the views and the adapter created in init and setView, so it can only work once
	 * those have run.
	 */
	@Override
	public void setOnListener() {
		backBtn.setOnClickListener(this);
		tenRankTv.setOnClickListener(this);
		changeSchool.setOnClickListener(this);
		rfLL.setOnRefreshListener(this);
		rfLL.setOnLoadListener(this);
		adapter.setOnItemClickListener(this);
	}

	//填充空页面信息
	private void setEmptyViewValue() {
		emptyView.setVisibility(View.GONE);

		TextView emtyTextTv = (TextView) emptyView
				.findViewById(R.id.icon_text_id);
		ImageView emtyIconIv = (ImageView) emptyView
				.findViewById(R.id.icon_image_id);
		sendBtn = (Button) emptyView.findViewById(R.id.icon_btn_id);

		emtyTextTv.setText(getString(R.string.no_outstanding_text));
		emtyIconIv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_no_outstanding));
		sendBtn.setText(getString(R.string.send_app_server));
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		sendBtn.setVisibility(View.GONE);
	}

	/**
	 * 监听按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_bt:
			onBackPressed();
			break;
		case R.id.ten_outstanding_classmate:
			// The ranking entry opens a second screen through the base class with this fixed code
			// and no arguments.
			navigationToSecondActivity(97);
			break;
		case R.id.change_school_tv:
			selectAgency();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always requests page 1 and replaces both lists.
		getData(false);
	}

	/**
	 * 获取内容数据
	 */
	public void getData(final boolean loadMore) {
		// The dialog is shown only for the first load; later refreshes rely on the layout's own
		// indicator.
		if (firstInit && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		TreeMap<String,Serializable> params = new TreeMap<String, Serializable>();
		params.put("nUserID", NetClient.getUserId());
		// When loadMore is true the next page is requested and its rows are appended; otherwise
		// page 1 is requested and both lists are replaced. With curPage at 2, a load asks for
		// nPage 3.
		params.put("nPage", String.valueOf(loadMore ? curPage + 1 : 1));
		params.put("nPageSize",String.valueOf(pageCount));

		if (nAgencyID != -1) {
			params.put("nAgencyID", nAgencyID);
		}
		NetClient.postAsync(mContext, "Alumni.outstanding", params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> result) {
				// rfLL is set to null in onDetach, so a response arriving after detach is dropped
				// here.
				if (rfLL == null) return;
				if (result == null) return;
				// On refresh the old rows and banners are cleared before the new ones are added;
				// on load-more the new rows are appended after the existing ones.
				if (!loadMore) {
					bannerList.clear();
					dataList.clear();
				}
				if (firstInit) {
					firstInit = false;
					mRecyclerView.addHeaderView(headView);
					mRecyclerView.addHeaderView(parentLl);
					mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
				}
				List<Discovery> list = new ArrayList<Discovery>();
				List<OutStandingClassmate> listOS = new ArrayList<OutStandingClassmate>();
				List<Discovery> dList = result.getArrADList();
				List<OutStandingClassmate> osList = result.getArrOutstandingList();
				if (dList != null) {
					bannerList.addAll(dList);
				}
				if(osList != null) {
					dataList.addAll(osList);
				}
				//处理轮播和数据
				ConflictViewPager mViewPager = (ConflictViewPager) viewPagerIndicator.getViewPager();
				mViewPager.setIsNeedToMeasure(true);
				viewPagerIndicator.enableAutoScroll(true);
				// A new pager adapter is built over the full bannerList on each response, so on
				// load-more the banners of every page received so far are shown together.
				HeadViewClassmatePagerAdapter headViewClassmatePagerAdapter = new HeadViewClassmatePagerAdapter(mContext, bannerList);
				mViewPager.setAdapter(headViewClassmatePagerAdapter);
				headViewClassmatePagerAdapter.notifyDataSetChanged();
				// Keeps every banner page alive; with 4 banners the limit becomes 4.
				mViewPager.setOffscreenPageLimit(bannerList.size());
				viewPagerIndicator.updateIndicator();

				// The placeholder shows only when no rows remain after this response is merged.
				emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
				curPage = result.getnCurPage();
				// Load-more stays enabled only while pages remain: with curPage 2 and nMaxPage 3
				// it stays on; with 3 and 3 it turns off.
				rfLL.setLoadDataEnable(curPage < result.getnMaxPage());
				mCustomRecyclerViewAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String msg) {
				// Only the message is shown; the lists and curPage are left as they were.
				if (mContext != null) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int code, String msg) {
				if (mContext != null) {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Same detach guard as in onSuccess; otherwise it stops the refresh indicator and
				// closes the dialog opened in getData.
				if (rfLL == null) return;
				rfLL.setRefreshComplete();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Builds ten sample items locally, with ids and ranks 0 to 9, fixed text, a fixed photo and an
	 * upper count of 100; it makes no request.
	 */
	public List<OutStandingClassmate> getMoData() {
		List<OutStandingClassmate> temdataList = new ArrayList<OutStandingClassmate>();
		OutStandingClassmate item;
		for (int i = 0; i < 10; i++) {
			item = new OutStandingClassmate();
			item.setnAlumniID(i);
			item.setStrRealname("王小明" + i);
			item.setStrCareer("著名篮球运动员"+i);
			item.setStrHonor("15岁的易建联进入CBA并为广东宏远队效力。[1]  2004年，入选中国国家男子篮球队。[1]  2005年，成为CBA史上最年轻的MVP。[1]  2007年，NBA选秀中易建联以第六位的成绩被密尔沃基雄鹿队选中。[1]  2008年，转会至新泽西网队。[1]  2010年6月30日，转会至华盛顿奇才队。[1]  2011年10月8日，易建联重回CBA为广东效力。[1]  2012年1月，易建联签约NBA达拉斯小牛队；7月，易建联作为中国代表团旗手参加2012年伦敦奥运会；9月23日，易建联正式回归广东队，赛季结束时帮助广东队再获CBA总冠军。");
			item.setStrPhoto("http://b.hiphotos.baidu.com/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=0e17721e77cf3bc7fc0dc5beb069d1c4/10dfa9ec8a1363270bce4c20968fa0ec08fac786.jpg");
			item.setnUppercount(100);
			item.setnRankNum(i);
			temdataList.add(item);
		}
		return temdataList;
	}

	@Override
	public void onClick(int position) {
		// Positions at or past the end of the list are ignored.
		if (dataList == null || position >= dataList.size()) return;

		Bundle bundle = new Bundle();
		// The detail screen receives the item id, the item itself, its position and false for the
		// ranking flag, and is opened with a fixed code.
		bundle.putInt(AlumniDetailFragment.DETAIL_ID, dataList.get(position).getnAlumniID());
		bundle.putParcelable(AlumniDetailFragment.OUTSTANDING_MODEL, dataList.get(position));
		bundle.putInt(AlumniDetailFragment.POSITION_ID, position);
		bundle.putBoolean(AlumniDetailFragment.IS_RANKING, false);
		navigationToSecondActivity(85, bundle);
	}

	@Override
	public void onLoad() {
		// Requests curPage + 1; the callback appends the rows and advances curPage.
		getData(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Clears the lists, nulls the views that the callbacks check, cancels pending requests for
		// this context and unregisters from EventBus.
		dataList.clear();
		bannerList.clear();
		emptyView = null;
		headView = null;
		rfLL = null;
		mRecyclerView = null;
		NetClient.cancelRequests(mContext);
		EventBus.getDefault().unregister(this);
	}

	private void selectAgency() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), AgencyRadioActivity.class);
		// Request code 1 matches the only case handled in onActivityResult.
		startActivityForResult(intent,1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case 1:
					// Expects the picked Agency under the "AGENCY" extra.
					Agency agency = (Agency) data.getSerializableExtra("AGENCY");
					int tempId = agency.getTempId();
					// Picking the same agency again changes nothing; a different one updates the
					// filter and label, then starts a header refresh on rfLL.
					if (tempId != nAgencyID) {
						nAgencyID = tempId;
						changeSchool.setText(agency.getName());
						rfLL.headerRefreshing();
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 同步对应条目的点赞数和点赞状态并刷新该条目
	 */
	public void onEvent(RangeEvent rangeEvent) {
		int pos = rangeEvent.getPosition();
		// Applied only when the event did not come from the ranking list and its position still
		// falls inside the list.
		if (!rangeEvent.isFromRanking() && dataList != null &&
				pos < dataList.size() && pos >=0) {
			// Copies the new count and status onto the row and redraws only that item instead of
			// the whole list.
			dataList.get(pos).setnUppercount(rangeEvent.getUpperCount());
			dataList.get(pos).setnAlumniUpperStatus(rangeEvent.getUpperStatus());
			adapter.notifyItemChanged(pos);
		}
	}
}
