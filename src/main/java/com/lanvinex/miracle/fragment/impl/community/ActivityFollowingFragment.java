/*
 * Shows the users signed up for one activity as a paged list loaded from the server method
 * "NewsActivity.getActivityUser". setOnListener registers the listeners, builds the follow
 * callback and the adapter over the shared userList, reads the activity id, then asks the refresh
 * layout to begin a header refresh. The layout's onRefresh and onLoad callbacks both go through
 * getClubActivityList, which replaces or appends rows in userList, stores the server's current
 * page and enables load-more while pages remain. Tapping a row opens that user's page in
 * SubActivity, and the attention button sends a follow request.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.ui.subscription.adapter.UserAdapter;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 活动报名列表
 * 
 */
public class ActivityFollowingFragment extends AbstractFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {

    public final static String OTHER_USER_ID_KEY = "OTHER_USER_ID_KEY";
    /**
     * Bundle key for the activity id; initData reads it, and every list request sends it as
     * nActivityID.
     */
    public static String ACTIVITY_ID = "ACTIVITY_ID";

    private RefreshLoadLayout rfLL; // Pull to refresh Layout
    private ListView userLv; // 用户列表
    private TextView titleTv; // 顶部标题栏
    private Button backBtn;// 返回按钮
    private UserAdapter userAdapter;
    private UserAdapter.OnAttentionClickListener onAttentionListener;
    /**
     * Nothing shown here assigns it, so it stays -1; setEmptyViewValue picks the own-empty text
     * for -1 and the other-user text for any other value.
     */
    private int userId = -1;// 用户ID
    private String cacheStr;// 缓存字符串
    /**
     * The adapter is built over this same list object, so every change below must be followed by
     * notifyDataSetChanged.
     */
    private List<User> userList = new ArrayList<User>();
    private ViewStub emptyView;
    private Button sendBtn;
    /**
     * Stays 0 when the bundle lacks ACTIVITY_ID.
     */
    private int activityId;
    /**
     * Row whose attention button was last tapped; it is handed to FollowUserHelper.
     */
    private User clickItem;
    /** 当前页 */
    private int curPage = 1;
    /**
     * Sent as nPageSize with each page request.
     */
    private final int pageCount = AppConstants.PAGE_SIZE;

