/*
 * Runs a search screen with three modes (users, posts and club activities) chosen from a drop-down
 * popup, plus a keyword history shown under the search box. The history is read from preferences
 * in setupHistory, narrowed as the user types by filterHistory, and written back in onPause. A
 * search goes through loadSearch to one of three UserSession requests; each callback reads its
 * results from a NewsCacheManager cache slot, not from the callback map, and then updates the page
 * counter and result list. Observers registered in initData keep like, comment and follow state in
 * the result lists current, and onDetach unregisters them.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.mode.CacheData;
import com.lanvinex.miracle.mode.DataUpdateNotifier;
import com.lanvinex.miracle.mode.NewsCacheManager;
import com.lanvinex.miracle.mode.NewsStore;
import com.lanvinex.miracle.mode.UserDataNotifier;
import com.lanvinex.miracle.mode.listener.DataListener;
import com.lanvinex.miracle.mode.listener.DataUpdateListener;
import com.lanvinex.miracle.mode.listener.ViewPagerObserver;
import com.lanvinex.miracle.nets.MyNetCallBack;
import com.lanvinex.miracle.nets.UserSession;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter;
import com.lanvinex.miracle.ui.adapter.SearchHistoryAdapter;
import com.lanvinex.miracle.ui.adapter.SubscriptionAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.adapter.UserAdapter;
import com.lanvinex.miracle.util.AnimationHelper;
import com.lanvinex.miracle.util.KeyboardUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.PreferenceUtil;
import com.lanvinex.miracle.util.TaskExecutor;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.web.WebViewUtils;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the Handler callback for the delayed history hide and as the listener for clicks, list
 * rows, the keyboard search action and pull-to-refresh or load-more events.
 */
