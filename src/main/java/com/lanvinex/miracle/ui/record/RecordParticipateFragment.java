/*
 * Shows a paged list of the posts a user has joined, either the signed-in user's or, when the
 * arguments carry another user's id, that user's. Refresh and load-more callbacks from the
 * RefreshLoadLayout both go through getSubcriptionList. That method sends a "News.getUserJoinNews"
 * request and passes the reply to notifyDataChanged. notifyDataChanged replaces or extends
 * subscriptionList and turns further loading on or off by comparing nPage with the reply's max
 * page. Taps on a row, avatar or topic open SubActivity with a FragmentID and ids from the tapped
 * Subscription. A HeightEvent from EventBus removes the row whose news id it carries.
 */
package com.lanvinex.miracle.ui.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.listener.FeedClickListener;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter3;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecordParticipateFragment extends SubBasicFragment
		implements View.OnClickListener, FeedClickListener, ViewInitializer,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
	/**
	 * Argument key; only its presence matters for the mode, its int value becomes nOtherUserID.
	 */
	public static String Other_User_ID = "other_user_id";
	private List<Subscription> subscriptionList;// 参与的乐圈
	private ListView lv;// 列表
	private RefreshLoadLayout p2rv;// 刷新控件
	private Button btBack;// 返回按钮
	private TextView tvTitle;// 标题内容
	private MyAsyncTask asyncTask;
	private int nOtherUserID = 0;
	private boolean isOther = false;
	private final int nPageSize = AppConstants.PAGE_SIZE;
	/**
	 * 1-based page of the last request: raised before a load-more request, reset on refresh,
	 * stepped back when a load-more fails.
	 */
	private int nPage = 1;

	public static RecordParticipateFragment getInstance(Bundle bundle) {
		RecordParticipateFragment f = new RecordParticipateFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.record_participate_fragment,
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
		// 初始化控件
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		tvTitle.setText(R.string.info_participate);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_involved);
		lv = (ListView) contentView.findViewById(R.id.lv_my_involved);
		setListener();
	}

	@Override
	public void initData() {
		isOther = setBundle();
		if (isOther) {
			tvTitle.setText(R.string.info_he_participate);
		}
		// Runs after the possible other-user title change, so the page name passed on matches the
		// title shown.
		setPageFunction(tvTitle.getText().toString().trim()
				+ mContext.getResources().getString(R.string.page));
		// The adapter keeps this same list object, so later clear, add and remove calls followed
		// by notifyAdapter are what update the screen.
		subscriptionList = new ArrayList<Subscription>();
		SubscriptionAdapter3 adapter = new SubscriptionAdapter3(getActivity(),
				subscriptionList);
		lv.setAdapter(adapter);
		adapter.setListener(this);
		p2rv.headerRefreshing();
	}

	@Override
	public void onRefresh() {
		getSubcriptionList(false);
	}

	@Override
	public void onLoad() {
		getSubcriptionList(true);
	}

	private boolean setBundle() {
		boolean isSetFlag = false;
		if (mBundle.containsKey(Other_User_ID)) {
			nOtherUserID = mBundle.getInt(Other_User_ID);
			isSetFlag = true;
		}

		return isSetFlag;
	}

	@Override
	public void setListener() {
		btBack.setOnClickListener(this);
		p2rv.setOnRefreshListener(this);
		p2rv.setOnLoadListener(this);
		// Registered here, during onCreateView, and unregistered in onDetach; onEvent(HeightEvent)
		// depends on this pairing.
		EventBus.getDefault().register(this);
		p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_top_bar_back:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public void onTopicClick(int nFeedIndex) {
		// The adapter's index is used directly on subscriptionList, so both must keep the same
		// order.
		navigationToTopicList(subscriptionList.get(nFeedIndex));
	}

	@Override
	public void onPhotoClick(int nFeedIndex) {
		navigationToPersonCenter(subscriptionList.get(nFeedIndex));
	}

	@Override
	public void onItemClick(int nFeedIndex) {
		navigationToSubDetail(subscriptionList.get(nFeedIndex));
	}

	/* 点击话题 */
	private void navigationToTopicList(Subscription oSubscription) {
		Intent intent = new Intent(getActivity(), SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("FragmentID", 14);
		bundle.putString("subcription_type", oSubscription.getStrTopic());
		bundle.putInt("subcription_topic_id", oSubscription.getnTopicID());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/* 点击头像 */
	private void navigationToPersonCenter(Subscription oSubscription) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("rcuserid", oSubscription.getnUserID());
		bundle.putString("rcname", oSubscription.getStrNickName());
		bundle.putInt("FragmentID", 44); // 44对方个人信息界面
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/* 点击详情 */
	private void navigationToSubDetail(Subscription oSubscription) {
		// A news id of -1 marks an entry with no detail screen, so nothing opens.
		if (oSubscription.getnNewsID() == -1)
			return;
		Intent intent = new Intent();
		intent.setClass(getActivity(), SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("subcription_id", oSubscription.getnNewsID());
		bundle.putInt("subcription_userid", oSubscription.getnUserID());
		// Types 0, 1 and 2 choose fragments 1, 16 and 17; any other type starts SubActivity with
		// no FragmentID in the bundle.
		switch (oSubscription.getnType()) {
		case 0:
			bundle.putInt("FragmentID", 1); // 文字详情界面
			break;
		case 1:
			bundle.putInt("FragmentID", 16); // 图片详情界面
			break;
		case 2:
			bundle.putInt("FragmentID", 17); // 视频详情界面
			break;
		default:
			break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 获取小乐圈数据
	 */
	public void getSubcriptionList(final boolean loadMore) {
		// An unfinished earlier request is cancelled, so a slow reply to an old page is not meant
		// to land after a newer request.
		if (asyncTask != null
				&& asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			asyncTask.cancel(true);
		}
		asyncTask = new MyAsyncTask(getActivity());
		asyncTask.setListener(new CompleteListener() {

			@Override
			public void onComplete(Result<Object> result) {
				// p2rv is nulled in onDetach, so a reply that arrives after detach is dropped
				// here.
				if (p2rv == null)
					return;
				notifyDataChanged(result, loadMore);
			}
		});
		// Example: when pages 1 and 2 are shown, load-more sends nPage 3; if that reply fails,
		// notifyDataChanged sets it back to 2.
		if (loadMore) {
			nPage++;
		} else {
			nPage = 1;
			// A refresh starts the list over, so load-more is enabled again until the reply shows
			// the last page.
			p2rv.setLoadDataEnable(true);
		}
		TreeMap<String, String> treeMap = new TreeMap<>();
		treeMap.put("nUserID", isOther ? String.valueOf(nOtherUserID)
				: NetClient.getUserId());
		treeMap.put("nPageSize", String.valueOf(nPageSize));
		treeMap.put("nPage", String.valueOf(nPage));
		asyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
				.setMethodName("News.getUserJoinNews").setParams(treeMap);
		asyncTask.execute();
	}

	private void notifyDataChanged(Result<Object> result, boolean isLoadMore) {
		// An error result keeps the list as it was; a failed load-more steps the page back.
		if(result.getnFlag()!=1){
			ToastUtil.showMessage(getActivity(), result.getStrError());
			if (isLoadMore) {
				nPage--;
			}
			// Loading is re-enabled even after an error, so the user can retry by scrolling or
			// pulling.
			p2rv.setLoadDataEnable(true);
			p2rv.setRefreshComplete();
			return;
		}
		List<Subscription> list = result.getNewList();
		// On refresh the list is cleared even when the reply holds no items, which leaves the
		// screen empty.
		if(!isLoadMore) {
			subscriptionList.clear();
		}
		if (list != null && !list.isEmpty()) {
			subscriptionList.addAll(list);
		}
		notifyAdapter(lv);
		p2rv.setRefreshComplete();
		// Example: with a max page of 3, nPage 2 keeps load-more on and nPage 3 turns it off.
		p2rv.setLoadDataEnable(nPage < result.getnMaxPage() ? true : false);
	}

	/** 更新Adapter数据 */
	private void notifyAdapter(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		BaseAdapter wrappedAdapter = null;
		if (adapter instanceof WrapperListAdapter) {
			wrappedAdapter = (BaseAdapter) ((WrapperListAdapter) adapter)
					.getWrappedAdapter();
		} else {
			wrappedAdapter = (BaseAdapter) adapter;
		}
		wrappedAdapter.notifyDataSetChanged();
	}

	/** 从列表中删除相关内容 */
	private void deleteNewsForList(int feedid) {
		// An id of 0 is ignored; otherwise only the first entry with that news id is removed.
		if (feedid == 0 || subscriptionList == null
				|| subscriptionList.isEmpty()) {
			return;
		}
		for (int i = 0; i < subscriptionList.size(); i++) {
			if (subscriptionList.get(i).getnNewsID() == feedid) {
				subscriptionList.remove(i);
				break;
			}
		}
		notifyAdapter(lv);
	}

	/**
	 * EventBus delivers events to public onEvent methods by parameter type; a null event is
	 * ignored.
	 */
	public void onEvent(HeightEvent event) {
		if (event != null) {
			int feedid = event.getNewsId();
			deleteNewsForList(feedid);
		}
	}

	@Override
	public void onDetach() {
		// Unregistering first stops events from reaching the list that is nulled just below; the
		// pending request is cancelled as well.
		EventBus.getDefault().unregister(this);
		tvTitle = null;
		btBack = null;
		p2rv = null;
		lv = null;
		subscriptionList = null;
		cancelTask(asyncTask);
		asyncTask = null;
		super.onDetach();
	}
}
