/*
 * Lets the user pick a topic from a paged, searchable server list, or create a new one, and hands
 * the choice back to the host activity as a result. onCreateView builds the views and wires the
 * listeners through initViews and setListener. onActivityCreated then builds the adapter and
 * starts the first refresh. Typing in the search box, pull-to-refresh and load-more all go through
 * getTopicListTask, whose replies land in onRequestListener and update the shared list and nPage.
 * Tapping a row, or a successful create through the confirm dialog, puts the topic's name and id
 * under SELECT_TOPIC and SELECT_TOPIC_ID and closes the screen.
 */
package com.lanvinex.miracle.ui.subscription.select;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Topic;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.subscription.select.adapter.TopicListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PublishSelectTopicFragment extends SubBasicFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer,
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	/**
	 * Intent extra keys for the chosen topic's name and id, filled both on a row tap and after a
	 * topic is created.
	 */
	public static final String SELECT_TOPIC = "select_topic";
	public static final String SELECT_TOPIC_ID = "select_topic_id";
	private CompleteListener onRequestListener;
	private CompleteListener onCreatRequestListener;
	/**
	 * Sent as nType with every list request; it starts at 0 and is set to 1 once the search text
	 * changes.
	 */
	private int nType = 0;
	/**
	 * Next page to request; reset to 1 on refresh or search and advanced after each successful
	 * page.
	 */
	private int nPage = 1;
	private int nPageSize = AppConstants.PAGE_SIZE;
	/**
	 * Trimmed search text, sent as the keyword and also used as the name of a topic to create.
	 */
	private String strKeyWord;

	private Button btBack;
	private Button btCreat;
	private EditText etTopic;
	private RefreshLoadLayout p2rv;
	private ListView lv;
	private TopicListAdapter adapter;
	private List<Topic> list;
	private NormalDialog.OnYesClick onYesClick;
	private NormalDialog creatDialog;
	private TextView tvTitle;
	private TextWatcher textWatcher;
	private MyAsyncTask topicTask;
	private MyAsyncTask creatTopicTask;
	private LoadingDialog loadingDialog;

	public static PublishSelectTopicFragment getInstance(Bundle args) {
		PublishSelectTopicFragment fragment = new PublishSelectTopicFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.publish_select_topic,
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
		loadingDialog = new LoadingDialog(mContext);
		etTopic = (EditText) contentView.findViewById(R.id.et_topic);
		btCreat = (Button) contentView.findViewById(R.id.bt_creat_topic);
		p2rv = (RefreshLoadLayout) contentView
				.findViewById(R.id.p2rv_select_topic);
		lv = (ListView) contentView.findViewById(R.id.lv_select_topic);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);

		tvTitle.setText(R.string.publish_select_topic);

		setListener();
	}

	@Override
	public void initData() {
		// onYesClick is already set here because setListener runs from initViews in onCreateView,
		// which precedes onActivityCreated; built any earlier, the dialog would hold a null
		// callback.
		creatDialog = new NormalDialog(mContext, onYesClick);
		list = new ArrayList<Topic>();
		// The adapter shares this list instance, so the response listener changes it in place and
		// only needs notifyDataSetChanged.
		adapter = new TopicListAdapter(mContext, list);
		lv.setAdapter(adapter);

		headerRefreshing();
	}

	/**
	 * 自动刷新
	 */
	public void headerRefreshing() {
		// The spinner is switched on through post, so it runs later on the view's message queue,
		// while the request below starts at once.
		p2rv.post(new Runnable() {
			public void run() {
				p2rv.setRefreshing(true);
			}
		});
		getTopicListTask(false);
	}

	@Override
	public void onRefresh() {
		getTopicListTask(false);
	}

	@Override
	public void onLoad() {
		getTopicListTask(true);
	}

	@Override
	public void setListener() {
		p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
		btBack.setOnClickListener(this);
		onYesClick = new NormalDialog.OnYesClick() {
			public void onClick() {
				creatTopicTask();
			}
		};
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change starts a fresh page-1 search with the current trimmed text; a
				// box emptied of text sends no keyword.
				nType = 1;
				strKeyWord = etTopic.getText().toString().trim();
				getTopicListTask(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etTopic.addTextChangedListener(textWatcher);
		onRequestListener = new CompleteListener() {
			public void onComplete(Result<Object> result) {
				// Flag 1: page 1 replaces the list and later pages append to it. Example: with
				// nMaxPage 3, loading page 3 makes nPage 4, which exceeds 3 and switches load-more
				// off.
				if (result.getnFlag() == 1) {
					if (nPage == 1) {
						list.clear();
					}
					List<Topic> topicList = result.getTopicList();
					list.addAll(topicList);

					nPage++;
					if (nPage > result.getnMaxPage()) {
						p2rv.setLoadDataEnable(false);
					}
					adapter.notifyDataSetChanged();
				} else if (result.getnFlag() == -1) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				p2rv.setRefreshComplete();
			}
		};
		onCreatRequestListener = new CompleteListener() {
			public void onComplete(Result<Object> result) {
				loadingDialog.dismiss();
				// On success the created topic is returned to the activity exactly like a tapped
				// row; flag 0 shows the server's error text instead.
				if (result.getnFlag() == 1) {
					Data data = result.getData();
					Intent intent = new Intent();
					String strTopic = data.getStrTopic();
					int nTopicID = data.getnTopicID();
					intent.putExtra(SELECT_TOPIC, strTopic);
					intent.putExtra(SELECT_TOPIC_ID, nTopicID);
					getActivity().setResult(Activity.RESULT_OK, intent);
					onBackPressed();
					ToastUtil.show(mContext, R.string.publish_add_topic_success);
				} else if (result.getnFlag() == 0) {
					ToastUtil.show(mContext, result.getStrError());
				}
			}
		};
		btCreat.setOnClickListener(this);
		p2rv.setOnLoadListener(this);
		p2rv.setOnRefreshListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_select_topic:
			Intent intent = new Intent();
			// position indexes the shared list directly, the same list the adapter renders.
			Topic topic = list.get(position);
			String strTopic = topic.getStrTopic();
			int nTopicID = topic.getnTopicID();
			intent.putExtra(SELECT_TOPIC, strTopic);
			intent.putExtra(SELECT_TOPIC_ID, nTopicID);
			getActivity().setResult(Activity.RESULT_OK, intent);
			onBackPressed();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_top_bar_back:
			onBackPressed();
			break;
		case R.id.bt_creat_topic:
			// Create needs typed text and is offered only when no loaded topic has exactly that
			// name; otherwise a toast reports it exists.
			if (TextUtils.isEmpty(strKeyWord)) {
				return;
			}
			if (!isHaveTopic()) {
				creatDialog.show(mContext.getString(
						R.string.dialog_is_creat_topic, strKeyWord));
			} else {
				ToastUtil.show(mContext, R.string.publish_add_topic_error);
			}
			break;
		}
	}

	/**
	 * 获取话题列表
	 */
	private void getTopicListTask(boolean isLoad) {
		// A non-load call restarts at page 1 and re-enables load-more, which reaching an earlier
		// last page may have turned off.
		if (!isLoad) {
			nPage = 1;
			p2rv.setLoadDataEnable(true);
		}
		// Any unfinished earlier list request is cancelled before a new one is sent, since each
		// keystroke or refresh supersedes it.
		if (null != topicTask
				&& topicTask.getStatus() != AsyncTask.Status.FINISHED) {
			topicTask.cancel(true);
		}

		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("nType", String.valueOf(nType));
		map.put("nPage", String.valueOf(nPage));
		map.put("nPageSize", String.valueOf(nPageSize));
		// An empty keyword is left out of the parameters rather than sent blank.
		if (!TextUtils.isEmpty(strKeyWord)) {
			map.put("strKeyWord", strKeyWord);
		}

		topicTask = new MyAsyncTask(mContext);
		topicTask.setListener(onRequestListener);
		topicTask.setParams(map).setRequestType(MyAsyncTask.RequestType.ENCRYPT)
				.setMethodName("News.getTopic");
		topicTask.execute();
	}

	/**
	 * 通过判断搜索的话题关键字是否在列表中
	 */
	private boolean isHaveTopic() {
		// Exact, case-sensitive match of strKeyWord against loaded names only, so topics on pages
		// not yet loaded are not checked; strKeyWord must be non-null, which onClick ensures.
		boolean isHave = false;
		for (int i = 0; i < list.size(); i++) {
			Topic topic = list.get(i);
			String topicName = topic.getStrTopic();
			if (strKeyWord.equals(topicName)) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	/**
	 * 创建话题任务
	 */
	private void creatTopicTask() {
		if (null != creatTopicTask
				&& creatTopicTask.getStatus() != AsyncTask.Status.FINISHED) {
			creatTopicTask.cancel(true);
		}
		// The confirm dialog closes and the loading dialog opens; onCreatRequestListener dismisses
		// the loading dialog on any reply.
		creatDialog.dismiss();
		loadingDialog.show();

		TreeMap<String, String> map = new TreeMap<String, String>();
		// The request carries the current user id and the raw search text as the new topic's name.
		map.put("nUserID", NetClient.getUserId());
		map.put("strTopic", strKeyWord);

		creatTopicTask = new MyAsyncTask(mContext);
		creatTopicTask.setListener(onCreatRequestListener);
		creatTopicTask.setParams(map)
				.setRequestType(MyAsyncTask.RequestType.ENCRYPT)
				.setMethodName("News.addTopic");
		creatTopicTask.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
