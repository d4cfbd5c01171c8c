/*
 * Shows one user's paged message list, either liked messages or letters, chosen by a target type
 * taken from the fragment arguments. createView reads the type and, only when it is not -1, builds
 * the list and its adapter and loads page 1. Header pulls reload page 1 and footer pulls fetch the
 * next page through a "Push.getMsglist" request. MsgListCallback returns each response to
 * handleResult, where convertMessages flattens the typed payloads into MsgListItem rows. Taps on
 * rows, users and topics open web pages, sub-activities or other fragments, chosen by message type
 * and subtype.
 */
package com.lanvinex.miracle.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.WebViewActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.listener.CountListener;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.model.MsgGood;
import com.lanvinex.miracle.model.MsgListItem;
import com.lanvinex.miracle.model.MsgOrganizeActivity;
import com.lanvinex.miracle.model.MsgPushCard;
import com.lanvinex.miracle.model.MsgSystem;
import com.lanvinex.miracle.model.MsgVote;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.ui.adapter.MsgListAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FavouriteOrQxmMsgFragment extends AbstractFragment implements
        CountListener, PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * The argument key for the target type. Bundle.getInt returns 0 when the key is absent, so -1
     * only arrives if it is passed explicitly.
     */
    public static final String TARGET_TYPE_KEY = "target_type";
    /**
     * Rows requested per page. It is sent as nPageSize.
     */
    private final int pageSize = 10;
    private PullToRefreshView refreshView;
    private ListView listView;
    private List<MsgListItem> items;
    private MyAsyncTask task;
    /**
     * The 1-based page last requested. It is advanced before a load-more request and rolled back
     * if that request fails.
     */
    private int page = 1;
    /**
     * Read from the arguments in createView. 1 selects the liked-messages title, and -1 skips
     * building the list.
     */
    private int targetType = -1;

    public static FavouriteOrQxmMsgFragment newInstance(Bundle bundle) {
        FavouriteOrQxmMsgFragment fragment = new FavouriteOrQxmMsgFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_involved_fragment,
                container, false);
        // The type must be read before the title is chosen and before the list is built.
        this.targetType = getArguments().getInt(TARGET_TYPE_KEY);
        this.refreshView = (PullToRefreshView) rootView
                .findViewById(R.id.p2rv_my_involved);
        this.listView = (ListView) rootView
                .findViewById(R.id.lv_my_involved);
        TextView title = (TextView) rootView
                .findViewById(R.id.tv_top_bar_title);
        title.setVisibility(View.VISIBLE);
        // Type 1 shows the liked-messages title. Every other value, including 0 from a missing
        // key, shows the letters title.
        title.setText(this.targetType == 1 ?
                "喜欢信息" : "来自奇小马的信");
        // items and the adapter exist only in this branch. With type -1, items stays null and
        // handleResult just ends the refresh.
        if (targetType != -1) {
            this.items = new ArrayList<MsgListItem>();
            MsgListAdapter adapter = new MsgListAdapter(
                    getActivity(), items);
            adapter.setListener(this);
            this.listView.setAdapter(adapter);
            // Shows the refreshing header and then loads page 1 at once. The listeners are not yet
            // set, so the load is started directly rather than through onHeaderRefresh.
            this.refreshView.headerRefreshing();
            loadMessages(false);
        }
        return rootView;
    }

    @Override
    public void initViews() {
        // Registers both pull directions and the back button. A pull with type -1 still sends a
        // request, but handleResult ignores the rows.
        this.refreshView.setOnHeaderRefreshListener(this);
        this.refreshView.setOnFooterRefreshListener(this);
        rootView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMessages(true);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadMessages(false);
    }

    /**
     * Starts one page request and cancels any unfinished one first, so only the newest callback
     * can arrive. loadMore picks between fetching the next page and restarting at page 1.
     */
    public void loadMessages(boolean loadMore) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        task = new MyAsyncTask(getActivity());
        task.setCallback(new MsgListCallback(this, loadMore));
        // For example, on page 2 a footer pull requests page 3, while a header pull always
        // requests page 1.
        page = loadMore ? page + 1 : 1;
        // A TreeMap keeps the parameter keys in sorted order when the request iterates over them.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("nUserID",
                String.valueOf(MiracleApp.getUserId(getActivity())));
        params.put("nPageSize", String.valueOf(pageSize));
        params.put("nPage", String.valueOf(page));
        // nType is only sent for a real target type.
        if (targetType != -1) {
            params.put("nType", String.valueOf(targetType));
        }
        task.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS)
                .setMethod("Push.getMsglist").setParams(params);
        task.execute();
    }

    /**
     * Applies one page response. A failure shows the server error and keeps the existing rows.
     * Success either replaces the rows (header) or appends them (footer), then sets whether more
     * pages can be pulled.
     */
    private void handleResult(Result<Object> result, boolean loadMore) {
        if (result.getnFlag() != 1) {
            ToastUtil.showError(getActivity(),
                    result.getStrError());
            // Undoes the increment made in loadMessages, so the next footer pull asks for the same
            // page again. For example, page 3 fails and goes back to 2.
            if (loadMore) {
                page--;
            }
            // Load-more stays enabled after an error so the user can retry with a footer pull.
            this.refreshView.setEnablePullLoadMoreDataStatus(true);
            this.refreshView.onRefreshComplete();
        } else if (items == null) {
            this.refreshView.onRefreshComplete();
        } else {
            List<MsgListItem> msgs = convertMessages(result
                    .getMsgList());
            // A header refresh replaces the rows while a footer load appends them. An empty page
            // still clears on a header refresh.
            if (!loadMore) {
                items.clear();
            }
            if (msgs != null && !msgs.isEmpty()) {
                items.addAll(msgs);
            }
            ((MsgListAdapter) this.listView
                    .getAdapter()).notifyDataSetChanged();
            this.refreshView.onRefreshComplete();
            // Load-more stays on while pages remain. With page 3 of nMaxPage 3, it is turned off;
            // with page 2 of 3, it stays on.
            this.refreshView
                    .setEnablePullLoadMoreDataStatus(page < result
                            .getnMaxPage());
        }
    }

    /**
     * Maps each MessageData to a flat MsgListItem by nMsgType, reading the payload that matches
     * the type. A null or empty input yields an empty list, never null.
     */
    private List<MsgListItem> convertMessages(List<MessageData> list) {
        List<MsgListItem> items = new ArrayList<MsgListItem>();
        if (list != null && list.size() != 0) {
            int msgType;
            MsgListItem item;
            for (MessageData msg : list) {
                msgType = msg.getnMsgType();
                item = new MsgListItem();
                // Only types 0, 1, 2, 3 and 6 produce a row. Any other type is dropped without a
                // placeholder, so positions follow the kept rows only.
                switch (msgType) {
                    case 0:
                        MsgSystem sys = msg.getMsgSysData();
                        item.setMsgType(msgType);
                        item.setSysMsgType(sys.getnSysMsgType());
                        item.setContent(sys.getStrContent());
                        item.setUserId(sys.getnUserID());
                        item.setUrl(sys.getStrUrl());
                        item.setMsgTime(msg.getnMsgTime());
                        items.add(item);
                        break;
                    case 1:
                        MsgVote vote = msg.getMsgVoteData();
                        item.setMsgType(msgType);
                        item.setPhoto(vote.getStrPhoto());
                        item.setNewsId(vote.getnNewsID());
                        item.setNickName(vote.getStrNickName());
                        // Both name and nick name take the nick name. openUserProfile reads name,
                        // so the profile title comes from the nick name.
                        item.setName(vote.getStrNickName());
                        item.setUserId(vote.getnUserID());
                        item.setMsgTime(msg.getnMsgTime());
                        item.setTopic(vote.getStrTopic());
                        item.setTopicId(vote.getnTopicID());
                        item.setNewsType(vote.getnNewsType());
                        items.add(item);
                        break;
                    case 2:
                        MsgPushCard card = msg.getMsgPushCardData();
                        item.setMsgType(msgType);
                        item.setPhoto(card.getStrPhoto());
                        item.setNickName(card.getStrNickName());
                        item.setName(card.getStrNickName());
                        item.setUserId(card.getnUserID());
                        item.setNewsId(card.getnNewsID());
                        item.setMsgTime(msg.getnMsgTime());
                        item.setTopic(card.getStrTopic());
                        item.setTopicId(card.getnTopicID());
                        item.setNewsType(card.getnNewsType());
                        items.add(item);
                        break;
                    case 3:
                        MsgGood good = msg.getMsgGoodData();
                        item.setMsgType(msgType);
                        item.setPhoto(good.getStrPhoto());
                        item.setNickName(good.getStrNickName());
                        item.setName(good.getStrNickName());
                        item.setUserId(good.getnUserID());
                        item.setNewsId(good.getnNewsID());
                        item.setMsgTime(msg.getnMsgTime());
                        item.setNewsType(good.getnNewsType());
                        item.setTopic(good.getStrTopic());
                        item.setTopicId(good.getnTopicID());
                        items.add(item);
                        break;
                    case 6:
                        MsgOrganizeActivity orgAct = msg.getMsgOrgData();
                        item.setMsgType(msgType);
                        item.setMsgTime(msg.getnMsgTime());
                        int orgMsgType = orgAct.getnOrgMsgType();
                        // Subtypes 0 and 1 carry an organization id and name, and subtype 2
                        // carries an activity id and name. Other subtypes keep only the common
                        // fields.
                        switch (orgMsgType) {
                            case 0:
                                item.setOrganizationId(orgAct.getnOrganizationID());
                                item.setOrganizationName(orgAct.getStrOrganizationName());
                                break;
                            case 1:
                                item.setOrganizationId(orgAct.getnOrganizationID());
                                item.setOrganizationName(orgAct.getStrOrganizationName());
                                break;
                            case 2:
                                item.setActivityId(orgAct.getnActivityID());
                                item.setActivityName(orgAct.getStrActivityName());
                                break;
                        }
                        item.setOrgMsgType(orgMsgType);
                        item.setUserId(orgAct.getnUserID());
                        items.add(item);
                        break;
                }
            }
        }
        return items;
    }

    /**
     * Positions index the same items list the adapter was given, so they line up with the rows
     * shown.
     */
    @Override
    public void onTopicClick(int position) {
        openTopicPage(items.get(position));
    }

    @Override
    public void onUserClick(int position) {
        openUserProfile(items.get(position));
    }

    /**
     * Routes a row tap by message type. Types 1, 2 and 3 all go to the subscription page, and type
     * 6 opens an organization or activity fragment with its id in "data".
     */
    @Override
    public void onItemClick(int position) {
        MsgListItem item = items.get(position);
        switch (item.getMsgType()) {
            case 0:
                // Only system subtypes 1 and 2 open their URL. Other system messages do nothing on
                // tap.
                switch (item.getSysMsgType()) {
                    case 1:
                        openWebPage(item.getUrl());
                        break;
                    case 2:
                        openWebPage(item.getUrl());
                        break;
                }
                break;
            case 3:
                openSubscriptionPage(item);
                break;
            case 2:
                openSubscriptionPage(item);
                break;
            case 1:
                openSubscriptionPage(item);
                break;
            case 6:
                Bundle bundle = new Bundle();
                // Subtypes 0 and 1 both pass the organization id to fragment 30, and subtype 2
                // passes the activity id to fragment 28. Other subtypes start nothing.
                switch (item.getOrgMsgType()) {
                    case 0:
                        bundle.putInt("data", item.getOrganizationId());
                        startFragment30(bundle);
                        break;
                    case 1:
                        bundle.putInt("data", item.getOrganizationId());
                        startFragment30(bundle);
                        break;
                    case 2:
                        bundle.putInt("data", item.getActivityId());
                        startFragment28(bundle);
                        break;
                }
                break;
        }
    }

    /**
     * Opens WebViewActivity with the address in the "url" extra.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Opens SubActivity for the subscription with its owner's user id. An id of -1 means there is
     * nothing to open and returns early.
     */
    private void openSubscriptionPage(MsgListItem item) {
        if (item.getSubscriptionId() == -1) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("subcription_id", item.getSubscriptionId());
        bundle.putInt("subcription_userid", item.getUserId());

        // FragmentID depends on the news type
        switch (item.getNewsType()) {
            case 0:
                bundle.putInt("FragmentID", 1);
                break;
            case 1:
                bundle.putInt("FragmentID", 16);
                break;
            case 2:
                bundle.putInt("FragmentID", 17);
                break;
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the user profile screen (FragmentID 12) with the row's user id and display name.
     */
    private void openUserProfile(MsgListItem item) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", item.getUserId());
        bundle.putString("rcname", item.getName());
        bundle.putInt("FragmentID", 12);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the topic screen (FragmentID 14) with the row's subscription type and topic id.
     */
    private void openTopicPage(MsgListItem item) {
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 14);
        bundle.putString("subcription_type", item.getSubscriptionType());
        bundle.putInt("subcription_topic_id", item.getTopicId());
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Drops the views, cancels the request and empties the rows. Setting refreshView to null is
     * what makes MsgListCallback skip any response that still arrives.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.refreshView = null;
        this.listView = null;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /** Result of one page of Push.getMsglist. */
    static class MsgListCallback implements com.lanvinex.miracle.nets.CompleteListener {
        private final FavouriteOrQxmMsgFragment fragment;
        private final boolean loadMore;

        MsgListCallback(FavouriteOrQxmMsgFragment fragment, boolean loadMore) {
            this.fragment = fragment;
            this.loadMore = loadMore;
        }

        @Override
        public void onComplete(Result<Object> result) {
            // Skips null results and any response that lands after onDetach has cleared
            // refreshView. The loadMore flag captured at request time decides whether the rows
            // append or replace.
            if (result != null && fragment.refreshView != null) {
                fragment.handleResult(result, loadMore);
            }
        }
    }
}
