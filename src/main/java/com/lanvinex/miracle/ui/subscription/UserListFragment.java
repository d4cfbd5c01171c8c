/*
 * Shows one of several kinds of user lists (people who liked a news item, my or another user's
 * follows and fans, activity applicants and a few recommendation lists), chosen by an int type in
 * the fragment arguments. The type decides the title, the request method and parameters, which
 * result array is read, and how follow-state events change the list. Views and the attention
 * listener are created in onCreateView, then initData validates the arguments, builds the adapter
 * and starts the first refresh; pull-to-refresh reloads page 1 and scroll loading asks for the
 * next page. PayloadEvent posts on the default EventBus update follow state in place until
 * onDetach unregisters and clears the fields.
 */
package com.lanvinex.miracle.ui.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.ui.subscription.adapter.UserAdapter;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 用户列表
 */
public class UserListFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewInitializer, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    //用户列表页面类型值定义
    public final static int USER_LIST_NEWS = 0; //资讯点赞用户列表
    /**
     * These values are read from the USER_LIST_TYPE argument; setBundle rejects any value without
     * a case, and that closes the page.
     */
    public final static int USER_LIST_MY_ATTENTION = 1; //我的关注
    public final static int USER_LIST_MY_FANS = 2; //我的粉丝
    public final static int USER_LIST_HE_ATTENTION = 3; //ta的关注
    public final static int USER_LIST_HE_FANS = 5; //ta的粉丝
    public final static int USER_LIST_ACTIVITY_APPLY = 6; // 申请
    public final static int USER_LIST_HOT = 7; //热门人物
    public final static int USER_LIST_SCHOOLMATE = 8; //同校人物
    public final static int USER_LIST_FRIEND_HOT = 9; //来自朋友关注的热门
    public final static int USER_LIST_HOT_ACCOUNT = 10; //热门用户
    //页面请求参数的键定义
    public final static String USER_LIST_TYPE = "user_list_type";
    public final static String USER_LIST_NEWS_ID = "user_list_news_id";
    public final static String USER_LIST_OTHER_USER_ID = "user_list_other_user_id";
    /**
     * Last page the server reported as current; it starts at 1 and is replaced by getnCurPage()
     * after each successful response, so a load asks for this value plus one.
     */
    private int nPage = 1;
    private final int nPageSize = AppConstants.PAGE_SIZE;
    private RefreshLoadLayout p2rv;
    private ListView lv;
    private List<User> list;
    private UserAdapter adapter;
    private int nUserListType = USER_LIST_NEWS; //当前页面的类型标志
    /**
     * Used by both USER_LIST_NEWS and USER_LIST_ACTIVITY_APPLY; only those types read the
     * USER_LIST_NEWS_ID argument into it.
     */
    private int nNewsID; //资讯或活动的ID
    /**
     * Set only for the two "ta" list types; updataUserlist still compares it with event users for
     * other types, where it stays 0.
     */
    private int nOtherUserID = 0;

    /**
     * Built in setListener during onCreateView, so it already exists when initData passes it to
     * the adapter.
     */
    private UserAdapter.OnAttentionClickListener onAttentionListener;
    /**
     * Holds the last row whose attention button was pressed; onDetach clears it.
     */
    private User clickItem; //用户列表中被点击的项

    public UserListFragment() {
    }

    /**
     * The bundle should carry USER_LIST_TYPE plus the id key that type needs, or initData closes
     * the page.
     */
    public static UserListFragment getInstance(Bundle bundle) {
        UserListFragment fragment = new UserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 更新关注状态
     */
    public void onEvent(PayloadEvent event) {
        // Every PayloadEvent is passed on; payloads that are not a User are ignored in
        // updataUserlist.
        updataUserlist(event.getPayload());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.user_list_fragment, container, false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so contentView, p2rv, lv and the attention listener exist
        // before the data is set up.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Registered here and unregistered in onDetach, so follow events reach the list for as
        // long as the fragment is attached.
        EventBus.getDefault().register(this);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        lv = (ListView) contentView.findViewById(R.id.lv);
        setListener();
    }

    @Override
    public void initData() {
        setPageFunction(mContext.getResources().getString(R.string.user_list_detail_page));
        //设置参数数组
        if (!setBundle()) {
            // Invalid or missing arguments end the page before the title, adapter or request are
            // set up.
            onBackPressed();
            return;
        }
        //设置标题
        setTitle(); //设置标题
        // init list
        list = new ArrayList<>();
        // The adapter works on this same list instance, so every later clear, add or remove on
        // list needs notifyDataSetChanged to be shown.
        adapter = new UserAdapter(mContext, list, onAttentionListener);
        adapter.setViewMode(nUserListType); //设置模式
        lv.setAdapter(adapter);
        // refresh header start
        headerRefreshing();
    }

    /**
     * 刷新
     */
    public void headerRefreshing() {
        // The refresh spinner is turned on in a posted runnable rather than directly; the null
        // check covers the case where onDetach cleared p2rv before the runnable ran.
        p2rv.post(new Runnable() {
            @Override
            public void run() {
                if (p2rv != null) {
                    p2rv.setRefreshing(true);
                }
            }
        });
        // false requests page 1 and makes the success handler replace the list instead of
        // appending.
        getUserListTask(false);
    }

    /**
     * 标题
     */
    private void setTitle() {
        // USER_LIST_NEWS, USER_LIST_ACTIVITY_APPLY and each other valid type have a case, so the
        // empty default only stays for unknown types, which setBundle already rejects.
        String strTitle = "";
        switch (nUserListType) {
            case USER_LIST_NEWS:
                strTitle = mContext.getResources().getString(R.string.moment_for_ta_like_people);
                break;
            case USER_LIST_MY_FANS:
                strTitle = mContext.getResources().getString(R.string.user_list_fans);
                break;
            case USER_LIST_HOT:
                strTitle = mContext.getResources().getString(R.string.msg_circle_hot_people);
                break;
            case USER_LIST_SCHOOLMATE:
                strTitle = mContext.getResources().getString(R.string.msg_circle_schoolmate);
                break;
            case USER_LIST_MY_ATTENTION:
                strTitle = mContext.getResources().getString(R.string.user_list_attention);
                break;
            case USER_LIST_HE_ATTENTION:
                strTitle = mContext.getResources()
                        .getString(R.string.user_list_ta, mContext.getResources().getString(R.string.user_list_attention));
                break;
            case USER_LIST_HE_FANS:
                strTitle = mContext.getResources()
                        .getString(R.string.user_list_ta, mContext.getResources().getString(R.string.user_list_fans));
                break;
            case USER_LIST_ACTIVITY_APPLY:
                strTitle = mContext.getResources().getString(R.string.user_list_activity_apply);
                break;
            case USER_LIST_FRIEND_HOT:
                strTitle = mContext.getResources().getString(R.string.qiji_hot_friend);
                break;
            case USER_LIST_HOT_ACCOUNT:
                strTitle = mContext.getResources().getString(R.string.qiji_hot_user);
                break;
        }
        ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(strTitle);
    }

    /**
     * 通过intent里面附加的参数设置初始状态
     */
    private boolean setBundle() {
        // Returns true only when the type is known and any id it needs is present; break falls
        // through to the final false.
        if (mBundle == null) return false;
        if (!mBundle.containsKey(USER_LIST_TYPE)) return false;
        nUserListType = mBundle.getInt(USER_LIST_TYPE);
        switch (nUserListType) {
            case USER_LIST_NEWS:
                // A news list without USER_LIST_NEWS_ID is rejected; for example type 0 with only
                // the type key makes setBundle return false.
                if (!mBundle.containsKey(USER_LIST_NEWS_ID)) break;
                nNewsID = mBundle.getInt(USER_LIST_NEWS_ID);
                return true;
            case USER_LIST_HOT:
                return true;
            case USER_LIST_SCHOOLMATE:
                return true;
            case USER_LIST_MY_FANS:
            case USER_LIST_MY_ATTENTION:
                return true;
            case USER_LIST_HE_ATTENTION:
            case USER_LIST_HE_FANS:
                if (!mBundle.containsKey(USER_LIST_OTHER_USER_ID)) break;
                nOtherUserID = mBundle.getInt(USER_LIST_OTHER_USER_ID);
                return true;
            case USER_LIST_ACTIVITY_APPLY:
                if (!mBundle.containsKey(USER_LIST_NEWS_ID)) break;
                nNewsID = mBundle.getInt(USER_LIST_NEWS_ID);
                return true;
            case USER_LIST_FRIEND_HOT:
                return true;
            case USER_LIST_HOT_ACCOUNT:
                return true;
        }
        // Reached for unknown type values and for types whose required id key is missing.
        return false;
    }

    @Override
    public void setListener() {
        // init callback
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        // Must be created before initData builds the adapter; the adapter gets the reference at
        // construction and would keep null otherwise.
        onAttentionListener = new UserAdapter.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(int position) {
                // A follow request is sent only when the row's status is not 1 and the row is not
                // the logged-in user, whose id NetClient keeps as a String, hence the
                // String.valueOf comparison.
                clickItem = list.get(position);
                // 未关注且不是自己时发起关注
                if (clickItem.getnUserFollowStatus() != 1
                        && !NetClient.getUserId().equals(String.valueOf(clickItem.getnUserID()))) {
                    FollowUserHelper followUserHelper = new FollowUserHelper(mContext, clickItem, new FollowUserHelper.FollowCallback() {
                        @Override
                        public void onFollowChanged() {
                        }
                    });
                    // The callback passed in is empty, so this listener does not change the list
                    // itself after the request.
                    followUserHelper.requestFollow();
                }
            }
        };
        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        lv.setOnItemClickListener(this);
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
    }

    /**
     * 保存用户头像昵称
     */
    private void saveUsersInfo(List<User> userList) {
        // Called with the whole list after every success, so users of earlier pages are saved
        // again on each load.
        for (User user : userList) {
            MiraclePrefs.saveImagePair(mContext, user.getnUserID(), user.getStrNickName(), user.getStrPhoto());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back: //返回
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map straight to list positions because no header views are added to lv.
        if (parent.getId() == R.id.lv) {
            User user = list.get(position);
            startUserDetail(user.getnUserID(), user.getStrNickName());
        }
    }

    /**
     * 转换为UserDetailFragment的入口,使用标号 44
     */
    private void startUserDetail(int nUserId, String strRealName) {
        // Opens SubActivity with the user's id and nickname under "rcuserid" and "rcname"; the
        // nickname goes in the rcname slot.
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", nUserId);
        bundle.putString("rcname", strRealName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取数据列表
     */
    private void getUserListTask(boolean isLoadData) {
        // Kept for the fans and attention types, which differ only in nUserID and in nType, 0 for
        // fans and 1 for follows.
        String strMethodName = "News.getUserRelationList";  //默认的请求方法
        TreeMap<String, Serializable> params = new TreeMap<>();
        if (isLoadData) {
            // Loading asks for the page after the last reported one; for example after page 2 was
            // returned, nPage is 2 and this sends 3.
            params.put("nPage", nPage + 1);
        } else {
            params.put("nPage", 1);
        }
        // The same page size goes with every method; the type switch below only adds or changes
        // the method name and its own keys.
        params.put("nPageSize", nPageSize);
        //设置随类型而变的参数
        switch (nUserListType) {
            case USER_LIST_NEWS: //资讯点赞用户列表页面
                strMethodName = "News.getUserGoodList";
                params.put("nUserID", NetClient.getUserId());
                params.put("nNewsID", String.valueOf(nNewsID));
                break;
            case USER_LIST_MY_FANS: //我的粉丝
                params.put("nUserID", NetClient.getUserId());
                params.put("nType", 0);
                break;
            case USER_LIST_MY_ATTENTION: //我的关注
                params.put("nUserID", NetClient.getUserId());
                params.put("nType", 1);
                break;
            case USER_LIST_HOT:
                strMethodName = "Recommend.getRecommendFollowList";
                params.put("nUserID", NetClient.getUserId());
                params.put("nType", 1);
                break;
            case USER_LIST_SCHOOLMATE:
                strMethodName = "Recommend.getRecommendFollowList";
                params.put("nUserID", NetClient.getUserId());
                params.put("nType", 4);
                break;
            case USER_LIST_HE_ATTENTION: //ta的关注
                params.put("nUserID", nOtherUserID);
                params.put("nType", 1);
                break;
            case USER_LIST_HE_FANS: //ta的粉丝
                params.put("nUserID", nOtherUserID);
                params.put("nType", 0);
                break;
            case USER_LIST_ACTIVITY_APPLY:
                strMethodName = "OrgActivity.orgActivityApplyList";
                params.put("nId", nNewsID);
                break;
            case USER_LIST_FRIEND_HOT:
                strMethodName = "Recommend.getRecommendFollowList";
                params.put("nUserID", NetClient.getUserId());
                params.put("nType", 2);
                break;
            case USER_LIST_HOT_ACCOUNT:
                strMethodName = "Recommend.getRecommendFollowList";
                params.put("nUserID", NetClient.getUserId());
                params.put("nType", 3);
                break;
        }
        // Each request replaces no earlier one, so a refresh and a load can overlap and each
        // success applies its own clear-or-append step.
        NetClient.postAsync(mContext, strMethodName, params, new HttpCallbackAdapter() {
            @Override
            public void onFinish() {
                // onDetach may have cleared p2rv before the response arrives, so the spinner is
                // reset only while the view is still there.
                if (p2rv == null) return;
                p2rv.setRefreshComplete();
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onSuccess(Result<Object> result) {
                // After onDetach the list and view are null, and the response is dropped instead
                // of touching them.
                if (list == null) return;
                if (p2rv == null) return;
                // A refresh clears before adding so page 1 replaces old rows, while a load keeps
                // them and appends.
                if (!isLoadData) list.clear();
                // 按页面类型取不同的返回列表
                switch (nUserListType) {
                    case USER_LIST_NEWS:
                        if (result.getArrUserGoodList() != null) {
                            list.addAll(result.getArrUserGoodList());
                        }
                        break;
                    case USER_LIST_HOT:
                        if (result.getArrRecommendUserLists() != null) {
                            list.addAll(result.getArrRecommendUserLists());
                        }
                        break;
                    case USER_LIST_SCHOOLMATE:
                        if (result.getArrSameSchoolLists() != null) {
                            list.addAll(result.getArrSameSchoolLists());
                        }
                        break;
                    case USER_LIST_ACTIVITY_APPLY:
                        if (result.getRegUserList() != null) {
                            list.addAll(result.getRegUserList());
                        }
                        break;
                    case USER_LIST_FRIEND_HOT:
                        if (result.getArrFriendFollows() != null) {
                            list.addAll(result.getArrFriendFollows());
                        }
                        break;
                    case USER_LIST_HOT_ACCOUNT:
                        if (result.getArrHotUsers() != null) {
                            list.addAll(result.getArrHotUsers());
                        }
                        break;
                    default:
                        if (result.getArrUserRelationList() != null) {
                            list.addAll(result.getArrUserRelationList());
                        }
                        break;
                }
                // Caches nickname and photo for each user now in the list, keyed by user id.
                saveUsersInfo(list);
                // The page number comes from the server, not from the request, so a load that
                // returns the same page does not move paging forward.
                nPage = result.getnCurPage();
                adapter.notifyDataSetChanged();
                // More loading stays allowed only while pages remain; for example current 2 of max
                // 3 enables it, current 3 of max 3 disables it.
                p2rv.setLoadDataEnable(nPage < result.getnMaxPage());
            }
        });
    }

    /**
     * 机智的用户关注信息同步器
     */
    private void updataUserlist(Serializable userInfo) {
        // Only User payloads are handled; any other Serializable leaves the list unchanged.
        if (userInfo instanceof User) {
            User user = (User) userInfo;
            User curruser = MiracleApp.buildCurrentUser(mContext);
            // True when the event is about the user whose lists are being viewed.
            boolean isSameOther = user.getnUserID() == nOtherUserID;
            // True when the "other" user is really the logged-in user, so their follows list is
            // the same as "my attention".
            boolean isSameMe = NetClient.getUserId().equals(String.valueOf(nOtherUserID));
            switch (nUserListType) {
                case USER_LIST_NEWS:
                case USER_LIST_HOT:
                case USER_LIST_SCHOOLMATE:
                case USER_LIST_MY_FANS:
                case USER_LIST_ACTIVITY_APPLY:
                    normalChangeRelation(user);
                    break;
                // When the viewed user's follow state changes, the logged-in user is added to or
                // removed from that user's fans through the current user built from MiracleApp;
                // otherwise only the row's status changes.
                case USER_LIST_HE_FANS:
                    if (isSameOther) {
                        addOrRemoveUser(curruser);
                    } else {
                        normalChangeRelation(user);
                    }
                    break;
                // My follows list gains a user on status 1 and loses them on status 0 instead of
                // just updating the button.
                case USER_LIST_MY_ATTENTION:
                    addOrRemoveUser(user);
                    break;
                // Rows are added or removed only when the viewed user is the logged-in user;
                // otherwise only the row's status changes.
                case USER_LIST_HE_ATTENTION:
                    if (isSameMe) {
                        addOrRemoveUser(user);
                    } else {
                        normalChangeRelation(user);
                    }
                    break;
            }
            // Runs for every User event, including USER_LIST_FRIEND_HOT and USER_LIST_HOT_ACCOUNT,
            // which have no case and whose rows are left unchanged.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加移除用户
     */
    private void addOrRemoveUser(User user) {
        // Status 0 removes a present user, status 1 inserts an absent one at the top; a present
        // user with status 1 or an absent one with status 0 changes nothing.
        boolean isExist = false;
        for (User oldUser : list) {
            if (user.getnUserID() == oldUser.getnUserID()) {
                isExist = true;
                if (user.getnUserFollowStatus() == 0) { //移除
                    // The break right after removing ends the for-each, so the iterator is not
                    // used again after the list changed, which would throw
                    // ConcurrentModificationException.
                    list.remove(oldUser);
                }
                break;
            }
        }
        // New follows go to position 0, so they appear first, ahead of the loaded pages.
        if (!isExist && user.getnUserFollowStatus() == 1) { //插入
            list.add(0, user);
        }
    }

    /**
     * 普通关系更新
     */
    private void normalChangeRelation(User user) {
        // Updates every row with the same id, so duplicates across pages all get the new status.
        for (User item : list) {
            if (item.getnUserID() == user.getnUserID()) {
                item.setnUserFollowStatus(user.getnUserFollowStatus());
            }
        }
    }

    @Override
    public void onDetach() {
        // Unregistering first stops further PayloadEvents from reaching the nulled list and
        // adapter below.
        EventBus.getDefault().unregister(this);
        // Pending network callbacks and the posted refresh runnable check these fields for null
        // and return early once they are cleared.
        p2rv = null;
        lv = null;
        list = null;
        adapter = null;
        clickItem = null;
        onAttentionListener = null;
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always starts again from page 1.
        getUserListTask(false);
    }

    @Override
    public void onLoad() {
        // Scroll loading appends the page after nPage; it is only triggered while
        // setLoadDataEnable was last set to true.
        getUserListTask(true);
    }
}
