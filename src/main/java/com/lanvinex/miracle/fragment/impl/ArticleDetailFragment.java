/*
 * Shows one shared-experience topic with its hot comments in a pull-to-refresh list, and lets the
 * user post comments, reply to a comment and like one. init reads the topic id and finds the
 * views, and setOnListener wires the listeners and builds the adapters. onRefresh and onLoad both
 * go through getData, and its first successful response attaches the header view and adapter to
 * the list. postComment and postLike send requests through NetClient, and most callbacks return
 * early once onDetach has nulled rfLL. The comment count is kept in topicTotalComment and
 * tvAllComment, updated from responses and from each MarkerEvent received over EventBus.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.MarkerEvent;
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
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ToastUtil;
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
 * 文章详情Fragment
 */
public class ArticleDetailFragment extends AbstractFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Also serves as the detached marker: onDetach sets it to null, and the network callbacks test
     * it before touching any view.
     */
    private RefreshLoadLayout rfLL;

    //加载数据对话框
    private LoadingDialog loadingDialog;
    private TextView tvAllComment;

    /**
     * Holds the same commentList instance that getData fills, so notifying the wrapping header
     * adapter is enough to show new rows.
     */
    private ShareExperienceCommentListAdapter adapter;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter;
    private HeadShareExperienceDetailView headView;

    private CustomRecyclerView mRecyclerView;

    //所有数据
    private List<Discovery> bannerList;
    private List<ShareExperienceComment> commentList;
    private ShareExperienceTopic shareExperience;
    //悬浮评论框
    private EditText etComment;
    private ImageButton btApply;
    /**
     * Starts at 1, but after each successful load it is replaced by the page number the server
     * reports, not counted locally.
     */
    private int curPage = 1;
    /**
     * Sent unchanged as nPageSize with every comment request.
     */
    private final int pageCount = 0;
    /**
     * 是否第一次加载
     */
    private boolean firstInit = true;
    /**
     * 是否显示评论框
     */
    private boolean isCommentShow = false;

    /**
     * 返回按钮
     */
    private Button backBtn;

    /**
     * 详情的Id值
     */
    private int detailId;

    /**
     * Bundle key under which getInstance callers pass the topic id read by getArgumentsValue.
     */
    public static String DETAIL_ID = "DETAIL_ID";

    /**
     * 被回复的评论
     */
    private ShareExperienceComment replyComment;


    /**
     * Mirrors the number shown in tvAllComment so onEvent can increment it without parsing the
     * text.
     */
    private int topicTotalComment;

    private LayoutInflater headInflater;

    public static ArticleDetailFragment getInstance(Bundle bundle) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void getArgumentsValue() {
        // If the key is absent, detailId keeps its default of 0 and every request is sent with
        // nTopicID 0.
        if (mBundle != null && mBundle.containsKey(DETAIL_ID)) {
            detailId = mBundle.getInt(DETAIL_ID);
        }

    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any request, since getData, postComment and postLike all send detailId
        // as nTopicID.
        getArgumentsValue();
        // Paired with the unregister in onDetach; EventBus then delivers MarkerEvent to onEvent.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_share_experience_detail, container, false);
        headInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tvTitle = ((TextView) contentView.findViewById(R.id.tv_top_bar_title));
        backBtn = ((Button) contentView.findViewById(R.id.bt_top_bar_back));
        backBtn.setVisibility(View.VISIBLE);
        loadingDialog = new LoadingDialog(mContext);
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.frag_share_experience_rfll_detail);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.frag_share_experience_lv_detail);
        //悬浮的评论框
        btApply = (ImageButton) contentView.findViewById(R.id.bt_send_comment);
        tvAllComment = (TextView) contentView.findViewById(R.id.iv_comment_pic);
        etComment = (EditText) contentView.findViewById(R.id.et_comment);
        tvTitle.setText(R.string.classmate_share_experience);
        // The page label is the topic title string followed by the page suffix string.
        setPageFunction(mContext.getResources().getString(R.string.classmate_share_experience) + mContext.getResources().getString(R.string.page));
        setView();
        return contentView;
    }

    public void setView() {
        // Created here but added to the list only on the first successful getData response.
        headView = new HeadShareExperienceDetailView(mContext);
    }

    /**
     * 设置监听事件
     */
    @Override
    public void setOnListener() {
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        btApply.setOnClickListener(this);
        tvAllComment.setOnClickListener(this);
        // Touching the list hides the comment box. Returning false leaves the event unconsumed, so
        // the list still scrolls.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideRlComment();
                return false;
            }
        });
        initData();
    }

    private void initData() {
        commentList = new ArrayList<>();
        bannerList = new ArrayList<>();
        shareExperience = new ShareExperienceTopic();

        adapter = new ShareExperienceCommentListAdapter(mContext, commentList, R.layout.item_share_experience_comment);

        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(adapter);
        // Called before the layout manager and item listeners are set; the RecyclerView gets its
        // adapter later, from getData.
        rfLL.headerRefreshing();
        /**
         * 设置定制的显示效果
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), LinearLayout.VERTICAL, R.color.line_divider));
        mRecyclerView.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
        //删除评论或文章
        adapter.setDeleteListener(new ShareExperienceCommentListAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
            }
        });
        //回复
        adapter.setReplyListener(new ShareExperienceCommentListAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(int position) {
                // position indexes commentList directly, so it assumes the adapter's positions
                // exclude the header row.
                ShareExperienceComment comment = commentList.get(position);
                replyComment = comment;
                // The reply target is set even if the box is already open, in which case
                // showRlComment leaves the typed text in place.
                etComment.setHint(getString(R.string.reply__) + replyComment.getStrNickName());
                showRlComment();
            }
        });
        //点赞
        adapter.setLikeClickListener(new ShareExperienceCommentListAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(int position, ShareExperienceCommentListAdapter.OnLikeSuccessListener listener) {
                postLike(position, listener);
            }
        });

    }

    /**
     * 获取当前页数据
     *
     * @param loadMore 是否加载下一页
     */
    public void getData(final boolean loadMore) {
        // Only the very first load shows the blocking dialog; later refreshes rely on the
        // pull-to-refresh indicator.
        if (firstInit && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(NetClient.getUserId()));
        params.put("nTopicID", detailId);
        //现在的获取是热门评论
        params.put("nPage", loadMore ? curPage + 1 : 1);
        params.put("nPageSize", pageCount);
        NetClient.postAsync(mContext, "Alumni.topicCommentDetail", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A response arriving after onDetach is ignored, because rfLL is null by then.
                if (rfLL == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // Attaching the header and adapter only once avoids stacking duplicate header
                // views on later refreshes.
                if (firstInit) {
                    mRecyclerView.addHeaderView(headView);
                    mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
                }

                // A refresh replaces the list, while loading more appends the new page to the rows
                // already shown.
                if (!loadMore) {
                    bannerList.clear();
                    commentList.clear();
                }
                List<ShareExperienceComment> arrHotCommentList = new ArrayList<>();
                ShareExperienceTopic shareExperienceTopic = new ShareExperienceTopic();
                arrHotCommentList = result.getArrHotComment();
                shareExperienceTopic = result.getArrTopicDetail();
                if (arrHotCommentList != null) {
                    commentList.addAll(arrHotCommentList);
                    // The header's comment label is shown only while at least one comment is
                    // loaded.
                    headView.setCommentTvVisable(commentList.size() != 0);
                }

                // The topic detail both redraws the header and resets the total comment count
                // shown on the floating bar.
                if (shareExperienceTopic != null) {
                    headView.setData(shareExperienceTopic,firstInit);
                    tvAllComment.setText(shareExperienceTopic.getnTopicCommentCount() + "");
                    topicTotalComment = shareExperienceTopic.getnTopicCommentCount();
                }
                curPage = result.getnCurPage();
                mCustomRecyclerViewAdapter.notifyDataSetChanged();
                firstInit = false;
            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if (mContext != null) {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog and the refresh indicator are
                // cleared in both cases.
                super.onFinish();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (rfLL == null) {
                    return;
                }
                // firstInit is cleared only after a successful response. Later calls never show
                // the dialog or attach the header again.
                rfLL.setRefreshComplete();
            }
        });
    }

    /**
     * 发布评论
     */
    private void postComment() {
        //发布评论
        final String comment = etComment.getText().toString();
        // Empty input sends nothing and leaves the box open.
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nTopicID", detailId);
        params.put("strContent", comment);
        // A plain comment sends nIsReply 0 and no nReplyID; a reply sends 1 plus the id of the
        // comment being answered.
        params.put("nIsReply", replyComment == null ? 0 : 1);
        if (replyComment != null) params.put("nReplyID", String.valueOf(replyComment.getnCommentID()));
        NetClient.postAsync(mContext, "Alumni.addComment", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (rfLL == null) {
                    return;
                }
                ToastUtil.showToast(getActivity(), R.string.publish_comment_send_succ);
                tvAllComment.setText("" + result.getnTopicCommentCount());
                topicTotalComment = result.getnTopicCommentCount();
                // Forcing the flag to true makes hideRlComment's guard pass, so the text is always
                // cleared, the keyboard hidden and the reply target reset after posting.
                isCommentShow = true;
                hideRlComment();
                // Triggers the pull-to-refresh state so the list can pick up the new comment.
                rfLL.headerRefreshing();

            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    ToastUtil.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if (mContext != null) {
                    ToastUtil.showToast(getActivity(), "statusCode:" + statusCode + "->" + errorMsg);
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
     * 发布点赞
     */
    private void postLike(final int position, final ShareExperienceCommentListAdapter.OnLikeSuccessListener onLikeSuccessListener) {
        showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        params.put("nTopicID", detailId);
        if (commentList != null) {
            // An out-of-range position sends comment id 0, e.g. with 5 comments loaded, position 7
            // gives 0.
            params.put("nCommentID", commentList.size() > position ? commentList.get(position).getnCommentID() : 0);
            //当前的Item position
        }

        NetClient.postAsync(getActivity().getApplicationContext(), "Alumni.upperComment", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Only here is headView tested instead of rfLL, and the adapter's success listener
                // is called only when it is non-null.
                if (headView == null) {
                    return;
                }

                onLikeSuccessListener.onLikeSuccess();


            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null) {
                    ToastUtil.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                if (mContext != null) {
                    ToastUtil.showToast(getActivity(), "statusCode:" + statusCode + "->" + errorMsg);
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
    public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The Intent and Bundle are created on every click, but only the all-comments case fills
        // the bundle.
        switch (view.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            case R.id.bt_send_comment:
                postComment();
                break;
            case R.id.iv_comment_pic:   //跳转到全部评论
                // The all-comments screen gets the same topic id, under its own key, through
                // navigationToSecondActivity with request code 96.
                bundle.putInt(ShareExperienceAllCommentFragment.DETAIL_ID, detailId);
                navigationToSecondActivity(96, bundle);
                break;
        }
    }

    /**
     * 隐藏输入文字框
     */
    private void hideRlComment() {
        // Does nothing while the box is already hidden. When it acts, it also drops the reply
        // target and restores the default hint, so the next send is a plain comment.
        if (isCommentShow && etComment != null) {
            etComment.setText("");
            KeyboardUtil.hideKeyboard(mContext, etComment);
            isCommentShow = false;
            replyComment = null;
            etComment.setHint(R.string.publish_comment_hint);
        }
    }

    /**
     * 显示点评评论框
     */
    private void showRlComment() {
        // Opening an already shown box does nothing, so a second reply tap keeps the typed text.
        if (!isCommentShow && etComment != null) {
            etComment.setText("");
            KeyboardUtil.showKeyboard(mContext, etComment, getActivity());
            isCommentShow = true;
        }
    }

    /**
     * 显示加载等待框
     */
    private void showLoadingDialog() {
        // Creates the dialog on demand using the activity as context, unlike init, which uses
        // mContext.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    /**
     * 销毁加载框
     */
    private void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // A pull-down reloads from page 1 and clears the current rows.
        getData(false);
    }

    @Override
    public void onLoad() {
        // Reaching the bottom requests the page after curPage and appends it.
        getData(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling rfLL turns pending callbacks into no-ops via their null checks.
        rfLL = null;
        mRecyclerView = null;
        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }
        bannerList = null;
        adapter = null;
        // Cancels requests tied to mContext; the like request was sent with the application
        // context instead.
        NetClient.cancelRequests(mContext);
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus delivers each MarkerEvent here, and each one adds one to the shown count, e.g. 12
     * becomes 13, without asking the server again.
     */
    public void onEvent(MarkerEvent event) {
        //评论数加1
        topicTotalComment++;
        tvAllComment.setText(topicTotalComment + "");
    }


}
