/*
 * Shows a paged list of club activities, with pull-down to reload from page 1 and pull-up to load
 * the next page. loadActivities keeps a single list request in flight and sends it through
 * Organization.getActivityList; ActivityListCallback hands each result to handleListResult, which
 * replaces or appends rows and decides whether more pages remain. Taps on a row's like button,
 * body or organization photo send a like through Organization.setGood, open the detail fragment or
 * open the organization screen. LikeStateListener is registered with LikeNotifier in createView
 * and removed in onDetach, and it updates the like counts of matching rows.
 */
package com.lanvinex.miracle.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.LikeNotifier;
import com.lanvinex.miracle.event.listener.LikeListener;
import com.lanvinex.miracle.model.ActivityListListener;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.UnionActivity;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.MyAsyncTask.RequestType;
import com.lanvinex.miracle.ui.adapter.UnionActivityAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.NetworkUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class UnionActivityListFragment extends AbstractFragment implements ActivityListListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Sent as nPageSize with each list request.
	 */
	private final int PAGE_SIZE = 10;

	/**
	 * 1-based number of the last requested page. It is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int currentPage = 1;
	private List<UnionActivity> activities = new ArrayList<UnionActivity>();
	private PullToRefreshView refreshView;
	ListView listView;
	private Button rightButton;
	private Button backButton;
	private UnionActivityAdapter adapter;
	/**
	 * The single list request kept so that a newer load can cancel an unfinished one.
	 */
	private MyAsyncTask loadTask;

	private LikeListener likeListener = new LikeStateListener();

	public UnionActivityListFragment() {
	}

	public static UnionActivityListFragment newInstance(Bundle bundle) {
		UnionActivityListFragment fragment = new UnionActivityListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.union_activity_fragment, container, false);

		refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv_union_activity);
		listView = (ListView) rootView.findViewById(R.id.lv_union_activity);
		adapter = new UnionActivityAdapter(getActivity().getApplication(), activities);
		listView.setAdapter(adapter);

		TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
		rightButton = (Button) rootView.findViewById(R.id.bt_top_bar_right);
		backButton = (Button) rootView.findViewById(R.id.bt_top_bar_back);

		titleTextView.setText(R.string.menu_association);
		rightButton.setText(R.string.union);

		// Registered here and removed in onDetach, so like events raised elsewhere update this
		// list while the fragment is attached.
		LikeNotifier.getInstance().addListener(likeListener);
		return rootView;
	}

	@Override
	public void initViews() {
		rightButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		adapter.setOnItemChildClickListener(this);
		// With the flags false and true, images keep loading during a normal scroll but pause
		// during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		refreshView.autoRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			goBack();
			break;

		case R.id.bt_top_bar_right:
			// With no network the tap does nothing. Otherwise SubActivity starts with FragmentID
			// 29.
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				Intent intent = new Intent(getActivity(), SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("FragmentID", 29);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadActivities(true);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadActivities(false);
	}

	@Override
	public void onItemChildClick(View view, int position) {
		Bundle data;

		switch (view.getId()) {

		case R.id.bt_tp_right:
			UnionActivity tempActivity = activities.get(position);
			likeActivity(tempActivity);
			break;

		// 返回
		case R.id.bt_top_bar_back:
			goBack();
			break;

		// 组织活动详情
		case R.id.ll_union_activity:
			data = new Bundle();
			// The whole UnionActivity is passed, so the detail fragment takes its instanceof
			// branch and shows the row without fetching it.
			data.putSerializable(UnionActivityDetailFragment.DATA_KEY, activities.get(position));
			startFragment28(data);
			break;

		// 点击照片,跳转至该组织资料界面
		case R.id.img_tp_photo:
			Bundle data2 = new Bundle();
			data2.putInt("data", activities.get(position).getnOrganizationID());
			startFragment30(data2);
			break;

		default:
			break;
		}
	}

	// 获取社团活动列表
	public void loadActivities(boolean enabled) {
		// Cancels an unfinished earlier request so that only one list load runs at a time. When
		// enabled is true the call loads more and the page goes from, for example, 2 to 3. When it
		// is false the page resets to 1 and pull-up loading is switched back on.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}

		loadTask = new MyAsyncTask(getActivity().getApplication());
		loadTask.setCallback(new ActivityListCallback(this, enabled));

		if (enabled) {
			currentPage += 1;
		} else {
			currentPage = 1;
			refreshView.setEnablePullLoadMoreDataStatus(true);
		}

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
		params.put("nPageSize", String.valueOf(PAGE_SIZE));
		params.put("nPage", String.valueOf(currentPage));

		loadTask.setRequestType(RequestType.NO_ENCRYPT_PARAMS).setMethod("Organization.getActivityList")
				.setParams(params);
		loadTask.execute();
	}

	// 点赞
	private void likeActivity(UnionActivity activity) {
		// A status of 1 shows a toast and sends no request; only other values lead to the setGood
		// call.
		if (activity.getnUserGoodStatus() == 1) {
			ToastUtil.showToast(context, R.string.moment_erroe_liked);
		} else {
			MyAsyncTask task = new MyAsyncTask(getActivity().getApplication());
			task.setCallback(new LikeCallback(this, activity));

			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity().getApplication())));
			params.put("nActivityID", String.valueOf(activity.getnActivityID()));

			task.setRequestType(RequestType.NO_ENCRYPT_PARAMS).setMethod("Organization.setGood").setParams(params);
			task.execute();
		}
	}

	// 处理请求结果
	private void handleListResult(Result<Object> result, boolean loadMore) {
		// Any nFlag other than 1 counts as a failure: the error is toasted and a failed load-more
		// is rolled back. For example, page 3 drops back to 2, so the next pull-up asks for page 3
		// again.
		if (result.getnFlag() != 1) {
			ToastUtil.showToast(getActivity().getApplication(), result.getStrError());
			if (loadMore) {
				currentPage -= 1;
			}
			refreshView.setEnablePullLoadMoreDataStatus(true);
			refreshView.refreshComplete();
			return;
		}

		List<UnionActivity> tempActivities = result.getArrActivityList();

		// A header refresh replaces the list and a load-more appends to it. A null or empty page
		// adds nothing, but the refresh still completes.
		if (!loadMore) {
			activities.clear();
		}

		if (tempActivities != null && !tempActivities.isEmpty()) {
			activities.addAll(tempActivities);
		}
		notifyAdapterChanged(listView);
		refreshView.refreshComplete();
		// Load-more stays on while pages remain: at page 2 of an nMaxPage of 3 it stays on, and at
		// page 3 it turns off.
		refreshView.setEnablePullLoadMoreDataStatus(currentPage < result.getnMaxPage());

	}

	@Override
	public void onDetach() {
		// Unregisters the like listener and cancels the pending list request. Setting refreshView
		// to null makes ActivityListCallback drop any late result, and activities becomes null,
		// which LikeStateListener checks.
		super.onDetach();
		LikeNotifier.getInstance().removeListener(likeListener);

		refreshView = null;
		listView = null;
		adapter = null;
		if (activities != null) {
			activities.clear();
			activities = null;
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	// 赞更新
	private class LikeStateListener implements LikeListener {
		@Override
		public void onLiked(int likeID) {
			// Ignores a like ID of 0 and an empty or released list. Only the first activity with a
			// matching ID gains one like and status 1, and the adapter is refreshed even when no
			// row matches.
			if (likeID != 0 && activities != null && !activities.isEmpty()) {

				for (UnionActivity activity : activities) {
					if (activity.getnActivityID() == likeID) {
						activity.setnGoodCount(activity.getnGoodCount() + 1);
						activity.setnUserGoodStatus(1);
						break;
					}
				}

				notifyAdapterChanged(listView);
			}
		}

		@Override
		public void onLikeDone() {
		}
	}

	/** Result of one page of Organization.getActivityList. */
	static class ActivityListCallback implements com.lanvinex.miracle.nets.CompleteListener {
		private final UnionActivityListFragment fragment;
		private final boolean loadMore;

		/**
		 * loadMore is fixed when the request is made, so the result is later appended or used as a
		 * replacement accordingly.
		 */
		ActivityListCallback(UnionActivityListFragment fragment, boolean loadMore) {
			this.fragment = fragment;
			this.loadMore = loadMore;
		}

		@Override
		public void onComplete(Result<Object> result) {
			// Drops results that are null or that arrive after onDetach has cleared refreshView.
			if (result != null && fragment.refreshView != null) {
				fragment.handleListResult(result, loadMore);
			}
		}
	}
}
