/*
 * Shows the members of one group in a pull-to-refresh, paged list and lets the user send a friend
 * request to a member, or copy, move or delete a member between the user's own groups. Member
 * pages come from GroupMemberListTask, and each success either replaces or extends
 * groupMemberData. Row callbacks from the adapter store the chosen member in requestMem. A group
 * chooser filled by GroupsListTask then leads to either AddFriendTask (when isAdd is set) or a
 * confirmation dialog, and that dialog calls controllFriendTask. The results come back in
 * onRequestListener, which updates the list and shows a toast, so the fields requestMem,
 * requestGroup, isAdd, nControllType and location carry the pending operation between these
 * asynchronous steps.
 */
package com.lanvinex.miracle.ui.contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.SelectionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Group;
import com.lanvinex.miracle.model.GroupMember;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.GroupMemberAdapter;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.util.ToastHelper;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.GroupControllDialog;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 圈子成员界面
 */
public class GroupMemberFragment extends SubBasicFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,ViewInitializer, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {


    /**
     * Group ID taken from the last SelectionEvent; it is passed to the group chooser along with
     * groupData.
     */
    private int nAddGroupID;

    /**
     * The group's nType; it picks which member endpoint fetchGroupMembers calls and is also handed
     * to the adapter.
     */
    private int type;
    private Group group;
    /**
     * Next page to request; getGroupMember(false) resets it to 1 and each successful page adds 1.
     */
    private int nCurrentPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;

    private LoadingDialog loadingDialog;

    private Button btBack = null;
    private TextView tvTitle = null;
    private RefreshLoadLayout p2rv;
    private ListView lvMember;

    private GroupMemberAdapter adapter;

    private List<GroupMember> groupMemberData;
    private List<Group> groupData;
    private GroupMemberAdapter.OnAddListener addListener;
    private GroupMemberAdapter.OnMoveListener onClickMoreListener;
    private GroupControllDialog controllDialog;
    private NormalDialog.OnYesClick onYesForceClick;
    private NormalDialog.OnYesClick onYesClick;
    private GroupControllDialog.OnControllClick onControllClick;
    private NormalDialog normalDialog;
    private NormalDialog normalForceDialog;
    /**
     * Target group picked in the chooser; it stays set after the operation, and onYesClick sends
     * its ID whenever it is non-null.
     */
    private Group requestGroup=null;
    /**
     * Member the pending add, copy, move or delete applies to, set by the adapter row callbacks.
     */
    private GroupMember requestMem=null;
    /**
     * Chooses what the group chooser's confirm does: true sends a friend request, false builds a
     * copy or move confirmation.
     */
    private boolean isAdd=true;


    private AddFriendTask requestAdd;
    private GroupsListTask groupsListTask;
    private GroupMemberListTask groupMemberTask;
    private MyAsyncTask controllFriendTask;
    /**
     * Pending operation code, sent as nType; the toasts map 0 to copy, 1 to move, 2 to delete and
     * 3 to force delete, and -1 means nothing has been chosen yet.
     */
    private int nControllType=-1;
    /**
     * Adapter row of the pending friend request, read by AddFriendTask when the reply arrives.
     */
    private int location;
    private CompleteListener onRequestListener;
    private GroupMember delMem;

