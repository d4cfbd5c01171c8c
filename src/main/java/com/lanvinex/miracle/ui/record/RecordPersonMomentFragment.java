/*
 * Shows a paged list of moments posted by the signed-in user or, when the arguments carry another
 * user's id, by that user. Refresh and load-more go through getSubscription, which cancels any
 * unfinished SubscriptionLoadTask and starts a new one. The task posts "News.getUserNews" in the
 * background and merges the parsed page into listNews in showResult. Unlike a list that raises its
 * page before each request, nPage here moves forward only after a successful page, so a failed
 * load retries the same page. EventBus events change rows in place. A PositionEvent adds a like, a
 * CountEvent raises the operation count, a HeightEvent removes a row and a SyncEvent triggers a
 * header refresh.
 */
package com.lanvinex.miracle.ui.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.CountEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.record.adapter.PersonMomentAdapter;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecordPersonMomentFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewInitializer{

    /**
     * Argument key; only its presence matters for the mode, its int value becomes nOtherUserID.
     */
    public static String Other_User_ID = "other_user_id";

    private ListView lv;
    private RefreshLoadLayout p2rv;
    private List<Subscription> listNews;
    private PersonMomentAdapter adapter;

    /**
     * The current load task; the field shares its name with the getSubscription(boolean) method.
     */
    private SubscriptionLoadTask getSubscription;

    private int nPageSize = AppConstants.PAGE_SIZE;
    /**
     * Next page to fetch; 1 also tells showResult to clear the list before appending.
     */
    private int nPage = 1;

    private Button btBack;
    private TextView tvTitle;

    private int nOtherUserID = 0;

    private boolean isOther = false;

    public static RecordPersonMomentFragment getInstance(Bundle args){
        RecordPersonMomentFragment fragment = new RecordPersonMomentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A PositionEvent carries a news id whose like count and like status are updated in place.
     */
    public void onEvent(PositionEvent event){
        if(event != null){
         updataLike(event.getId());
        }
    }

    public void onEvent(CountEvent event){
        if(event != null){
            updataOption(event.getNewsId());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.record_person_moment_fragment,container,false);
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        p2rv = (RefreshLoadLayout)contentView.findViewById(R.id.p2rv);
        lv = (ListView)contentView.findViewById(R.id.lv);
        tvTitle = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        tvTitle.setText(R.string.info_my_moment);
        btBack = (Button)contentView.findViewById(R.id.bt_top_bar_back);
        setListener();
    }

	/**
	 * isOther is set in initData, which runs from onActivityCreated before onStart, so the mode is
	 * known here. Only in own-moments mode is a stored Info_nUpdata of 1 reset to 0.
	 */
	@Override
	public void onStart() {
		if (!isOther) {
			if (MiraclePrefs.getInt(mContext, R.string.Info_nUpdata) == 1) {
				MiraclePrefs.putInt(mContext, R.string.Info_nUpdata, 0);
			}
		}
		super.onStart();
	}
    @Override
    public void initData() {
        // Registered here and unregistered in onDetach, so events reach the list only after it has
        // been created below.
        EventBus.getDefault().register(this);
        isOther = setBundle();
        if(isOther){
            tvTitle.setText(R.string.info_he_moment);
        }
        setPageFunction(tvTitle.getText().toString().trim()+ mContext.getResources().getString(R.string.page));
        listNews = new ArrayList<Subscription>();
        adapter=new PersonMomentAdapter(mContext,listNews);
        lv.setAdapter(adapter);
        // Calls this class's headerRefreshing, which shows the spinner and starts loading page 1.
        headerRefreshing();
    }

    private boolean setBundle() {
        boolean isSetFlag = false;
        if(mBundle.containsKey(Other_User_ID)){
            nOtherUserID = mBundle.getInt(Other_User_ID);
            isSetFlag = true;
        }
        return isSetFlag;
    }

    @Override
    public void setListener() {
        p2rv.setOnRefreshListener(new RefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSubscription(false);
            }
        });
        p2rv.setOnLoadListener(new RefreshLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                getSubscription(true);
            }
        });
        p2rv.setViewOnScrollListener(new RefreshLoadOnScrollListener(p2rv));
        btBack.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.lv){
            // The click position is used directly as an index into listNews, so list rows must
            // match that order.
            startMomentDetail(listNews.get(position));
        }
    }

    private void startMomentDetail(Subscription subscription) {
        Intent intent=new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle=new Bundle();
        // The whole Subscription is passed as a Serializable extra rather than just its ids.
        bundle.putSerializable("subcription_detail",subscription);
        // Types 0, 1 and 2 choose fragments 1, 16 and 17; any other type starts SubActivity with
        // no FragmentID in the bundle.
        switch(subscription.getnType())
        {
            case 0:
                bundle.putInt("FragmentID", 1); // 文字详情界面
                break;
            case 1:
                bundle.putInt("FragmentID", 16); // 图片详情界面
                break;
            case 2:
                bundle.putInt("FragmentID", 17); // 视频详情界面
                break;
            default:
                break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_top_bar_back:
                onBackPressed();
                break;
        }
    }


    private void getSubscription(boolean isLoad) {
        // Refresh resets nPage before the task reads it; load-more keeps nPage, which already
        // points at the next page.
        if (!isLoad) {// 刷新
            nPage = 1;
            p2rv.setLoadDataEnable(true);
        }
        // Cancelling the unfinished task means a superseded reply is not meant to reach
        // showResult.
        if (getSubscription != null && getSubscription.getStatus() != AsyncTask.Status.FINISHED)
            getSubscription.cancel(true);

        getSubscription = new SubscriptionLoadTask();
        getSubscription.execute();
    }


    /**
     * An id of 0 or an empty list is ignored; only the first matching row is removed.
     */
    private void deleteNewsForList(int feedid) {
        if (feedid == 0 || listNews == null || listNews.size() <= 0)
            return;

        for (int i =0; i < listNews.size(); i++) {
            if (listNews.get(i).getnNewsID() == feedid) {
                listNews.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEvent(SyncEvent event){
        // Skipped once onDetach has nulled p2rv; otherwise the layout is asked to start a header
        // refresh.
        if (p2rv != null)
            p2rv.headerRefreshing();
    }

    /**
     * Example: a matching row with 4 likes becomes 5 and its user like status becomes 1; each
     * repeated event adds another 1.
     */
    private void updataLike(int feedid) {
        if(feedid == 0 || listNews == null || listNews.size() <= 0)
            return;
        for (int i=0; i<listNews.size(); i++) {
            if(listNews.get(i).getnNewsID() == feedid) {
                listNews.get(i).setnGoodCount(listNews.get(i).getnGoodCount()+1);
                listNews.get(i).setnUserGoodStatus(1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds 1 to the operation count of the first row whose news id matches; ids of 0 and empty
     * lists are ignored.
     */
    private void updataOption(int feedid) {
        if(feedid == 0 || listNews == null || listNews.size() <= 0)
            return;
        for (int i=0; i<listNews.size(); i++) {
            if(listNews.get(i).getnNewsID() == feedid) {
                listNews.get(i).setnOperationCount(listNews.get(i).getnOperationCount()+1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    //监听事件删除相关
    public void onEvent(HeightEvent event){
        if(event!=null){
            int feedid =event.getNewsId();
            deleteNewsForList(feedid);
        }
    }

    @Override
    public void onDetach() {
        // Unregistering first keeps events from reaching the lists that are nulled below; the
        // running task is cancelled too.
        EventBus.getDefault().unregister(this);
        tvTitle = null;
        btBack = null;
        p2rv = null;
        listNews = null;
        adapter = null;
        cancelTask(getSubscription);
        getSubscription = null;
        System.gc();
        super.onDetach();
    }

    /**
     * 获取个人所有的圈子
     */
    @SuppressWarnings("rawtypes")
    private class SubscriptionLoadTask extends AsyncTask<Integer, Void, Result> {

        @Override
        protected Result doInBackground(Integer ... params) {
            return loadSubscriptions(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            showResult(result);
        }

        protected Result<Subscription> loadSubscriptions(Integer ... params){
            TreeMap<String, String> map=new TreeMap<>();
            map.put("nPage", String.valueOf(nPage));
            map.put("nPageSize", String.valueOf(nPageSize));
            map.put("nUserID", isOther ? String.valueOf(nOtherUserID) : NetClient.getUserId());
            // The request is posted in doInBackground, off the main thread, and the returned
            // string is parsed into a Result.
            String result= NetClient.postSignedWithParams(mContext,"News.getUserNews",map);
            Log.v("get moment", result);
            return ResultParser.parseSubscriptionResult(result);
        }

        /* 展示结果 */
        @SuppressWarnings("unchecked")
        protected void showResult(Result result) {
            // Example: with a max page of 3, loading page 3 sets nPage to 4, which is greater than
            // 3, so load-more is turned off.
            if (result.getnFlag() == 1) {
                if (nPage == 1)
                    listNews.clear();
                listNews.addAll(((Result<Subscription>)result).getNewsList());
                nPage++;
                if(nPage > result.getnMaxPage()){
                    p2rv.setLoadDataEnable(false);
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure nPage is left unchanged, so the next load asks for the same page
                // again.
                ToastUtil.show(mContext, result.getStrError());
            }
            // Ends the spinner whether or not the request succeeded.
            p2rv.setRefreshComplete();
            super.onPostExecute(result);
        }
    }

    public void headerRefreshing(){
        // setRefreshing is posted to the layout's queue so the spinner starts after the view is
        // laid out, while the request below starts at once.
        p2rv.post(new Runnable() {

            @Override
            public void run() {
                p2rv.setRefreshing(true);
            }
        });
        getSubscription(false);
    }
}