public class SearchFragment extends SubBasicFragment implements Handler.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
	/**
	 * momentPage is the last page loaded by both the post search and the club activity search;
	 * selectedPosition is the index into subscriptionList of the post whose like request is
	 * pending.
	 */
	int momentPage = 1, selectedPosition;
	/**
	 * The page sizes serve as the request size and also as the threshold for the last page: a
	 * reply shorter than the page size turns off load-more.
	 */
	private int momentPageSize = 10, manPage = 1, manPageSize = 10;
	SearchType searchType;
	String keyword;
	Handler handler;
	private View historyFooterView;
	UserAdapter.OnAttentionListener attentionListener;
	/**
	 * displayList is the part of the history currently shown and is the list given to
	 * historyAdapter; historyList is the full history that onPause saves; subscriptionList holds
	 * post results.
	 */
	List<Serializable> displayList, historyList, subscriptionList;
	List<ClubActivity> clubActivityList;
	List<User> userList;
	User currentUser;
	SearchHistoryAdapter historyAdapter;
	SubscriptionAdapter subscriptionAdapter;
	ClubActivityAdapter activityAdapter; // 我要活动的适配器
	UserAdapter userAdapter;
	ImageLoader imageLoader;
	EditText searchEdit;
	ListView listView, historyListView;
	RefreshLoadLayout refreshLayout;
	TypePopupWindow typePopup;
	TextView typeSelector;
	LoadingDialog loadingDialog;
	public static final int TYPE_DEFAULT = 0, TYPE_OTHER = 2;
	public static final String USER_LIST_TYPE = "user_list_type";
	/**
	 * A pending message with this code means a slide-out is under way; showHistory checks for it
	 * and removes it.
	 */
	private static final int MSG_CLEAR_FINISH = 0;
	/**
	 * Set in onDetach so hideHistory's background task stops queuing the hide message.
	 */
	boolean detached = false;
	private RelativeLayout topBar;
	private TextView emptyText;
	private int tabIndex = 0;

	/**
	 * Selects which request loadSearch sends.
	 */
	enum SearchType {
		MAN, MOMENT,CLUBACTIVITY
	}

	private LinearLayout historyLayout;
	private ImageButton backButton;
	private ImageView clearButton;

	/**
	 * New instances start in post search with an empty keyword, and the handler sends its messages
	 * back to handleMessage.
	 */
	public SearchFragment() {
		searchType = SearchType.MOMENT;
		keyword = "";
		handler = new Handler(this);
	}

	/**
	 * Use this instead of the constructor so the arguments bundle is attached before the fragment
	 * is added.
	 */
	public static SearchFragment newInstance(Bundle bundle) {
		SearchFragment self = new SearchFragment();
		self.setArguments(bundle);
		return self;
	}

	int defaultType = TYPE_OTHER;

	/**
	 * A user update changes that user's follow status both in the user results and in every post
	 * result written by that user.
	 */
	private DataListener dataListener = new DataListener() {

		@Override
		public void onDataUpdate(User user) {
			if (user == null) {
				return;
			}
			updateUser((Serializable) user);
			updateUserFollow(user.getnUserID(), user);
		}
	};

	/**
	 * 点赞状态更新
	 */
	private ViewPagerObserver viewPagerObserver = new ViewPagerObserver() {

		@Override
		public void onSubscriptionGoodClicked(int newsId) {
			updateGood(newsId);
		}

		@Override
		public void onSubscriptionDeleted(int newsId) {
			removeSubscription(newsId);
		}

		@Override
		public void onSubscriptionCommented(int newsId, Serializable data) {
			updateComment(newsId, data);
		}
	};

	/**
	 * Applies only User updates, and only to the user result list.
	 */
	private DataUpdateListener dataUpdateListener = new DataUpdateListener() {

		@Override
		public void onDataUpdate(Object obj) {
			if (obj instanceof User) {
				updateUser((Serializable) obj);
			}

		}
	};

	private DataUpdateListener cacheListener = new DataUpdateListener() {

		@Override
		public void onDataUpdate(Object obj) {
		}

	};
	private DataUpdateListener cacheClearListener = new DataUpdateListener() {

		@Override
		public void onDataUpdate(Object data) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_search, null);
		// bindViews runs first because initData (through setupHistory) uses historyListView,
		// refreshLayout and historyLayout.
		initViews();

		return contentView;
	}

	private void initViews() {
		bindViews();
		initData();
	}

	/**
	 * The five registrations here are matched by the unregister calls in onDetach, which keeps the
	 * singletons from holding this fragment after it is detached.
	 */
	private void initData() {
		loadingDialog = new LoadingDialog(mContext);
		displayList = new ArrayList<Serializable>();
		historyList = new ArrayList<Serializable>();
		userList = new ArrayList<User>();
		subscriptionList = new ArrayList<Serializable>();
		clubActivityList = new ArrayList<ClubActivity>();
		imageLoader = ImageLoader.getInstance();
		NewsStore.getInstance().register(viewPagerObserver);
		DataUpdateNotifier.getInstance().register(dataUpdateListener);
		UserDataNotifier.getInstance().register(dataListener);
		NewsCacheManager.getInstance().register(cacheListener);
		NewsCacheManager.getInstance().register(cacheClearListener);
		setupHistory();
		initExtras();
	}

	private void initExtras() {
	}

	private void setupHistory() {
		// Uses the same preference key that onPause writes to, so the history survives between
		// sessions.
		historyList.addAll(PreferenceUtil.getList(mContext,
				R.string.all_search_history));
		historyFooterView = LayoutInflater.from(mContext).inflate(R.layout.foot_search_clean_history,
				null);
		// The footer is added before setAdapter, which older Android versions require. It occupies
		// the row just after the last entry, at position displayList.size(), and onItemClick
		// treats a tap on that row as "clear history".
		historyListView.addFooterView(historyFooterView);
		// With no stored history the list view is hidden, and so is its clear footer.
		if (historyList.size() < 1) {
			historyListView.setVisibility(View.GONE);
		}
		// The adapter is given displayList itself. Later code changes displayList and calls
		// notifyDataSetChanged to refresh the rows.
		historyAdapter = new SearchHistoryAdapter(
				mContext, displayList, R.layout.listitem_search_history,
				historyItemClickListener);
		historyListView.setAdapter(historyAdapter);
		refreshLayout.setVisibility(View.GONE);
		displayList.addAll(historyList);
		historyLayout.setVisibility(View.VISIBLE);
	}

	private void bindViews() {
		backButton = (ImageButton) contentView.findViewById(R.id.frag_search_ibt_back);
		refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_list_p2rv);
		listView = (ListView) contentView.findViewById(R.id.frag_search_list_lv);
		historyListView = (ListView) contentView
				.findViewById(R.id.frag_search_history_list_lv);
		searchEdit = (EditText) contentView.findViewById(R.id.frag_search_xet_search);
		clearButton = (ImageView) contentView.findViewById(R.id.frag_search_iv_search_del);
		typeSelector = (TextView) contentView.findViewById(R.id.frag_search_select_item);
		emptyText = (TextView) contentView.findViewById(R.id.frag_search_tv_nothing);
		topBar = (RelativeLayout) contentView.findViewById(R.id.frag_search_top_bar);
		historyLayout = (LinearLayout) contentView
				.findViewById(R.id.frag_search_history_list_llyt);
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		// The scroll listener's data callback asks for the next page, the same as onLoad.
		refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(
				ImageLoader.getInstance(), false, false, refreshLayout,
				new RefreshLoadOnScrollListener.OnDataLoadListener() {

					@Override
					public void onLoadData() {
						loadSearch(true);
					}
				}));
		listView.setOnItemClickListener(this);
		historyListView.setOnItemClickListener(this);
		searchEdit.setOnEditorActionListener(this);
		clearButton.setOnClickListener(this);
		typeSelector.setOnClickListener(this);
		historyItemClickListener = new SearchHistoryAdapter.OnHistoryClickListener() {

			@Override
			public void onClick(int position) {
			}
		};

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke filters the history again, so the history panel shows only
				// entries that contain the typed text.
				filterHistory(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable et) {

				String text = et.toString();
				// An empty box hides the results area. Any text shows it, even before a search has
				// run.
				if (text.equals("")) {
					refreshLayout.setVisibility(View.GONE);
				} else {
					refreshLayout.setVisibility(View.VISIBLE);
				}
				setClearButtonVisible(!TextUtils.isEmpty(text));

			}
		});

		// A like or unlike tap on a post row is passed on with the row position, which requestGood
		// uses as an index into subscriptionList.
		subscriptionClickListener = new SubscriptionAdapter.OnItemActionListener() {

			@Override
			public void onGood(boolean isGood, int position) {
				requestGood(isGood, position);
			}
		};
		attentionListener = new UserAdapter.OnAttentionListener() {

			@Override
			public void toAttention(int id, boolean add, int pos) {

			}
		};
	}

	private void setClearButtonVisible(boolean visible) {
		clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The position is kept in selectedPosition because requestNewsGood reads the post from there.
	 * Only Subscription entries send a request.
	 */
	private void requestGood(boolean flag, int position) {
		selectedPosition = position;
		if (subscriptionList.get(selectedPosition) instanceof Subscription) {
			loadingDialog.show();
			requestNewsGood(flag);
		}
	}

	/** 点赞/取消点赞 */
	private void requestNewsGood(boolean isGood) {
		// TreeMap keeps the request parameters sorted by key name.
		TreeMap<String, Serializable> paramsMap = new TreeMap<String, Serializable>();
		paramsMap.put("nUserID", UserSession.getUserId());
		Subscription subscription = (Subscription) subscriptionList
				.get(selectedPosition);
		paramsMap.put("nNewsID", String.valueOf(subscription.getnNewsID()));
		// "1" asks to like the post and "0" asks to remove the like.
		paramsMap.put("nType", String.valueOf(isGood ? "1" : "0"));
		UserSession.request(mContext, "News.isGood", paramsMap,
				new MyNetCallBack() {

					@Override
					public void onCacheCallBack(Map<?, ?> objMap) {
					}

					// The loading dialog closes on both failure and success. The cache callback
					// leaves it open.
					@Override
					public void onMyFailed(Map<?, ?> objMap) {
						loadingDialog.dismiss();
					}

					@Override
					public void onMySuccess(Map<?, ?> objMap) {
						loadingDialog.dismiss();
					}

				});
	}

	@Override
	public void onClick(View v) {
		// Handles the back button, the type selector and the clear icon next to the search box.
		switch (v.getId()) {
		case R.id.frag_search_ibt_back:
			onBackPressed();
			break;
		case R.id.frag_search_select_item:
			// The popup is built the first time it is needed and then reused. The isShowing check
			// prevents a second show while it is open.
			if (typePopup == null) {
				typePopup = new TypePopupWindow(mContext);
			}
			if (!typePopup.isShowing()) {
				typePopup.showAsDropDown(typeSelector);
			}
			break;

		case R.id.frag_search_iv_search_del:
			// Clearing the text also fires the TextWatcher, which hides the results area and the
			// clear icon and shows the full history again.
			searchEdit.setText("");
			emptyText.setVisibility(View.GONE);
			filterHistory("");
			if (displayList == null) {
				displayList.clear();
				displayList.addAll(historyList);
				historyAdapter.notifyDataSetChanged();
				if (displayList.size() > 0) {
					if (historyListView.getFooterViewsCount() == 0) {
						historyListView.addFooterView(historyFooterView);
					}
					showHistory();
				}
			}
			break;
		}

	}

	@Override
	public void onLoad() {
		// Load-more appends the next page. onRefresh below reloads from page 1 and replaces the
		// list.
		loadSearch(true);
	}

	@Override
	public void onRefresh() {
		loadSearch(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.frag_search_list_lv:

			// Subtracting the header count turns the ListView position into an index in the data.
			// For example, with one header, position 3 becomes index 2.
			int index = position - listView.getHeaderViewsCount();
			// The adapter item's type decides which screen opens: a user profile, a post (as a web
			// page or a detail screen) or a club activity.
			if (listView.getAdapter().getItem(index) instanceof User) {
				KeyboardUtils.hideSoftInput(mContext, searchEdit);

				// The user's id and nickname are taken from userList at the same index and passed
				// to SubActivity.
				if (userList != null && userList.size() > 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(getActivity(), SubActivity.class);
					bundle.putInt("rcuserid", userList.get(index).getnUserID()); 
					bundle.putString("rcname", userList.get(index).getStrNickName()); 
					bundle.putInt("FragmentID",44);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (listView.getAdapter().getItem(index) instanceof Subscription) {
				KeyboardUtils.hideSoftInput(mContext, searchEdit);
				imageLoader.clearMemoryCache();
				// A post with a non-empty URL opens in a web view and the method returns.
				// Otherwise openSubscription picks a detail screen from the post type.
				if (subscriptionList.get(index) instanceof Subscription) {
					String str_url = ((Subscription) subscriptionList
							.get(index)).getStrUrl();
					Logger.info("SubscriptionFragment", "" + str_url);
					if (!TextUtils.isEmpty(str_url)) {
						WebViewUtils.open(
								mContext, str_url);
						return;
					}

					openSubscription((Subscription) subscriptionList.get(index));
				}
			} else if (listView.getAdapter().getItem(index) instanceof ClubActivity) {
				KeyboardUtils.hideSoftInput(mContext, searchEdit);
				imageLoader.clearMemoryCache();
				Bundle bundle = new Bundle();
				bundle.putInt("FragmentID", 63);
				bundle.putSerializable("clubActivityData",clubActivityList.get(position));
				Intent intent = new Intent();
				intent.setClass(getActivity(), SubActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.frag_search_history_list_lv:

			// If displayList holds 3 entries, rows 0 to 2 are keywords and row 3 is the clear
			// footer.
			int indexHistory = position - historyListView.getHeaderViewsCount();
			if (displayList.size() > 0) {
				// the footer below the last entry clears the whole history
				if (indexHistory == displayList.size()) {
					// Both lists are emptied here. The stored copy is overwritten with the empty
					// list at the next onPause.
					displayList.clear();
					historyList.clear();
					historyAdapter.notifyDataSetChanged();
					hideHistory();
				} else {
					KeyboardUtils.hideSoftInput(mContext, searchEdit);
					keyword = displayList.get(indexHistory).toString();
					// A blank history entry shows a tip instead of starting a search.
					if (keyword.isEmpty()) {
						ToastUtil.showToast(
								mContext,
								mContext.getResources().getString(
										R.string.error_exit_tips));
						return;
					}
					// setText fires the TextWatcher, which filters displayList down to entries
					// that contain the keyword. The check below then adds the keyword to the front
					// only if that filtered list lacks it.
					searchEdit.setText(keyword);
					if (!displayList.contains(keyword)) {
						displayList.add(0, keyword);
						historyAdapter.notifyDataSetChanged();
					}
					// refresh starts a page-1 search for the chosen keyword. The history panel
					// then slides out and the results area is shown.
					refresh();
					hideHistory();
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	private void openSubscription(Subscription subscription) {
		Intent intent = new Intent();
		intent.setClass(mContext, SubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("subcription_detail", subscription);

		// Post types 0, 1 and 2 each map to a detail screen id. Any other type leaves FragmentID
		// out of the bundle.
		switch (subscription.getnType()) {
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
	}

	/**
	 * whetherAdd true asks for the page after the current one and appends it. false asks for page
	 * 1 and replaces the list.
	 */
	private void loadSearch(boolean whetherAdd) {

		if (searchType == SearchType.MOMENT) {
			loadNewsSearch(whetherAdd);
		} else if (searchType == SearchType.MAN) {
			loadUserSearch(whetherAdd);
		} else if(searchType == SearchType.CLUBACTIVITY){
			loadClubSearch(whetherAdd);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (v.getId()) {
		case R.id.frag_search_xet_search:
			// Only the keyboard's search action starts a search. Other editor actions fall through
			// to return false.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				refreshLayout.setVisibility(View.VISIBLE);
				// The keyword is trimmed, so input made only of spaces counts as empty and shows
				// the "nothing to search" tip.
				keyword = searchEdit.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					ToastUtil.showTips(mContext, mContext.getResources()
							.getString(R.string.search_null_tips));
					return false;
				}
				
				// displayList is cleared before saveKeyword. If the keyword is new, the list then
				// holds only that keyword.
				displayList.clear();
				saveKeyword();
				historyAdapter.notifyDataSetChanged();
				refresh();
				KeyboardUtils.hideSoftInput(mContext, searchEdit);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		return false;
	}

	private void loadUserSearch(final boolean whetherAdd) {
		// A fresh search turns load-more back on, since an earlier short page may have turned it
		// off.
		if (!whetherAdd) {
			refreshLayout.setLoadDataEnable(true);
		}
		TreeMap<String, Serializable> paramsMap = new TreeMap<String, Serializable>();
		// With manPage at 1, loading more sends nPage "2". A refresh always sends "1".
		paramsMap
				.put("nPage", String.valueOf(whetherAdd ? manPage + 1 : 1));
		paramsMap.put("nPageSize", String.valueOf(manPageSize));
		paramsMap.put("nUserID", UserSession.getUserId());
		paramsMap.put("nType", String.valueOf(2));
		paramsMap.put("strKeyWords", keyword);
		UserSession.request(mContext,
				"News.getUserRelationList", paramsMap,
				new MyNetCallBack() {
					@Override
					public void onCacheCallBack(Map<?, ?> objMap) {
						handleResult(true);
					}

					@Override
					public void onMyFailed(Map<?, ?> objMap) {
						handleResult(false);
					}

					@Override
					public void onMySuccess(Map<?, ?> objMap) {
						handleResult(true);
					}

					@SuppressWarnings("unchecked")
					private void handleResult(boolean isOk) {
						if (isOk) {
							// Results are read from the USER_SEARCH cache slot rather than from
							// objMap, so cache and success callbacks are handled the same way.
							CacheData<List<User>> cacheData = (CacheData<List<User>>) NewsCacheManager
									.getInstance().getCacheData(NewsCacheManager.USER_SEARCH);
							List<User> list = cacheData == null ? null : cacheData.getmObjects();
							int length = list == null ? 0 : list.size();
							// Paging trace: after a refresh, manPage is 1 and the list is
							// replaced. A load-more that returns 10 users raises manPage to 2. One
							// that returns 0 leaves it at 1, so the same page is asked for again
							// next time.
							if (!whetherAdd) {
								manPage = 1;
								userList.clear();
							} else if (length > 0) {
								manPage++;
							}
							if (list != null) {
								userList.addAll(list);
							}
							// A page shorter than manPageSize, for example 4 of 10, is treated as
							// the last page and turns off load-more.
							if (length < manPageSize) {
								refreshLayout.setLoadDataEnable(false);
							}
						}
						if (userAdapter != null) {
							userAdapter.notifyDataSetChanged();
						}
						// This runs on failure too, so the refresh indicator always stops and the
						// empty text reflects the list as it stands.
						onDataLoaded(userList);
					}
				});
	}

	/**
	 * Follows the same paging steps as loadUserSearch, but uses momentPage, the NEWS_SEARCH cache
	 * slot and subscriptionList.
	 */
	private void loadNewsSearch(final boolean whetherAdd) {
		if (!whetherAdd) {
			refreshLayout.setLoadDataEnable(true);
		}
		TreeMap<String, Serializable> paramsMap = new TreeMap<String, Serializable>();
		paramsMap.put("nPage",
				String.valueOf(whetherAdd ? momentPage + 1 : 1));
		paramsMap.put("nPageSize", String.valueOf(momentPageSize));
		paramsMap.put("nUserID", UserSession.getUserId());
		paramsMap.put("strContent", keyword);
		UserSession.request(mContext, "News.searchNews",
				paramsMap, new MyNetCallBack() {

					@Override
					public void onCacheCallBack(Map<?, ?> objMap) {
						handleResult(true);
					}

					@Override
					public void onMyFailed(Map<?, ?> objMap) {
						handleResult(false);
					}

					@Override
					public void onMySuccess(Map<?, ?> objMap) {
						handleResult(true);
					}

					@SuppressWarnings("unchecked")
					private void handleResult(boolean isOk) {
						if (isOk) {
							CacheData<List<Subscription>> cacheData = (CacheData<List<Subscription>>) NewsCacheManager
									.getInstance().getCacheData(NewsCacheManager.NEWS_SEARCH);
							List<Subscription> list = cacheData == null ? null : cacheData.getmObjects();
							int length = list == null ? 0 : list.size();
							if (!whetherAdd) {
								momentPage = 1;
								subscriptionList.clear();
							} else if (length > 0) {
								momentPage++;
							}
							if (list != null) {
								subscriptionList.addAll(list);
							}
							if (length < momentPageSize) {
								refreshLayout.setLoadDataEnable(false);
							}
						}
						if (subscriptionAdapter != null) {
							subscriptionAdapter.notifyDataSetChanged();
						}
						onDataLoaded(subscriptionList);
					}
				});
	}

	/**
	 * 搜索俱乐部活动
	 * @param whetherAdd 是否添加
	 * */
	private void loadClubSearch(final boolean whetherAdd) {
		// Club activity search shares momentPage and momentPageSize with post search. Switching
		// types goes through refresh, which resets the shared page to 1.
		if (!whetherAdd) {
			refreshLayout.setLoadDataEnable(true);
		}
		TreeMap<String, Serializable> paramsMap = new TreeMap<String, Serializable>();
		paramsMap.put("nPage",whetherAdd?momentPage+1:1);
		paramsMap.put("nPageSize", momentPageSize);
		paramsMap.put("nUserid", UserSession.getUserId());
		paramsMap.put("strSearch", keyword);
		// 俱乐部搜素
		UserSession.request(mContext, "OrgActivity.orgActivitySearch",paramsMap, new MyNetCallBack() {
					// 缓存
					@Override
					public void onCacheCallBack(Map<?, ?> objMap) {
						handleResult(true);
					}
					// 失败
					@Override
					public void onMyFailed(Map<?, ?> objMap) {
						handleResult(false);
					}

					// 成功
					@Override
					public void onMySuccess(Map<?, ?> objMap) {
						handleResult(true);
					}

					@SuppressWarnings("unchecked")
					private void handleResult(boolean isOk) {
						if (isOk) {
							CacheData<List<ClubActivity>> cacheData = (CacheData<List<ClubActivity>>) NewsCacheManager
									.getInstance().getCacheData(NewsCacheManager.CLUBACTIVITY);
							List<ClubActivity> list = cacheData == null ? null : cacheData.getmObjects();
							int length = list == null ? 0 : list.size();
							if (!whetherAdd) {
								momentPage = 1;
								clubActivityList.clear();
							} else if (length > 0) {
								momentPage++;
							}
							if (list != null) {
								clubActivityList.addAll(list);
							}
							if (length < momentPageSize) {
								refreshLayout.setLoadDataEnable(false);
							}
						}
						if (activityAdapter != null) {
							activityAdapter.notifyDataSetChanged();
						}
						onDataLoaded(clubActivityList);
					}
				});
	}
	/** 保存搜索记录 */
	final void saveKeyword() {
		// Only String entries are compared, and the comparison is exact and case-sensitive, so
		// "Cat" and "cat" are kept as separate entries.
		boolean contains = false;
		for (int i = 0; i < historyList.size(); i++) {
			Serializable target = historyList.get(i);
			if (target instanceof String) {
				if (((String) target).equals(keyword)) {
					contains = true;
					break;
				}
			}
		}
		// The history panel is hidden whether or not the keyword was new. A new keyword goes to
		// the front of both lists.
		hideHistory();
		if (!contains) {
			displayList.add(0, keyword);
			historyList.add(0, keyword);
		}
	}

	private SearchHistoryAdapter.OnHistoryClickListener historyItemClickListener;

	SubscriptionAdapter.OnItemActionListener subscriptionClickListener;

	/** 动态被移除(删除) */
	private void removeSubscription(int newsID) {
		if (newsID == 0 || subscriptionList == null
				|| subscriptionList.size() <= 0) {
			return;
		}

		Serializable target = null;
		for (Serializable object : subscriptionList) {
			if (object instanceof Subscription) {
				int tagetNewsID = ((Subscription) object).getnNewsID();
				if (tagetNewsID == newsID) {
					target = object;
					break;
				}
			}
		}
		if (target != null) {
			subscriptionList.remove(target);
		}
		if (subscriptionAdapter != null) {
			subscriptionAdapter.notifyDataSetChanged();
		}
	}

	/** 更新评论 */
	final void updateComment(int newsId, Serializable data) {
		// Returns without change unless the data is a Comment, the id is non-zero, an adapter
		// exists and there are posts.
		if (!(data instanceof Comment) || newsId == 0
				|| subscriptionAdapter == null || subscriptionList == null
				|| subscriptionList.size() <= 0) {
			return;
		}
		Comment comment = (Comment) data;
		for (Serializable object : subscriptionList) {
			if (object instanceof Subscription) {
				int tmpNewsId = ((Subscription) object).getnNewsID();
				if (tmpNewsId == newsId) {
					List<Comment> commentList = ((Subscription) object)
							.getArrCommentList();
					// A new comment goes to the front of the list and adds 1 to the count. A
					// deleted one is matched by comment id and subtracts 1; the count is clamped
					// so 0 minus 1 stays 0.
					if (!comment.isDelete()) {
						commentList = commentList == null ? new ArrayList<Comment>()
								: commentList;
						commentList.add(0, comment);
						((Subscription) object).setArrCommentList(commentList);
						((Subscription) object)
								.setnCommentCount(((Subscription) object)
										.getnCommentCount() + 1);

					} else {
						if (commentList != null) {
							for (Comment tmpComment : commentList) {
								if (tmpComment.getnCommentID() == comment
										.getnCommentID()) {
									((Subscription) object)
											.getArrCommentList()
											.remove(tmpComment);
									int count = ((Subscription) object)
											.getnCommentCount() - 1;
									count = count <= 0 ? 0 : count;
									((Subscription) object)
											.setnCommentCount(count);
									break;
								}
							}
						}
					}
					subscriptionAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/** 点赞数更新 */
	private void updateGood(int newsID) {

		// Each matching like event adds 1 to the count, marks the post as liked by this user and
		// puts the current user first in the likers list. It never subtracts.
		if (newsID == 0 || subscriptionList == null
				|| subscriptionList.size() <= 0) {
			return;
		}
		for (Serializable object : subscriptionList) {
			if (object instanceof Subscription) {
				Subscription tmpSubscription = (Subscription) object;
				int tmpNewsId = tmpSubscription.getnNewsID();
				if (tmpNewsId == newsID) {
					tmpSubscription.setnGoodCount(tmpSubscription.getnGoodCount() + 1);
					tmpSubscription.setnUserGoodStatus(1);
					tmpSubscription.setnNewsStatus(2);
					// The current user is built from the id, nickname and photo stored in
					// preferences.
					User me = new User(PreferenceUtil.getInt(mContext,
							R.string.NewMiracle_nUserID), PreferenceUtil.getString(
							mContext, R.string.NewMiracle_strNickName),
							PreferenceUtil.getString(mContext,
									R.string.NewMiracle_strPhoto));
					List<User> goodIds = tmpSubscription.getArrUserGoodList();
					if (goodIds == null) {
						goodIds = new ArrayList<User>();
					}
					goodIds.add(0, me);
					tmpSubscription.setArrUserGoodList(goodIds);
					break;
				}
			}
		}
		if (subscriptionAdapter != null) {
			subscriptionAdapter.notifyDataSetChanged();
		}
	}

	/** 关注用户状态更新 */
	private void updateUserFollow(int userId, Serializable data) {

		// Copies the new follow status onto every post whose author id matches the user's id.
		if (!(data instanceof User) || subscriptionList == null
				|| subscriptionList.size() <= 0) {
			return;
		}
		User user = (User) data;
		for (Serializable object : subscriptionList) {
			if (object instanceof Subscription
					&& ((Subscription) object).getnUserID() == user
							.getnUserID()) {
				((Subscription) object).setnUserFollowStatus(user
						.getnUserFollowStatus());
			}
		}
		if (subscriptionAdapter != null) {
			subscriptionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The user list is updated only when a user adapter exists to show the change.
	 */
	private void updateUser(Serializable data) {

		if (data instanceof User) {
			if (userAdapter != null) {
				updateUser((User) data);
				userAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Every entry with a matching id gets the new follow status, not just the first one.
	 */
	private void updateUser(User updatedUser) {
		if (userList != null && userList.size() > 0) {
			for (User user : userList) {
				if (user.getnUserID() == updatedUser.getnUserID()) {
					user.setnUserFollowStatus(updatedUser.getnUserFollowStatus());
				}
			}
		}
	}

	/**
	 * Example: with history ["cat", "dog", "category"], the filter "cat" shows ["cat",
	 * "category"]. The match is a case-sensitive substring test.
	 */
	private void filterHistory(String filter) {
		displayList.clear();
		if (TextUtils.isEmpty(filter)) {
			displayList.addAll(historyList);
			historyAdapter.notifyDataSetChanged();
			showHistory();
		} else {
			for (int i = 0; i < historyList.size(); i++) {
				if (historyList.get(i).toString().contains(filter)) {
					displayList.add(historyList.get(i));
				}
			}
			// When nothing matches, the panel slides out instead of showing an empty list.
			if (displayList.size() > 0) {
				showHistory();
			} else {
				hideHistory();
			}
			historyAdapter.notifyDataSetChanged();
		}
	}

	private void showHistory() {
		// The slide-in plays only when the layout is not already visible or is still sliding out,
		// so repeated calls while typing do not restart it.
		boolean hiding = handler.hasMessages(MSG_CLEAR_FINISH);
		// Removing the pending hide message stops a slide-out that is under way from hiding the
		// panel after it has been shown again.
		handler.removeMessages(MSG_CLEAR_FINISH);
		if (hiding || historyLayout.getVisibility() != View.VISIBLE) {
			historyLayout.setVisibility(View.VISIBLE);
			AnimationHelper.getInstance().setDuration(300);
			AnimationHelper.getInstance().play(
					Techniques.SlideInDown, historyLayout);
		}
	}

	/**
	 * The 300 ms delay on the hide message matches the 300 ms slide-out, so the panel becomes GONE
	 * only after the animation ends.
	 */
	final void hideHistory() {
		if (historyLayout.getVisibility() != View.GONE) {
			AnimationHelper.getInstance().setDuration(300);
			AnimationHelper.getInstance().play(
					Techniques.SlideOutUp, historyLayout);
			// the layout is hidden once the slide-out animation has finished
			TaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// Skipped after onDetach so that no message is queued to change the views of a
					// detached fragment.
					if (!detached) {
						handler.sendEmptyMessageDelayed(MSG_CLEAR_FINISH, 300);
					}
				}
			});
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CLEAR_FINISH:
			historyLayout.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	@Override
	public void onDetach() {
		detached = true;
		DataUpdateNotifier.getInstance().unregister(dataUpdateListener);
		NewsStore.getInstance().unregister(viewPagerObserver);
		UserDataNotifier.getInstance().unregister(dataListener);
		NewsCacheManager.getInstance().unregister(cacheListener);
		NewsCacheManager.getInstance().unregister(cacheClearListener);
		cacheListener = null;
		dataUpdateListener = null;
		viewPagerObserver = null;
		dataListener = null;
		cacheClearListener = null;
		super.onDetach();
	}

	/**
	 * A drop-down with three labels. Tapping one switches the search type, moves the typed text
	 * into the keyword, resets the box and runs a fresh search.
	 */
	public class TypePopupWindow extends PopupWindow {
		private LayoutInflater inflater = null;
		TextView manView, momentView, clubView;

		public TypePopupWindow(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);

			View contentView = inflater.inflate(R.layout.item_search_type, null);
			double width = ((MiracleApp) context.getApplicationContext()).getScreenWidth() / 2d;

			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A transparent background together with focusable and outside-touchable lets a tap
			// outside the popup close it.
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(contentView);
			manView = (TextView) contentView.findViewById(R.id.item_search_type_man);
			momentView = (TextView) contentView.findViewById(R.id.item_search_type_moment);
			clubView = (TextView) contentView.findViewById(R.id.item_search_type_club_activity);
			manView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The type changes only when the tapped label matches its string resource. The
					// popup closes either way.
					if (manView.getText().equals(getString(R.string.man))) {
						searchType = SearchType.MAN;
						keyword = searchEdit.getText().toString();
						// Clearing the box fires the TextWatcher, which hides the results area.
						// That is why visibility is restored afterwards when the keyword is not
						// empty.
						searchEdit.setText("");
						searchEdit.setHint(R.string.user_search_hint);
						typeSelector.setText(getString(R.string.man));
						if (!TextUtils.isEmpty(keyword)) refreshLayout.setVisibility(View.VISIBLE);
						refresh();
					}
					dismiss();
				}
			});
			momentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (momentView.getText().equals(
							getString(R.string.moment))) {
						searchType = SearchType.MOMENT;
						keyword = searchEdit.getText().toString();
						searchEdit.setText("");
						searchEdit.setHint(R.string.moment_search_hint);
						typeSelector.setText(getString(R.string.moment));
						if (!TextUtils.isEmpty(keyword)) refreshLayout.setVisibility(View.VISIBLE);
						refresh();
					}
					dismiss();
				}
			});
			clubView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clubView.getText().equals(
							getString(R.string.search_hint_club))) {
						searchType = SearchType.CLUBACTIVITY;
						keyword = searchEdit.getText().toString();
						searchEdit.setText("");
						searchEdit.setHint(R.string.club_search_hint);
						typeSelector.setText(getString(R.string.search_hint_club));
						if (!TextUtils.isEmpty(keyword)) refreshLayout.setVisibility(View.VISIBLE);
						refresh();
					}
					dismiss();
				}
			});
		}

		@Override
		public void showAsDropDown(View anchor) {
			// Places the popup 20 pixels below the anchor, and update applies the new position and
			// size.
			showAsDropDown(anchor, 0, 20);

			update();
		}
	}

	/**
	 * Shows the empty-results text when the list is empty and stops the refresh indicator in every
	 * case.
	 */
	private void onDataLoaded(Collection<? extends Serializable> models) {
		emptyText.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
		refreshLayout.setRefreshComplete();
	}

	@Override
	public void onPause() {
		// The whole history is saved each time the fragment pauses, including any entries added or
		// cleared since the last save.
		PreferenceUtil.putList(mContext, R.string.all_search_history,
				historyList);
		super.onPause();
	}

	public void refresh() {
		// setRefreshing is posted to the layout's message queue, so it runs after the current UI
		// work. The page-1 request is sent right away.
		refreshLayout.post(new Runnable() {

			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		loadSearch(false);
	}
}
