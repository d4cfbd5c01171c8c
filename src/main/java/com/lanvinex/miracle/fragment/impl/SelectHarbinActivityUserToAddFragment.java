/*
 * Screen for adding users to an activity. init registers on the default EventBus, reads the
 * activity and classify ids from the arguments and binds a UserCheckAdapter over userList.
 * setOnListener then attaches the clicks and loads a three-user suggestion list from
 * NewsActivity.getFriendsLists, which the change button reloads. The attention, fans and school
 * rows open SubActivity with FragmentID 75 and types 1, 2 and 3, and the search row opens
 * FragmentID 74. The right-hand button sends the checked user ids to NewsActivity.activityApply. A
 * DismissEvent updates the count on that button, and an ExpandEvent closes the screen; the
 * subscription ends in onDetach.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.DismissEvent;
import com.lanvinex.miracle.event.ExpandEvent;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchActivityUserFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.UserCheckAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.ListViewCompatibleScollView;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SelectHarbinActivityUserToAddFragment extends AbstractFragment {
    /**
     * Argument keys read by getArgumentsValue; a missing key leaves the matching field at 0.
     */
    public static String ACTIVITY_ID = "ACTIVITY_ID";
    public static String CLASSIFY_ID = "CLASSIFY_ID";
    public static String IS_ADMIN = "IS_ADMIN";
    private int activityId;
    private int classifyId;
    private Button backBtn;
    private TextView changeTv;
    private TextView titleTv;
    private TextView delBtn;
    private UserCheckAdapter adapter;
    private RelativeLayout allUserSearchRl;
    private RelativeLayout attention_rl;
    private RelativeLayout fans_rl;
    private RelativeLayout activity_school_rl;
    private ListViewCompatibleScollView lv;
    private LoadingDialog loadingDialog;

    public static SelectHarbinActivityUserToAddFragment getInstance(Bundle bundle) {
        SelectHarbinActivityUserToAddFragment f = new SelectHarbinActivityUserToAddFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        // Registered first so the onEvent handlers below receive events for the whole life of the
        // view; onDetach unregisters.
        EventBus.getDefault().register(this);
        getArgumentsValue();

        contentView = inflater.inflate(R.layout.fragment_select_harbin_activity_user, container, false);

        loadingDialog = new LoadingDialog(mContext);

        attention_rl = (RelativeLayout)contentView.findViewById(R.id.attention_rl);
        fans_rl = (RelativeLayout)contentView.findViewById(R.id.fans_rl);
        activity_school_rl = (RelativeLayout)contentView.findViewById(R.id.activity_school_rl);
        backBtn = (Button) contentView
                .findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView
                .findViewById(R.id.actionbar_back_tv_title);
        changeTv = (TextView) contentView
                .findViewById(R.id.change_share_user);
        allUserSearchRl = (RelativeLayout) contentView
                .findViewById(R.id.all_user_search_rl);
        delBtn = (TextView)  contentView.findViewById(R.id.action_bar_tv_right);
        lv = (ListViewCompatibleScollView)  contentView.findViewById(R.id.share_to_add_list);
        // Owned here and handed to the adapter; getInfoData refills it in place so the same
        // adapter keeps showing it.
        userList = new ArrayList<User>();
        adapter = new UserCheckAdapter(mContext, userList, R.layout.item_activity_user);
        setValue();
        return contentView;
    }

    private void setValue() {
        titleTv.setText(getString(R.string.activity_add_user));
        delBtn.setText(mContext.getString(R.string.group_add));
        delBtn.setTextColor(getResources().getColor(R.color.bg_top_bar));
        delBtn.setVisibility(View.VISIBLE);
    }
    @Override
    public void setOnListener() {
        attention_rl.setOnClickListener(this);
        fans_rl.setOnClickListener(this);
        activity_school_rl.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        allUserSearchRl.setOnClickListener(this);
        changeTv.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        lv.setAdapter(adapter);
        // The first suggestion load happens only after the adapter is attached to the list.
        getInfoData();
    }

    @Override
    public void onClick(View v) {
        // A new bundle per click; each case adds only the keys its target screen reads.
        Bundle bundle  = new Bundle();
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                // A LogoutEvent is posted before leaving through the back button, as after a
                // successful add.
                EventBus.getDefault().post(new LogoutEvent());
                onBackPressed();
                break;
            case R.id.change_share_user:
                getInfoData();
                break;
            case R.id.all_user_search_rl:
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                bundle.putInt("FragmentID", 74);
                // Search opens with type 0 and the current activity id.
                bundle.putInt(SearchActivityUserFragment.TYPE, 0);
                bundle.putInt(SearchActivityUserFragment.ACTIVITY_ID, activityId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.action_bar_tv_right:
                postDelUser();
                break;
            case R.id.attention_rl:
                // Each source row differs only in the type value; startAddUserFragment adds
                // FragmentID 75 and the activity id.
                bundle.putInt(AddHarbinActivityUserFragment.TYPE, 1);
              startAddUserFragment(bundle);
                break;
            case R.id.fans_rl:
                bundle.putInt(AddHarbinActivityUserFragment.TYPE, 2);
                startAddUserFragment(bundle);
                break;
            case R.id.activity_school_rl:
                bundle.putInt(AddHarbinActivityUserFragment.TYPE, 3);
                startAddUserFragment(bundle);
                break;
            default:
                break;
        }
    }
    private void startAddUserFragment(Bundle bundle){
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        bundle.putInt("FragmentID", 75);
        bundle.putInt(AddOrDelHarbinActivityUserFragment.ACTIVITY_ID, activityId);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    public List<User> userList;
    public List<User> dataList;
    public void getInfoData() {
            // The dialog is shown only if not already visible, so repeated taps do not stack it;
            // onFinish dismisses it.
            if(!loadingDialog.isShowing()){
                loadingDialog.show();}
            dataList = new ArrayList<>();
            TreeMap<String,Serializable> params = new TreeMap<String,Serializable>();
            // Always the first page of three users with nType 4, so each reload asks the server
            // for a new set rather than the next page.
            params.put("nPage",1);
            params.put("nPageSize", 3);
            params.put("nType", 4);
            params.put("nActivityID", activityId);
            NetClient.postAsync(mContext, "NewsActivity.getFriendsLists", params, new HttpCallbackAdapter(){
                @Override
                public void onSuccess(Result<Object> obj) {
                    // A null result leaves the current suggestions on screen.
                    if(obj==null) return;
                    // The old suggestions are cleared before copying, so an empty reply leaves the
                    // list empty.
                    userList.clear();
                    dataList = obj.getGetFriendsLists();
                    if(!dataList.isEmpty()){
                        userList.addAll(dataList);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String strMsg) {
                    Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int errorNo, String strMsg) {
                    Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
    }

    /**
     * Joins the checked users' ids with commas: ids 5 and 8 give "5,8," and the trailing comma is
     * cut to "5,8"; no checked users give "".
     */
    private String getUserIds() {
        int size = adapter.getCheckedUsers().size();
        String userIds = "";
        if (adapter != null) {
            for (int i = 0; i < size; i++) {
                userIds += ((User) adapter.getCheckedUsers().get(i)).getnUserID() + ",";
            }
        }
        userIds = userIds.length() > 0 ? userIds.substring(0,
                userIds.length() - 1) : "";
        return userIds;
    }
    private void postDelUser(){
        // Nothing is sent when no user is checked; a toast asks for a selection instead.
        if (adapter.getCheckedUsers().size() == 0) {
            Toast.makeText(mContext, getString(R.string.activity_please_to_select),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        TreeMap<String,Serializable> params= new TreeMap<String,Serializable>();
        params.put("nActivityID", activityId);
        // All checked ids go in one comma-separated string under nUserID.
        params.put("nUserID", getUserIds());
        NetClient.postAsync(mContext, "NewsActivity.activityApply", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> obj) {
                // After a successful add the screen closes and other screens are told through
                // LogoutEvent and ExpandEvent.
                onBackPressed();
                EventBus.getDefault().post(new LogoutEvent());
                EventBus.getDefault().post(new ExpandEvent());
                Toast.makeText(mContext, getString(R.string.activity_user_add_success),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String strMsg) {
                Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted after a successful add, so this screen also closes when it receives one.
     */
    public void onEvent(ExpandEvent expandEvent) {
        onBackPressed();
    }
    public void onEvent(DismissEvent dismissEvent) {
        // The button shows the plain add text when nothing is checked and the count otherwise,
        // e.g. two checked users give the add text followed by "(2)".
        int size = adapter.getCheckedUsers().size();
        if(size==0){
            delBtn.setText(mContext.getString(R.string.group_add));
        }else {
            delBtn.setText(mContext.getString(R.string.group_add) + "(" + size + ")");
        }
    }
    public void getArgumentsValue(){
        // A null bundle or missing key keeps the id at its default of 0.
        if(mBundle!=null&&mBundle.containsKey(CLASSIFY_ID)){
            classifyId = mBundle.getInt(CLASSIFY_ID);
        }
        if(mBundle!=null&&mBundle.containsKey(ACTIVITY_ID)){
            activityId = mBundle.getInt(ACTIVITY_ID);
        }
    }
}
