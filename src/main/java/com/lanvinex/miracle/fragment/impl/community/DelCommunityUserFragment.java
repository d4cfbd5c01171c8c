/*
 * Shows the members of one organization in a pull-to-refresh list and deletes the members selected
 * in the adapter. init registers with EventBus, reads ORGANIZATION_ID from mBundle and finds the
 * views. setOnListener then builds the adapter and starts the header refresh. Refresh and
 * load-more both go through getInfoData, which pages through userList using nPage. TotalEvent
 * updates the count on the delete button. Delete sends the comma-joined ids and, on success, posts
 * LabelEvent and NamedEvent and closes the screen. ViewEvent also closes the screen, and onDetach
 * unregisters from the bus.
 */
package com.lanvinex.miracle.fragment.impl.community;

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
import com.lanvinex.miracle.event.LabelEvent;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.event.TotalEvent;
import com.lanvinex.miracle.event.NamedEvent;
import com.lanvinex.miracle.event.ViewEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.UserListAdapter3;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 删除圈子成员
 */

public class DelCommunityUserFragment extends AbstractFragment implements RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
   /**
    * Argument key for the int organization id; if it is absent, nOrganizationID stays 0 in every
    * request.
    */
   public static String ORGANIZATION_ID = "ORGANIZATION_ID";

    private UserListAdapter3 rlvAdapter;
    private TextView titleTv;
    private TextView delBtn;
    private Button backBtn;
    private CustomRecyclerView allUserRlv;
    private RefreshLoadLayout rfl;
    private RelativeLayout allUserSearchRl;

    private int nOrganizationID;


    /**
     * The same list object the adapter renders; a refresh clears it and load-more appends to it.
     */
    public List<User> userList;
    /**
     * Last page the server reported as current; load-more asks for nPage + 1.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;

    private LoadingDialog loadingDialog;

    /**
     * 所以用户list
     */
    public List<User> dataList;



    /**
     * getInstance
     *
     * @param args Bundle
     * @return DelCommunityUserFragment
     */
    public static DelCommunityUserFragment getInstance(Bundle args) {
        DelCommunityUserFragment inst = new DelCommunityUserFragment();
        inst.setArguments(args);
        return inst;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers first, so both onEvent handlers can fire from here until onDetach.
        EventBus.getDefault().register(this);
        // Must run before any request is built, since both requests send nOrganizationID.
        getArgumentsValue();
        contentView = inflater.inflate(R.layout.fragment_edit_harbin_all_user_activity, container, false);
        loadingDialog = new LoadingDialog(mContext);

        allUserSearchRl = (RelativeLayout) contentView.findViewById(R.id.all_user_search_rl);
        allUserSearchRl.setVisibility(View.GONE);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        allUserRlv = (CustomRecyclerView) contentView.findViewById(R.id.all_user_crv);
        rfl = (RefreshLoadLayout) contentView.findViewById(R.id.all_user_rfll);
        delBtn = (TextView) contentView.findViewById(R.id.action_bar_tv_right);
        // Created here so initAdapter, called later from setOnListener, can hand this same list to
        // the adapter.
        userList = new ArrayList<>();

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
        delBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        allUserSearchRl.setOnClickListener(this);
        rfl.setOnRefreshListener(this);
        rfl.setOnLoadListener(this);
        initAdapter();
    }

    /**
     * Relies on rlvAdapter already existing. With 3 selected members the label reads delete
     * followed by "(3)"; with none it shows the plain delete text.
     */
    public void onEvent(TotalEvent event) {
        int size = rlvAdapter.getDataList().size();
        if (size == 0) {
            delBtn.setText(mContext.getString(R.string.delete));
        } else {
            delBtn.setText(mContext.getString(R.string.delete) + "(" + size + ")");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        rlvAdapter = new UserListAdapter3(mContext, userList, R.layout.item_activity_user);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); // int orientation 布局方向, boolean reverseLayout 是否反向布局
        allUserRlv.setLayoutManager(llm);
        allUserRlv.setAdapter(rlvAdapter);
        // Load-more stays off until a response reports that more pages exist.
        rfl.setLoadDataEnable(false);
        rfl.headerRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                onBackPressed();
                // Going back also posts LogoutEvent to the other subscribers.
                EventBus.getDefault().post(new LogoutEvent());
                break;
            case R.id.action_bar_tv_right:
                postDelUser();
                break;
        }
    }


    /**
     * With no selection, only a toast is shown and no request is sent.
     */
    private void postDelUser() {
        if (rlvAdapter.getDataList().size() == 0) {
            Toast.makeText(mContext, getString(R.string.activity_please_to_select), Toast.LENGTH_SHORT).show();
            return;
        }

        // The check avoids calling show() again on a dialog that is already visible.
        if (!loadingDialog.isShowing())
            loadingDialog.show();


        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nOrganizationID", nOrganizationID);
        // Ids are sent as one comma-separated string, not as a list.
        params.put("strUserID", getUserIds());

        NetClient.postAsync(mContext, "Organization.delOrganizationMember", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A null mContext means the fragment is gone, so no toast is shown and the screen
                // is not closed.
                if (mContext == null) {
                    return;
                }

                // The ids are rebuilt from the adapter's current selection at the time the
                // callback runs.
                EventBus.getDefault().post(new LabelEvent(getUserIds()));

                EventBus.getDefault().post(new NamedEvent(getUserIds()));

                Toast.makeText(mContext, getString(R.string.activity_user_del_success), Toast.LENGTH_SHORT).show();
                onBackPressed();

            }

            @Override
            public void onFailure(String msg) {
                if (mContext != null)
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int responseCode, String responseString) {
                if (mContext != null)
                    Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs for success, failure and error alike, so the dialog is dismissed whatever
                // the outcome.
                super.onFinish();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Appends each selected id followed by a comma, then drops the last character. For ids 5 and 9
     * this builds "5,9," and returns "5,9"; with no selection it returns "".
     */
    private String getUserIds() {
        String userIds = "";

        int temp = rlvAdapter.getDataList().size();
        if (null != rlvAdapter) {
            for (int j = 0; j < temp; j++) {
                userIds += rlvAdapter.getDataList().get(j).getnUserID() + ",";
            }
        }

        if (userIds.length() > 0)
            return userIds.substring(0, userIds.length() - 1);
        else
            return "";
    }


    public void getInfoData(final boolean loadMore) {

        dataList = new ArrayList<>();

        TreeMap<String, Serializable> params = new TreeMap<>();
        // A refresh always asks for page 1, while load-more asks for the page after nPage; the
        // page numbers are sent as strings but the organization id as an int.
        params.put("nPage", String.valueOf(loadMore ? nPage + 1 : 1));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nOrganizationID", nOrganizationID);
        params.put("nUserID", NetClient.getUserId());


        NetClient.postAsync(mContext, "Organization.getOrganizationMemberList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A null rfl means the view is gone, so the response is dropped.
                if (rfl == null)
                    return;
                if (result == null)
                    return;
                // Only a refresh clears the list, so pages that load-more brings in keep piling
                // up.
                if (!loadMore) {
                    userList.clear();
                }
                dataList = result.getArrOrganizationMemberList();

                if (dataList != null && !dataList.isEmpty()) {
                    userList.addAll(dataList);
                }
                // With current page 2 of max 5, load-more stays on; with 5 of 5 it is switched
                // off.
                nPage = result.getnCurPage();
                rfl.setLoadDataEnable(nPage < result.getnMaxPage());
                rlvAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int responseCode, String responseString) {
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator for every outcome, including failures.
                rfl.setRefreshComplete();
            }
        });
    }

    public void getArgumentsValue() {
        // mBundle comes from the base class; with no bundle the organization id keeps its default
        // of 0.
        if (mBundle == null) {
            return;
        }
        if (mBundle.containsKey(ORGANIZATION_ID)) {
            nOrganizationID = mBundle.getInt(ORGANIZATION_ID);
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
     * Any ViewEvent closes this screen.
     */
    public void onEvent(ViewEvent event) {
        onBackPressed();
    }
}