    /**
     * initData later expects a Serializable Group under the key "group" in mBundle; a missing
     * entry fails at getnType.
     */
    public static GroupMemberFragment getInstance(Bundle params) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * 收到圈子事件后，记录圈子ID并重新获取圈子列表
     */
    public void onEvent(SelectionEvent event) {
        if (event != null) {
            nAddGroupID=event.getGroupId();
            // The chooser this opens uses whatever requestMem, isAdd and nControllType were last
            // set.
            getGroupsTask();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.group_member_fragment, container, false);
        // initViews runs setListener, which creates addListener and onClickMoreListener; these
        // must exist before initData passes them to the adapter.
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tvTitle, lvMember and p2rv are already bound.
        initData();
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        btBack = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_group_member);
        lvMember = (ListView) contentView.findViewById(R.id.lv_group_member);
        setListener();
    }

    @Override
    public void initData() {
        // Paired with the unregister call in onDestroy; onEvent is only delivered while the
        // fragment is registered.
        EventBus.getDefault().register(this);
        group = (Group) mBundle.getSerializable("group");
        type = group.getnType();
        // Creates controllDialog and the confirm dialogs that the row callbacks and request
        // results show later.
        initDialog();
        tvTitle.setText(R.string.group_member);
        groupMemberData = new ArrayList<GroupMember>();
        groupData = new ArrayList<Group>();
        adapter = new GroupMemberAdapter(mContext, type, groupMemberData, addListener,onClickMoreListener);
        lvMember.setAdapter(adapter);
        headerRefreshing();
    }
    /**
     * Shows the refresh spinner and reloads from page 1, as on a manual pull.
     */
    public void headerRefreshing() {
        // Posting defers setRefreshing until the layout has been processed, while the request
        // below starts at once.
        p2rv.post(new Runnable() {
            @Override
            public void run() {
                p2rv.setRefreshing(true);
            }
        });
        getGroupMember(false);
    }


    @Override
    public void onRefresh() {
        getGroupMember(false);
    }

    @Override
    public void onLoad() {
        getGroupMember(true);
    }

    @Override
    public void setListener() {
        btBack.setOnClickListener(this);
        lvMember.setOnItemClickListener(this);
        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        // Handles every Friend.operationFriend reply: flag 1 is success, 0 carries a server
        // message, -2 asks whether to force the delete, and any other value gets an error toast
        // chosen by nControllType.
        onRequestListener=new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                int msgId=0;
                if(result.getnFlag()==1) {
                    ToastHelper.show(mContext,R.string.group_controll_updata,1);
                    // Copying (0) keeps the member in this group, so only move, delete and force
                    // delete remove the row.
                    if(nControllType == 2||nControllType == 1||nControllType == 3){//移动、删除、强制删除后，从列表中移除该成员
                        for (int i = 0; i < groupMemberData.size(); i++) {
                            // Matches on user ID, not on the object, and removes only the first
                            // match.
                            if (groupMemberData.get(i).getnUserID()==requestMem.getnUserID()) {
                                groupMemberData.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    switch (nControllType){
                        case 1:
                            msgId=R.string.group_succ_move;
                            break;
                        case 3:
                            msgId=R.string.group_succ_force_delete;
                            break;
                        case 2:
                            msgId=R.string.group_succ_delete;
                            break;
                        case 0:
                            msgId=R.string.group_succ_copy;
                            break;
                    }
                    ToastUtil.showToast(mContext,msgId);
                } else if(result.getnFlag() == 0) {
                    ToastUtil.showToast(mContext, result.getStrError());
                }else if(result.getnFlag() == -2){
                    // The force dialog's yes handler retries the request with nControllType 3.
                    normalForceDialog.show(getString(R.string.whether_delete_friend));
                }else{
                    switch (nControllType){
                        case 1:
                            msgId=R.string.group_error_move;
                            break;
                        case 3:
                            msgId=R.string.group_error_force_delete;
                            break;
                        case 2:
                            msgId=R.string.group_error_delete;
                            break;
                        case 0:
                            msgId=R.string.group_error_copy;
                            break;
                    }

                    ToastUtil.showToast(mContext, msgId);

                }
                // Runs for every flag, so the spinner shown by controllFriendTask is always
                // closed.
                loadingDialog.dismiss();
            }
        };
        addListener=new GroupMemberAdapter.OnAddListener() {
            @Override
            public void onAdd(int location) {
                // Stored for AddFriendTask, which marks this row once the request succeeds.
                GroupMemberFragment.this.location=location;
                isAdd=true;
                requestMem=groupMemberData.get(location);
                // Loads the user's groups so a target group can be chosen for the friend request.
                getGroupsTask();
            }
        };
        onClickMoreListener= new GroupMemberAdapter.OnMoveListener() {
            @Override
            public void onMove(int location) {
                // Clears isAdd so the chooser's confirm builds a copy or move confirmation and
                // does not send a friend request.
                isAdd=false;
                requestMem=groupMemberData.get(location);
                controllDialog.show();
            }
        };

    }
    private void initDialog(){
        onYesForceClick=new NormalDialog.OnYesClick() {
            @Override
            public void onClick() {
                // Set before the call because controllFriendTask sends nControllType as nType.
                nControllType=3;
                if(requestMem==null)return;
                // Passing 0 makes controllFriendTask leave out nNewGroupID.
                controllFriendTask(0,requestMem.getnUserID());
            }
        };
        onYesClick=new NormalDialog.OnYesClick() {
            @Override
            public void onClick() {
                // Nothing is sent until an operation and a member have both been chosen.
                if(nControllType==-1 || requestMem==null ){
                    return;
                }
                // Copy and move need a target group; delete (2) can go without one.
                if((nControllType==0||nControllType==1) && requestGroup==null){
                    return;
                }
                // For example, a delete with no group chosen passes 0, so no nNewGroupID is sent.
                int groupId=requestGroup==null?0:requestGroup.getnGroupID();
                controllFriendTask(groupId,requestMem.getnUserID());
            }
        };
        normalForceDialog=new NormalDialog(mContext,onYesForceClick);
        normalDialog=new NormalDialog(mContext,onYesClick);
        onControllClick=new GroupControllDialog.OnControllClick() {


            @Override
            public void onClick(int type) {
                nControllType=type;
                if(requestMem==null)return;
                // Copy and move first need a target group, so the chooser opens and the
                // confirmation is built in its confirm handler.
                if(type==0||type==1){
                    getGroupsTask();
                    return;
                }
                // Any other code goes straight to a delete confirmation naming the member, with no
                // group step.
                StringBuffer sb=new StringBuffer();
                sb.append(getString(R.string.whether));
                sb.append(getString(R.string.delete_));
                sb.append("“");
                sb.append(requestMem.getStrNickName());
                sb.append("”");
                sb.append("?");
                normalDialog.show(sb.toString());

            }

        };

        controllDialog=new GroupControllDialog(mContext,onControllClick);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The int named type holds the new group ID; 0 leaves out nNewGroupID. The operation code
     * itself is read from nControllType.
     */
    private void controllFriendTask(int type,int friendId){
        // Only one operation request runs at a time; an unfinished one is cancelled, so its
        // listener is not called.
        if(controllFriendTask!=null&&controllFriendTask.getStatus()!= AsyncTask.Status.FINISHED){
            controllFriendTask.cancel(true);
        }
        // Both confirm dialogs are closed here, because either one can start this request.
        normalDialog.dismiss();
        normalForceDialog.dismiss();
        loadingDialog.show();
        TreeMap<String, String> params=new TreeMap<String, String>();
        params.put("nFriendID",String.valueOf(friendId));
        params.put("nUserID",NetClient.getUserId());
        if(type!=0){
            params.put("nNewGroupID",String.valueOf(type));
        }
        // The group being viewed is always sent as the source group.
        params.put("nOldGroupID",String.valueOf(group.getnGroupID()));
        params.put("nType",String.valueOf(nControllType));
        Log.v("canshu ",params.toString());
        controllFriendTask=new MyAsyncTask(mContext);
        controllFriendTask.setListener(onRequestListener);
        // Sent through MyAsyncTask in ENCRYPT mode; onRequestListener receives the parsed result.
        controllFriendTask.setParams(params).setRequestType(MyAsyncTask.RequestType.ENCRYPT).request("Friend.operationFriend");
        controllFriendTask.execute();


    }



    /**
     * 获取圈子成员,刷新的时候从第一页重新获取
     *
     * @param isLoad true 则进入上拉加载模式
     */
    private void getGroupMember(boolean isLoad) {
        if (groupMemberTask != null
                && groupMemberTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Cancelling keeps a stale page from being appended, since a cancelled AsyncTask does
            // not run onPostExecute.
            groupMemberTask.cancel(true);
        }
        if (!isLoad) {
            nCurrentPage = 1;
            // A refresh also turns load-more back on in case the last page had turned it off.
            p2rv.setLoadDataEnable(true);
        }
        groupMemberTask = new GroupMemberListTask();
        groupMemberTask.execute();
    }

    /**
     * Fetches one page of members off the main thread and merges it into groupMemberData on the
     * main thread.
     */
    private class GroupMemberListTask extends
            AsyncTask<String, Integer, Result<GroupMember>> {

        @Override
        protected void onPostExecute(Result<GroupMember> result) {
            handleGroupMembers(result);
            super.onPostExecute(result);
        }

        @Override
        protected Result<GroupMember> doInBackground(String... params) {
            return fetchGroupMembers(params);
        }

        /**
         * 处理返回的圈子成员信息
         */
        protected void handleGroupMembers(Result<GroupMember> result) {
            if (result.getnFlag() == 1) {
                // Page 1 comes from a refresh, so the old rows are replaced and not appended to.
                if (nCurrentPage == 1) {
                    groupMemberData.clear();
                }
                List<GroupMember> requestData=result.getFriendsList();
                groupMemberData.addAll(requestData);
                nCurrentPage++;
                // With a max page of 3, loading page 3 leaves nCurrentPage at 4, which is past the
                // end, so load-more is turned off.
                if (nCurrentPage > result.getnMaxPage()) {
                    p2rv.setLoadDataEnable(false);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(mContext, result.getStrError());
            }
            // Stops the refresh and load indicators whether or not the request succeeded.
            p2rv.setRefreshComplete();
        }

        protected Result<GroupMember> fetchGroupMembers(String... params) {
            TreeMap<String, String> requestParams=new TreeMap<String, String>();
            requestParams.put("nUserID",NetClient.getUserId());
            requestParams.put("nGroupID",  String.valueOf( group.getnGroupID()) );
            requestParams.put("nPage",  String.valueOf( nCurrentPage) );
            requestParams.put("nPageSize",  String.valueOf( nPageSize) );
            String response=null;
            // Type 0 reads the group's members and type 1 reads the friend list with nType 1; for
            // any other type, response stays null.
            if (type == 0) {
                response=NetClient.postSignedWithParams(mContext,"Friend.getCirlesUser",requestParams);
            } else{
                response=null;
            }
            if (type == 1) {
                requestParams.put("nType",  String.valueOf( 1));
                response=NetClient.postSignedWithParams(mContext,"Friend.getFriendList",requestParams);
            }
            Log.v("groupmember",response);
            Log.v("groupmember",requestParams.toString());
            return ResultParser.parseGroupMemberResult(response);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends a request to add nFriendID into group nGroupID; a previous unfinished request is
     * cancelled first.
     */
    protected void requestAddFriends(int nGroupID, int nFriendID) {
        if(requestAdd!=null&&requestAdd.getStatus()!= AsyncTask.Status.FINISHED){
            requestAdd.cancel(true);
        }
        loadingDialog.show();
        requestAdd = new AddFriendTask();
        requestAdd.execute(nGroupID,nFriendID);
    }

    private class AddFriendTask extends
            AsyncTask<Integer, Integer, Result<Object>> {

        @Override
        protected void onPostExecute(Result<Object> result) {
            handleAddFriendResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected Result<Object> doInBackground(Integer... params) {
            return  requestAddFriend(params);
        }

        protected void handleAddFriendResult(Result<Object> result) {
            if (result.getnFlag() == 1) {
                // On success only the row at location changes, to status 3; the list is not
                // reloaded.
                groupMemberData.get(location).setnStatus(3);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(mContext, result.getStrError());
            }
            loadingDialog.dismiss();
        }

        protected Result<Object> requestAddFriend(Integer... params) {
            TreeMap<String, String> requestParams=new TreeMap<String, String>();
            requestParams.put("nUserID", NetClient.getUserId());
            requestParams.put("nGroupID",  String.valueOf( params[0]) );
            requestParams.put("nFriendID", String.valueOf(params[1]));
            String string=NetClient.postSignedWithParams(mContext,"Friend.requestAdd",requestParams);
            return ResultParser.parseResult(string);
        }
    }

    /**
     * Loads the user's groups and opens the chooser; the loading dialog closes in
     * handleUserGroups.
     */
    public void getGroupsTask(){
        if(groupsListTask!=null&&groupsListTask.getStatus()!= AsyncTask.Status.FINISHED){
            groupsListTask.cancel(true);
        }
        loadingDialog.show();
        groupsListTask = new GroupsListTask();
        groupsListTask.execute();
    }

    /**
     * Fetches the user's groups and shows a chooser whose confirm continues the pending add, copy
     * or move.
     */
    private class GroupsListTask extends
            AsyncTask<String, Integer, Result<Group>> {

        @Override
        protected void onPostExecute(Result<Group> result) {
            handleUserGroups(result);
            super.onPostExecute(result);
        }

        @Override
        protected Result<Group> doInBackground(String... params) {
            return fetchUserGroups(params);
        }

        /**
         * 处理返回的圈子信息
         */
        protected void handleUserGroups(Result<Group> result) {
            if (result.getnFlag() == 1) {
                // Cleared on every success so that repeated opens do not pile up entries.
                groupData.clear();
                List<Group> data=result.getArrUserGroup();
                if(data!=null){
                    for(Group g:data){
                        // Removes the group being viewed from the list returned by
                        // getArrUserGroup.
                        if(g.getnGroupID()==group.getnGroupID()){
                            data.remove(g);
                            // The break ends the for-each right after the removal; carrying on
                            // would make the iterator throw ConcurrentModificationException.
                            break;
                        }
                    }
                    groupData.addAll(result.getArrUserGroup());
                }

                // The chooser opens even when no groups came back, and then groupData is empty.
                Dialog.showChooseDialog(mContext, new Dialog.DialogLVItemClickListener() {
                    @Override
                    public void confirm(int location) {
                        // The index comes from the chooser and refers to groupData.
                        requestGroup=groupData.get(location);
                        if(requestMem==null)return;
                        // Adding sends the request at once, while copy and move still need the
                        // user's confirmation.
                        if(isAdd){
                            requestAddFriends(requestGroup.getnGroupID(),requestMem.getnUserID());
                        }else{
                            requestGroup=groupData.get(location);
                            StringBuffer sb=new StringBuffer();
                            sb.append(getString(R.string.whether));
                            switch (nControllType){
                                case 1:
                                    sb.append(getString(R.string.move));
                                    sb.append("“");
                                    sb.append(requestMem.getStrNickName());
                                    sb.append("”");
                                    sb.append(getString(R.string.to_));
                                    sb.append("“");
                                    sb.append(requestGroup.getStrGroupName());
                                    sb.append("”");
                                    sb.append("?");
                                    break;
                                case 0:
                                    sb.append(getString(R.string.copy_));
                                    sb.append("“");
                                    sb.append(requestMem.getStrNickName());
                                    sb.append("”");
                                    sb.append(getString(R.string.to_));
                                    sb.append("“");
                                    sb.append(requestGroup.getStrGroupName());
                                    sb.append("”");
                                    sb.append("?");
                                    break;
                            }
                            // Yes on this dialog runs onYesClick, which sends the chosen group ID
                            // and requestMem.
                            normalDialog.show(sb.toString());
                        }
                    }
                }, groupData,nAddGroupID);
            } else {
                ToastUtil.showToast(mContext, result.getStrError());
            }
            loadingDialog.dismiss();
        }

        /**
         * Requests the groups with nType 1; the reply is parsed into Group items.
         */
        protected Result<Group> fetchUserGroups(String... params) {
            TreeMap<String, String> requestParams=new TreeMap<String, String>();
            requestParams.put("nUserID",NetClient.getUserId());
            requestParams.put("nType",  String.valueOf( 1));
            return ResultParser.parseGroupResult(NetClient.postSignedWithParams(mContext,"Friend.getUserGroup",requestParams));
        }
    }

}
