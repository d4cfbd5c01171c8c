/*
 * Shows the users of one activity as a checkable list and deletes the checked users from that
 * activity. init registers with EventBus, reads the activity ID from the arguments and inflates
 * the views. setOnListener then wires the clicks, builds the adapter and starts a header refresh.
 * onRefresh and onLoad both go through getInfoData, which fills the shared userList from
 * "NewsActivity.getActivityUser" page by page. The delete button posts the checked users' IDs to
 * "NewsActivity.activityCancel". ShareEvent keeps the button's count current, and ViewEvent closes
 * the screen.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.event.ShareEvent;
import com.lanvinex.miracle.event.ViewEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchActivityUserFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CheckableUserAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 删除哈尔滨用户
 */
public class AddOrDelHarbinActivityUserFragment extends AbstractFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private RelativeLayout allUserSearchRl;
    private Button backBtn;
    private TextView titleTv;
	/**
	 * Bundle keys that callers put in the arguments; getArgumentsValue reads CLASSIFY_ID and
	 * ACTIVITY_ID.
	 */
	public static String CLASSIFY_ID = "CLASSIFY_ID";
	public static String ACTIVITY_ID = "ACTIVITY_ID";
	public static String IS_ADMIN = "IS_ADMIN";
	private CustomRecyclerView allUserRlv;
	private RefreshLoadLayout rfl;
	private TextView delBtn;
	private int classifyId;
	private int activityId;
    private LoadingDialog loadingDialog;
	private CheckableUserAdapter rlvAdapter;
	/**
	 * userList is the list the adapter is built on, so later code changes it in place with clear
	 * and addAll and never replaces it; dataList holds only the most recent page.
	 */
	public List<User> userList;
	public List<User> dataList;
	/**
	 * Holds the page number the server last reported; a load-more request asks for nPage + 1.
	 */
	private int nPage = 1;
	private int nPageSize = AppConstants.PAGE_SIZE;
	public static AddOrDelHarbinActivityUserFragment getInstance(Bundle bundle) {
		AddOrDelHarbinActivityUserFragment fragment = new AddOrDelHarbinActivityUserFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View init(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		// Registration here is paired with unregister in onDetach; while registered, the
		// onEvent(ShareEvent) and onEvent(ViewEvent) methods receive posted events.
		EventBus.getDefault().register(this);
		// Runs before any request because activityId is sent by both the list call and the delete
		// call; a missing key leaves it at 0.
		getArgumentsValue();
		contentView = layoutInflater.inflate(R.layout.fragment_edit_harbin_all_user_activity,viewGroup, false);
        loadingDialog = new LoadingDialog(mContext);
        allUserSearchRl = (RelativeLayout) contentView.findViewById(R.id.all_user_search_rl);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        allUserRlv = (CustomRecyclerView) contentView.findViewById(R.id.all_user_crv);
        rfl = (RefreshLoadLayout) contentView.findViewById(R.id.all_user_rfll);
        delBtn = (TextView) contentView.findViewById(R.id.action_bar_tv_right);
        // Must be created here, before setOnListener calls initAdapter, because the adapter keeps
        // this same list.
        userList = new ArrayList<User>();

        setValue();
		return contentView;
	}

    private void setValue() {
        titleTv.setText(getString(R.string.del_user));
        delBtn.setText(mContext.getString(R.string.delete));
        delBtn.setTextColor(getResources().getColor(R.color.bg_top_bar));
        delBtn.setVisibility(View.VISIBLE);
    }
    @Override
	public void setOnListener() {
        // initAdapter comes after the listeners are attached, and its headerRefreshing call starts
        // the first refresh.
        delBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        allUserSearchRl.setOnClickListener(this);
        rfl.setOnRefreshListener(this);
        rfl.setOnLoadListener(this);
        initAdapter();
	}
    /**
     * Rewrites the delete label from the adapter's checked count: with 3 users checked it shows
     * the delete string followed by "(3)", and with none it shows the plain string.
     */
    public void onEvent(ShareEvent shareEvent) {
        int size = rlvAdapter.getCheckedUsers().size();

        if (size == 0) {
            delBtn.setText(mContext.getString(R.string.delete));
        } else {
            delBtn.setText(mContext.getString(R.string.delete) + "("+ size +")");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    private void initAdapter() {

		// The adapter gets userList itself, so notifyDataSetChanged after getInfoData changes the
		// list is enough to redraw it.
		rlvAdapter = new CheckableUserAdapter(mContext, userList, R.layout.item_activity_user,0);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        allUserRlv.setLayoutManager(llm);
        allUserRlv.setAdapter(rlvAdapter);
		// Load-more stays off until a list response reports that more pages exist.
		rfl.setLoadDataEnable(false);
		rfl.headerRefreshing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back_bt:
			onBackPressed();
            EventBus.getDefault().post(new LogoutEvent());
            break;
        case R.id.all_user_search_rl:
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(mContext, SubActivity.class);
            // The search screen is told to use type 1 and is given this activity's ID.
            bundle.putInt("FragmentID", 74);
            bundle.putInt(SearchActivityUserFragment.TYPE,1);
            bundle.putInt(SearchActivityUserFragment.ACTIVITY_ID,activityId);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
            case R.id.action_bar_tv_right:
                postDelUser();
                break;
		default:
			break;
		}
	}

    /**
     * With no checked users it only shows a toast and sends nothing. Otherwise it shows the
     * loading dialog once, and onFinish dismisses it whatever the outcome.
     */
    private void postDelUser() {
        if (rlvAdapter.getCheckedUsers().size() == 0) {
            Toast.makeText(mContext, getString(R.string.activity_please_to_select), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        TreeMap<String,Serializable> treeMap = new TreeMap<String, Serializable>();
        treeMap.put("nActivityID",activityId);
        // The IDs travel as one comma-joined string built by getUserIds.
        treeMap.put("nUserID",getUserIds());
        NetClient.postAsync(mContext, "NewsActivity.activityCancel", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // On success it leaves the screen and posts LogoutEvent, the same two steps the
                // back button takes.
                onBackPressed();
                EventBus.getDefault().post(new LogoutEvent());
                Toast.makeText(mContext, getString(R.string.activity_user_del_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(mContext,errorMsg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String description) {
                Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
    /**
     * Appends each checked user's ID with a trailing comma and then cuts off the last character,
     * so users 12 and 7 give "12,7". An empty selection gives "".
     */
    private String getUserIds() {
        String userId = "";
        int count = rlvAdapter.getCheckedUsers().size();
        if (rlvAdapter != null) {
            for (int i =0; i<count;i++){
               userId += rlvAdapter.getCheckedUsers().get(i).getnUserID() +",";
            }
        }
        if (userId.length()>0){
            return userId.substring(0,userId.length()-1);
        }else {
            return "";
        }
    }

    /**
     * 获取活动用户列表数据
     *
     * @param isload 是否是加载更多数据
     */
    public void getInfoData(final boolean isload) {
        // dataList is reset on each call; onSuccess replaces it with the page the server returns.
        dataList = new ArrayList<User>();
        TreeMap<String, Serializable> treeMap = new TreeMap<String, Serializable>();
        // A refresh always asks for page 1, and a load asks for the next page: with nPage 2 it
        // sends "3".
        treeMap.put("nPage", String.valueOf(isload ? 1 + nPage : 1));
        treeMap.put("nPageSize", String.valueOf(nPageSize));
        treeMap.put("nActivityID",activityId);
        NetClient.postAsync(mContext, "NewsActivity.getActivityUser", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {

                // Returns early if the views are gone or there is no result, leaving the list
                // unchanged.
                if (rfl == null) {
                    return;
                }
                if (result == null) {
                    return;
                }

                // A refresh replaces the list, and a load appends the new page after the rows
                // already shown.
                if (!isload) {
                    userList.clear();
                }
                dataList = result.getArrActivityUsers();
                if (!dataList.isEmpty()) {
                    userList.addAll(dataList);
                }
                // nPage is taken from the server's current page rather than the one requested.
                // Load-more stays on only while that page is below the max, so current 3 of max 3
                // turns it off.
                nPage = result.getnCurPage();
                rfl.setLoadDataEnable(nPage < result.getnMaxPage());
                rlvAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String description) {
                Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the refresh or load indicator after success, failure or error alike.
                rfl.setRefreshComplete();
            }
        });
    }
	public void getArgumentsValue() {
		// Each key is read only if present, so absent keys leave the fields at their defaults.
		if (mBundle != null && mBundle.containsKey(CLASSIFY_ID)) {
			classifyId = mBundle.getInt(CLASSIFY_ID);
		}
		if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
			activityId = mBundle.getInt(ACTIVITY_ID);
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
     * A posted ViewEvent closes this screen.
     */
    public void onEvent(ViewEvent event) {
        onBackPressed();
    }
}
