/*
 * Shows the club module page: a ListView of communities whose header holds a grid of ranking
 * entries and a link to the full list. The fragment is the MVP view for
 * CommunityIndexPresenterImpl. Both adapters are built from the model's community and ranking
 * lists. Pull-to-refresh and load-more call the presenter, which reports back through the notify,
 * refresh and header methods. setOnListener must run after init, because it wires listeners onto
 * views found in findId; it also registers on EventBus, and onDetach undoes that.
 */
package com.lanvinex.miracle.fragment.impl.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.event.ReservedEvent;
import com.lanvinex.miracle.presenter.community.CommunityIndexContract;
import com.lanvinex.miracle.presenter.community.CommunityIndexModelImpl;
import com.lanvinex.miracle.presenter.community.CommunityIndexPresenterImpl;
import com.lanvinex.miracle.presenter.base.BaseMvpFragment;
import com.lanvinex.miracle.ui.adapter.CommunityAdapter2;
import com.lanvinex.miracle.ui.adapter.CommunityRankingAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

public class ClubMoudleFragment extends BaseMvpFragment<CommunityIndexPresenterImpl, CommunityIndexModelImpl> implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		CommunityIndexContract.CommunityIndexView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	// View
	private RefreshLoadLayout rfll;
	private ListView listView;
	private View headerView;
	private GridViewCompatibleScrollView actGv;
	private TextView checkToAllTv;
	private LinearLayout headerViewRootLlyt;

	/**
	 * Row adapter built from mModel.getCommunityList(); onEvent and the presenter redraw it
	 * through notifyCommonClubInfoListAdapter.
	 */
	private CommunityAdapter2 commonClubInfoListAdapter; //适配器
	/**
	 * Grid adapter for the header's ranking cells, built from mModel.getRankingList().
	 */
	private CommunityRankingAdapter commonClubRankAdapter;//适配器


	/**
	 * Factory that stores args as the fragment arguments.
	 */
	public static ClubMoudleFragment getInstance(Bundle args) {
		ClubMoudleFragment fragment = new ClubMoudleFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		// attachToRoot is false, so the container only supplies layout parameters and the returned
		// contentView is not yet attached.
		contentView = inflater.inflate(R.layout.fragment_clubmoudle, container, false);
		this.init();

		return contentView;
	}

	private void init() {

		this.findId();

	}

	/**
	 * 查找控件
	 */
	private void findId() {
		rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_club_moudle_rfll);
		listView = (ListView) contentView.findViewById(R.id.frag_club_moudle_lv);

		// The header is inflated without a parent and only enters the list in initAdapter, so its
		// child views can be looked up before it is attached.
		headerView = LayoutInflater.from(mContext).inflate(R.layout.header_clubmoudle, null);
		actGv = (GridViewCompatibleScrollView) headerView.findViewById(R.id.header_club_moudle_gv);
		checkToAllTv = (TextView) headerView.findViewById(R.id.header_club_moudle_tv_check_to_all);
		headerViewRootLlyt = (LinearLayout) headerView.findViewById(R.id.header_club_moudle_root);
	}

	/**
	 * 设置监听
	 */
	@Override
	public void setOnListener() {
		rfll.setOnRefreshListener(this);
		rfll.setOnLoadListener(this);
		checkToAllTv.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header rows. With the single header added in
				// initAdapter, tapping the first community gives 1 - 1 = 0, while tapping the
				// header gives -1 and returns.
				position -= listView.getHeaderViewsCount();
				if (position < 0 || mModel.getCommunityList().size()==0) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mContext, SubActivity.class);
				Bundle bundle = new Bundle();
				// FragmentID 130 is sent together with the tapped community itself under
				// CommunityModelKey.
				bundle.putInt("FragmentID", 130);
				bundle.putParcelable("CommunityModelKey", mModel.getCommunityList().get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		actGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The grid has no header, so positions index the ranking list directly.
				if (position < 0 || mModel.getRankingList().size()==0) {
					return;
				}
				// The last ranking position is handled apart: with five entries, position 4 opens
				// FragmentID 131 with no other extras.
				if(position == mModel.getRankingList().size()-1 ){

					Intent intent = new Intent();
					intent.setClass(mContext, SubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("FragmentID", 131);
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				}else{
					// Any other position navigates only when its organization id passes
					// PhoneNumberValidator.isValid. The id is then parsed with Integer.valueOf and
					// sent as CommunityIdKey; a failed check leaves the tap without effect.
					if (PhoneNumberValidator.isValid (mModel.getRankingList().get(position).getnOrganizationID()) ){
						Intent intent = new Intent();
						intent.setClass(mContext, SubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("FragmentID", 130);
						bundle.putInt("CommunityIdKey",Integer.valueOf(mModel.getRankingList().get(position).getnOrganizationID()));
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}

			}
		});

		// Paired with the unregister in onDetach; the onEvent methods below receive posts only
		// while registered.
		EventBus.getDefault().register(this);

		// Adapters are attached first, then load-more is disabled and the header refresh state is
		// shown.
		this.initAdapter();
		onLoadEnable(false);
		this.rfll.headerRefreshing();
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {

		commonClubInfoListAdapter = new CommunityAdapter2(mContext, mModel.getCommunityList(), R.layout.item_club_info);
		commonClubRankAdapter = new CommunityRankingAdapter(mContext, mModel.getRankingList(), R.layout.listitem_club_moudle);

		// Before API 19, ListView accepts header views only if they are added before setAdapter,
		// so this order keeps the header working there.
		listView.addHeaderView(headerView);
		listView.setAdapter(commonClubInfoListAdapter);

		actGv.setAdapter(commonClubRankAdapter);

	}


	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	/**
	 * 更新adapter事件
	 */
	public void onEvent(CommunityEvent communityEvent) {
		// Drops events that arrive without a community, or before the views and model exist.
		if (communityEvent == null || communityEvent.getCommunity() == null ||
				rfll == null || mModel == null) {
			return;
		}

		// Linear search by organization id: the first entry whose NOrganizationID equals the
		// event's is replaced in place and the list redrawn. If none matches, the list is
		// unchanged.
		for (int i = 0; i < mModel.getCommunityList().size(); i++) {
			if (communityEvent.getCommunity().getNOrganizationID().equals(
					mModel.getCommunityList().get(i).getNOrganizationID()
			)) {
				mModel.getCommunityList().set(i, communityEvent.getCommunity());
				notifyCommonClubInfoListAdapter();
				return;
			}
		}
	}

	public void onEvent(ReservedEvent reservedEvent){

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.header_club_moudle_tv_check_to_all) {
			Intent intent = new Intent();
			intent.setClass(mContext, SubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("FragmentID", 119);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onLoad() {
		// Load-more calls loadList(true); onRefresh calls loadList(false). Without a presenter,
		// both gestures do nothing.
		if (mPresenter != null) {
			mPresenter.loadList(true);
		}
	}

	@Override
	public void onRefresh() {
		if (mPresenter != null) {
			mPresenter.loadList(false);
		}

	}

	@Override
	public void onBackPress() {
		onBackPressed();

	}

	@Override
	public void setRefreshComplete() {
		if (rfll != null) {
			rfll.setRefreshComplete();
		}
	}

	@Override
	public void setHeaderRefreshing() {
		if (rfll != null) {
			rfll.headerRefreshing();
		}
	}

	@Override
	public void showHeadView() {
		// Posting through runOnUiThread lets this be called from any thread; with no activity
		// attached, the update is skipped.
		if (headerViewRootLlyt != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					headerViewRootLlyt.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void notifyCommonClubInfoListAdapter() {
		// Same UI-thread posting as showHeadView, so adapter changes are redrawn on the main
		// thread.
		if (commonClubInfoListAdapter != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commonClubInfoListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void notifyCommonClubRankAdapter() {
		if (commonClubRankAdapter != null && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commonClubRankAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onLoadEnable(boolean enable) {
		if (rfll != null) {
			rfll.setLoadDataEnable(enable);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void initPresenter() {
		// The presenter gets the model and this view first, then the model gets its context, then
		// the presenter gets the context. With no presenter nothing is wired, and later refresh or
		// load calls are ignored.
		if (mPresenter != null) {
			mPresenter.attach(mModel, this);
			if (mModel != null) {
				mModel.setContext(mContext);
			}
			mPresenter.attach(mContext);
		}

	}

	@Override
	public void initAndUpadteView() {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Branches on the id of the clicked view. The list branch sends the community parcel; the
		// grid branch sends that community's NOrganizationID parsed to int under CommunityIdKey.
		switch (view.getId()) {
			case R.id.frag_club_moudle_lv: {
				if (mModel.getCommunityList().size()==0){
					return;
				}
				intent.setClass(mContext, SubActivity.class);
				bundle.putInt("FragmentID", 130);
				bundle.putParcelable("CommunityModelKey", mModel.getCommunityList().get(position));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
			break;
			case R.id.header_club_moudle_gv:{
				intent.setClass(mContext, SubActivity.class);
				bundle.putInt("FragmentID", 130);
				bundle.putInt("CommunityIdKey", Integer.valueOf(mModel.getCommunityList().get(position).getNOrganizationID()));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
			break;
		}
	}
}
