/*
 * Shows a paged fan ranking for the user whose nUserID is in mBundle, fetched from the
 * Share.getFansTop endpoint through NetClient. onCreateView inflates the layout, findId wires the
 * views and two list headers, and setListener starts the first request. Pull-to-refresh and
 * load-more then call getRankListTask with a flag that decides whether nPage resets or advances.
 * Each successful response goes to initlist, which on a fresh load moves the first entry out of
 * the list into a header row and copies its values into a pinned row in the content layout. The
 * scroll listener shows that pinned row once the list headers scroll away, and both rows open the
 * same SubActivity screen when tapped.
 */
package com.lanvinex.miracle.fragment.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ArrUserRankList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.TalentRankingAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 
* @ClassName: FanListFragment 
* @Description: 粉丝
* @Detail: 粉丝页面
*
 */
public class FanListFragment extends SubBasicFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
	private ListView mRankingDayLv; 					// 排行列表
	private List<ArrUserRankList> mArrUserRankList; 	// 排行列表数据源
	private RefreshLoadLayout refreshLayout; 			// 下拉与加载控件
	private View headerView; 							// 头部界面
	private View headerLineView; 						// 头部与列表界面之间间隔
	private TextView rankNumTv; 						// 名次
	private TextView nickNameTv; 						// 名字
	private TextView schoolNameTv; 						// 学校
	private TextView integralTv;						// 积分
	private SimpleDraweeView mRoundedImageView; 							// 头像
	/**
	 * Pinned copies of the header fields, found in contentView rather than in headerView; initlist
	 * fills them from the cached strings below.
	 */
	private TextView rankNumTvAct;
	private TextView nickNameTvAct;
	private TextView schoolNameTvAct;
	private TextView integralTvAct;
	private SimpleDraweeView mRoundedImageViewAct;
	/**
	 * Values of the first-ranked entry, cached by initlist so the pinned row can show them; they
	 * persist across requests until the next non-empty refresh.
	 */
	private String rankNumTvStr;
	private String nickNameTvStr;
	private String schoolNameTvStr;
	/**
	 * Defaults to "0", so the pinned count reads 0 if initlist runs before any count has been
	 * cached.
	 */
	private String integralTvStr = "0";
	private String mRoundedImageViewStr;
 	private LinearLayout mLinearLayout;
 	private LinearLayout mHeaderLlyt;
 	private View lineView;
 	/**
 	 * Entry shown in the header rows; set only by a non-empty refresh, and read by
 	 * RankClickListener and by the pinned rank's background choice.
 	 */
 	private ArrUserRankList mArrUserRank;
	
 	/** 请求参数 */
	private int nPage = 1;
	private final int nPageSize = AppConstants.PAGE_SIZE; 
	private TalentRankingAdapter fanAdapter;
	
	/**
	 * getRankListTask reads nUserID from mBundle and sends no request when it is 0.
	 */
	public static FanListFragment getInstance(Bundle bundle) {
		FanListFragment fragment = new FanListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_talent_ranking_day, container, false);
		initViews();
		setPageFunction(mContext.getResources().getString(R.string.fan_rank_page));
		return contentView;
	}
	
	private void initViews() {
		findId();
	}
	
	@SuppressLint("InflateParams")
	private void findId() {
		mRankingDayLv = (ListView) contentView.findViewById(R.id.frag_talent_ranking_day_lv_);
		refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.frag_talent_ranking_day_prfv_);
		
		// headerView repeats row ids that also exist in contentView, so each set is looked up in
		// its own parent.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_fragment_talent_rank, null);
		headerLineView = LayoutInflater.from(getActivity()).inflate(R.layout.header_fragment_talent_rank_line, null);
		rankNumTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_ranking_num_);
		nickNameTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_ranking_nickname_);
		schoolNameTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_ranking_schoolname_);
		integralTv = (TextView) headerView.findViewById(R.id.frag_talent_ranking_day_tv_num_);
		mRoundedImageView = (SimpleDraweeView) headerView.findViewById(R.id.frag_talent_ranking_img_avatar_);
		
		// The same ids looked up in contentView give the pinned row, distinct from the header
		// views found above.
		rankNumTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_ranking_num_);
		nickNameTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_ranking_nickname_);
		schoolNameTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_ranking_schoolname_);
		integralTvAct = (TextView) contentView.findViewById(R.id.frag_talent_ranking_day_tv_num_);
		mRoundedImageViewAct = (SimpleDraweeView) contentView.findViewById(R.id.frag_talent_ranking_img_avatar_);
		mLinearLayout = (LinearLayout) contentView.findViewById(R.id.frag_talent_ranking_day_llyt_head);
		mHeaderLlyt = (LinearLayout) headerView.findViewById(R.id.header_fragment_talent_rank_llyt);
		lineView = contentView.findViewById(R.id.frag_talent_ranking_day_ranking_line);
		
		// Order matters: headerLineView becomes list position 0 and headerView position 1, which
		// the scroll listener relies on.
		mRankingDayLv.addHeaderView(headerLineView);
		mRankingDayLv.addHeaderView(headerView);
		mArrUserRankList = new ArrayList<ArrUserRankList>();
		fanAdapter = new TalentRankingAdapter(getActivity(), mArrUserRankList, R.layout.fragitem_talent_ranking);
		mRankingDayLv.setAdapter(fanAdapter);
		
		// Headers and divider stay hidden until initlist runs; headerLineView is INVISIBLE rather
		// than GONE, so it keeps its space.
		headerView.setVisibility(View.GONE);
		headerLineView.setVisibility(View.INVISIBLE);
		lineView.setVisibility(View.GONE);
		
		ImageView mImgICon = (ImageView) contentView.findViewById(R.id.frag_talent_ranking_day_iv_num_);
		ImageView mImgHeadICon = (ImageView) headerView.findViewById(R.id.frag_talent_ranking_head_day_iv_num_);
		mImgICon.setImageResource(R.drawable.ic_fan);
		mImgHeadICon.setImageResource(R.drawable.ic_fan);
		setListener();
	}
	
	public void setListener() {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		headerRefreshing();
		mHeaderLlyt.setOnClickListener(new RankClickListener());
		refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(refreshLayout, 
				new ScrollVisibilityListener()));
	}

	/**
	 * 
	* @Description: 刚进来时自动刷新调用
	* @return void
	 */
	public void headerRefreshing() {
		// Posting defers the spinner to the view's message queue, while the request below starts
		// at once.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		getRankListTask(false);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		getRankListTask(false);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		// Load more advances nPage before sending; the error paths step it back.
		getRankListTask(true);
	}

	private class ScrollVisibilityListener implements
			RefreshLoadOnScrollListener.OnScrollListener {

		@Override
		public void onScrolld(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Position 0 is headerLineView, so the pinned row appears as soon as that spacer
			// scrolls off the top.
			if(firstVisibleItem >= 1) {
				mLinearLayout.setVisibility(View.VISIBLE);
			} else {
				mLinearLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 
	* @Description: 第一次进入页面和点击刷新
	* @return void
	 */
	private void initlist(Result<Object> result, boolean isLoadMore) {
		// onDetach clears the view fields, so a response arriving after detach stops here.
		if (mRankingDayLv == null) {
			return;
		}
		
		// Shown on every response, including an empty page, which leaves the list and the cached
		// header values as they were.
		headerView.setVisibility(View.VISIBLE);
		headerLineView.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
		
		List<ArrUserRankList> arrFanRankList = result.getArrFanRankList();
		if(arrFanRankList != null && !arrFanRankList.isEmpty()){
			if(!isLoadMore){
				mArrUserRankList.clear();
				mArrUserRankList.addAll(arrFanRankList);
				// The first entry of a fresh load becomes the header's subject. It is removed from
				// the list at the end of this branch, so the adapter shows ranks from the second
				// entry on.
				mArrUserRank = mArrUserRankList.get(0);
				// Ranks above 999 are capped: 1200 becomes "999+", while 57 stays "57".
				rankNumTvStr = String.valueOf(mArrUserRankList.get(0).getnRank()>999?"999+":mArrUserRankList.get(0).getnRank());
				rankNumTv.setText(rankNumTvStr);
				// Ranks 1 to 3 get the yellow badge and 4 and above get gray; for example, 3 is
				// yellow and 4 is gray.
				if(mArrUserRankList.get(0).getnRank() < 4){
					rankNumTv.setBackgroundResource(R.drawable.bg_corner_yellow_talent);
				}else{
					rankNumTv.setBackgroundResource(R.drawable.bg_corner_gray_talent);
				}
				if(!TextUtils.isEmpty(mArrUserRankList.get(0).getStrNickName())){
					nickNameTvStr = mArrUserRankList.get(0).getStrNickName();
					nickNameTv.setText(nickNameTvStr);
				}else{
					nickNameTvStr = "";
					nickNameTv.setText(nickNameTvStr);
				}
				if(!TextUtils.isEmpty(mArrUserRankList.get(0).getStrAgencyName())){
					schoolNameTvStr = mArrUserRankList.get(0).getStrAgencyName();
					schoolNameTv.setText(schoolNameTvStr);
				}else{
					schoolNameTvStr = "";
					schoolNameTv.setText(schoolNameTvStr);
				}
				// A null reference passed to String.valueOf yields "null", which the check below
				// treats like an empty count and shows as 0.
				String nFanNum = String.valueOf(mArrUserRankList.get(0).getnFan());
				if(!TextUtils.isEmpty(nFanNum) && !nFanNum.equals("null") && !nFanNum.equals("")) {
					integralTvStr = nFanNum;
					integralTv.setText(integralTvStr);
				} else {
					integralTv.setText("0");
				}

				mRoundedImageViewStr = mArrUserRankList.get(0).getStrPhoto();
				FrescoHelper.displayImage(mRoundedImageViewStr, mRoundedImageView);
				mArrUserRankList.remove(0);
			} else if(isLoadMore){
				mArrUserRankList.addAll(arrFanRankList);
			}
		}
	
		// Ends the spinner, then allows load-more only while the current page is below the
		// server's page count. Page 2 of 3 allows another load, and page 3 of 3 disables it.
		fanAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshComplete();
		// 判断是否还有数据
		refreshLayout.setLoadDataEnable((nPage < result.getnMaxPage()));
		// Mirrors the cached header values onto the pinned row; empty strings fall back to blank
		// text and the count to 0.
		rankNumTvAct.setText(rankNumTvStr);
		if(mArrUserRank != null && mArrUserRank.getnRank() < 4){
			rankNumTvAct.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_corner_yellow_talent));
		}else{
			rankNumTvAct.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_corner_gray_talent));
		}
		if(!TextUtils.isEmpty(nickNameTvStr)){
			nickNameTvAct.setText(nickNameTvStr);
		}else{
			nickNameTvAct.setText("");
		}
		if(!TextUtils.isEmpty(schoolNameTvStr)){
			schoolNameTvAct.setText(schoolNameTvStr);
		}else{
			schoolNameTvAct.setText("");
		}
		if(!TextUtils.isEmpty(integralTvStr)) {
			integralTvAct.setText(integralTvStr);
		} else {
			integralTvAct.setText("0");
		}
		FrescoHelper.displayImage(mRoundedImageViewStr, mRoundedImageViewAct);
		// The pinned row's click listener is attached only here, after data has arrived, whereas
		// the header row gets one in setListener.
		mLinearLayout.setOnClickListener(new RankClickListener());
	}
	
	/**
	 * 
	* @Description: 粉丝
	* @return void
	 */
	private void getRankListTask(final boolean isLoadMore) {
		// With no user id, nothing is sent and the page number is left unchanged.
		int nUserID = mBundle.getInt("nUserID");
		if(nUserID == 0) {
			return;
		}
		// A refresh restarts from page 1 and re-enables load-more, which initlist may switch off
		// again.
		if (!isLoadMore) {
			nPage = 1;
			refreshLayout.setLoadDataEnable(true);
		} else {
			nPage = nPage + 1;
		}
		
		// All parameters travel as strings in a sorted map.
		TreeMap<String, Serializable> map = new TreeMap<String, Serializable>();
		map.put("nPage", String.valueOf(nPage));
		map.put("nPageSize", String.valueOf(nPageSize));
		map.put("nUserID", String.valueOf(nUserID));
		NetClient.postAsync(mContext, "Share.getFansTop", map, new HttpCallbackAdapter(){
			@Override
			public void onSuccess(Result<Object> result) {
				initlist(result, isLoadMore);
			}
			
			@Override
			public void onError(int code, String e) {
				// On failure, a load-more rolls nPage back, so the next load asks for the same
				// page again. A refresh needs no rollback since it always restarts at 1.
				if (isLoadMore) {
					nPage = nPage - 1;
				}
				if (null != refreshLayout) {
					refreshLayout.setRefreshComplete();
				}
				ToastUtil.showToast(getActivity(), e);
			}
			
			@Override
			public void onFailure(String message) {
				if (isLoadMore) {
					nPage = nPage - 1;
				}
				if (null != refreshLayout) {
					refreshLayout.setRefreshComplete();
				}
				ToastUtil.showToast(getActivity(), message);
			}
		});

	}

	private class RankClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both the header row and the pinned row open SubActivity for the same entry, passing
			// its user id, its nickname and FragmentID 44.
			switch (v.getId()) {
			case R.id.header_fragment_talent_rank_llyt:
			case R.id.frag_talent_ranking_day_llyt_head:
				Intent intent = new Intent();
				intent.setClass(getActivity(), SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("rcuserid", mArrUserRank.getnUserID()); 
				bundle.putString("rcname", mArrUserRank.getStrNickName());
				bundle.putInt("FragmentID", 44);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onDetach() {
		// Clears view references, so callbacks that outlive the fragment's attachment hit the null
		// checks in initlist and onError.
		mRankingDayLv = null;
	  	refreshLayout = null;
		headerView = null;
		headerLineView = null;
		rankNumTv = null;
		nickNameTv = null;
		schoolNameTv = null;
		integralTv = null;
		mRoundedImageView = null;
		rankNumTvAct = null;
		nickNameTvAct = null;
		schoolNameTvAct = null;
		integralTvAct = null;
		mRoundedImageViewAct = null;
		mLinearLayout = null;
		mHeaderLlyt = null;
		lineView = null;
		super.onDetach();
	}
	
}
