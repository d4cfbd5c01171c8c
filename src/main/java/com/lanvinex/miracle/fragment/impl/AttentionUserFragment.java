/*
 * Shows four sections of recommended users, each a ListView with an inflated header and a
 * UserAdapter over its own list, all filled by one POST to "Recommend.getRecommendFollowList". The
 * section codes 7 to 10 link three things: each adapter's follow-click listener, the
 * "user_list_type" extra of each header link, and the flags of an incoming PayloadEvent.
 * getUserList copies the matching section into the shared users list, which both onAttentionClick
 * and onEvent then read. init registers on the default EventBus and onDetach unregisters. Every
 * follow-status change refreshes all four adapters together.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.ui.subscription.adapter.UserAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.ListViewCompatibleScollView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 奇迹关注用户列表Fragment.
 *
 */
public class AttentionUserFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

    private ListViewCompatibleScollView lvQiJiSuperUser;//推荐列表
    private ListViewCompatibleScollView lvQiJiSameSchool;//推荐列表
    private ListViewCompatibleScollView lvQiJiHotFriend;//推荐列表
    private ListViewCompatibleScollView lvQiJiHotUser;//推荐列表

    /**
     * Each header is inflated from the same layout, and its title is set in init. setOnListener
     * later looks up the link view inside each header, so these must exist before it runs.
     */
    private View hvQiJiSuperUser;
    private View hvQiJiSameSchool;
    private View hvQiJiHotFriend;
    private View hvQiJiHotUser;

    private TextView tvSuperUserMore;
    private TextView tvSameSchoolMore;
    private TextView tvHotFriendMore;
    private TextView tvHotUserMore;

    /**
     * These section lists are handed to their adapters in init and are only changed in place with
     * clear and addAll. They are never reassigned.
     */
    private List<User> qiJiSuperUser = new ArrayList<User>();
    private List<User> qiJiSameSchool = new ArrayList<User>();
    private List<User> qiJiHotFriend = new ArrayList<User>();
    private List<User> qiJiHotUser = new ArrayList<User>();

    /**
     * Scratch list rebuilt by getUserList. It holds the same User objects as the section lists, so
     * changing an element's follow status also changes the row its adapter shows.
     */
    private List<User> users = new ArrayList<User>();

    private UserAdapter superUserAdapter;
    private UserAdapter sameSchoolAdapter;
    private UserAdapter hotFriendAdapter;
    private UserAdapter hotUserAdapter;

    /**
     * Built in init from a string resource followed by the current user id.
     */
    private String recommendUserListCache = "";

    /**
     * Skips the refresh when mContext is null. It calls the adapters without a null check, so init
     * must already have created them.
     */
    public void notifyAllAdapter() {
        if (mContext != null) {
            superUserAdapter.notifyDataSetChanged();
            sameSchoolAdapter.notifyDataSetChanged();
            hotFriendAdapter.notifyDataSetChanged();
            hotUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered by EventBus to this onEvent method, which is registered in init. The handler
     * rebuilds users from the section named by the event's flags. It then copies the payload's
     * follow status onto every entry with the same user id, refreshing after each match. For
     * example, flags 8 with a payload of user id 42 and status 1 sets status 1 on the same-school
     * entry with id 42. Flags outside 7 to 10 leave users empty, so nothing changes.
     */
    public void onEvent(PayloadEvent event) {
        if (event == null || users == null || !(event.getPayload() instanceof User)) {
            return;
        }
        // Must run before the loop, because the loop scans users.
        getUserList(event.getFlags());

        User user = (User) event.getPayload();

        for (User u : users) {
            if (u.getnUserID() == user.getnUserID()) {
                u.setnUserFollowStatus(user.getnUserFollowStatus());
                notifyAllAdapter();
            }
        }
    }

    public static AttentionUserFragment newInstance(Bundle bundle) {
        AttentionUserFragment fragment = new AttentionUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears users first, so any code outside 7 to 10 leaves it empty rather than holding a
     * previous section's entries.
     */
    private void getUserList(int flags) {
        users.clear();
        switch (flags) {
            case 7:
                users.addAll(qiJiSuperUser);
                break;
            case 8:
                users.addAll(qiJiSameSchool);
                break;
            case 9:
                users.addAll(qiJiHotFriend);
                break;
            case 10:
                users.addAll(qiJiHotUser);
                break;
        }
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recommendUserListCache = getString(R.string.recommend_user_list) + NetClient.getUserId();
        // Registering here, paired with unregister in onDetach, means onEvent can run at any point
        // while the fragment is attached.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.message_circles_fragment, container, false);
        Button actionbarTvWrite = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        actionbarTvWrite.setOnClickListener(this);
        TextView toolBarTitleTextView = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        toolBarTitleTextView.setText(getString(R.string.qiji_recommend_user));

        lvQiJiSuperUser = (ListViewCompatibleScollView) contentView.findViewById(R.id.qiji_super_user_listview);
        // Inflating with the list as parent but attach set to false gives the header layout params
        // without adding it. addHeaderView attaches it below.
        hvQiJiSuperUser = inflater.inflate(R.layout.message_circles_header_view, lvQiJiSuperUser, false);
        TextView superTv = (TextView) hvQiJiSuperUser.findViewById(R.id.headview_tv);
        superTv.setText(getString(R.string.qiji_super_user));

        lvQiJiSameSchool = (ListViewCompatibleScollView) contentView.findViewById(R.id.qiji_same_shcool_listview);
        hvQiJiSameSchool = inflater.inflate(R.layout.message_circles_header_view, lvQiJiSameSchool, false);
        TextView sameTv = (TextView) hvQiJiSameSchool.findViewById(R.id.headview_tv);
        sameTv.setText(getString(R.string.qiji_same_school));

        lvQiJiHotFriend = (ListViewCompatibleScollView) contentView.findViewById(R.id.qiji_hot_friend_listview);
        hvQiJiHotFriend = inflater.inflate(R.layout.message_circles_header_view, lvQiJiHotFriend, false);
        TextView hotFriendTv = (TextView) hvQiJiHotFriend.findViewById(R.id.headview_tv);
        hotFriendTv.setText(getString(R.string.qiji_hot_friend));

        lvQiJiHotUser = (ListViewCompatibleScollView) contentView.findViewById(R.id.qiji_hot_user_listview);
        hvQiJiHotUser = inflater.inflate(R.layout.message_circles_header_view, lvQiJiHotUser, false);
        TextView hotUserTv = (TextView) hvQiJiHotUser.findViewById(R.id.headview_tv);
        hotUserTv.setText(getString(R.string.qiji_hot_user));
        // All sections start hidden. onSuccess reveals only those whose server list is non-empty.
        lvQiJiSuperUser.setVisibility(View.GONE);
        lvQiJiSameSchool.setVisibility(View.GONE);
        lvQiJiHotFriend.setVisibility(View.GONE);
        lvQiJiHotUser.setVisibility(View.GONE);

        // The code passed to each listener (7 super user, 8 same school, 9 hot friend, 10 hot
        // user) selects which list getUserList copies when a follow button is tapped.
        superUserAdapter = new UserAdapter(mContext, qiJiSuperUser, new UserListClickListener(7));
        sameSchoolAdapter = new UserAdapter(mContext, qiJiSameSchool, new UserListClickListener(8));
        hotFriendAdapter = new UserAdapter(mContext, qiJiHotFriend, new UserListClickListener(9));
        hotUserAdapter = new UserAdapter(mContext, qiJiHotUser, new UserListClickListener(10));

        // Headers are added before setAdapter, which older ListView versions require. The header
        // takes item position 0, so onItemClick shifts every row by one.
        lvQiJiSuperUser.addHeaderView(hvQiJiSuperUser);
        lvQiJiSameSchool.addHeaderView(hvQiJiSameSchool);
        lvQiJiHotFriend.addHeaderView(hvQiJiHotFriend);
        lvQiJiHotUser.addHeaderView(hvQiJiHotUser);

        lvQiJiSuperUser.setAdapter(superUserAdapter);
        lvQiJiSameSchool.setAdapter(sameSchoolAdapter);
        lvQiJiHotFriend.setAdapter(hotFriendAdapter);
        lvQiJiHotUser.setAdapter(hotUserAdapter);

        // One listener serves all four lists; onItemClick tells them apart by the parent's view
        // id.
        lvQiJiSuperUser.setOnItemClickListener(this);
        lvQiJiSameSchool.setOnItemClickListener(this);
        lvQiJiHotFriend.setOnItemClickListener(this);
        lvQiJiHotUser.setOnItemClickListener(this);
        initCache();
        // Runs last because its callback calls notifyAllAdapter, which needs the adapters created
        // above.
        getRecommendUsers();
        return contentView;
    }

    /**
     * sectionCode is the code of the listener's section (7–10).
     */
    private class UserListClickListener implements UserAdapter.OnAttentionClickListener {

        private int sectionCode;


        public UserListClickListener(int sectionCode) {
            this.sectionCode = sectionCode;
        }

        @Override
        public void onAttentionClick(int position) {

            // The adapter position is used directly as an index into the copied section list.
            getUserList(sectionCode);
            final User user = users.get(position);
            // Requests a follow only when the user is not already followed (status 1) and is not
            // the current user. The ids are compared as strings.
            if (user.getnUserFollowStatus() != 1 && !NetClient.getUserId().equals(String.valueOf(user.getnUserID()))) {
                final FollowUserHelper helper = new FollowUserHelper(mContext, user, new FollowUserHelper.FollowCallback() {
                    @Override
                    public void onFollowChanged() {
                        // The callback marks the shared User object as followed, so the same row
                        // updates in both users and its section list.
                        user.setnUserFollowStatus(1);
                        notifyAllAdapter();
                    }
                });
                // The helper receives the section code, not a row index.
                helper.setPosition(sectionCode);
                helper.requestFollow();
            }
        }
    }

    private void initCache() {
    }

    @Override
    public void setOnListener() {
        // Each header's link opens the full list for its section. It puts the section code 7 to 10
        // under "user_list_type" and passes 35 to navigationToSecondActivity, the same for all
        // four.
        TextView tvSuperUserMore = (TextView) hvQiJiSuperUser.findViewById(R.id.tv_msg_cicle_head_refresh);
        tvSuperUserMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_list_type", 7);
                navigationToSecondActivity(35, bundle);
            }
        });

        TextView tvSameSchoolMore = (TextView) hvQiJiSameSchool.findViewById(R.id.tv_msg_cicle_head_refresh);
        tvSameSchoolMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_list_type", 8);
                navigationToSecondActivity(35, bundle);
            }
        });

        TextView tvHotFriendMore = (TextView) hvQiJiHotFriend.findViewById(R.id.tv_msg_cicle_head_refresh);
        tvHotFriendMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_list_type", 9);
                navigationToSecondActivity(35, bundle);
            }
        });


        TextView tvHotUserMore = (TextView) hvQiJiHotUser.findViewById(R.id.tv_msg_cicle_head_refresh);
        tvHotUserMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("user_list_type", 10);
                navigationToSecondActivity(35, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_bt:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if (position == 0) {
            return;
        }
        User user;
        switch (parent.getId()) {
            case R.id.qiji_super_user_listview:
                user = qiJiSuperUser.get(position - 1);
                startUserDetail(user.getnUserID(), user.getStrNickName());
                break;
            case R.id.qiji_same_shcool_listview:
                user = qiJiSameSchool.get(position - 1);
                startUserDetail(user.getnUserID(), user.getStrNickName());
                break;
            case R.id.qiji_hot_friend_listview:
                user = qiJiHotFriend.get(position - 1);
                startUserDetail(user.getnUserID(), user.getStrNickName());
                break;
            case R.id.qiji_hot_user_listview:
                user = qiJiHotUser.get(position - 1);
                startUserDetail(user.getnUserID(), user.getStrNickName());
                break;
        }
    }

    /**
     * Opens SubActivity with the user id under "rcuserid", the nickname under "rcname", and
     * FragmentID 44.
     */
    private void startUserDetail(int userid, String name) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", userid);
        bundle.putString("rcname", name);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getRecommendUsers() {
        TreeMap<String, Serializable> params = new TreeMap<String, Serializable>();
        params.put("nUserID", NetClient.getUserId());
        NetClient.postAsync(mContext, "Recommend.getRecommendFollowList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null) {
                    return;
                }
                // Reads all four sections from the result before touching any view.
                List<User> arrRecommendUserList = result.getArrRecommendUserList().getArrList();
                List<User> arrSameSchoolList = result.getArrSameSchoolList().getArrList();
                List<User> arrFriendFollow = result.getArrFriendFollow().getArrList();
                List<User> arrHotUser = result.getArrHotUser().getArrList();
                // A null or empty server section keeps the old contents of its list, but the next
                // line still hides that section.
                if (arrRecommendUserList != null && !arrRecommendUserList.isEmpty()) {
                    qiJiSuperUser.clear();
                    qiJiSuperUser.addAll(arrRecommendUserList);
                }
                lvQiJiSuperUser.setVisibility(arrRecommendUserList != null && !arrRecommendUserList.isEmpty() ? View.VISIBLE : View.GONE);
                if (arrSameSchoolList != null && !arrSameSchoolList.isEmpty()) {
                    qiJiSameSchool.clear();
                    qiJiSameSchool.addAll(arrSameSchoolList);
                }
                lvQiJiSameSchool.setVisibility(arrSameSchoolList != null && !arrSameSchoolList.isEmpty() ? View.VISIBLE : View.GONE);

                if (arrFriendFollow != null && !arrFriendFollow.isEmpty()) {
                    qiJiHotFriend.clear();
                    qiJiHotFriend.addAll(arrFriendFollow);
                }
                lvQiJiHotFriend.setVisibility(arrFriendFollow != null && !arrFriendFollow.isEmpty() ? View.VISIBLE : View.GONE);
                if (arrHotUser != null && !arrHotUser.isEmpty()) {
                    qiJiHotUser.clear();
                    qiJiHotUser.addAll(arrHotUser);
                }
                lvQiJiHotUser.setVisibility(arrHotUser != null && !arrHotUser.isEmpty() ? View.VISIBLE : View.GONE);
                // One refresh after all four lists and their visibilities are settled.
                notifyAllAdapter();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Toasts are skipped when mContext is null, which avoids showing them without a
                // context.
                if (mContext != null) {
                    ToastUtil.showToast(getActivity(), errorMsg);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // The message has the form "statusCode:500->text".
                if (mContext != null) {
                    ToastUtil.showToast(getActivity(), "statusCode:" + statusCode + "->" + errorMsg);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
