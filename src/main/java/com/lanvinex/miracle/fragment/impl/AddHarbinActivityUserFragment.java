/*
 * Lists users for a given activity one page at a time, lets the user tick some of them, and
 * submits the ticked user ids to the server to add them to that activity. init reads the type and
 * activity id from the arguments, inflates the views and registers on EventBus. setOnListener
 * wires the buttons and the refresh layout and builds the adapter over userList, which getInfoData
 * fills. BadgeEvent keeps the ticked count in the right-hand button label, and ViewEvent closes
 * the screen. A successful submit closes it and posts LogoutEvent and ExpandEvent.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.BadgeEvent;
import com.lanvinex.miracle.event.ExpandEvent;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.event.ViewEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CheckableUserAdapter;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 举办哈尔滨活动添加参与人
 */
public class AddHarbinActivityUserFragment extends AbstractFragment implements
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener{

    private Button backBtn;
    /**
     * Right-hand top-bar text used as the submit button; its label shows how many users are
     * ticked.
     */
    private TextView delBtn;
    private TextView titleTv;

    private CheckableUserAdapter rlvAdapter;// recyclerView总适配器
    private CustomRecyclerView allUserRlv;// RecyclerView所有用户

    private RefreshLoadLayout rfl;
    /**
     * Backing list shared with the adapter; refreshes clear it and page loads append to it, then
     * the adapter is notified.
     */
    public List<User> userList;
    public List<User> dataList;
    public static String TYPE = "TYPE";
    public static String IS_ADMIN = "IS_ADMIN";
    public static String ACTIVITY_ID = "ACTIVITY_ID";
    public int type;
    private int activityId;

    /**
     * Last page number reported by the server; a load-more asks for the page after it.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;
    private int classifyId;
    public static String CLASSIFY_ID = "CLASSIFY_ID";
    private LoadingDialog loadingDialog;

    public static AddHarbinActivityUserFragment getInstance(Bundle bundle){
        AddHarbinActivityUserFragment addHarbinActivityUserFragment = new  AddHarbinActivityUserFragment();
        addHarbinActivityUserFragment.setArguments(bundle);
        return addHarbinActivityUserFragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // Registers for BadgeEvent and ViewEvent; the matching unregister is in onDetach.
        EventBus.getDefault().register(this);
        // Arguments are read before setValue, which titles the screen from type.
        getArgumentsValue();
        contentView = inflater.inflate(R.layout.fragment_add_harbin_user_activity, container, false);
        loadingDialog = new LoadingDialog(mContext);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv =(TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        allUserRlv = (CustomRecyclerView) contentView.findViewById(R.id.all_user_crv);
        rfl = (RefreshLoadLayout) contentView.findViewById(R.id.all_user_rfll);
        delBtn =(TextView) contentView .findViewById(R.id.action_bar_tv_right);

        userList = new ArrayList<User>();
        setValue();
        return contentView;
    }

    private void setValue() {
        titleTv.setText(getTitleString(type));
        delBtn.setText(mContext.getString(R.string.group_add));
        delBtn.setTextColor(getResources().getColor(R.color.bg_top_bar));
        delBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnListener() {
        delBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        rfl.setOnRefreshListener(this);
        rfl.setOnLoadListener(this);
        initAdapter();
    }

    /**
     * Maps the list type 1, 2 or 3 to a title string; any other value gives an empty title.
     */
    public String getTitleString(int type) {
        String title = "";
        switch (type) {
            case 1:// 关注
                title = getString(R.string.user_list_attention);
                break;
            case 2:// 粉丝
                title = getString(R.string.info_fans);
                break;
            case 3:// 同学
                title = getString(R.string.moment_select_school);
                break;
        }
        return title;
    }

    /**
     * Rebuilds the submit label from the adapter's ticked users: none gives the plain label, and
     * three gives the label followed by (3).
     */
    public void onEvent(BadgeEvent event){
        int s=rlvAdapter.getCheckedUsers().size();
        if(s==0){
            delBtn.setText(mContext. getString(R.string.group_add));
        }else{
            delBtn.setText(mContext. getString(R.string.group_add)+"("+ s + ")");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        // The adapter shares userList, so getInfoData only has to change that list and call
        // notifyDataSetChanged.
        rlvAdapter = new CheckableUserAdapter(mContext, userList,R.layout.item_activity_user,0);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        allUserRlv.setLayoutManager(mLinearLayoutManager);
        allUserRlv.addItemDecoration(new ListDividerDecoration(mContext,
                OrientationHelper.VERTICAL,
                R.color.bg,
                R.drawable.divider_line_bg));
        allUserRlv.setAdapter(rlvAdapter);
        // Load-more stays off until a response reports a later page; headerRefreshing then puts
        // the layout into its refreshing state.
        rfl.setLoadDataEnable(false);
        rfl.headerRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                onBackPressed();
                break;
            case R.id.action_bar_tv_right:
                postDelUser();
                break;
        }
    }

    private void postDelUser() {

        // With nothing ticked, a toast asks for a selection and no request is sent.
        if(rlvAdapter.getCheckedUsers().size()==0){
            Toast.makeText(mContext, getString(R.string.activity_please_to_select), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        TreeMap<String, Serializable> treeMap = new TreeMap<String, Serializable>();
        // The activity id goes as an int, and the users as one comma-separated id string from
        // getUserIds.
        treeMap.put("nActivityID", activityId);
        treeMap.put("nUserID", getUserIds());
        NetClient.postAsync(mContext, "NewsActivity.activityApply", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> entry) {
                // A null result leaves the screen open; otherwise it closes, and the two events
                // are posted for other subscribers.
                if(entry==null){
                    return;
                }
                onBackPressed();
                EventBus.getDefault().post(new LogoutEvent());
                EventBus.getDefault().post(new ExpandEvent());
                Toast.makeText(mContext, getString(R.string.activity_user_add_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String info) {
                if (mContext != null) {
                    Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                if (mContext != null) {
                    Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //返回ID集合
    private String getUserIds() {
        // Joins the ticked users' ids with commas and drops the trailing one: ids 5 and 9 give
        // 5,9, and an empty selection gives an empty string.
        String userIds = "";
        int size = rlvAdapter.getCheckedUsers().size();
        if (rlvAdapter != null) {
            for (int i = 0; i < size; i++) {
                userIds += ((User) rlvAdapter.getCheckedUsers().get(i)).getnUserID() + ",";
            }
        }
        if(userIds.length()>0){
            userIds= userIds.substring(0, userIds.length() - 1);
        }
        return userIds;
    }

    public void getInfoData(final boolean isLoadMore) {
        dataList = new ArrayList<User>();
        TreeMap<String, Serializable> treeMap = new TreeMap<String, Serializable>();
        // A refresh always asks for page 1; a load-more asks for nPage + 1, so after page 2 it
        // requests page 3.
        treeMap.put("nPage", isLoadMore ? String.valueOf(nPage + 1) : String.valueOf(1));
        treeMap.put("nPageSize", String.valueOf(nPageSize));
        treeMap.put("nType", type);
        treeMap.put("nActivityID", activityId);
        NetClient.postAsync(mContext, "NewsActivity.getFriendsLists", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> entry) {
                if(rfl==null){
                    return;
                }
                 if(entry==null){
                       return;
                     }
                      // A refresh replaces the list, while a load-more appends to it.
                      if (!isLoadMore) {
                           userList.clear();
                           }
                             dataList = entry.getGetFriendsLists();
                  if (!dataList.isEmpty()) {
                    userList.addAll(dataList);
                }

                // nPage follows the page the server returned; at current page 2 of 3 load-more
                // stays enabled, and at 3 of 3 it is turned off.
                nPage = entry.getnCurPage();
                rfl.setLoadDataEnable(nPage < entry.getnMaxPage());
                rlvAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String info) {
                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Clears the refreshing state of the layout.
                super.onFinish();
                rfl.setRefreshComplete();
            }
        });
    }

    /**
     * Each value is read only when its key is present, so a missing key keeps the field's default
     * of 0.
     */
    public void getArgumentsValue() {
        if (mBundle != null && mBundle.containsKey(CLASSIFY_ID)) {
            classifyId =  mBundle.getInt(CLASSIFY_ID);
        }
        if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
            activityId =  mBundle.getInt(ACTIVITY_ID);
        }
        if (mBundle != null && mBundle.containsKey(TYPE)) {
            type =  mBundle.getInt(TYPE);
        }
    }

    @Override
    public void onLoad() {
        getInfoData(true);
    }

    @Override
    public void onRefresh() {
        getInfoData(false);
    }

    /**
     * A ViewEvent posted anywhere on the default bus closes this screen.
     */
    public void onEvent(ViewEvent event) {
        onBackPressed();
    }

}
