/*
 * Shows a paged list of incoming friend requests and lets the user agree to or reject each one.
 * initData registers with EventBus and starts the first page load through RequestListTask.
 * Pull-to-refresh reloads from page 1, and load-more fetches the next page. Agreeing first fetches
 * the user's groups with GroupsListTask and shows a chooser, then sends RequestHandleTask with
 * status 0 and the chosen group. Rejecting sends status 1 directly. The tasks share fragment
 * fields (netRequest, addPosition, requestGroup, nCurrentPage), so a row picked by a listener is
 * what the later task reads and updates.
 */
package com.lanvinex.miracle.ui.contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.model.Request;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.RequestAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NewContactsFragment extends SubBasicFragment implements View.OnClickListener, ViewInitializer,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private LoadingDialog loadingDialog;
    private Button btBack = null;
    private TextView tvTitle = null;
    private RefreshLoadLayout refreshLayout;
    private ListView lvContacts = null;
    private List<Request> data;
    private List<Group> groupData;
    private RequestAdapter adapter;
    /**
     * One-based page number of the next page to request; refresh resets it to 1 and each
     * successful load increments it.
     */
    private int nCurrentPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;
    private RequestListTask requestList;
    private GroupsListTask groupsListTask;
    private RequestHandleTask requestResult;
    private RequestAdapter.AgreeListener addListener;
    private RequestAdapter.RejectListener rejectListener;
    /**
     * Index into data of the row last agreed to or rejected; RequestHandleTask writes the new
     * status to this index.
     */
    private int addPosition;
    /**
     * Set by the group chooser just before requestResult(0); the handle task reads its group id in
     * the background.
     */
    private Group requestGroup=null;
    /**
     * The request currently being handled; its id is sent to Friend.requestHandle.
     */
    private Request netRequest;
    /**
     * Group id from the latest SelectionEvent; 0 leaves every group unselected, any other value
     * preselects the matching group in the chooser.
     */
    private int nAddGroupID;

    /**
     * EventBus callback that stores the event's group id and, if a request is already being
     * handled, refetches the groups so the chooser opens again with that group preselected.
     */
    public void onEvent(SelectionEvent event) {
        if (event!=null) {
            nAddGroupID =event.getGroupId();
            if (netRequest!=null) {
                getGroupsTask();
            }
        }
    }

    public static NewContactsFragment getInstance(Bundle args) {
        NewContactsFragment fragment = new NewContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.new_contacts_fragment, container, false);
        // Views must exist before initData, which uses tvTitle, lvContacts and refreshLayout.
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views found in initViews are available here.
        initData();
    }

    @Override
    public void initViews() {
        loadingDialog=new LoadingDialog(mContext);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_list_new_contacts);
        lvContacts = (ListView) contentView.findViewById(R.id.list_new_contacts);
        // setListener creates addListener and rejectListener here, before initData hands them to
        // the RequestAdapter; reversing the order would give the adapter null listeners.
        setListener();
    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        tvTitle.setText(R.string.contacts_new);
        data = new ArrayList<>();
        groupData = new ArrayList<>();
        // The adapter is given this same data list, so the tasks change data in place and then
        // call notifyDataSetChanged.
        adapter = new RequestAdapter(mContext, data, addListener, rejectListener);
        lvContacts.setAdapter(adapter);
        headerRefreshing();
    }

    public void headerRefreshing() {
        // Posting the call runs setRefreshing on the view's message queue, after layout, while the
        // request itself starts at once.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        requestFriendsList(false);
    }

    @Override
    public void onRefresh() {
        requestFriendsList(false);
    }

    @Override
    public void onLoad() {
        requestFriendsList(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setListener() {

        btBack.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(refreshLayout));

        // Agreeing needs a target group, so it remembers the row and fetches the groups for the
        // chooser instead of sending the answer directly.
        addListener = new RequestAdapter.AgreeListener() {
            @Override
            public void onAgree(int position) {
                addPosition=position;
                netRequest = data.get(position);
                getGroupsTask();
            }
        };

        // Rejecting needs no group, so it sends status 1 straight away.
        rejectListener=new RequestAdapter.RejectListener(){

            @Override
            public void onReject(int position) {
                addPosition=position;
                netRequest = data.get(position);
                requestResult(1);

            }
        };

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public void getGroupsTask(){
        if (groupsListTask!=null&&groupsListTask.getStatus()== AsyncTask.Status.FINISHED){
            groupsListTask.cancel(true);
        }
        // Dismissed in GroupsListTask.onPostExecute.
        loadingDialog.show();
        // A new task is created for every call because an AsyncTask instance can execute only
        // once.
        groupsListTask=new GroupsListTask();
        groupsListTask.execute();
    }

    protected void requestFriendsList(boolean isLoadMore){
        // Cancels a list load still in flight so that two page loads cannot both append to data; a
        // cancelled AsyncTask does not reach onPostExecute.
        if (requestList!=null&& requestList.getStatus()!= AsyncTask.Status.FINISHED) {
            requestList.cancel(true);
        }

        // A refresh restarts at page 1 and turns load-more back on, since reaching the last page
        // earlier may have turned it off.
        if (!isLoadMore){
            nCurrentPage=1;
            refreshLayout.setLoadDataEnable(true);
        }
        requestList =new RequestListTask();
        requestList.execute();
    }

    /**
     * nStatus 0 agrees to netRequest and 1 rejects it.
     */
    public void requestResult(int nStatus){
        if (requestResult!=null&& requestResult.getStatus()== AsyncTask.Status.FINISHED) {
            requestResult.cancel(true);
        }
        loadingDialog.show();
        requestResult=new RequestHandleTask();
        requestResult.execute(nStatus);

    }


    private class RequestListTask extends AsyncTask <String, Integer, Result<Request>> {

        @Override
        protected Result<Request> doInBackground(String... params) {

            // TreeMap keeps the request parameters sorted by key.
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            treeMap.put("nUserID", NetClient.getUserId());
            // nCurrentPage is read on the background thread when the task runs, so it names the
            // page being fetched.
            treeMap.put("nPage", String.valueOf(nCurrentPage));
            treeMap.put("nPageSize", String.valueOf(nPageSize));
            // 返回一个字符串
            String content = NetClient.postSignedWithParams(mContext, "Friend.getRequestList", treeMap);
            // 解析得到的content
            Result<Request> result = ResultParser.parseRequestResult(content);
            return result;
        }

        @Override
        protected void onPostExecute(Result<Request> result) {

            // An nFlag of 1 marks a successful response; any other value shows the server's error
            // text.
            if (result.getnFlag() == 1) {
                // Page 1 replaces the list, and later pages are appended.
                if (nCurrentPage==1){
                    data.clear();
                }
                data.addAll(result.getRequestList());
                nCurrentPage++;

                // Example: with nMaxPage 3, loading page 3 raises nCurrentPage to 4, which is
                // greater than 3, so load-more is switched off.
                if (nCurrentPage > result.getnMaxPage()) {
                    refreshLayout.setLoadDataEnable(false);
                }

                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(mContext, result.getStrError());
            }

            // Runs on both success and failure so the refresh state always ends.
            loadingDialog.dismiss();
            refreshLayout.setRefreshComplete();
            super.onPostExecute(result);
        }
    }

    private class GroupsListTask extends AsyncTask <String, Integer, Result<Group>> {

        @Override
        protected Result<Group> doInBackground(String... params) {

            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            treeMap.put("nUserID", NetClient.getUserId());
            treeMap.put("nType", String.valueOf(1));
            // 返回一个字符串
            String content = NetClient.postSignedWithParams(mContext, "Friend.getUserGroup", treeMap);
            // 解析得到的content
            Result<Group> result = ResultParser.parseGroupResult(content);

            return result;
        }

        @Override
        protected void onPostExecute(Result<Group> result) {

            if (result.getnFlag() == 1) {
                // The group list is replaced on every fetch rather than appended to.
                groupData.clear();
                groupData.addAll(result.getArrUserGroup());

                if(nAddGroupID!=0){
                    for (Group group:groupData){
                        if (group.getnGroupID()==nAddGroupID){
                            group.setSelect(true);
                        }
                    }
                }

                // confirm takes the group at the chosen position and sends the agree request with
                // it.
                Dialog.showChooseDialog(mContext, new Dialog.DialogLVItemClickListener() {

                    @Override
                    public void confirm(int position) {

                        requestGroup=groupData.get(position);
                        requestResult(0);

                    }
                },groupData,nAddGroupID);
            } else {
                ToastUtil.show(mContext, result.getStrError());
            }

            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    private class RequestHandleTask extends AsyncTask <Integer, Integer, Result<Object>> {

        /**
         * Stored in doInBackground so onPostExecute knows whether the row was agreed to or
         * rejected.
         */
        private int handleType;

        @Override
        protected Result<Object> doInBackground(Integer... nStatus) {

            handleType=nStatus[0];

            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            treeMap.put("nUserID", NetClient.getUserId());
            treeMap.put("nRequestID", String.valueOf(netRequest.getnRequestID()));
            treeMap.put("nStatus", String.valueOf(nStatus[0]));
            // A group id is sent only when agreeing, so requestGroup must already be set by the
            // chooser.
            if (handleType==0){
                treeMap.put("nGroupID", String.valueOf(requestGroup.getnGroupID()));
            }
            String content = NetClient.postSignedWithParams(mContext, "Friend.requestHandle", treeMap);
            Result<Object> result = ResultParser.parseResult(content);
            return result;
        }

        @Override
        protected void onPostExecute(Result<Object> result) {

            if (result.getnFlag() == 1) {
                if (handleType==0){
                    // Unregistering around the post keeps this fragment's own onEvent from
                    // receiving group id 0, which would reset nAddGroupID and reopen the group
                    // chooser.
                    EventBus.getDefault().unregister(NewContactsFragment.this);
                    EventBus.getDefault().post(new SelectionEvent(0));
                    EventBus.getDefault().register(NewContactsFragment.this);
                    // Status 1 marks the row as agreed and status 2 as rejected, matching the
                    // branch taken by handleType.
                    data.get(addPosition).setnStatus(1);
                }
                if (handleType==1){
                    data.get(addPosition).setnStatus(2);
                }
                ToastUtil.show(mContext,getString(R.string.success_deal_with));
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(mContext, result.getStrError());
            }

            loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
