/*
 * Shows a paged list of comment messages for the current user, requested from the
 * "Push.getMsglist" API with nType 2. A pull-down reloads page 1 and replaces the list; a pull-up
 * requests the next page and appends it. Each request carries a ResultCallback that records
 * whether it was a pull-up and passes the response to handleResult. handleResult updates
 * currentPage, the messages list shared with the adapter, and the pull-to-refresh state. Taps on a
 * row, a topic or a user open SubActivity with a matching FragmentID and extras. onDetach cancels
 * the pending request and drops the list and views.
 */
package com.lanvinex.miracle.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.listener.CountListener;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.model.MsgComment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.MsgCommentAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CommentMsgFragment extends AbstractFragment
        implements AdapterView.OnItemClickListener,
        CountListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;

    /**
     * The one request in flight; loadMessages cancels it if it has not finished before sending a
     * new one.
     */
    private MyAsyncTask requestTask;

    /**
     * The same list is handed to MsgCommentAdapter, so it is cleared and filled in place.
     */
    private List<MsgComment> messages;

    private final int pageSize = 10;
    /**
     * 1-based page of the latest request. loadMessages moves it before sending, and handleResult
     * steps it back after a failed pull-up.
     */
    private int currentPage = 1;

    public static CommentMsgFragment newInstance(Bundle args) {
        CommentMsgFragment fragment = new CommentMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found and the first load starts here; listeners are attached in initViews,
        // which runs after this returns.
        rootView = inflater.inflate(R.layout.my_involved_fragment, container, false);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv_my_involved);
        listView = (ListView) rootView.findViewById(R.id.lv_my_involved);

        TextView topBarTitle = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
        topBarTitle.setVisibility(View.VISIBLE);
        topBarTitle.setText(R.string.my_involved_comment);

        messages = new ArrayList<>();
        MsgCommentAdapter msgAdapter = new MsgCommentAdapter(getActivity(), messages);
        msgAdapter.setCountListener(this);

        listView.setAdapter(msgAdapter);
        // Puts the header into its refreshing state while the first load runs.
        refreshView.startRefresh();
        loadMessages(false);
        return rootView;
    }

    @Override
    public void initViews() {
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        rootView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                goBack();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadMessages(false);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMessages(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into messages, the adapter's list.
        MsgComment msg = messages.get(position);
        openNewsDetail(msg);
    }

    @Override
    public void onTopicClick(int position) {
        MsgComment msg = messages.get(position);
        openTopic(msg);
    }

    @Override
    public void onUserClick(int position) {
        MsgComment msg = messages.get(position);
        openUserChat(msg);
    }

    @Override
    public void onExtraClick(int position) {

    }

    /**
     * Example: after pages 1 and 2 have loaded, a pull-up sets currentPage to 3 and sends nPage=3,
     * and a pull-down resets it to 1. The callback built here keeps isPullUp, so the response is
     * applied in the mode it was sent in.
     */
    public void loadMessages(boolean isPullUp) {
        if (requestTask != null && requestTask.getStatus() != AsyncTask.Status.FINISHED) {
            requestTask.cancel(true);
        }
        requestTask = new MyAsyncTask(getActivity());
        requestTask.setCallback(new ResultCallback(this, isPullUp));
        currentPage = isPullUp ? currentPage + 1 : 1;
        // A TreeMap keeps the form fields in key order.
        TreeMap<String, String> formData = new TreeMap<>();
        formData.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        formData.put("nPageSize", String.valueOf(pageSize));
        formData.put("nPage", String.valueOf(currentPage));
        formData.put("nType", "2");
        requestTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .setApiName("Push.getMsglist")
                .setParams(formData);
        requestTask.execute();
    }

    /**
     * nFlag 1 means success. On failure, the error is shown as a toast, a pull-up's page increment
     * is undone, and load-more is re-enabled so the user can retry. On success, load-more stays on
     * while currentPage is below nMaxPage. For example, with nMaxPage 3, loading page 3 gives 3 <
     * 3, which is false, so the footer pull is turned off.
     */
    private void handleResult(Result<Object> result, boolean isPullUp) {
        if (result.getnFlag() != 1) {
            ToastUtil.showToast(getActivity(), result.getStrError());
            if (isPullUp) {
                currentPage--;
            }
            refreshView.setEnablePullLoadMoreDataStatus(true);
            refreshView.onRefreshComplete();
        } else {
            List<MsgComment> msgComments = convertMessages(result.getMsgList());
            // A refresh clears the list even when the new page is empty, so an empty first page
            // leaves the list empty.
            if (!isPullUp) {
                messages.clear();
            }
            if (msgComments != null && !msgComments.isEmpty()) {
                messages.addAll(msgComments);
            }
            ((MsgCommentAdapter) listView.getAdapter()).notifyDataSetChanged();

            refreshView.onRefreshComplete();
            refreshView.setEnablePullLoadMoreDataStatus(currentPage < result.getnMaxPage());
        }
    }

    /**
     * Each MessageData gives its MsgComment, stamped with the message's time; a null or empty
     * input gives an empty list.
     */
    private List<MsgComment> convertMessages(List<MessageData> messages) {
        List<MsgComment> result = new ArrayList<>();
        if (messages == null || messages.size() == 0) return result;

        for (MessageData msg : messages) {
            msg.getnMsgType();
            MsgComment msgComment = msg.getMsgCommentData();
            msgComment.setnTime(msg.getnMsgTime());
            result.add(msgComment);
        }

        return result;
    }

    private void openNewsDetail(MsgComment msg) {
        // A news id of -1 means there is nothing to open.
        if (msg.getnNewsID() == -1) return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subcription_id", msg.getnNewsID());
        bundle.putInt("subcription_userid", msg.getnUserID());
        // News types 0, 1 and 2 select FragmentIDs 1, 16 and 17; any other type starts SubActivity
        // without a FragmentID.
        switch (msg.getnNewsType()) {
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

    private void openUserChat(MsgComment msg) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", msg.getnUserID());
        bundle.putString("rcname", msg.getStrNickName());
        bundle.putInt("FragmentID", 12);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openTopic(MsgComment msg) {
        Intent intent = new Intent(getActivity(), com.lanvinex.miracle.ui.base.SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 14);
        bundle.putString("subcription_type", msg.getStrTopic());
        bundle.putInt("subcription_topic_id", msg.getnTopicID());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        // super.onDetach has already run releaseResources and cleared rootView by this point.
        super.onDetach();
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
        if (messages != null) {
            messages.clear();
            messages = null;
        }
        refreshView = null;
        listView = null;
    }

    /** Result of one page of Push.getMsglist. */
    static class ResultCallback implements com.lanvinex.miracle.nets.CompleteListener {
        private final CommentMsgFragment fragment;
        private final boolean isPullUp;

        ResultCallback(CommentMsgFragment fragment, boolean isPullUp) {
            this.fragment = fragment;
            this.isPullUp = isPullUp;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // refreshView is null once the fragment is detached, so a late response is ignored; a
            // null result is dropped as well.
            if (result != null && fragment.refreshView != null) {
                fragment.handleResult(result, isPullUp);
            }
        }
    }
}
