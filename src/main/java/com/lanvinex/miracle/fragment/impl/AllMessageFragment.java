/*
 * Shows the signed-in user's message list and opens a message's link when it is tapped. init first
 * fills the list from a result cached in SharedPrefs and then starts a header refresh. onRefresh
 * and onLoad call getMessageList, which requests a page from "Push.getMsgListNew" and merges it
 * into messageDataList. Every merge runs removeDuplicte, so each message ID appears once. Only a
 * refresh writes the raw result back to the cache, which the next init reads.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.MessageListAdapter;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class AllMessageFragment extends AbstractFragment implements AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private RelativeLayout topBarLayout;
    private RefreshLoadLayout p2rv;
    private ListView lv;
    private Button backBtn;
    private MessageListAdapter allMessageAdapter;
    /**
     * The adapter is built on this list, so all updates clear and refill it in place and then
     * notify the adapter.
     */
    private List<MessageData> messageDataList;

    /**
     * Page of the last request; getMessageList moves it and its error handlers move it back.
     */
    private int nPage = 1;
    private int nPageSize = AppConstants.PAGE_SIZE;

    public static AllMessageFragment newInstance(Bundle bundle) {
        AllMessageFragment fragment = new AllMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater layoutInflater, ViewGroup viewGroup,
                     Bundle bundle) {
        contentView = layoutInflater.inflate(R.layout.all_message_fragment,
                viewGroup, false);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.menu_message);

        topBarLayout = (RelativeLayout) contentView.findViewById(R.id.top_bar);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);

        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_msg_all);

        lv = (ListView) contentView.findViewById(R.id.lv_msg_all);

        messageDataList = new ArrayList<MessageData>();

        allMessageAdapter = new MessageListAdapter(mContext, messageDataList, R.layout.item_all_message);

        lv.setAdapter(allMessageAdapter);

        // Cached rows appear before the network answer arrives; the refresh then replaces them.
        initCache();
        // 下拉刷新
        p2rv.headerRefreshing();

        return contentView;
    }

    /**
     * Reads the cached JSON, parses it and shows its messages. An empty or missing cache, or a
     * parse that returns null, leaves the list untouched.
     */
    private void initCache() {
        String result = SharedPrefsUtil.getString(mContext, getString(R.string.all_message_list_cache));


        if (!TextUtils.isEmpty(result)) {
            Result<Object> obj = ResultParser.parseResult(result);
            if (obj != null) {
                List<MessageData> messageDatas = obj.getMsgList();
                messageDataList.clear();

                if (messageDatas != null && !messageDatas.isEmpty()) {
                    messageDataList.addAll(messageDatas);
                }
                // The list is copied and refilled with the deduplicated copy, because
                // removeDuplicte returns a new list.
                List<MessageData> messageDataList2 = new ArrayList<MessageData>();
                messageDataList2.addAll(messageDataList);
                messageDataList.clear();
                messageDataList.addAll(removeDuplicte(messageDataList2));
                if (allMessageAdapter != null) {
                    allMessageAdapter.notifyDataSetChanged();
                }
                // nPage is still 1 here, so load-more is enabled whenever the cached result
                // reports more than one page.
                p2rv.setLoadDataEnable(nPage < obj.getnMaxPage());
            }
        }

    }

    private void getMessageList(final boolean isLoaded) {
        // nPage moves before the request is sent. A load asks for the next page, and a refresh
        // asks for page 1. A failed load moves it back.
        nPage = isLoaded ? nPage + 1 : 1;
        TreeMap<String, Serializable> treeMap = new TreeMap<String, Serializable>();
        // The request sends the current user's ID with the page, page size and a fixed nType.
        treeMap.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        treeMap.put("nPageSize", nPageSize);
        treeMap.put("nPage", nPage);
        treeMap.put("nType", 6);
        NetClient.postAsync(mContext, "Push.getMsgListNew", treeMap, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null) {
                    return;
                }
                if (mContext == null) {
                    return;
                }
                List<MessageData> messageDataList2 = result.getMsgList();

                // Only a refresh stores the result, so the cache always holds a first page; a load
                // only appends.
                if (!isLoaded) {
                    SharedPrefsUtil.putResult(mContext, getString(R.string.all_message_list_cache), result);
                    messageDataList.clear();
                }
                if (messageDataList2 != null && !messageDataList2.isEmpty()) {
                    messageDataList.addAll(messageDataList2);
                }
                // The merged list is rebuilt without repeated message IDs, which also drops rows
                // repeated between pages.
                List<MessageData> tempList = new ArrayList<>();
                tempList.addAll(messageDataList);
                messageDataList.clear();
                messageDataList.addAll(removeDuplicte(tempList));
                messageDataList.size();
                if (allMessageAdapter != null) {
                    allMessageAdapter.notifyDataSetChanged();
                }
                // Load-more stays on while the requested page is below the server's max page.
                p2rv.setLoadDataEnable(nPage < result.getnMaxPage());
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isLoaded) {
                    nPage--;
                }
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), errorMsg);
                }
                // After a failure, load-more is turned back on so the user can try again; onError
                // leaves it as it was.
                if (p2rv != null) {
                    p2rv.setLoadDataEnable(true);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                if (isLoaded) {
                    nPage--;
                }
                if (getActivity() != null) {
                    ToastUtil.show(getActivity(), description);
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
                if (p2rv != null) {
                    // Ends the indicator for every outcome; p2rv is checked because the view may
                    // be gone by then.
                    p2rv.setRefreshComplete();
                }
            }
        });
    }

    /**
     * Keeps the first message for each nMsgID, in input order: IDs 5, 8, 5 give 5, 8. The HashSet
     * of IDs decides what is kept. The comparator returns 1 for two different IDs, so each added
     * message sorts after the ones already in the TreeSet, and the result keeps insertion order.
     */
    private ArrayList<MessageData> removeDuplicte(List<MessageData> messages) {
        TreeSet<MessageData> set = new TreeSet<MessageData>(new Comparator() {
            public int compare(Object o1, Object o2) {
                MessageData s1 = (MessageData) o1;
                MessageData s2 = (MessageData) o2;
                return ((s1 instanceof MessageData && s2 instanceof MessageData) && (s1.getnMsgID() == s2.getnMsgID()) ? 0 : 1);
            }
        });

        HashSet<Object> ids = new HashSet<Object>();
        for (MessageData message : messages) {
            if (ids.add(message.getnMsgID())) {
                set.add(message);
            }
        }
        return new ArrayList<MessageData>(set);
    }

    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        lv.setOnItemClickListener(this);
        p2rv.setOnLoadListener(this);
        p2rv.setOnRefreshListener(this);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns without navigating when the position is past the list size or the list view is
        // gone.
        if (messageDataList.size() < position) {
            return;
        }
        if (lv == null) {
            return;
        }

        // Opens the tapped message's strConUrl through UrlNavigator.
        UrlNavigator.navigate(mContext, messageDataList.get(position).getStrConUrl());
    }

    @Override
    public void onLoad() {
        getMessageList(true);
    }

    @Override
    public void onRefresh() {
        getMessageList(false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

        // Drops the adapter reference when the fragment detaches.
        if (allMessageAdapter != null) {
            allMessageAdapter = null;
        }
    }


}
