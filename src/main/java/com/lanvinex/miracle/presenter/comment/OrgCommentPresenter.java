/*
 * Drives a comment list screen for one organisation activity. It fetches pages of comments from
 * the server into a list it shares with a CommentAdapter, and it posts new comments or replies. It
 * also tells the CommentView when to show or hide the reply box and whether more pages can load.
 * init must run first: it creates the list, the adapter and the context that later calls use, and
 * it reads the activity id, without which loadComments does nothing. Network callbacks check the
 * destroyed flag, so they stop touching the list once setDestroyed(true) has run.
 */
package com.lanvinex.miracle.presenter.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommentAdapter;
import com.lanvinex.miracle.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrgCommentPresenter implements CommentPresenter {
    public static final String CLASSIFY_ID_KEY = "classify_id";
    /**
     * 评论内容
     */
    private List<Comment> comments;
    private CommentAdapter adapter;
    private Context context;
    private CommentView view;
    private boolean destroyed = false;

    /**
     * Comment being replied to. Its id is sent as the parent of the next post, and it is cleared
     * when the reply box is hidden.
     */
    private Comment replyTarget;

    /**
     * Last page number the server reported; loading more asks for the page after it.
     */
    private int currentPage = 1;
    private int pageSize = 10;

    /**
     * -1 means no activity id came in the init bundle, and then loadComments returns at once.
     */
    private int orgId = -1;

    /**
     * Tracks whether the reply box is shown, so showReplyBox and hideReplyBox only call the view
     * on a real change.
     */
    private boolean replyVisible = false;


    public OrgCommentPresenter(CommentView view) {
        this.view = view;
    }

    @Override
    public void init(Context context, Bundle extra) {
        this.context = context;
        comments = new ArrayList<>();
        adapter = new CommentAdapter(context, comments, R.layout.item_comment);
        if (view != null) {
            view.setAdapter(adapter);
            view.showTopTitle(context.getString(R.string.classmate_all_comment));
            if (extra != null && extra.containsKey(CLASSIFY_ID_KEY)) {
                orgId = extra.getInt(CLASSIFY_ID_KEY);
            }
            view.showCommentView(!MiracleApp.isIntegrityPassed(context));
        }
        // Tapping reply on a row makes that comment the target, puts its nickname after the reply
        // prefix in the input hint and opens the reply box.
        adapter.setReplyListener(new CommentAdapter.ReplyListener() {
            @Override
            public void onReply(int pos) {
                Comment comment = comments.get(pos);
                replyTarget = comment;
                view.setHint(context.getString(R.string.reply__) + replyTarget.getStrNickName());
                showReplyBox();
            }
        });
    }

    @Override
    public void loadComments(final boolean loadMore) {
        if (orgId == -1) {
            return;
        }
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("nUserid", NetClient.getUserId() + "");
        params.put("nId", orgId);
        // A refresh always restarts at page 1. Loading more asks for the next page, so with
        // currentPage 2 the request carries nPage 3.
        int page;
        if (loadMore) {
            page = currentPage + 1;
        } else {
            page = 1;
        }
        params.put("nPage", page);
        params.put("nPageSize", pageSize);
        NetClient.postAsync(context, "OrgActivity.orgActivityCommentList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (destroyed) {
                    return;
                }
                List<Comment> comments = result.getOrgComments();
                // A missing list leaves the current items untouched, even on a refresh.
                if (comments == null) {
                    return;
                }
                if (!loadMore) {
                    OrgCommentPresenter.this.comments.clear();
                }
                OrgCommentPresenter.this.comments.addAll(comments);
                // The page number comes back from the server rather than being counted locally.
                // More loading stays enabled only while it is below the last page, so current 3 of
                // max 3 turns it off.
                currentPage = result.getnCurPage();
                if (view != null) {
                    view.onLoadDataEnable(currentPage < result.getnMaxPage());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String strMsg) {

            }

            @Override
            public void onError(int statusCode, String failMsg) {
                ToastUtil.show(context, "statusCode:" + statusCode + "->" + failMsg);
            }

            @Override
            public void onFinish() {
                // Stops the view's refresh indicator when the request finishes.
                super.onFinish();
                if (view != null) {
                    view.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bt_top_bar_back) {
            if (view != null) {
                view.onBack();
            }
        } else if (i == R.id.frag_comment_list_bt_say && view != null) {
            view.getEditTextInput();
        }
    }

    @Override
    public void setDestroyed(boolean b) {
        // Pending requests made with this context are cancelled before the flag is set, so any
        // callback that still arrives sees the flag and returns.
        NetClient.cancelRequests(context);
        this.destroyed = b;
    }

    @Override
    public void sendComment(Editable editable) {
        if (editable == null) {
            return;
        }
        String content = editable.toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("nUserid", NetClient.getUserId());
        params.put("strContent", content);
        params.put("nId", orgId);
        // Without a reply target the post is a top-level comment; with one it is sent as a reply
        // to that comment's id.
        if (replyTarget != null) {
            params.put("nParentid", replyTarget.getnCommentID() + "");
        }
        NetClient.postAsync(context, "OrgActivity.orgActivityComment", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (destroyed) {
                    return;
                }
                Comment comment = result.getComment();
                // The new comment goes to the top of the list, and the view then scrolls to
                // position 0 so it is in sight.
                comments.add(0, comment);
                adapter.notifyDataSetChanged();
                ToastUtil.show(context, R.string.publish_comment_send_succ);
                // Set to true first so that hideReplyBox does not return early; a successful post
                // therefore always clears the reply target and restores the default hint.
                replyVisible = true;
                hideReplyBox();
                if (view != null) {
                    view.setSelection(0);
                }
            }

            @Override
            public void onFailure(String strMsg) {
                ToastUtil.show(context, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(int statusCode, String failMsg) {
                ToastUtil.show(context, "statusCode:" + statusCode + "->" + failMsg);
            }
        });
    }

    private void hideReplyBox() {
        if (!replyVisible || view == null) {
            return;
        }
        view.hideRlComment();
        replyVisible = false;
        replyTarget = null;
        view.setHint(context.getString(R.string.publish_comment_hint));
    }


    private void showReplyBox() {
        if (replyVisible || view == null) {
            return;
        }
        view.showRlComment();
        replyVisible = true;
    }
}
