/*
 * Lists the users who voted for a project, page by page, inside a layout that supports
 * pull-to-refresh and load-more. initViews registers the fragment with EventBus and wires the
 * layout callbacks, and onDestroy unregisters it. initData reads the Project from the arguments,
 * builds the list and adapter, and starts the first load. getUserListTask requests page nPage, and
 * onRequestListener merges each page into the list and moves nPage forward. onEvent adds the
 * current user to the top of the list after a vote, without fetching again.
 */
package com.lanvinex.miracle.ui.eggeche;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.model.Project;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.eggeche.adapter.GroupMemberAdapter;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ActivityDetailPeopleFragment extends SubBasicFragment implements ViewInitializer,RefreshLoadLayout.OnLoadListener,RefreshLoadLayout.OnRefreshListener{

	private Project item;
	private RefreshLoadLayout p2rv;
	private ListView lv;
	private List<GroupMember> list;
	private GroupMemberAdapter adapter;
	private MyAsyncTask getUserTask;
	/**
	 * The next page to request. It is reset to 1 on refresh and goes up by one after each
	 * successful page.
	 */
	private int nPage = 1;// 默认是第一页
	private int nPageSize = AppConstants.PAGE_SIZE;

	public static ActivityDetailPeopleFragment getInstance(Bundle data) {
		ActivityDetailPeopleFragment instance = new ActivityDetailPeopleFragment();
		instance.setArguments(data);
		return instance;
	}
	/**投票成功后将当前用户加入列表*/
	public void onEvent(SelectionEvent event){
		// The event's own value is not read; any non-null SelectionEvent adds the entry.
		if (event==null) {
			return;
		}
     
     // The entry is built from the user data in prefs. Its time is in seconds, so 5,000 ms becomes
     // 5.
     GroupMember groupMember=new GroupMember();
     groupMember.setnAgencyID(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nAgency));
     groupMember.setStrAgencyName(MiraclePrefs.getString(mContext, R.string.NewMiracle_strAgencyName));
     groupMember.setStrNickName(MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName));
     groupMember.setnTime((int) (System.currentTimeMillis()/1000));
     groupMember.setnUserID(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID));
     groupMember.setStrPhoto(MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));
		// Inserted at index 0 so the new voter appears at the top of the list.
		list.add(0, groupMember);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_detail_people_fragment,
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
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void initViews() {
		// Registered here and unregistered in onDestroy, so events are received for as long as the
		// fragment exists.
		EventBus.getDefault().register(this);
		p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
		lv = (ListView) contentView.findViewById(R.id.lv);
		setListener();
	}

	@Override
	public void initData() {
		// Without a Project, the list and adapter are never created and no request is sent.
		if (!setInputItem())
			return;
		list = new ArrayList<GroupMember>();
		adapter = new GroupMemberAdapter(mContext, list);
		lv.setAdapter(adapter);
		headerRefreshing();
	}

	public void headerRefreshing() {
		 // setRefreshing is posted so it runs on the UI thread after the layout is attached. The
		 // request itself starts right away.
		 p2rv.post(new Runnable() {  
	         @Override  
	         public void run() {  
	        	 p2rv.setRefreshing(true);
	        }
	    });  
		  getUserListTask(false);
	}
	
	@Override
	public void onRefresh() {
		getUserListTask(false);
	}

	@Override
	public void onLoad() {
		// Passing true keeps nPage, so the next page is fetched and appended.
		getUserListTask(true);
	}
	private boolean setInputItem() {
		Bundle bundle = getArguments();
		if (bundle.containsKey(ActivityDetailFragment.ACTIVITY_PROJECT)) {
			Serializable obj = bundle
					.getSerializable(ActivityDetailFragment.ACTIVITY_PROJECT);
			if (obj instanceof Project) {
				item = (Project) obj;
				return true;
			}
		}
		return false;
	}
	@Override
	public void setListener() {
		onRequestListener=new CompleteListener() {
			
			@Override
			public void onComplete(Result<Object> result) {
				if (result.getnFlag()==1) {
					// On page 1 the list is cleared first, so a refresh replaces the old rows
					// instead of appending to them.
					if (nPage==1) {
						list.clear();
					}
					list.addAll(result.getVoteUserList());
					nPage++;
					// With nMaxPage 3, loading page 3 raises nPage to 4, which is greater than 3,
					// so load-more is turned off.
					if (nPage>result.getnMaxPage()) {
						p2rv.setLoadDataEnable(false);
					}
					adapter.notifyDataSetChanged();
				}else if(result.getnFlag()==-1){
					// Flag -1 empties the list.
					list.clear();
					adapter.notifyDataSetChanged();
				}
				// Runs for every flag, ending the refresh or load-more indicator.
				p2rv.setRefreshComplete();
			}
		};
		p2rv.setOnRefreshListener(this);
		p2rv.setOnLoadListener(this);
		p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
	}
	
	private CompleteListener onRequestListener;

	/*** 网络请求 */

	private void getUserListTask(boolean b) {
		// Passing false means a refresh: go back to page 1 and allow load-more again.
		if (!b) {
			nPage = 1;// 表示下拉刷新，则默认是第一页
			p2rv.setLoadDataEnable(true);
		}
		// Cancels an unfinished earlier page request so only one is in flight.
		if (getUserTask != null && getUserTask.getStatus() != AsyncTask.Status.FINISHED)
			getUserTask.cancel(true);
		TreeMap<String, String> map = new TreeMap<String, String>();
		// Requests page nPage of size nPageSize for this project and user from
		// Activity.getProjectVoteUser.
		map.put("nPage", String.valueOf(nPage));
		map.put("nPageSize", String.valueOf(nPageSize));
		map.put("nProjectID", String.valueOf(item.getnProjectID()));
		map.put("nUserID",NetClient.getUserId());
		// 发送请求
		getUserTask = new MyAsyncTask(mContext);
		getUserTask.setListener(onRequestListener);
		getUserTask.setParams(map).setRequestType(MyAsyncTask.RequestType.ENCRYPT)
				.setMethodName("Activity.getProjectVoteUser");
		getUserTask.execute();
	}
}
