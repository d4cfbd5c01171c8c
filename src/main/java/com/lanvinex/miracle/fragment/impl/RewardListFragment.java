/*
 * Shows a paged list of reward entries for the activity whose integer id arrives in the arguments,
 * and opens a user's page when a row is tapped. init reads the id, inflates the layout and binds a
 * CommentAdapter directly over rewardList; setOnListener must run afterwards because it uses rfLL
 * and lv, and it starts the first load. A pull-down refresh requests page 1 and replaces the list,
 * while a load-more request asks for curPage + 1 and appends. Each reply sets curPage from the
 * server's current page and turns load-more on or off against the server's max page.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommentAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RewardListFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener{

    /**
     * Argument key for the activity id; init leaves the screen and returns no view when the bundle
     * lacks it.
     */
    public static final String ID = "CLUB_ACTIVITY_ID";

    private RefreshLoadLayout rfLL;
    private ListView lv;

    private CommentAdapter rewardAdapter;
    /**
     * Shared with the adapter and only changed in place (clear and addAll), so the adapter never
     * needs replacing to show new rows.
     */
    private List<Comment> rewardList = new ArrayList<>();

    /**
     * Last page number the server reported, starting at 1; load-more asks for the next one, e.g.
     * after page 2 arrives the next request sends nPage 3.
     */
    private int curPage = 1;
    private final int pageCount = 10;

    private int id;

    public static RewardListFragment getInstance(Bundle bundle) {
        RewardListFragment fragment = new RewardListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an id no request can be built, so the fragment goes back instead of inflating.
        if (!mBundle.containsKey(ID)) {
            onBackPressed();
            return null;
        }
        id = mBundle.getInt(ID);

        contentView = inflater.inflate(R.layout.fragment_reward_list, container, false);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.reward_list);

        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_reward_list_fragment);
        lv = (ListView) contentView.findViewById(R.id.lv_reward_list_fragment);

        rewardAdapter = new CommentAdapter(getActivity().getApplicationContext(), rewardList, R.layout.item_comment);
        lv.setAdapter(rewardAdapter);

        return contentView;
    }

    @Override
    public void setOnListener() {

        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        lv.setOnItemClickListener(this);
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);

        // The first fetch starts only here, once the views from init exist and every listener is
        // attached.
        headerRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Comment comment = (Comment) rewardAdapter.getItem(position);
        // The tapped row's Comment supplies the user id and nickname passed to the user page.
        skipToUserCenter(comment.getnUserID(), comment.getStrNickName());
    }

    @Override
    public void onLoad() {
        getRewardList(true);
    }

    @Override
    public void onRefresh() {
        getRewardList(false);
    }

    /**
     * 获得打赏列表
     * @param isLoad 是否是加载更多
     */
    private void getRewardList(final boolean isLoad) {

        // A refresh always sends nPage 1 and a load-more sends curPage + 1; every request asks for
        // pageCount (10) rows.
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nUserid", String.valueOf(NetClient.getUserId()));
        map.put("nId", id);
        map.put("nPage", isLoad ? curPage + 1 : 1);
        map.put("nPageSize", pageCount);

        NetClient.postAsync(getActivity().getApplicationContext(), "OrgActivity.orgActivityRewardList", map,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // If the layout reference is null there is nothing to update, so the reply
                        // is dropped.
                        if (rfLL == null) {
                            return;
                        }

                        List<Comment> list = result.getArrRewardList();
                        // A reply without a reward list leaves both the rows and curPage as they
                        // were.
                        if (list == null) {
                            return;
                        }

                        // A refresh replaces the rows; a load-more keeps them and appends the new
                        // page.
                        if (!isLoad) {
                            rewardList.clear();
                        }
                        rewardList.addAll(list);

                        // The page number comes from the server rather than a local increment, so
                        // the next load-more follows what was actually returned.
                        curPage = result.getnCurPage();

                        // Load-more stays enabled only while pages remain: curPage 2 of 5 enables
                        // it, curPage 5 of 5 disables it.
                        rfLL.setLoadDataEnable(curPage < result.getnMaxPage());

                        notifyAdapter(lv);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        ToastUtil.show(getActivity(), strMsg);
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        ToastUtil.show(getActivity(), "statusCode:" + errorNo + "->" + strMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Clears the refresh indicator that headerRefreshing or a pull-down turned
                        // on.
                        rfLL.setRefreshComplete();
                    }
                });
    }

    /**
     * 跳转用户中心
     * @param nUserId 用户ID
     * @param strName 用户名称
     */
    private void skipToUserCenter(int nUserId, String strName) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        Bundle bundle = new Bundle();
        // The user id and nickname travel under the keys rcuserid and rcname, together with
        // FragmentID 44, in the extras for SubActivity.
        bundle.putInt("rcuserid", nUserId);
        bundle.putString("rcname", strName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 刷新
     */
    private void headerRefreshing() {
        // post queues the indicator change on the view's message queue so it runs after the
        // current layout pass, while the request below starts at once.
        rfLL.post(new Runnable() {
            @Override
            public void run() {
                rfLL.setRefreshing(true);
            }
        });
        getRewardList(false);
    }
}