    /**
     * The bundle should carry ACTIVITY_ID as an int.
     */
    public static ActivityFollowingFragment getInstance(Bundle bundle) {
        ActivityFollowingFragment fragment = new ActivityFollowingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_actvity_following,
                null);
        rfLL = (RefreshLoadLayout) contentView
                .findViewById(R.id.frag_act_following_p2rv);
        userLv = (ListView) contentView
                .findViewById(R.id.frag_act_following_lv);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        // The stub is inflated only by setEmptyViewValue.
        emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        return contentView;
    }

    private void setEmptyViewValue() {
        // ViewStub.inflate removes the stub from the hierarchy, and a second call throws
        // IllegalStateException, so this can run at most once per view.
        RelativeLayout layout = (RelativeLayout) emptyView.inflate();

        TextView t = (TextView) layout.findViewById(R.id.icon_text_id);
        ImageView img = (ImageView) layout.findViewById(R.id.icon_image_id);
        sendBtn = (Button) layout.findViewById(R.id.icon_btn_id);
        sendBtn.setVisibility(View.GONE);
        t.setText(userId == -1 ? getString(R.string.no_activity_text)
                : getString(R.string.other_no_activity_text));
        img.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.icon_no_activity));
        sendBtn.setText(getString(R.string.send_activity));
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Must run after onAttentionListener is assigned in setOnListener, or the adapter receives
     * null for it.
     */
    private void initHeadView() {
        userAdapter = new UserAdapter(getActivity(), userList,
                onAttentionListener);
        userLv.setAdapter(userAdapter);
    }

    @Override
    public void setOnListener() {
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        userLv.setOnItemClickListener(this);
        // Skips users already followed (status 1) and the signed-in user, comparing the id string
        // from NetClient with the user's numeric id as text, e.g. "12" against 12 is skipped.
        onAttentionListener = new UserAdapter.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(int position) {
                clickItem = userList.get(position);
                if (clickItem.getnUserFollowStatus() == 1
                        || NetClient.getUserId().equals(
                                String.valueOf(clickItem.getnUserID())))
                    return;
                // The callback is empty, so the list is not reloaded after a follow.
                new FollowUserHelper(mContext, clickItem,
                        new FollowUserHelper.FollowCallback() {
                            @Override
                            public void onFollowChanged() {
                            }
                        }).requestFollow();
            }
        };
        userLv.setOnItemClickListener(this);
        // Order matters: the follow listener exists before the adapter is built, and the adapter
        // exists before initData starts the first request.
        initHeadView();
        initData();
    }

    private void initData() {
        if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
            activityId = mBundle.getInt(ACTIVITY_ID);
        }
        titleTv.setText(getString(R.string.following_list));
        // 初始化数据
        rfLL.headerRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_top_bar_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public void onLoad() {
        // 加载数据
        getClubActivityList(true);
    }

    @Override
    public void onRefresh() {
        // 刷新数据
        getClubActivityList(false);
    }

    /**
     * Load-more asks for the page after the last one received, a refresh asks for page 1; e.g.
     * curPage 2 gives 3 or 1. curPage changes only on success, so a failed load-more retries the
     * same page.
     */
    private void getClubActivityList(final boolean loadMore) {
        int requestPage;
        if (loadMore) {
            requestPage = curPage + 1;
        } else {
            requestPage = 1;
        }
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        // Page values go as strings, while the activity id goes as an int.
        params.put("nPage", String.valueOf(requestPage));
        params.put("nPageSize", String.valueOf(pageCount));
        params.put("nActivityID", activityId);
        final String method = "NewsActivity.getActivityUser";
        NetClient.postAsync(mContext, method, params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // rfLL is null after onDetach, so a reply arriving after detach is dropped here.
                if (rfLL == null) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // Old rows are cleared only once a refresh succeeds, so a failed refresh keeps the
                // current list on screen.
                if (!loadMore)
                    userList.clear();
                List<User> newsList = result.getArrActivityUsers();
                // With no user array a refresh shows an empty list, and a load-more leaves the
                // rows as they were.
                if (newsList == null) {
                    userAdapter.notifyDataSetChanged();
                    return;
                }
                userList.addAll(newsList);
                // The page number comes from the reply, not from requestPage.
                curPage = result.getnCurPage();

                // Load-more stays enabled while pages remain; e.g. page 3 of 3 disables it.
                rfLL.setLoadDataEnable((curPage < result.getnMaxPage()));
                userAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Ends the refresh or load indicator, whether the request succeeded or not.
                super.onFinish();
                if (rfLL != null)
                    rfLL.setRefreshComplete();
            }
        });

    }

    @Override
    public void backToTop() {
        if (userLv != null) {
            userLv.scrollTo(0, 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these makes late network callbacks return at the rfLL check.
        rfLL = null;
        userLv = null;
        if (userList != null) {
            userList.clear();
            userList = null;
        }
        userAdapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        switch (parent.getId()) {
        case R.id.frag_act_following_lv: {
            // The list has no header views, so the position indexes userList directly.
            User user = userList.get(position);
            startUserDetail(user.getnUserID(), user.getStrNickName());
            break;
        }
        default:
            break;
        }
    }

    /**
     * 进入用户个人中心
     */
    private void startUserDetail(int UserId, String UserNickName) {
        // SubActivity picks the screen from FragmentID and reads the user from rcuserid and
        // rcname.
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bun = new Bundle();
        bun.putInt("rcuserid", UserId);
        bun.putString("rcname", UserNickName);
        bun.putInt("FragmentID", 44);
        intent.putExtras(bun);
        startActivity(intent);
    }
}
