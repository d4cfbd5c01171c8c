/*
 * Shows a ranked list of outstanding alumni, fetched from the "Alumni.outstandingTop10" endpoint,
 * in a recycler view inside a pull-to-refresh and load-more layout. init inflates the views and
 * calls setView, which builds the backing list and both adapters. setOnListener then attaches the
 * wrapping adapter and the listeners, so it needs the fields init created. Refresh and load-more
 * both go through getData, and a like goes through postLike, which updates the row in place.
 * onEvent copies like changes made elsewhere into the matching row, and onDetach nulls rfLL, which
 * every request callback checks before touching the list.
 */
package com.lanvinex.miracle.fragment.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.RangeEvent;
import com.lanvinex.miracle.fragment.decoration.ListDividerDecoration;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.OutStandingClassmate;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.ClassmateListAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.recyclerview.EndlessRecyclerOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 杰出校友排行榜
 */
public class OutStandingRankingFragment extends AbstractFragment implements ClassmateListAdapter.ClassmateListAdapterListener, ClassmateListAdapter.OnLikeClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private Button backBtn;
    private RefreshLoadLayout rfLL;
    private CustomRecyclerView mRecyclerView;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter;
    private ClassmateListAdapter adapter;
    private List<OutStandingClassmate> dataList;
    /**
     * Overwritten with the server's nCurPage after each successful load; it is never sent in a
     * request.
     */
    private int curPage = 1;
    /**
     * Only getMoData reads this, as its number of sample rows.
     */
    private final int pageCount = 10;
    private EndlessRecyclerOnScrollListener listener;
    private TextView titleTv;


    public static OutStandingRankingFragment getInstance(Bundle args) {
        OutStandingRankingFragment fragment = new OutStandingRankingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here lets onEvent(RangeEvent) receive updates; onDetach unregisters it
        // again.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_classmate_all_article, container, false);
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.rfll_classmate_article_list_fragment);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.lv_classmate_article_list_fragment);
        backBtn = (Button) contentView.findViewById(R.id.actionbar_back_bt);
        titleTv = (TextView) contentView.findViewById(R.id.actionbar_back_tv_title);
        titleTv.setText(getString(R.string.app_ten_outstanding));
        setView();

        return contentView;
    }

    /**
     * dataList is handed to ClassmateListAdapter here, and getData later clears and refills this
     * same list before notifying mCustomRecyclerViewAdapter. The recycler view gets its adapter
     * only in setOnListener, not here.
     */
    private void setView() {

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(mContext, LinearLayoutManager.VERTICAL, R.color.line_divider));
        dataList = new ArrayList<>();
        adapter = new ClassmateListAdapter(mContext, dataList, R.layout.item_classmate_outstanding, true);
        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(adapter);
        rfLL.headerRefreshing();
    }

    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        mRecyclerView.setAdapter(mCustomRecyclerViewAdapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnLikeClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_bt) {
            onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    /**
     *
     * @param isLoadMore 是否加载更多
     */
    public void getData(boolean isLoadMore) {

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());

        NetClient.postAsync(mContext, "Alumni.outstandingTop10", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // rfLL is null once onDetach has run, and dataList is null then too, so the
                // callback stops before touching either.
                if (rfLL == null) return;
                if (result == null) return;
                // A refresh replaces the rows and a load appends to them. If a refresh gets a null
                // list, the screen ends up empty.
                if (!isLoadMore) {
                    dataList.clear();
                }
                List<OutStandingClassmate> classlist = new ArrayList<OutStandingClassmate>();
                // This replaces the empty list created on the line above.
                classlist = result.getArrOutstandingList();
                if (classlist != null) {
                    dataList.addAll(classlist);
                }
                curPage = result.getnCurPage();
                // Notifies the wrapping adapter, the one attached to the recycler view.
                mCustomRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                if (rfLL == null) return;
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String errormessage) {
                if (rfLL == null) return;
                Toast.makeText(mContext, errormessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Ends the refresh or load indicator once the request is over.
                super.onFinish();
                if (rfLL == null) return;
                rfLL.setRefreshComplete();
            }
        });
    }

    /**
     * Builds pageCount (10) sample rows with ids and ranks 0 to 9. Every row gets the same honor
     * text, photo and a like count of 100.
     */
    public List<OutStandingClassmate> getMoData() {
        List<OutStandingClassmate> mdata = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            OutStandingClassmate outStandingClassmate = new OutStandingClassmate();
            outStandingClassmate.setnAlumniID(i);
            outStandingClassmate.setStrRealname("张三" + i);
            outStandingClassmate.setStrCareer("著名篮球运动员" + i);
            outStandingClassmate.setStrHonor("15岁的易建联进入CBA并为广东宏远队效力。[1]  2004年，入选中国国家男子篮球队。[1]  2005年，成为CBA史上最年轻的MVP。[1]  2007年，NBA选秀中易建联以第六位的成绩被密尔沃基雄鹿队选中。[1]  2008年，转会至新泽西网队。[1]  2010年6月30日，转会至华盛顿奇才队。[1]  2011年10月8日，易建联重回CBA为广东效力。[1]  2012年1月，易建联签约NBA达拉斯小牛队；7月，易建联作为中国代表团旗手参加2012年伦敦奥运会；9月23日，易建联正式回归广东队，赛季结束时帮助广东队再获CBA总冠军。");
            outStandingClassmate.setStrPhoto("http://b.hiphotos.baidu.com/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=0e17721e77cf3bc7fc0dc5beb069d1c4/10dfa9ec8a1363270bce4c20968fa0ec08fac786.jpg");
            outStandingClassmate.setnUppercount(100);
            outStandingClassmate.setnRankNum(i);
            mdata.add(outStandingClassmate);

        }
        return mdata;
    }

    //zan
    private void postLike(final int position) {

        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        if (dataList != null)
            params.put("nAlumniID", dataList.size() > position ? dataList.get(position).getnAlumniID() : 0);

        NetClient.postAsync(getActivity().getApplicationContext(), "Alumni.upperOutstanding", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (mContext == null) return;
                // The size is checked again because the list may have been refreshed while the
                // request ran.
                if (dataList.size() > position) {
                    dataList.get(position).setnAlumniUpperStatus(1);
                    dataList.get(position).setnUppercount(dataList.get(position).getnUppercount() + 1);
                    adapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onFailure(String errorMessage) {
                if (mContext != null)
                    ToastUtil.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onError(int statusCode, String errormessage) {
                if (mContext != null)
                    ToastUtil.showToast(getActivity(), "statusCode:" + statusCode + "->" + errormessage);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mContext == null) return;


            }
        });
    }

    @Override
    public void onClick(int position) {
        // Guards against a list nulled by onDetach or shrunk by a refresh.
        if (dataList == null || position >= dataList.size()) return;
        Bundle args = new Bundle();
        // Besides the id, the model, the row position and the IS_RANKING flag are passed. onEvent
        // matches incoming events by position and by isFromRanking.
        args.putInt(AlumniDetailFragment.DETAIL_ID, dataList.get(position).getnAlumniID());
        args.putParcelable(AlumniDetailFragment.OUTSTANDING_MODEL, dataList.get(position));
        args.putInt(AlumniDetailFragment.POSITION_ID, position);
        args.putBoolean(AlumniDetailFragment.IS_RANKING,true);
        navigationToSecondActivity(85, args);

    }


    @Override
    public void onLikeClick(int position) {
        postLike(position);
    }


    @Override
    public void onLoad() {
        getData(true);
    }



    /**
     * Sets the like count and like status of the event's row. Events that did not come from the
     * ranking list or are out of range are dropped.
     */
    public void onEvent(RangeEvent event) {
        int position=event.getPosition();
        // The position comes from the event, so both bounds are checked, and dataList is null
        // after detach.
        if (event.isFromRanking()&&dataList!=null&&position<dataList.size()&&position >= 0){
            dataList.get(position).setnUppercount(event.getUpperCount());
            dataList.get(position).setnAlumniUpperStatus(event.getUpperStatus());
            adapter.notifyItemChanged(position);

        }
    }

    /**
     * After unregistering, no more RangeEvents arrive. The nulled fields act as the "detached"
     * signal that the request callbacks test.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        rfLL=null;
        mRecyclerView=null;
        dataList=null;
    }

}
