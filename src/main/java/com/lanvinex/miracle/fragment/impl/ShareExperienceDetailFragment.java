/*
 * Shows one shared-experience topic with its comment list and lets the user reply to it, reply to
 * a comment, like a comment and page through comments. init inflates the views and registers on
 * the event bus, setOnListener wires the listeners and then calls initData, and refresh and load
 * callbacks both go through getData. getData, postComment and postLike each post to NetClient and
 * update the shared fields in their callbacks: commentList, curPage, topicTotalComment and the
 * comment-box state (isCommentShow, replyComment). onDetach nulls the views that the callbacks
 * check first, cancels requests and unregisters from the bus.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.MarkerEvent;
import com.lanvinex.miracle.event.PointEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShareExperienceComment;
import com.lanvinex.miracle.model.ShareExperienceTopic;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.ShareExperienceCommentListAdapter;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.HeadShareExperienceDetailView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Description:分享心-话
 */

public class ShareExperienceDetailFragment extends AbstractFragment implements
		RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {


	/**
	 * Bundle keys read by getArgumentsValue; callers put the topic id and page title under these
	 * names.
	 */
	public static String DETAIL_ID = "DETAIL_ID";
	public static String TITLE_NAME = "TITLE_NAME";

	private List<Discovery> bannerList;


	private ShareExperienceTopic shareExperience;
	private List<ShareExperienceComment> commentList;
	private ShareExperienceCommentListAdapter adapter;

	private RefreshLoadLayout rfLL;
	private CustomRecyclerView mRecyclerView;
	private HeadShareExperienceDetailView headView;


	//分享心-话的id
	private int detailId;
	//分享心-话的全部评论数
	private int topicTotalComment;
	private Button backBtn;
	private ImageButton btApply;
	private TextView tvAllComment;
	private EditText etComment;

	private LayoutInflater headInflater;

	private LoadingDialog loadingDialog;
	private RelativeLayout firstViewRl;//第一次进入展示的FRAMEMAYOUT

	private String titleName;

	private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter;


	/**
	 * Last page number reported by the server; getData asks for curPage + 1 when loading more.
	 */
	private int curPage = 1;
	/**
	 * Sent unchanged as nPageSize on every comment query.
	 */
	private final int pageCount = 0;

	/**
	 * Stays true until the first successful getData, which attaches the header and adapter once
	 * and shows the loading dialog only before that.
	 */
	private boolean firstInit = true;

	/**
	 * Tracks whether the comment input is open, so hideRlComment and showRlComment act only on a
	 * real change.
	 */
	private boolean isCommentShow = false;
	// 当前回复的评论,若为null则说明直接回复act
	private ShareExperienceComment replyComment;



	/**
	 * The arguments are read later in init through getArgumentsValue, so they must be set before
	 * the fragment's view is created.
	 */
	public static ShareExperienceDetailFragment getInstance(Bundle args) {
		ShareExperienceDetailFragment fragment = new ShareExperienceDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Copies only keys that are present; without DETAIL_ID the id stays 0, and without TITLE_NAME
	 * the title bar text is left unchanged.
	 */
	public void getArgumentsValue() {
		// get arguments
		if (mBundle != null && mBundle.containsKey(DETAIL_ID)) {
			detailId = mBundle.getInt(DETAIL_ID);
		}
		if (mBundle != null && mBundle.containsKey(TITLE_NAME)) {
			titleName = mBundle.getString(TITLE_NAME);
		}

	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArgumentsValue();
		// Needed for onEvent to receive MarkerEvent posts; onDetach undoes it.
		EventBus.getDefault().register(this);

		contentView = inflater.inflate(R.layout.fragment_share_experience_detail, container, false);
		headInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView tvOk = (TextView) contentView.findViewById(R.id.tv_top_bar_title);

		backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		backBtn.setVisibility(View.VISIBLE);

		loadingDialog = new LoadingDialog(mContext);
		rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.frag_share_experience_rfll_detail);
		mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.frag_share_experience_lv_detail);

		btApply = (ImageButton) contentView.findViewById(R.id.bt_send_comment);
		tvAllComment = (TextView) contentView.findViewById(R.id.iv_comment_pic);
		etComment = (EditText) contentView.findViewById(R.id.et_comment);

		firstViewRl = (RelativeLayout) contentView.findViewById(R.id.first_view_rl);
		//第一次进入展示的FRAMEMAYOUT
		if(!MiraclePrefs.getBoolean(mContext,R.string.first_view_share_experience)){
			firstViewRl.setVisibility(View.VISIBLE);
			MiraclePrefs.putBoolean(mContext,R.string.first_view_share_experience,true);
		}


		if (!TextUtils.isEmpty(titleName)) {
			tvOk.setText(titleName);
		}
		setPageFunction(mContext.getResources().getString(R.string.classmate_share_experience) + mContext.getResources().getString(R.string.page));
		setView();
		return contentView;
	}

	public void setView() {
		headView = new HeadShareExperienceDetailView(mContext);
	}

	@Override
	public void setOnListener() {
		rfLL.setOnRefreshListener(this);
		rfLL.setOnLoadListener(this);
		backBtn.setOnClickListener(this);
		btApply.setOnClickListener(this);
		tvAllComment.setOnClickListener(this);
		firstViewRl.setOnClickListener(this);
		// Any touch on the list closes an open comment box; returning false leaves the touch
		// unconsumed so the list still scrolls.
		mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideRlComment();
				return false;
			}
		});

		initData();
	}

	/**
	 * Runs at the end of setOnListener, after listeners are set, so the refresh started here
	 * reaches the registered listener.
	 */
	private void initData() {
		commentList = new ArrayList<>();
		bannerList = new ArrayList<>();
		shareExperience = new ShareExperienceTopic();

		// The adapter holds the same commentList instance that getData clears and refills in
		// place, so the list must never be replaced by a new object.
		adapter = new ShareExperienceCommentListAdapter(mContext, commentList, R.layout.item_share_experience_comment);
		mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(adapter);

		// The RecyclerView has no adapter yet; it is attached in getData's first successful
		// response together with the header.
		rfLL.headerRefreshing();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.color.line_divider));

		mRecyclerView.setLayoutManager(layoutManager);
		adapter.notifyDataSetChanged();

		adapter.setDeleteListener(new ShareExperienceCommentListAdapter.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(int position) {

			}
		});


		adapter.setReplyListener(new ShareExperienceCommentListAdapter.OnReplyClickListener() {
			@Override
			public void onReplyClick(int position) {

				// Remembers the target so postComment sends it as nReplyID; hideRlComment clears
				// it, returning to a reply on the topic itself.
				ShareExperienceComment comment = commentList.get(position);

				replyComment = comment;
				etComment.setHint(getString(R.string.reply__) + replyComment.getStrNickName());

				showRlComment();

			}
		});
		adapter.setLikeClickListener(new ShareExperienceCommentListAdapter.OnLikeClickListener() {
			@Override
			public void onLikeClick(int position, ShareExperienceCommentListAdapter.OnLikeSuccessListener listener) {

				postLike(position, listener);
			}
		});

	}


	/**
	 * 数据查询
	 */

	public void getData(final boolean loadMore) {
		// Only the first load shows the full-screen dialog; later refreshes and loads rely on the
		// refresh layout's own indicator.
		if (firstInit && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		TreeMap<String, Serializable> params = new TreeMap<>();
		params.put("nUserID", String.valueOf(NetClient.getUserId()));
		params.put("nTopicID", detailId);
		// A refresh always asks for page 1; loading more asks for the page after the last reported
		// one, for example curPage 2 requests page 3.
		params.put("nPage", loadMore ? curPage + 1 : 1);
		params.put("nPageSize", pageCount);


		NetClient.postAsync(mContext, "Alumni.topicCommentDetail", params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> data) {
				// rfLL is nulled in onDetach, so a response arriving after detach is dropped here.
				if (rfLL == null) {
					return;
				}
				if (data == null) {
					return;
				}
				// The header and adapter are attached only once. firstInit is cleared at the end of
				// onSuccess, so it stays true until the first request succeeds.
				if (firstInit) {
					mRecyclerView.addHeaderView(headView);
					mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
				}

				// A refresh replaces the list, while a load-more appends to what is already shown.
				if (!loadMore) {
					bannerList.clear();
					commentList.clear();
				}

				List<Discovery> nBanner = new ArrayList<>();
				ShareExperienceTopic arrTopicDetail = new ShareExperienceTopic();
				List<ShareExperienceComment> arrHotComment = data.getArrHotComment();
				arrTopicDetail = data.getArrTopicDetail();
				if (arrHotComment != null) {
					commentList.addAll(arrHotComment);
					// The header's comment label is shown only when at least one comment is
					// listed; a null comment array leaves its visibility as it was.
					headView.setCommentTvVisable(commentList.size() == 0 ? false : true);

				}
				if (arrTopicDetail != null) {
					// firstInit is passed so the header can tell its first fill from later
					// refreshes.
					headView.setData(arrTopicDetail, firstInit);
					tvAllComment.setText(arrTopicDetail.getnTopicCommentCount() + "");
					topicTotalComment = arrTopicDetail.getnTopicCommentCount();
				}

				// The server's page number replaces the local one, so a load-more that returns an
				// empty page does not advance past it.
				curPage = data.getnCurPage();
				mCustomRecyclerViewAdapter.notifyDataSetChanged();
				firstInit = false;
			}

			@Override
			public void onFailure(String errMsg) {
				if (mContext != null) {
					Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int statusCode, String errMsg) {
				if (mContext != null) {
					Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The refresh indicator and dialog are closed here on success, failure or error
				// alike.
				if (rfLL == null) {
					return;
				}
				rfLL.setRefreshComplete();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}


		});

	}

	/**
	 * 发表评论
	 */
	private void postComment() {

		// Empty input returns before any dialog or request.
		final String comment = etComment.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			return;
		}
		showLoadingDialog();
		TreeMap<String, Serializable> params = new TreeMap<>();
		params.put("nUserID", NetClient.getUserId());
		params.put("nTopicID" , detailId);
		params.put("strContent", comment);
		// nIsReply is 1 only while a comment is chosen as the reply target; its id then goes in
		// nReplyID.
		params.put("nIsReply", replyComment == null ? 0 : 1);
		if (replyComment != null) params.put("nReplyID", String.valueOf(replyComment.getnCommentID()));


		NetClient.postAsync(getActivity().getApplicationContext(), "Alumni.addComment", params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> data) {
				if (rfLL == null) {
					return;
				}
				ToastUtil.show(getActivity(), R.string.publish_comment_send_succ);
				tvAllComment.setText(data.getnTopicCommentCount() + "");
				topicTotalComment = data.getnTopicCommentCount();
				// Set to true before hideRlComment so that the hide always runs: it clears the
				// text, hides the keyboard, drops the reply target and restores the default hint
				// even if the box was not opened through showRlComment.
				isCommentShow = true;
				hideRlComment();

				// Reloads from page 1 so the new comment appears; the new total is broadcast as a
				// PointEvent for other listeners.
				rfLL.headerRefreshing();
				EventBus.getDefault().post(new PointEvent(detailId, 0, topicTotalComment));
			}

			@Override
			public void onFailure(String errMsg) {
				if (mContext != null) {
					ToastUtil.show(getActivity(), errMsg);
				}
			}

			@Override
			public void onError(int statusCode, String errMsg) {
				if (mContext != null) {
					ToastUtil.show(getActivity(), "statusCode:" + statusCode + "->" + errMsg);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (rfLL == null) {
					return;
				}
				dismissLoadingDialog();
			}

		});

	}

	/**
	 * 点赞
	 */
	private void postLike(int position, final ShareExperienceCommentListAdapter.OnLikeSuccessListener listener) {
		showLoadingDialog();

		TreeMap<String, Serializable> params = new TreeMap<>();
		params.put("nUserID", NetClient.getUserId());
		params.put("nTopicID" , detailId);
		if (commentList != null) {
			// An out-of-range position sends 0 as the comment id; with commentList null the id is
			// left out entirely.
			params.put("nCommentID", commentList.size() > position ? commentList.get(position).getnCommentID() : 0);
		}


		NetClient.postAsync(getActivity().getApplicationContext(), "Alumni.upperComment", params, new HttpCallbackAdapter() {
			@Override
			public void onSuccess(Result<Object> data) {
				// headView is not cleared in onDetach, so this check lets the adapter's success
				// listener run even after detach.
				if (headView == null) {
					return;
				}
				listener.onLikeSuccess();
			}

			@Override
			public void onFailure(String errMsg) {
				if (mContext != null) {
					ToastUtil.show(getActivity(), errMsg);
				}
			}

			@Override
			public void onError(int statusCode, String errMsg) {
				if (mContext != null) {
					ToastUtil.show(getActivity(), "statusCode:" + statusCode + "->" + errMsg);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (rfLL == null) {
					return;
				}
				dismissLoadingDialog();
			}

		});

	}


	@Override
	public void onClick(View v) {
		// Only the bundle is used; it carries the topic id to the all-comments screen.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.bt_send_comment://发送评论
				postComment();
				break;
			case R.id.bt_top_bar_back://返回
				onBackPressed();
				break;
			case R.id.first_view_rl://第一次进入的页面
				firstViewRl.setVisibility(View.GONE);
				break;
			case R.id.iv_comment_pic://评论页面
				bundle.putInt(ShareExperienceAllCommentFragment.DETAIL_ID, detailId);
				navigationToSecondActivity(96, bundle);
				break;
		}
	}


	/**
	 * 关闭评论（true）
	 */
	private void hideRlComment() {
		// Does nothing when the box is already closed, so the frequent calls from the list's touch
		// listener are cheap.
		if (isCommentShow == true && etComment != null) {
			etComment.setText("");
			KeyboardUtil.hideKeyboard(mContext, etComment);
			isCommentShow = false;
			replyComment = null;
			etComment.setHint(R.string.publish_comment_hint);
		}
	}

	/**
	 * 打开评论（false）
	 */
	private void showRlComment() {
		// Clears any earlier text before opening, so a new reply target starts from an empty box.
		if (isCommentShow == false && etComment != null) {
			etComment.setText("");
			KeyboardUtil.showKeyboard(mContext, etComment, getActivity());
			isCommentShow = true;
		}
	}

	/**
	 * Creates the dialog again from the activity if it is missing, so postComment and postLike can
	 * show it at any time.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog == null) {
			return;
		}
		loadingDialog.dismiss();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh path: reloads page 1 and replaces the comments.
		getData(false);
	}

	/**
	 * Views and lists are dropped here, and the callbacks check rfLL or headView for null before
	 * using them. Requests tied to mContext are cancelled, the loading dialog is dismissed, and
	 * the bus registration made in init is undone.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		dismissLoadingDialog();
		rfLL = null;
		mRecyclerView = null;
		if (commentList != null) {
			commentList.clear();
			commentList = null;
		}
		bannerList = null;
		adapter = null;
		NetClient.cancelRequests(mContext);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus for each posted MarkerEvent: the local total goes up by one (5 becomes 6)
	 * and is passed on as a PointEvent, the same way postComment reports its server-given total.
	 */
	public void onEvent(MarkerEvent event) {
		topicTotalComment++;
		tvAllComment.setText(topicTotalComment + "");

		EventBus.getDefault().post(new PointEvent(detailId, 0, topicTotalComment));
	}

	@Override
	public void onLoad() {
		getData(true);
	}


}
