/*
 * Serves as the passive view for OrgCommentPresenter on a comment list with an input box.
 * onCreateView inflates the layout, finds views, wires listeners, creates the presenter, hands it
 * the fragment arguments and starts the first refresh. Clicks, refresh and load-more are forwarded
 * to the presenter, which drives the screen back through the CommentView methods.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.presenter.comment.CommentView;
import com.lanvinex.miracle.presenter.comment.OrgCommentPresenter;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

public class CommentListFragment extends SubBasicFragment implements View.OnClickListener, CommentView,
	RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

	private RefreshLoadLayout rfll;
	private ListView listView;
	private EditText sayEt;
	private Button sayBt;
	private Button backBtn, rightBtn;
	private TextView titleTv;
	private View view;
	private LoadingDialog loadingDialog;
	private OrgCommentPresenter mCommentListPresenterImpl;

	public static CommentListFragment getInstance(Bundle bundle) {
		CommentListFragment fragment = new CommentListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_comment_list,
			container, false);
		init();
		return contentView;
	}

	/**
	 * Order matters: setListener creates the presenter that initData uses, and the first refresh
	 * needs the refresh listener already set.
	 */
	private void init() {
		findId();
		setListener();
		initData();
		//第一次刷新
		rfll.headerRefreshing();
	}

	private void findId() {

		rfll = (RefreshLoadLayout) contentView
			.findViewById(R.id.frag_comment_list_rfll);
		listView = (ListView) contentView
			.findViewById(R.id.frag_comment_list_lv);
		sayEt = (EditText) contentView
			.findViewById(R.id.frag_comment_list_et_say);
		sayBt = (Button) contentView
			.findViewById(R.id.frag_comment_list_bt_say);
		backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
		rightBtn = (Button) contentView.findViewById(R.id.bt_top_bar_right);
		titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
		view = contentView.findViewById(R.id.frag_comment_list_view);
	}

	private void setListener() {
		rfll.setOnRefreshListener(this);
		rfll.setOnLoadListener(this);
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		sayBt.setOnClickListener(this);

		// The no-op listener makes this overlay clickable, so taps on it are used up instead of
		// reaching the views beneath.
		view.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                //不处理事件
            }
        });

		mCommentListPresenterImpl = new OrgCommentPresenter(this);

	}

	private void initData() {

		loadingDialog = new LoadingDialog(mContext);

		// The presenter reads its setup from the fragment arguments.
		mCommentListPresenterImpl.init(mContext, getArguments());
	}

	@Override public void showTopTitle(String title) {
		titleTv.setText(title);
	}

	@Override public void onLoadDataEnable(boolean enable) {
		rfll.setLoadDataEnable(enable);
	}

	@Override public void onRefreshComplete() {
		rfll.setRefreshComplete();
	}

	@Override public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override public void onBack() {
		onBackPressed();
	}

	/**
	 * Passes the live Editable to the presenter rather than a copied String.
	 */
	@Override public void getEditTextInput() {
		if (mCommentListPresenterImpl != null) {
			mCommentListPresenterImpl.sendComment(sayEt.getText());
		}
	}

	@Override public void setSelection(int position) {
		listView.setSelection(position);
	}

	@Override public void setHint(String hint) {
		sayEt.setHint(hint);
	}

	/**
	 * Clears the input and also hides the soft keyboard; showRlComment only clears the input.
	 */
	@Override public void hideRlComment() {
		sayEt.setText("");
		KeyboardUtil.hideKeyboard(mContext, sayEt);
	}

	@Override public void showRlComment() {
		sayEt.setText("");
	}

	/**
	 * Shows or hides the overlay view that swallows clicks.
	 */
	@Override public void showCommentView(boolean isShow) {
		view.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	/**
	 * Load-more passes true to loadComments, while refresh passes false.
	 */
	@Override public void onLoad() {
		if (mCommentListPresenterImpl != null) {
			mCommentListPresenterImpl.loadComments(true);
		}
	}

	@Override public void onClick(View v) {
		if (mCommentListPresenterImpl != null) {
			mCommentListPresenterImpl.onClick(v);
		}
	}

	@Override public void onRefresh() {
		if (mCommentListPresenterImpl != null) {
			mCommentListPresenterImpl.loadComments(false);
		}
	}
}
