/*
 * Shows a paged grid of moment posts, either the signed-in user's own or, when the arguments carry
 * Other_User_ID, another user's. Header and footer pulls on the PullToRefreshView call
 * getSubcription. That method starts the inner SubscriptionTask, which builds the request from the
 * fragment's page fields on a background thread and merges the parsed result into listNews on the
 * UI thread. EventBus events edit single items in place: PositionEvent records a like, CountEvent
 * bumps the operation count, HeightEvent removes a post, and SyncEvent reloads from the top.
 * onDetach unregisters from EventBus before it releases views, the list and the running task.
 */
package com.lanvinex.miracle.ui.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CountEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.record.adapter.DynamicPicAdapter;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecordMomentFragment extends SubBasicFragment implements
		OnClickListener, OnItemClickListener,ViewInitializer{

	/**
	 * Argument key. Its presence alone switches the fragment to showing another user's moments.
	 */
	public static String Other_User_ID = "other_user_id";

	// use when request
	private int nPageSize = 18;
	/**
	 * One-based number of the next page to request. handleResult advances it and getSubcription
	 * resets it on refresh.
	 */
	private int nPage = 1;
	/**
	 * Only used when isOther is true, as the nUserID request value.
	 */
	private int nOtherUserID = 0;

	private PullToRefreshView p2rv;
	private GridView gv;
	private TextView tvTitle;
	private Button btBack;
	private List<Subscription> listNews;
	private DynamicPicAdapter adapter;
	private boolean isOther = false;

	private SubscriptionTask getSubscription;

	public static RecordMomentFragment getInstance(Bundle bundle){
		RecordMomentFragment recordMomentFragment = new RecordMomentFragment();
        recordMomentFragment.setArguments(bundle);
        return recordMomentFragment;
    }

    /**
     * Unlike the other handlers, this one does not check the event for null.
     */
    public void onEvent(PositionEvent event){
        updataLike(event.getId());
    }

    public void onEvent(CountEvent event){
        if (event != null)
            updataOption(event.getNewsId());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.record_my_moment_fragment,
				container, false);
		initViews();
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		p2rv = (PullToRefreshView) contentView.findViewById(R.id.p2rv_info_dynamics);
		gv = (GridView) contentView.findViewById(R.id.gv_info_dynamics);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		tvTitle.setText(R.string.info_my_moment);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		setListener();
	}

    @Override
    public void onStart() {
        // Only for the user's own moments: the stored Info_nUpdata flag is set back from 1 to 0
        // each time the page starts.
        if (!isOther && MiraclePrefs.getInt(mContext,R.string.Info_nUpdata) == 1)
            MiraclePrefs.putInt(mContext,R.string.Info_nUpdata,0);
        super.onStart();
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // Must run before setPageFunction, because the title it may change becomes part of the
        // page name.
        isOther = setBundle();
        if (isOther)
            tvTitle.setText(R.string.info_he_moment);
        setPageFunction(tvTitle.getText().toString().trim() + mContext.getResources().getString(R.string.page));
        listNews = new ArrayList<Subscription>();
        adapter = new DynamicPicAdapter(mContext, listNews);
        gv.setAdapter(adapter);
        p2rv.headerRefreshing();
    }

	private boolean setBundle() {
		// Presence is tested rather than the value, so a stored id of 0 still counts as another
		// user.
		if (mBundle.containsKey(Other_User_ID)) {
			this.nOtherUserID = mBundle.getInt(Other_User_ID);
			return true;
		}
		return false;
	}

	@Override
	public void setListener() {
		p2rv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getSubcription(false);
					}
				});
		p2rv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						getSubcription(true);
					}
				});
		btBack.setOnClickListener(this);
		gv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gv_info_dynamics:
			Intent intent = new Intent();
			intent.setClass(mContext, SubActivity.class);
			Bundle bundle = new Bundle();
			// The tapped post itself is passed to SubActivity as a Serializable extra.
			bundle.putSerializable("subcription_detail", listNews.get(position));
			// Post type picks the FragmentID: 0 gives 1, 1 gives 16 and 2 gives 17. Any other type
			// puts no FragmentID, but the activity is still started.
			switch (listNews.get(position).getnType()) {
			case 0:
				bundle.putInt("FragmentID", 1);
				break;
			case 1:
				bundle.putInt("FragmentID", 16);
				break;
			case 2:
				bundle.putInt("FragmentID", 17);
				break;
			}
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		}

	}

	private void getSubcription(boolean isLoadMore) {
		// A header refresh restarts at page 1 and turns footer loading back on, since an earlier
		// last page may have disabled it.
		if (!isLoadMore) {
			nPage = 1;
			p2rv.setEnablePullLoadMoreDataStatus(true);
		}
		// AsyncTask.cancel keeps a cancelled task's onPostExecute from running, so a stale
		// response never reaches handleResult.
		if (getSubscription != null
				&& getSubscription.getStatus() != AsyncTask.Status.FINISHED) {
			getSubscription.cancel(true);
		}
		getSubscription = new SubscriptionTask();
		getSubscription.execute();
	}

	/**
	 * remove new from the list，update UI
	 *
	 * @param newId
	 */
	private void deleteNewsForList(int newId) {
		// Returns early for id 0, for a list already cleared by onDetach, or for an empty list.
		if (newId == 0 || listNews == null || listNews.size() <= 0)
			return;
		for (int i = 0; i < listNews.size(); i++) {
			if (listNews.get(i).getnNewsID() == newId) {
				// Breaking right after the removal avoids reading past the shifted indices. Only
				// the first matching post is removed.
				listNews.remove(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * refresh the list
	 * @param event
	 */
	public void onEvent(SyncEvent event) {
		// p2rv is null after onDetach, so a late SyncEvent is ignored.
		if (p2rv != null) {
			p2rv.headerRefreshing();
		}
	}

	private void updataLike(int newId) {
		if (newId == 0 || listNews == null || listNews.size() <= 0)
			return;
		for (int i = 0; i < listNews.size(); i++) {
			if (listNews.get(i).getnNewsID() == newId) {
				// Each event adds exactly one like and marks the user as having liked. A repeated
				// event for the same post adds another.
				listNews.get(i).setnGoodCount(listNews.get(i).getnGoodCount() + 1);
				listNews.get(i).setnUserGoodStatus(1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	 private void updataOption(int newId) {
	    if (newId == 0 || listNews == null || listNews.size() <= 0)
	        return;
		    for (int i = 0; i < listNews.size(); i++) {
		        if (listNews.get(i).getnNewsID() == newId) {
		            // Same lookup as updataLike, but only the operation count goes up by one.
		            listNews.get(i).setnOperationCount(listNews.get(i).getnOperationCount() + 1);
		            break;
		        }
            }
            adapter.notifyDataSetChanged();
	    }

    public void onEvent(HeightEvent event){
        if (event != null)
            deleteNewsForList(event.getNewsId());
    }

	private class SubscriptionTask extends
			AsyncTask<Integer, Void, Result<Subscription>> {

		@Override
		protected Result<Subscription> doInBackground(Integer... params) {
			// The varargs are ignored. The request reads nPage, nPageSize, isOther and
			// nOtherUserID from the fragment while running on the background thread.
			return requestMoments(params);
		}

		@Override
		protected void onPostExecute(Result<Subscription> result) {
			handleResult(result);
		}

		protected Result<Subscription> requestMoments(Integer... params) {
			TreeMap<String, String> argc = new TreeMap<String, String>();
			argc.put("nPage", String.valueOf(nPage));
			argc.put("nPageSize", String.valueOf(nPageSize));
			String userID = isOther ? String.valueOf(nOtherUserID) : NetClient.getUserId();
			argc.put("nUserID", userID);
			String reponse = NetClient.postSignedWithParams(mContext,
					"News.getUserNews", argc);
			// Logs the raw response at verbose level before parsing.
			Log.v("get moment", reponse);
			Result<Subscription> result = ResultParser
					.parseSubscriptionResult(reponse);

			return result;
		}

		protected void handleResult(Result<Subscription> result) {
			// For example, with nMaxPage 2, loading page 2 moves nPage to 3, which is greater than
			// 2, so footer loading is disabled. Page 1 replaces the list and later pages append.
			if (result.getnFlag() == 1) {
				if (nPage == 1)
					listNews.clear();
				listNews.addAll(result.getNewsList());
				nPage++;
				if (nPage > result.getnMaxPage()) {
					p2rv.setEnablePullLoadMoreDataStatus(false);

				}

				adapter.notifyDataSetChanged();
			} else if (result.getnFlag() == 0) {
				ToastUtil.show(mContext, result.getStrError());
			}
			// Called for every flag, so the pull indicator always ends, even on an error response.
			p2rv.setRefreshComplete();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDetach() {
		// Unregistering first keeps events from touching listNews or adapter after they are set to
		// null.
		EventBus.getDefault().unregister(this);
		tvTitle = null;
		btBack = null;
		p2rv = null;
		gv = null;
		listNews = null;
		// Drops Fresco's in-memory image cache when the grid goes away.
		FrescoHelper.clearMemoryCache();
		adapter = null;
		cancelTask(getSubscription);
		getSubscription = null;
		System.gc();
		super.onDetach();
	}
}
