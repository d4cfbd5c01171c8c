/*
 * Loads the user's comment messages page by page from the server and shows them in a
 * pull-to-refresh list, from which taps open detail, topic or profile screens. Refresh, load-more
 * and the initial headerRefreshing call all go through getItemList, which posts a request and
 * updates shared state in its callback. That shared state is itemDataList, which the adapter reads
 * directly, plus curPage and lastMsgID. Each success merges the new page, drops repeated message
 * IDs and turns load-more on or off from the server's page count. onDetach nulls the list and
 * views, and the callbacks check for this.
 */
package com.lanvinex.miracle.fragment.impl;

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
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.listener.FeedClickListener;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.model.MsgComment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommentMsgAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class CommentMsgFragment extends AbstractFragment implements AdapterView.OnItemClickListener, FeedClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Requested page length; sent as nPageSize on every request.
     */
    private final int PAGE_SIZE = 10;
    private RefreshLoadLayout p2rvMyInvolved;
    private ListView lvMyInvolved;
    private CommentMsgAdapter adapter;
    /**
     * 1-based page counter. A refresh resets it to 1 and a load-more advances it before the
     * request. A failed load-more steps it back, so a failed page 3 request leaves it at 2.
     */
    private int curPage = 1;
    private List<MsgComment> itemDataList;
    private MyAsyncTask asyncTask;
    /**
     * -1 means no message has been loaded yet. After each successful response it holds the nMsgID
     * of the last list item and is sent as nMsgID on later requests, refreshes included.
     */
    private int lastMsgID=-1;

    /**
     * Hands the bundle to setArguments so the framework can give it back when it recreates the
     * fragment.
     */
    public static CommentMsgFragment getInstance(Bundle b) {
        CommentMsgFragment f = new CommentMsgFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.my_involved_fragment, container, false);
        p2rvMyInvolved = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv_my_involved);
        lvMyInvolved = (ListView) contentView.findViewById(R.id.lv_my_involved);
        TextView tv=(TextView)contentView.findViewById(R.id.tv_top_bar_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.my_involved_comment);
        setPageFunction(mContext.getResources().getString(R.string.my_involved_comment));
        itemDataList = new ArrayList<>();
        adapter = new CommentMsgAdapter(getActivity(), itemDataList);
        adapter.setListener(this);
        lvMyInvolved.setAdapter(adapter);
        headerRefreshing();
        return contentView;
    }

    @Override
    public void setOnListener() {
        p2rvMyInvolved.setOnRefreshListener(this);
        p2rvMyInvolved.setOnLoadListener(this);
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        lvMyInvolved.setOnItemClickListener(this);
        p2rvMyInvolved.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rvMyInvolved));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back:
                popBack();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps open the detail screen for that comment; taps on the topic and the avatar come
        // through the adapter's callbacks below.
        navigationToSubDetail(itemDataList.get(position));
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onTopicClick(int position) {
        navigationToTopicList(itemDataList.get(position));
    }

    @Override
    public void onPhotoClick(int position) {
        navigationToPersonCenter(itemDataList.get(position));
    }

    /**
     * Sends one page request, where loadMore chooses between appending the next page and replacing
     * the list with page 1. The list, lastMsgID and the load-more switch are only updated when the
     * callback runs.
     */
    public void getItemList(final boolean loadMore) {
        curPage = loadMore ? curPage + 1 : 1;
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(MiracleApp.getUserId(getActivity())));
        params.put("nPageSize", String.valueOf(PAGE_SIZE));
        params.put("nPage", String.valueOf(curPage));
        params.put("nType", "4");
        if(lastMsgID!=-1){
            params.put("nMsgID",String.valueOf(lastMsgID));
        }
        NetClient.postAsync(mContext, "Push.getMsgListNew", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> data) {
                // itemDataList is nulled in onDetach, so a response arriving after detach is
                // dropped here.
                if(itemDataList==null) return;
                List<MsgComment> result = getMessageItems(data.getMsgList());
                if (!loadMore) {
                    itemDataList.clear();
                }
                if (null!=result && !result.isEmpty()) {
                    itemDataList.addAll(result);
                }
                // The merged list is rebuilt without repeated nMsgIDs, keeping the earlier copy.
                // If page 1 held IDs 9,8 and page 2 returns 8,7, the list becomes 9,8,7.
                ArrayList<MsgComment> tmpArraylist=new ArrayList<>();
                tmpArraylist.addAll(itemDataList);
                itemDataList.clear();
                itemDataList.addAll(removeDuplicte(tmpArraylist));
                if(itemDataList.size()>0) lastMsgID=itemDataList.get(itemDataList.size()-1).getnMsgID();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                p2rvMyInvolved.setRefreshComplete();
                // Load-more stays enabled only while pages remain. With curPage 3 and nMaxPage 3
                // it is switched off; with nMaxPage 4 it stays on.
                p2rvMyInvolved.setLoadDataEnable(curPage >= data.getnMaxPage() ? false : true);
                result.clear();
                tmpArraylist.clear();
            }

            @Override
            public void onFailure(String message) {
                // Undoes the increment made at the start of getItemList, so the next load-more
                // asks for the same page again. Loading is re-enabled so the user can retry.
                if (loadMore) curPage--;
                ToastUtil.showToast(getActivity(), message);
                if (p2rvMyInvolved != null) {
                    p2rvMyInvolved.setLoadDataEnable(true);
                    p2rvMyInvolved.setRefreshComplete();
                }
            }

            @Override
            public void onError(int state, String message) {
                // Same rollback and re-enabling as onFailure, but without a toast.
                if (loadMore) curPage--;
                if (p2rvMyInvolved != null) {
                    p2rvMyInvolved.setLoadDataEnable(true);
                    p2rvMyInvolved.setRefreshComplete();
                }
            }
        });
    }
    /**
     * The set orders by nMsgID and only records which IDs were seen, while the returned list
     * keeps insertion order. An element whose nMsgID is already in the set is dropped, and the
     * first copy stays.
     */
    private ArrayList<MsgComment> removeDuplicte(List<MsgComment> list){
        TreeSet<MsgComment> set = new TreeSet<MsgComment>(
                new Comparator<MsgComment>() {
                    @Override
                    public int compare(MsgComment obj1, MsgComment obj2) {
                        if(obj1 instanceof MsgComment && obj2 instanceof MsgComment){
                            return Integer.compare(obj1.getnMsgID(), obj2.getnMsgID());
                        }else{
                            return 1;
                        }
                    }
                }
        );
        ArrayList<MsgComment> unique = new ArrayList<>();
        for (MsgComment item : list) {
            if (set.add(item)) unique.add(item);
        }
        return  unique;
    }

    /**
     * Turns response entries into MsgComment objects, skipping any whose nNewsID is 0 and copying
     * the message time and ID from the wrapper onto each kept comment. Null or empty input gives
     * an empty list rather than null, which the success callback relies on when it calls
     * result.clear().
     */
    private List<MsgComment> getMessageItems(List<MessageData> data) {
        List<MsgComment> msgCommentList = new ArrayList<>();
        if (data == null || data.size() == 0) {
            return msgCommentList;
        } else {
            for (MessageData msgdata : data) {
                MsgComment msgComment = msgdata.getMsgCommentData();
                if (msgComment.getnNewsID() == 0) continue;
                msgComment.setnTime(msgdata.getnMsgTime());
                msgComment.setnMsgID(msgdata.getnMsgID());
                msgCommentList.add(msgComment);
            }
        }
        return msgCommentList;
    }

    /**
     * Picks the SubActivity screen from nNewsType. Type 3 sends only the news ID with FragmentID
     * 52, while 0, 1 and 2 also send the author ID with FragmentID 1, 16 and 17. Any other type
     * starts SubActivity with an empty bundle, and an nNewsID of -1 opens nothing.
     */
    private void navigationToSubDetail(MsgComment item) {
        if (item.getnNewsID() == -1) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        switch (item.getnNewsType()) {
            case 3:
                bundle.putInt("subcription_id", item.getnNewsID());
                bundle.putInt("FragmentID", 52);
                intent.putExtras(bundle);
                break;
            case 0:
                bundle.putInt("subcription_id", item.getnNewsID());
                bundle.putInt("subcription_userid", item.getnUserID());
                bundle.putInt("FragmentID", 1);
                break;
            case 1:
                bundle.putInt("subcription_id", item.getnNewsID());
                bundle.putInt("subcription_userid", item.getnUserID());
                bundle.putInt("FragmentID", 16);
                break;
            case 2:
                bundle.putInt("subcription_id", item.getnNewsID());
                bundle.putInt("subcription_userid", item.getnUserID());
                bundle.putInt("FragmentID", 17);
                break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens SubActivity with FragmentID 44, passing the commenter's user ID and nickname.
     */
    private void navigationToPersonCenter(MsgComment item) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        String name = item.getStrNickName();
        int userID = item.getnUserID();
        Bundle bun = new Bundle();
        bun.putInt("rcuserid", userID);
        bun.putString("rcname", name);
        bun.putInt("FragmentID", 44);

        intent.putExtras(bun);
        startActivity(intent);
    }

    /**
     * Only news types below 3 open a topic list; type 3 and above are ignored.
     */
    private void navigationToTopicList(MsgComment item) {
        if (item.getnNewsType() >= 3) return;
        Intent intent = new Intent(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 14);
        bundle.putString("subcription_type", item.getStrTopic());
        bundle.putInt("subcription_topic_id", item.getnTopicID());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (itemDataList != null) {
            itemDataList.clear();
            itemDataList = null;
        }
        p2rvMyInvolved = null;
        lvMyInvolved = null;
    }

    /**
     * The spinner is switched on through post, so it runs after the layout is attached, while the
     * page-1 request is sent right away. The null check covers a detach that happens before the
     * posted runnable runs.
     */
    public void headerRefreshing() {
        p2rvMyInvolved.post(new Runnable() {
            @Override
            public void run() {
                if (p2rvMyInvolved != null) {
                    p2rvMyInvolved.setRefreshing(true);
                }
            }
        });
        getItemList(false);
    }

    @Override
    public void onLoad() {
        getItemList(true);
    }

    @Override
    public void onRefresh() {
        getItemList(false);
    }
}
