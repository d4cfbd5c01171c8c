/*
 * Shows the user's involvement screen: a list whose header holds three arrows, each paired with a
 * badge whose visibility follows a cached string. createView inflates the layout, attaches the
 * header and an adapter over a new empty subscription list, registers a nested listener with
 * NotificationCenter and draws the badges once. Clicking an arrow starts a SubActivity page,
 * clears that arrow's cached string and redraws the badges, so that badge hides. A message count
 * change reported through the nested listener also redraws them. onDetach unregisters this
 * fragment from EventDispatcher and the nested listener from NotificationCenter.
 */
package com.lanvinex.miracle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CountListener;
import com.lanvinex.miracle.event.EventDispatcher;
import com.lanvinex.miracle.event.NotificationCenter;
import com.lanvinex.miracle.event.listener.LikeListener;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subcription;
import com.lanvinex.miracle.ui.adapter.JobItemActions;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.CacheUtils;
import com.lanvinex.miracle.view.MyInvolvedHeaderView;
import com.lanvinex.miracle.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyInvolvedFragment extends AbstractFragment implements LikeListener, CountListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    /**
     * Created empty in createView and handed to the adapter as the list it displays.
     */
    private List<Subcription> subscriptions;

    /**
     * Kept in a field so that the same instance registered in createView can be unregistered in
     * onDetach; a new instance passed to unregister would leave the registered one attached.
     */
    private LikeListener notifyCallback = new NotifyListener();

    public static final String COME_TARGET_KEY = "comeTarget";
    public static final int TAB_FIRST = 1;
    public static final int TAB_SECOND = 2;

    /**
     * Factory that attaches the caller's bundle as the fragment arguments.
     */
    public static MyInvolvedFragment newInstance(Bundle bundle) {
        MyInvolvedFragment mFragment = new MyInvolvedFragment();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle mBundle) {
        rootView = inflater.inflate(R.layout.my_involved_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.tv_top_bar_title)).setText(R.string.menu_message);
        rootView.findViewById(R.id.bt_top_bar_back).setVisibility(View.GONE);

        refreshView = (PullToRefreshView) rootView.findViewById(R.id.p2rv_my_involved);
        refreshView.setEnablePullTorefresh(false);
        refreshView.setEnablePullLoadMoreDataStatus(false);

        listView = (ListView) rootView.findViewById(R.id.lv_my_involved);

        // The header holds the arrow and badge views that initViews and refreshNotifyBadges look
        // up through listView, so it must be added before either of them runs.
        MyInvolvedHeaderView headerView = new MyInvolvedHeaderView(getActivity());
        listView.addHeaderView(headerView);

        subscriptions = new ArrayList<Subcription>();

        JobItemActions adapter = new JobItemActions(getActivity(), ImageLoader.getInstance(), true, subscriptions, null);

        listView.setAdapter(adapter);
        // The matching unregister is in onDetach, not in a view teardown method, so the listener
        // stays registered while the fragment is attached.
        NotificationCenter.getInstance().register(notifyCallback);

        // Draws the badges from the cache straight away, so they are correct before any
        // notification arrives.
        refreshNotifyBadges();

        return rootView;
    }

    @Override
    public void initViews() {
        // The arrows live inside the list header, so they are found through listView; listView is
        // only assigned in createView, which must therefore have run first.
        listView.findViewById(R.id.img_qx_arrow).setOnClickListener(this);
        listView.findViewById(R.id.img_comment_arrow).setOnClickListener(this);
        listView.findViewById(R.id.img_like_arrow).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_qx_arrow: {
                Intent intent = new Intent(getActivity(), SubActivity.class);
                Bundle bundle = new Bundle();
                // The qx and like arrows both open FragmentID 24 and differ only in target_type, 0
                // here and 1 for like; the comment arrow opens 225 and passes no target_type.
                bundle.putInt("FragmentID", 24);
                bundle.putInt("target_type", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                // Writing an empty string is what hides this badge, because refreshNotifyBadges
                // treats an empty value as nothing new; the page is started first, then the badge
                // is cleared and redrawn.
                CacheUtils.putString(getActivity(), R.string.notify_qxm, "");
                refreshNotifyBadges();
                break;
            }
            case R.id.img_like_arrow: {// 收藏
                Intent intent = new Intent(getActivity(), SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 24);
                bundle.putInt("target_type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                CacheUtils.putString(getActivity(), R.string.notify_favourite, "");
                refreshNotifyBadges();
                break;
            }
            case R.id.img_comment_arrow: {// 评论
                Intent intent = new Intent(getActivity(), SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 225);
                intent.putExtras(bundle);
                startActivity(intent);
                CacheUtils.putString(getActivity(), R.string.notify_comment, "");
                refreshNotifyBadges();
                break;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData(true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(false);
    }

    public void loadData(boolean isHeaderRefresh) {
    }

    private void handleResult(com.lanvinex.miracle.model.Result<Object> mResult, boolean isHeaderRefresh) {
    }

    @Override
    public void onLikeCountChanged(int count) {
    }

    @Override
    public void onCommentCountChanged(int count) {
    }

    @Override
    public void onQxCountChanged(int count) {
    }

    private void openUserProfile(Subcription sc) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle userpage = new Bundle();
        userpage.putInt("rcuserid", sc.getnUserID());
        userpage.putString("rcname", sc.getStrNickName());
        userpage.putInt("FragmentID", 12);
        intent.putExtras(userpage);
        startActivity(intent);
    }

    private void openNewsDetail(Subcription sc) {
        if (sc.getnNewsID() != -1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("subcription_id", sc.getnNewsID());
            bundle.putInt("subcription_userid", sc.getnUserID());
            switch (sc.getnType()) {
                case 0:
                    bundle.putInt("FragmentID", 1);
                    break;
                case 1:
                    bundle.putInt("FragmentID", 16);
                    break;
                case 2:
                    bundle.putInt("FragmentID", 17);
                    break;
                default:
                    break;
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openTopicDetail(Subcription sc) {
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 14);
        bundle.putString("subcription_type", sc.getStrTopic());
        bundle.putInt("subcription_topic_id", sc.getnTopicID());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onMessageCountChanged(int count) {
        handleUnread(count);
    }

    @Override
    public void onRefreshDone() {
    }

    private void handleUnread(int count) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventDispatcher.getInstance().unregister(this);
        NotificationCenter.getInstance().unregister(notifyCallback);
    }

    /**
     * Separate listener registered with NotificationCenter; on any message count change it redraws
     * the badges from the cache and does not use the count value itself.
     */
    private class NotifyListener implements LikeListener {

        @Override
        public void onMessageCountChanged(int count) {
            refreshNotifyBadges();
        }

        @Override
        public void onRefreshDone() {
        }
    }

    /**
     * Each badge is VISIBLE when its cached string is non-empty and GONE when it is null or empty,
     * since TextUtils.isEmpty is true for both. For example, a cached "3" shows the qx badge and
     * "" hides it. The cached text is only tested for emptiness and is never displayed.
     */
    private void refreshNotifyBadges() {
        String qxmCount = CacheUtils.getString(getActivity(), R.string.notify_qxm);
        String likeCount = CacheUtils.getString(getActivity(), R.string.notify_favourite);
        String commentCount = CacheUtils.getString(getActivity(), R.string.notify_comment);

        listView.findViewById(R.id.view_qxm_notify).setVisibility(
                TextUtils.isEmpty(qxmCount) ? View.GONE : View.VISIBLE);
        listView.findViewById(R.id.view_like_notify).setVisibility(
                TextUtils.isEmpty(likeCount) ? View.GONE : View.VISIBLE);
        listView.findViewById(R.id.view_comment_notify).setVisibility(
                TextUtils.isEmpty(commentCount) ? View.GONE : View.VISIBLE);
    }
}
