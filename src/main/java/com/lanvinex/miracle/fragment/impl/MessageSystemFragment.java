/*
 * Shows a paged message list whose type comes from the TARGET_TYPE argument, with type 3 titled as
 * likes. Each request posts user id, page size, page, type and the last known message ID to
 * "Push.getMsgListNew". On success the reply is merged into messages, duplicates by message ID are
 * dropped, the last ID is kept for the next request, and load-more is switched on only while pages
 * remain. Refresh asks for page 1, load-more asks for the next page, and a failed load-more steps
 * the page back. Tapping a message with a content URL opens it through UrlNavigator.
 */
package com.lanvinex.miracle.fragment.impl;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.FavouriteAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class MessageSystemFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    public static final String TARGET_TYPE = "target_type";

    private RefreshLoadLayout p2rvMyInvolved;
    private ListView lvMyInvolved;
    private FavouriteAdapter msgAdapter;
    /**
     * -1 means no type; in that case init neither creates the adapter nor sends a request.
     */
    private int requestType = -1; //拉取消息类型参数
    private int curPage = 1; //当前请求页数
    private  final static int PAGE_SIZE = 10;//一页的数量

    public static MessageSystemFragment getInstance(Bundle bundle) {
        MessageSystemFragment msgSysFragment = new MessageSystemFragment();
        msgSysFragment.setArguments(bundle);

        return msgSysFragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        contentView = inflater.inflate(R.layout.my_involved_fragment, container, false);

        // Bundle.getInt returns 0 for a missing key, so a missing TARGET_TYPE yields type 0, not
        // -1; the arguments themselves must not be null.
        requestType = getArguments().getInt(TARGET_TYPE);
        p2rvMyInvolved = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_involved);
        lvMyInvolved = (ListView) contentView.findViewById(R.id.lv_my_involved);
        Drawable drawable = mContext.getResources().getDrawable(R.color.tran);
        lvMyInvolved.setDivider(drawable);

        TextView tvTopBarTitle = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        tvTopBarTitle.setVisibility(View.VISIBLE);
        String strTitle = getActivity().getResources().getString(R.string.sys_msg);
        tvTopBarTitle.setText(requestType == 3 ? getActivity().getResources().getString(R.string.msg_of_like)
                : strTitle);

        String strPageFunction = getActivity().getResources().getString(R.string.sys_msg);
        String strPage = getActivity().getResources().getString(R.string.page);
        setPageFunction(requestType == 3 ? getActivity().getResources().getString(R.string.msg_of_like)+strPage
                :strPageFunction+strPage);

        if(requestType != -1) {
            // The adapter holds the messages list itself, and that list is only changed in place,
            // so notifyDataSetChanged is enough to refresh it.
            msgAdapter = new FavouriteAdapter(getActivity(), messages);
            lvMyInvolved.setAdapter(msgAdapter); /*适配消息列表*/
            // headerRefreshing already calls getMessageList(false), so together with the next line
            // two first-page requests are sent.
            headerRefreshing();
            getMessageList(false);
        }

        return  contentView;
    }

    @Override
    public void setOnListener() {
        /*刷新和加载的接口回调*/
        p2rvMyInvolved.setOnRefreshListener(this);
        p2rvMyInvolved.setOnLoadListener(this);
        /*listView的点击事件*/
        lvMyInvolved.setOnItemClickListener(this);
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        p2rvMyInvolved.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rvMyInvolved));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                popBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // messages is the adapter's list, so position maps straight onto it.
        String strConUrl = messages.get(position).getStrConUrl();
        if (!TextUtils.isEmpty(strConUrl)) {
            UrlNavigator.navigate(getActivity(), strConUrl);
        }
    }

    private void getMessageList(final boolean loadMore) {
        if(!loadMore){
            // A fresh load turns load-more back on; the success handler may turn it off again.
            p2rvMyInvolved.setLoadDataEnable(true);
        }
        /* 如果不是在加载更多的情况下请求数据，那么分页请求时请求第一页数据 */
        //当前页数
        this.curPage = loadMore ? (this.curPage + 1) : 1;

        //向服务器请求数据参数
        TreeMap<String, Serializable> extra = new TreeMap<String, Serializable>();
        extra.put("nUserID",String.valueOf(MiracleApp.getUserId(getActivity())));
        extra.put("nPageSize", String.valueOf(PAGE_SIZE));
        extra.put("nPage", String.valueOf(this.curPage));

        if(requestType != -1){
            extra.put("nType",String.valueOf(requestType));
        }
        // After the first successful reply the last list item's ID is sent on every request,
        // refreshes included.
        if(lastMsgID != -1){
            extra.put("nMsgID",String.valueOf(lastMsgID));
        }

        NetClient.postAsync(mContext, "Push.getMsgListNew", extra, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> datas) {
                List<MessageData> messagesTemp = datas.getMsgList();

                if (!loadMore) {
                    // A refresh replaces the rows, while load-more appends to them.
                    messages.clear();
                }

                if (messagesTemp != null && !messagesTemp.isEmpty()) {
                    messages.addAll(messagesTemp);
                }
                /*消息去重*/
                List<MessageData> tempMsg =new ArrayList<>();
                // A copy is taken first because messages is cleared and then refilled from that
                // copy.
                tempMsg.addAll(messages);
                messages.clear();
                messages.addAll(removeDuplicte(tempMsg));

                if (messages.size() > 0) {//保存最后的消息ID
                    // This is the ID of the last row after duplicates are removed, not necessarily
                    // the highest ID.
                    lastMsgID = messages.get(messages.size() - 1).getnMsgID();
                }
                if (msgAdapter != null) {
                    msgAdapter.notifyDataSetChanged();
                }
                p2rvMyInvolved.setRefreshComplete();
                // For example, curPage 3 with nMaxPage 3 turns load-more off, while curPage 2
                // leaves it on.
                p2rvMyInvolved.setLoadDataEnable(!(MessageSystemFragment.this.curPage >= datas.getnMaxPage()));
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(getActivity(),message);
                if (loadMore) {
                    // Undoing the increment makes the next load-more retry the same page.
                    MessageSystemFragment.this.curPage--;
                }
                p2rvMyInvolved.setLoadDataEnable(true);
                p2rvMyInvolved.setRefreshComplete();
            }

            @Override
            public void onError(int statusCode, String message) {
                // HTTP errors take the same path as failures.
                onFailure(message);
            }
        });
    }

    /**
     * -1 means no message has been received yet, so nMsgID is left out of the request.
     */
    private int lastMsgID = -1;
    private List<MessageData> messages = new ArrayList<>();

    /**
     * 消息去重
     */
    private  ArrayList<MessageData> removeDuplicte(List<MessageData> users) {
        // Because the set compares by nMsgID only, a second message with the same ID is rejected
        // by add and the first one is kept in its original order; for example IDs 5, 4, 5, 3
        // become 5, 4, 3.
        TreeSet<MessageData> set = new TreeSet<MessageData>(new Comparator<MessageData>() {
            @Override
            public int compare(MessageData o1, MessageData o2) {
                return compareMsgId(o1, o2);
            }
            public int compareMsgId(MessageData c1, MessageData c2) {
                return Integer.valueOf(c1.getnMsgID()).compareTo(c2.getnMsgID());
            }
        });
        ArrayList<MessageData> result = new ArrayList<MessageData>();
        for (MessageData m : users) {
            if (set.add(m)) {
                result.add(m);
            }
        }
        return result;
    }

    //首次刷新
    public void headerRefreshing(){
        // The refresh indicator is posted to the view's queue, but the request below starts at
        // once without waiting for it.
        p2rvMyInvolved.post(new Runnable()
        {
            @Override
            public void run()
            {
                p2rvMyInvolved.setRefreshing(true);
            }
        });

        getMessageList(false);
    }

    @Override
    public void onRefresh() {
        getMessageList(false);
    }

    @Override
    public void onLoad() {
        // Load-more always asks for the page after curPage.
        getMessageList(true);
    }
}
