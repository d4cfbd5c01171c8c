/*
 * Shows a paged flea-market list for the logged-in user, or for another user whose id arrives in
 * the arguments under USER_ID_KEY, and keeps it in step with EventBus events. onCreateView
 * inflates the layout and chains initView, then setListener, then initData. Together they find the
 * views, register on EventBus, attach the adapter, show any cached first page from MiraclePrefs
 * and post a refresh. getFleaMarketList posts "Shop.getMyFleaList". notifyFleaMarketList then
 * merges the page into items, drops duplicate nSecID values, updates paging and caches page 1.
 * Like, comment and status events edit matching items in place, a progress of 100 reloads the
 * list, and onDetach unregisters from EventBus.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PublishMarketActivity;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.CommentCountEvent;
import com.lanvinex.miracle.event.IndexEvent;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.event.StatusChangeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.listener.callback.ItemCallback;
import com.lanvinex.miracle.model.FleaMarketList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.FleaMarketAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PublishRestrictionChecker;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 个人跳蚤市场列表页
 */
public class IndividualFleaMarketFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    public static final String USER_ID_KEY = "USER_ID_KEY";
    /**
     * -1 selects the user's own list, with requests and the cache key using NetClient.getUserId();
     * initData replaces it from the bundle when USER_ID_KEY is present.
     */
    private int userId = -1; //默认设置为我的跳蚤市场

    private FleaMarketAdapter mFleaMarketAdapter;
    private ListView mListView;
    private RefreshLoadLayout mPullToRefreshView;
    private TextView titleTv;

    private ViewStub emptyView;
    private Button sendBtn;

    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;

    private final int curPageSize = 10;
    /**
     * Holds the page the server last reported; it is 0 until the first response, and load-more
     * requests curPage + 1.
     */
    private int curPage=0;
    private List<FleaMarketList> items = new ArrayList<>();

    /**
     * A progress of 100 shows the refresh indicator and reloads page 1; once mContext is null, the
     * callback does nothing.
     */
    private ItemCallback updateListObserver = new ItemCallback() {
        @Override
        public void onSelected(int progress) {
            if (mContext == null) {
                return;
            }
            if (progress == 100) {
                mPullToRefreshView.setRefreshing(true);
                getFleaMarketList(false);
            }
        }

        @Override
        public void onFinished() {

        }

    };

    public static IndividualFleaMarketFragment getInstance(Bundle bundle) {
        IndividualFleaMarketFragment fragment = new IndividualFleaMarketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The onEvent methods are EventBus handlers, chosen by parameter type; they receive events
     * only between register in setListener and unregister in onDetach.
     */
    public void onEvent(IndexEvent event) {
        updataLike(event.getSecID());
    }

    public void onEvent(StatusChangeEvent event) {
        if (event != null)
            ChangeStatus(event.getId());
    }
    /**
     * Same rule as updateListObserver: only a progress of exactly 100 triggers a full reload from
     * page 1.
     */
    public void onEvent(ProgressEvent event) {
        if (event != null) {
            int progress = event.getProgress();
            if (mContext == null) {
                return;
            }
            if (progress == 100) {
                mPullToRefreshView.setRefreshing(true);
                getFleaMarketList(false);
            }
        }
    }

    @Override
    public void backToTop() {
        if (mListView != null)
            mListView.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_individual_flea_market, null);
        initView();
        return contentView;
    }

    private void initView() {
        mListView = (ListView) contentView.findViewById(R.id.frag_individual_flea_market_lv);
        mPullToRefreshView = (RefreshLoadLayout) contentView.findViewById(R.id.frag_individual_flea_market_p2rv);
        titleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        emptyView =  (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        setListener();
    }

    private void setListener() {
        EventBus.getDefault().register(this);
        mPullToRefreshView.setOnLoadListener(this);
        mPullToRefreshView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mPullToRefreshView.setViewOnScrollListener(new RefreshLoadOnScrollListener(mPullToRefreshView));

        initData();
    }

    /**
     * Inflates the empty-state ViewStub, which works only once; a second call throws and the
     * caller falls back to making the stub visible. The send button appears only on the user's own
     * list. It opens PublishMarketActivity when PublishRestrictionChecker.canPublish allows, and
     * otherwise shows a toast.
     */
    private void setEmptyViewValue(){
        RelativeLayout relativeLayout = (RelativeLayout) emptyView.inflate();
        TextView text = (TextView) relativeLayout.findViewById(R.id.icon_text_id);
        ImageView image = (ImageView)relativeLayout.findViewById(R.id.icon_image_id);
        sendBtn    = (Button) relativeLayout.findViewById(R.id.icon_btn_id);

        sendBtn.setVisibility(userId==-1? View.VISIBLE : View.GONE);
        String txt = userId == -1 ? getString(R.string.no_freedom_text) : getString(R.string.other_no_freedom_text);
        text.setText(txt);
        image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_freedom));
        sendBtn.setText(getString(R.string.send_freedom));
        sendBtn.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (PublishRestrictionChecker.canPublish(mContext)) {
                    FrescoHelper.clearMemoryCache();
                    startActivity(new Intent(mContext, PublishMarketActivity.class));
                } else {
                    ToastUtil.showToast(mContext, R.string.publish_error_no_restricted);
                }
            }
        });
    }

    private void initData() {
        if (mBundle != null && mBundle.containsKey(USER_ID_KEY)) {
            userId = mBundle.getInt(USER_ID_KEY);
            titleTv.setText(getString(R.string.info_he_freedom));
            // The page name given to setPageFunction is the title followed by the page string.
            setPageFunction(getString(R.string.info_he_freedom)+mContext.getResources().getString(R.string.page));
        } else {
            titleTv.setText(getString(R.string.info_my_freedom));
            setPageFunction(getString(R.string.info_my_freedom)+mContext.getResources().getString(R.string.page));
        }
        View topbar = contentView.findViewById(R.id.flea_market_top_bar);
        topbar.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);

        mFleaMarketAdapter = new FleaMarketAdapter(mContext,items);
        // The adapter is attached only when the list has none yet.
        if(mListView.getAdapter()==null){
            mListView.setAdapter(mFleaMarketAdapter);
        }

        // Cached items appear at once; when page 1 arrives from the posted refresh,
        // notifyFleaMarketList clears and replaces them.
        addListCache();

        // Posted to the layout's queue so the refresh indicator is shown after the view is laid
        // out.
        mPullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                getFleaMarketList(false);
            }
        });

        List<String> allItems = new ArrayList<>();
        String[] priceSortArr = getResources().getStringArray(R.array.price_sort);

        for (int i = 0; i < priceSortArr.length; i++) {
            allItems.add(priceSortArr[i]);
        }
    }

    /**
     * 添加缓存数据到列表中
     */
    private boolean addListCache(){
        // The key is club_list_cache followed by the user id, the same key notifyFleaMarketList
        // writes for page 1. The method returns true when nothing is cached and false otherwise.
        String content = MiraclePrefs.getStringByKey(mContext, getString(R.string.club_list_cache)
                + (userId == -1 ? NetClient.getUserId() : String.valueOf(userId)));
        if(TextUtils.isEmpty(content)){
            return true;
        }
        Result<Object> result = ResultParser.parseResult(content);
        // Only a cached result with nFlag 1 replaces items; with any other flag, items stay as
        // they are, though the adapter is still notified.
        if(result.getnFlag() ==1){
            items.clear();
            List<FleaMarketList> list = result.getArrMyFleaList();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
        }
        mFleaMarketAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header rows so that position indexes items.
        position = position - mListView.getHeaderViewsCount();
        FrescoHelper.clearMemoryCache();
        // An item with a non-empty strUrl is opened through UrlNavigator; any other item opens
        // SubActivity with the item passed as a serializable extra.
        if(!TextUtils.isEmpty(items.get(position).getStrUrl())){
                UrlNavigator.navigate(mContext, items.get(position).getStrUrl());
        }else{
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 52);
            bundle.putSerializable("subcription_detail", items.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onLoad() {
        getFleaMarketList(true);
    }

    @Override
    public void onRefresh() {
        getFleaMarketList(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_top_bar_back://left_button
                onBackPressed();
                break;
            case R.id.headview_flea_market_llyt_search:
                navigationToSecondActivity(50, new Bundle());
                break;
            default:
                break;
        }
    }

    private void getFleaMarketList(boolean isLoadMore) {

        // A refresh turns load-more back on, since an earlier last page may have switched it off.
        if (!isLoadMore)
            mPullToRefreshView.setLoadDataEnable(true);

        TreeMap<String,Serializable> params = new TreeMap<>();

        // Paging values are sent as strings; with curPage 2, a load-more sends "3".
        params.put("nPage", String.valueOf(isLoadMore ? curPage + 1 : 1));
        params.put("nPageSize", String.valueOf(curPageSize));

        if(userId==-1){
            params.put("nUserID", String.valueOf(NetClient.getUserId()));
        }else{
            // Another user's id is put in as an Integer, unlike the String used for the logged-in
            // user.
            params.put("nUserID", userId);
        }

        // A load-more also sends the nSecID of the last item shown; with a last item of nSecID
        // 120, it sends "120".
        if (isLoadMore && items != null && !items.isEmpty()) {
            params.put("nSecID", String.valueOf(items.get(items.size() - 1).getnSecID()));
        }

        NetClient.postAsync(mContext, "Shop.getMyFleaList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // mContext is null once the fragment is detached, so late responses are dropped.
                if (mContext == null) {
                    return;
                }
                notifyFleaMarketList(result);
            }

            @Override
            public void onFailure(String errMsg) {
                if (mContext == null) {
                    return;
                }
                ToastUtil.showMessage(mContext, errMsg);
            }

            @Override
            public void onError(int statusCode, String errMsg) {
                if (mContext == null) {
                    return;
                }
                ToastUtil.showMessage(getActivity(), "statusCode:" + statusCode + "->"+ errMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.setRefreshComplete();
                }
            }

        });
    }

    /**
     * Takes curPage from the server, and page 1 clears items before merging. An empty page,
     * including an empty load-more, shows the empty view and hides the list. Otherwise the page is
     * appended and deduplicated, load-more is updated, and page 1 is cached and scrolled to the
     * top.
     */
    private void notifyFleaMarketList(Result<Object> result) {

        curPage = result.getnCurPage();
        if(curPage==1){
            items.clear();
        }
        List<FleaMarketList> list = result.getArrMyFleaList();
        if (list == null || result.getArrMyFleaList().isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.no_have_freedom));
            try{
                setEmptyViewValue();
            }catch (Exception e){
                emptyView.setVisibility(View.VISIBLE);
            }
            mPullToRefreshView.setVisibility(View.GONE);
            return;
        }

        mPullToRefreshView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        items.addAll(result.getArrMyFleaList());

        // Copies items, clears it and refills it with the first item for each nSecID, keeping the
        // order. For example, [A(5), B(7)] plus the page [B(7), C(9)] becomes [A, B, C].
        ArrayList<FleaMarketList> resultList= new ArrayList<>();

        resultList.addAll(items);
        items.clear();
        items.addAll(removeDuplicte(resultList));

        // When the list has no adapter, a new one is built over items and attached; otherwise the
        // existing mFleaMarketAdapter is notified.
        if(mListView.getAdapter()==null){
            mFleaMarketAdapter = new FleaMarketAdapter(mContext, items);
            mListView.setAdapter(mFleaMarketAdapter);
        }

        // With nCurPage 1 and nMaxPage 3, load-more stays on; with 3 and 3 it is switched off.
        boolean loadEnable = curPage < result.getnMaxPage();
        mPullToRefreshView.setLoadDataEnable(loadEnable);
        mFleaMarketAdapter.notifyDataSetChanged();

        // Only page 1 is cached, under the key addListCache reads, so the next visit starts from
        // the latest first page.
        if(curPage == 1) {
            String cacheKey= getString(R.string.club_list_cache);
            if(userId==-1){
                cacheKey=cacheKey+NetClient.getUserId();
            }else{
                cacheKey=cacheKey+userId;
            }
            MiraclePrefs.putStringByKey(mContext,cacheKey, ResultParser.toJson(result));

            // The 200 ms delay lets the list lay out the new rows before it jumps to the top.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToTop();
                }
            }, 200);
        }

        mPullToRefreshView.setRefreshComplete();

    }

    /**
     * The TreeSet compares items by nSecID only, so add returns false for a repeated nSecID. Only
     * the first occurrence is kept, and the unique list follows the input order rather than the
     * set order.
     */
    private ArrayList<FleaMarketList> removeDuplicte(List<FleaMarketList> list) {
        TreeSet set = new TreeSet(new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return a((FleaMarketList) o1, (FleaMarketList) o2);
            }

            public int a(FleaMarketList fm1, FleaMarketList fm2) {
                // A null item fails instanceof and compares as 1, so it is never treated as equal
                // to another item.
                int flag = 1;
                if (fm1 instanceof FleaMarketList
                        && fm2 instanceof FleaMarketList) {
                    if(fm1.getnSecID() == fm2.getnSecID()) {
                        flag = 0;
                    } else {
                        flag = fm1.getnSecID() < fm2.getnSecID() ? -1 : 1;
                    }
                }
                return flag;
            }
        });
        ArrayList<FleaMarketList> unique = new ArrayList<FleaMarketList>();
        for (FleaMarketList fm : list) {
            if (set.add(fm)) {
                unique.add(fm);
            }
        }

        return unique;
    }

    /**
     * Handles a like event: the first item whose nSecID matches gets its favourite count raised by
     * one and its favourite status set to 1. A secId of 0 or an empty list is ignored, and the
     * adapter is notified even when no item matches.
     */
    private void updataLike(final int secId) {
        if (secId != 0 && items != null && items.size() > 0) {
            for (Serializable model : items) {
                if (model instanceof FleaMarketList) {
                    FleaMarketList data = ((FleaMarketList) model);
                    if (data.getnSecID() == secId) {
                        data.setnFavCount(data.getnFavCount() + 1);
                        data.setnUserFavStatus(1);
                        break;
                    }
                }
            }
            mFleaMarketAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新评论计数
     */
    private void updataCommentCount(final int secId) {
        // Raises the comment count of the first item whose nSecID matches by one, then refreshes
        // the adapter.
        if (secId != 0 && items != null && items.size() > 0) {
            for (Serializable model : items) {
                if (model instanceof FleaMarketList) {
                    FleaMarketList data = ((FleaMarketList) model);
                    if (data.getnSecID() == secId) {
                        data.setnCommentCount(data.getnCommentCount() + 1);
                        break;
                    }
                }
            }
            mFleaMarketAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets nStatus to 2 on the first item whose nSecID matches; a secId of 0 or an empty list
     * changes nothing.
     */
    private void ChangeStatus(final int secId) {
        if (secId != 0 && items != null && items.size() > 0) {
            for (Serializable model : items) {
                if (model instanceof FleaMarketList) {
                    FleaMarketList data = ((FleaMarketList) model);
                    if (data.getnSecID() == secId) {
                        data.setnStatus(2);
                        break;
                    }
                }
            }
            mFleaMarketAdapter.notifyDataSetChanged();
        }
    }


    public void onEvent(CommentCountEvent event) {
        if (event != null) {
            updataCommentCount(event.getId());
        }
    }

    @Override
    public void onDetach() {
        // Unregistering here pairs with the register in setListener, so events stop reaching a
        // detached fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
