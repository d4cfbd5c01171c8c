/*
 * Shows every comment on one shared-experience topic as a paged list with pull-to-refresh and
 * load-more, plus an input box for posting a comment or a reply and a like action on each comment.
 * init reads the topic id, finds the views and calls setView, which builds the adapter over
 * dataList and starts a header refresh; setOnListener then wires the buttons, list and adapter
 * callbacks. Each page response appends hot comments and then latest comments to dataList, and the
 * adapter's hot comment count marks where the latest section begins, which postComment uses to
 * place a new comment. onDetach nulls rfLL, dataList and mRecyclerView, and the network callbacks
 * check those fields so they stop touching views after detach.
 */
package com.lanvinex.miracle.fragment.impl;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.MarkerEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.ShareExperienceComment;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.ShareExperienceCommentAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 同学圈-经验详情页-所有评论页面
 */

public class ShareExperienceAllCommentFragment extends AbstractFragment implements View.OnClickListener,
                        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener{
    /**
     * Bundle key for the topic id passed to getInstance; it is read with getInt, so callers must
     * store an int under it.
     */
    public static String DETAIL_ID = "DETAIL_ID";

    /**
     * Sent as nTopicID in every request; stays 0 when the bundle lacks DETAIL_ID.
     */
    private int detailId;
    private LoadingDialog loadingDialog;

    private List<ShareExperienceComment> dataList;
    private List<ShareExperienceComment> hotCommentList;

    private ShareExperienceCommentAdapter adapter;
    private CustomRecyclerView mRecyclerView;//评论content
    private RefreshLoadLayout rfLL;
    /**
     * Last page number reported by the server; load-more asks for curPage + 1 while refresh always
     * asks for page 1.
     */
    private int curPage = 1;
    private final int pageCount = 10;
    private Button backBtn;//返回按钮
    private TextView titleTv;//标题


    /**
     * Tracks whether the input is treated as open, so showRlComment and hideRlComment each act
     * only once per state change.
     */
    private boolean isCommentShow = false;
    private EditText etComment;
    private ImageButton btApply;
    /**
     * Set by a reply click and cleared by hideRlComment; while non-null, postComment sends the
     * comment as a reply to it.
     */
    private ShareExperienceComment replyComment;//被回复的评论

    public static ShareExperienceAllCommentFragment getInstance(Bundle args) {
        ShareExperienceAllCommentFragment fragment = new ShareExperienceAllCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves detailId at its default of 0 when mBundle is null or has no DETAIL_ID entry.
     */
    public void getArgumentsValue() {
        if (mBundle != null) {
            if (mBundle.containsKey(DETAIL_ID)) {
                detailId = mBundle.getInt(DETAIL_ID);
            }
        }
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before setView so detailId is already set when the first refresh request is built.
        getArgumentsValue();
        contentView = inflater.inflate(R.layout.fragment_share_experience_all_comment, container, false);
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_classmate_all_comment_list_fragment);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.lv_classmate_all_comment_list_fragment);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        titleTv.setText(getString(R.string.classmate_all_comment));
        btApply = (ImageButton) contentView.findViewById(R.id.bt_send_comment);
        etComment = (EditText) contentView.findViewById(R.id.et_comment);

        setView();
        return contentView;
    }

    /**
     * dataList is created before the adapter that receives it; every later change to dataList is
     * followed by a notify call on this adapter.
     */
    private void setView(){
        mRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, ListDividerDecoration.VERTICAL, R.color.line_divider));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        dataList = new ArrayList<ShareExperienceComment>();
        adapter = new ShareExperienceCommentAdapter(mContext, dataList, R.layout.item_share_experience_comment);
        loadingDialog = new LoadingDialog(mContext);
        // Starts the first load through the header refresh; the refresh listener itself is
        // attached later in setOnListener.
        rfLL.headerRefreshing();
    }

    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        mRecyclerView.setAdapter(adapter);
        btApply.setOnClickListener(this);
        adapter.setReplyListener(new ShareExperienceCommentAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(int position) {
                // position indexes dataList, where hot comments come first and latest comments
                // follow.
                ShareExperienceComment comment = dataList.get(position);
                replyComment = comment;
                etComment.setHint(getString(R.string.reply__) + replyComment.getStrNickName());
                showRlComment();
            }
        });
        // Any touch on the list closes the input; returning false lets scrolling and item clicks
        // carry on normally.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideRlComment();
                return false;
            }
        });
        adapter.setLikeClickListener(new ShareExperienceCommentAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(final int position, final ShareExperienceCommentAdapter.OnLikeSuccessListener listener) {
                postLike(position, listener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                onBackPressed();
                break;
            case R.id.bt_send_comment:
                postComment();
        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    @Override
    public void onLoad() {
        getData(true);
    }

    /**
     * Refresh requests page 1 and replaces the list; load-more requests the next page and appends.
     * Example: after the server reports nCurPage 2, onLoad sends nPage 3.
     */
    public void getData(final boolean isLoadMore) {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(NetClient.getUserId()));
        params.put("nTopicID", detailId);
        params.put("nPage", isLoadMore ? curPage + 1 : 1);
        params.put("nPageSize", pageCount);
        NetClient.postAsync(mContext, "Alumni.topicCommentDetail", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A null rfLL means onDetach has already run, so the response is ignored.
                if(rfLL == null)return;
                if (result == null) return;
                // The old items are cleared only once a refresh succeeds, so a failed refresh
                // keeps the list already shown.
                if (!isLoadMore)dataList.clear();
                List<ShareExperienceComment> commentList = new ArrayList<>();
                List<ShareExperienceComment> latestCommentList = new ArrayList<>();

                commentList = result.getArrHotComment();
                latestCommentList = result.getArrLatestComment();
                if(commentList != null){
                    // The hot comment count is taken only from a refresh response, that is from
                    // page 1.
                    if(!isLoadMore)adapter.setHotCommentCount(commentList.size());
                    dataList.addAll(commentList);
                }
                if(latestCommentList != null){
                    dataList.addAll(latestCommentList);
                }

                curPage = result.getnCurPage();
                // Load-more stays enabled while pages remain; with nCurPage 3 and nMaxPage 3 it is
                // turned off.
                rfLL.setLoadDataEnable(curPage < result.getnMaxPage());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                if(rfLL == null)return;
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if(rfLL == null)return;
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if(rfLL == null)return;
                // onFinish stops the refresh or load spinner after both success and failure.
                rfLL.setRefreshComplete();
            }
        });

    }

    /**
     * Blank input returns before the loading dialog or any request; otherwise the comment is
     * posted, as a reply when replyComment is set.
     */
    private void postComment() {
        String content = etComment.getText().toString();
        if (TextUtils.isEmpty(content)) return;
        showLoadingDialog();

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("strContent", content);
        params.put("nTopicID", detailId);
        // A reply is flagged with nIsReply 1 and carries the target's comment id as nReplyID.
        params.put("nIsReply", replyComment == null ? 0 : 1);
        if (replyComment != null) params.put("nReplyID", String.valueOf(replyComment.getnCommentID()));

        NetClient.postAsync(getActivity().getApplicationContext(), "Alumni.addComment",
                params,
                new HttpCallbackAdapter() {

                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (result == null) {
                            return;
                        }
                        int commentId = result.getnCommentID();
                        List<ShareExperienceComment> list = new ArrayList<>();
                        list = result.getArrLatestCommentList();
                        // The new comment is inserted only when the server returns a nonzero id
                        // and a non-empty latest list; the first entry goes at index
                        // hotCommentCount, the top of the latest section. Example: with 3 hot
                        // comments it lands at index 3. The dataList check skips this after
                        // detach.
                        if(dataList != null && commentId != 0 && list != null && list.size() > 0) {
                            ShareExperienceComment comment = new ShareExperienceComment();
                            comment = list.get(0);
                            dataList.add(adapter.getHotCommentCount(), comment);
                        }
                        if(mRecyclerView != null){
                            adapter.notifyDataSetChanged();
                            mRecyclerView.scrollToPosition(0);
                        }
                        // Posts a MarkerEvent on the default EventBus so other subscribers can
                        // react to the new comment; the event carries no data.
                        EventBus.getDefault().post(new MarkerEvent());
                        ToastUtil.show(getActivity(), R.string.publish_comment_send_succ);
                        // Forcing the flag true lets hideRlComment pass its guard, so the text,
                        // keyboard, reply target and hint are always reset after a successful
                        // post.
                        isCommentShow = true;
                        hideRlComment();
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtil.show(getActivity(), error);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        ToastUtil.show(getActivity(), "statusCode:" + statusCode + "->" + errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * An out-of-range position sends nCommentID 0 and leaves likedComment null, so no item is
     * marked; the loading dialog blocks the screen until onFinish.
     */
    private void postLike(final int position, final ShareExperienceCommentAdapter.OnLikeSuccessListener listener) {
        showLoadingDialog();

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nTopicID", detailId);
        if(dataList != null)params.put("nCommentID", dataList.size() > position ? dataList.get(position).getnCommentID() : 0);
        final ShareExperienceComment likedComment = dataList != null && dataList.size() > position ? dataList.get(position) : null;

        NetClient.postAsync(getActivity().getApplicationContext(), "Alumni.upperComment",
                params,
                new HttpCallbackAdapter() {

                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (rfLL == null) return;
                        // The comment that was sent is marked as liked locally, wherever it now
                        // sits in the list. Nothing here re-reads it from the server.
                        if (likedComment != null) likedComment.setnUserCommentUpperStatus(1);
                        // The item is looked up again because a refresh during the request may
                        // have moved or removed it; indexOf returns -1 then, and no row is
                        // redrawn.
                        int index = dataList.indexOf(likedComment);
                        if (index >= 0) adapter.notifyItemChanged(index);
                        // The adapter's success listener is called on every successful response,
                        // even when no item was found to mark.
                        listener.onLikeSuccess();
                    }

                    @Override
                    public void onFailure(String error) {
                        if (mContext != null) ToastUtil.show(getActivity(), error);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        if (mContext != null) ToastUtil.show(getActivity(), "statusCode:" + statusCode + "->" + errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // If the fragment is already detached, onDetach has already dismissed the dialog.
                        if(rfLL == null)return;
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Does nothing unless the input is open; otherwise it clears the text, hides the keyboard,
     * drops the reply target and restores the default hint.
     */
    private void hideRlComment() {
        if (!isCommentShow|| etComment==null) {
            return;
        }
        etComment.setText("");
        KeyboardUtil.hideKeyboard(mContext, etComment);
        isCommentShow = false;
        replyComment = null;
        etComment.setHint(R.string.publish_comment_hint);
    }

    /**
     * If the input is already open this returns at once, so a second reply click changes
     * replyComment and the hint but keeps the typed text.
     */
    private void showRlComment() {
        if (isCommentShow || etComment == null) {
            return;
        }
        etComment.setText("");
        KeyboardUtil.showKeyboard(mContext, etComment, getActivity());
        isCommentShow = true;
    }

    private void showLoadingDialog() {
        // Rebuilt from the activity if the dialog was never created in setView.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The fields that the request callbacks test for null are cleared here. Pending requests
        // for mContext are cancelled as well, and the loading dialog is dismissed.
        dismissLoadingDialog();
        // These are the fields the request callbacks test, so clearing them stops late responses
        // from updating views that no longer exist.
        dataList = null;
        rfLL = null;
        mRecyclerView = null;
        NetClient.cancelRequests(mContext);
    }
}
