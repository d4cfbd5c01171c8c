/*
 * Shows a paged list of moments for the signed-in user, or for another user whose ID arrives in
 * the "rcuserid" argument, with pull-to-refresh and load-more. Creating the view wires the
 * controls and calls initData, which attaches the adapter, fills the shared list from a per-user
 * SharedPreferences cache, then requests page one from "News.getUserNews". Each reply either
 * resets or extends the single mSubscriptions list the adapter shows, and page-one results are
 * written back to the cache. EventBus events for deletion, likes and sync edit that same list and
 * cache or start a refresh, between registration in onCreateView and unregistration in onDetach.
 */
package com.lanvinex.miracle.fragment.center;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.Constants;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.listener.callback.ItemCallback;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.MomentAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.MypagerMiracleOnScrollListener;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的主页
 *
 */
public class MyPagerMomentFragment extends SubBasicFragment implements AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {
    private ListView mListView;
    private MomentAdapter mMyPagerMomentAdapter;
    private RefreshLoadLayout mPullToRefreshView;
    private Button backBtn;
    private TextView titleTv;
    private ViewStub emptyView;
    private Button sendBtn;
    private MyAsyncTask asyncTask;
    private DeleteObserver deleteObserver = new DeleteObserver();
    /**
     * Last page number the server reported; load-more asks for the page after it, while refresh
     * always asks for page 1.
     */
    private int nPageIndex = 1;
    private int nPageSize = Constants.PAGE_SIZE;
    private Bundle mBundle;
    /**
     * Stays -1 until initDataCache sets it, and it forms part of the cache key used for every read
     * and write.
     */
    private int UserId = -1;
    private List<Subscription> mSubscriptions = new ArrayList<>();
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    private boolean isPrepared = false;
    private boolean isVisible = false;
    /**
     * Static, so every instance shares it and each getInstance call replaces the listener set by
     * the previous one.
     */
    private static MypagerMiracleOnScrollListener mypagerMiracleOnScrollListener;

    public MyPagerMomentFragment() {
    }

    public static MyPagerMomentFragment getInstance(Bundle args, MypagerMiracleOnScrollListener onScrollListener) {
        MyPagerMomentFragment fragment = new MyPagerMomentFragment();
        fragment.setArguments(args);
        mypagerMiracleOnScrollListener = onScrollListener;
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_my_pager_moment, null);
        EventBus.getDefault().register(this);
        initView();
        return contentView;
    }

    private void initView() {
        mListView = (ListView) contentView.findViewById(R.id.fragment_my_pager_moment_lv);
        mPullToRefreshView = (RefreshLoadLayout) contentView.findViewById(R.id.fragment_my_pager_moment_p2rv);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        // Only the presence of the "rcuserid" key decides the title, not its value; the same test
        // picks the empty-view text and request user elsewhere.
        if (getArguments().containsKey("rcuserid")) {
            titleTv.setText(getString(R.string.info_he_moment));
        } else {
            titleTv.setText(getString(R.string.info_my_moment));
        }

        emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        setListener();
    }

    private void setEmptyViewValue() {
        // The ViewStub replaces itself with this layout, so this inflate succeeds only on the
        // first call.
        RelativeLayout relativeLayout = (RelativeLayout) emptyView.inflate();
        TextView textView = (TextView) relativeLayout.findViewById(R.id.icon_text_id);
        ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.icon_image_id);
        sendBtn = (Button) relativeLayout.findViewById(R.id.icon_btn_id);
        sendBtn.setVisibility(getArguments().containsKey("rcuserid") ? View.GONE : View.VISIBLE);
        textView.setText(!getArguments().containsKey("rcuserid") ? getString(R.string.no_moments_text) : getString(R.string.other_no_moments_text));
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_moment));
        sendBtn.setText(getString(R.string.send_moments));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrescoHelper.clearMemoryCache();
                Intent intent = new Intent(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 6);
                bundle.putInt("publish_type", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPullToRefreshView.setOnLoadListener(this);
        mPullToRefreshView.setOnRefreshListener(this);
        mPullToRefreshView.setViewOnScrollListener(new RefreshLoadOnScrollListener(mPullToRefreshView));
        mListView.setOnItemClickListener(this);
        setPageFunction(mContext.getResources().getString(R.string.my_pager_moment));
        // The flag is set here and cleared at once by initData, which runs straight after.
        isPrepared = true;
        initData();
    }

    private void initData() {
        isPrepared = false;
        // The adapter is created and attached, and the cache loaded, only the first time. Later
        // calls go straight to a refresh.
        if (mListView.getAdapter() == null) {
            mMyPagerMomentAdapter = new MomentAdapter(getActivity(), mSubscriptions);
            mListView.setAdapter(mMyPagerMomentAdapter);
            initDataCache();
        }
        headerRefreshing();
    }

    private void initDataCache() {
        mBundle = getArguments();
        if (getArguments().containsKey("rcuserid")) {
            UserId = mBundle.getInt("rcuserid");
        } else {
            UserId = MiracleApp.getUserId(getActivity());
        }
        // Fixed numeric prefix plus the user ID, the same key that the writes after a refresh, a
        // like and a delete use, so each user has one cached list.
        String json = SharedPrefsUtil.getString(mContext, "2131690135" + String.valueOf(UserId));
        Log.i("MyPagerMomentFragment", json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<Subscription> subscriptionList = ResultParser.parseSerializableList(Subscription.class, json);
        // A cache that parses to null or to an empty list leaves the current items in place.
        if (subscriptionList != null && !subscriptionList.isEmpty()) {
            mSubscriptions.clear();
            mSubscriptions.addAll(subscriptionList);
        }
        mMyPagerMomentAdapter.notifyDataSetChanged();
    }

    private void getHeadViewData(boolean isMore) {
        // Cancels a request still in flight so a newer refresh or load replaces it rather than
        // running alongside.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
        }
        asyncTask = new MyAsyncTask(getActivity().getApplicationContext());
        asyncTask.setListener(new CompleteListener() {
            @Override
            public void onComplete(Result<Object> result) {
                // The spinner stops before the flag is checked, so it stops whatever the reply's
                // flag is.
                mPullToRefreshView.setRefreshComplete();
                switch (result.getnFlag()) {
                    case 1:
                        // The page comes from the reply, not the request; page 1 clears the list
                        // so a refresh replaces items, while later pages append, e.g. at page 2 a
                        // load-more asks for 3 and a reply of page 3 adds to the end.
                        nPageIndex = result.getnCurPage();
                        if (nPageIndex == 1) mSubscriptions.clear();
                        List<Subscription> moments = result.getNewsList();
                        // An empty reply on any page hides the whole refresh layout and shows the
                        // empty view.
                        if (moments == null || moments.isEmpty()) {
                            // On a later empty reply inflate throws because the stub has left its
                            // parent, and the catch shows the already inflated layout through the
                            // stub's setVisibility.
                            try {
                                setEmptyViewValue();
                            } catch (Exception e) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            mPullToRefreshView.setVisibility(View.GONE);
                        } else {
                            mSubscriptions.addAll(moments);
                            mMyPagerMomentAdapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            // Only after page 1 is the list cached, when it holds just that page.
                            if (nPageIndex == 1) {
                                SharedPrefsUtil.putSubscriptions(getActivity().getApplicationContext(), "2131690135" + String.valueOf(UserId), mSubscriptions);
                            }
                        }
                        // Load-more stays on while pages remain, e.g. page 2 of 3 enables it and
                        // page 3 of 3 disables it.
                        mPullToRefreshView.setLoadDataEnable(nPageIndex < result.getnMaxPage());
                        break;
                }
            }
        });
        TreeMap<String, String> params = new TreeMap<>();
        // A load-more after page 2 sends nPage 3; a refresh always sends 1.
        params.put("nPage", String.valueOf(isMore ? nPageIndex + 1 : 1));
        params.put("nPageSize", String.valueOf(nPageSize));
        // The same rule as initDataCache: the argument's value when "rcuserid" is present, else
        // the signed-in user's ID.
        params.put("nUserID", String.valueOf(getArguments().containsKey("rcuserid") ? getArguments().get("rcuserid") : MiracleApp.getUserId(getActivity())));
        asyncTask.setParams(params).setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).request("News.getUserNews");
        asyncTask.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onCreateView mListView is null, so the hint is only recorded; afterwards each
        // time the page becomes visible it refreshes and scrolls back to the top.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (mListView != null) initData();
            if (mListView != null) {
                Log.i("isVisibleToUser", "isVisibleToUser");
                if (mListView.getAdapter() != null) {
                    mListView.setSelection(0);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onLoad() {
        getHeadViewData(true);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        cancelTask(asyncTask);
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        getHeadViewData(false);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int index, long arg3) {
        // List positions count header views, so they are subtracted to index mSubscriptions.
        int realIndex = index - mListView.getHeaderViewsCount();
        if (parent.getId() == R.id.fragment_my_pager_moment_lv) {
            startDetail(mSubscriptions.get(realIndex));
        }
    }

    private void startDetail(Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subscription);
        // The item's type picks the FragmentID passed on; a type other than 0, 1 or 2 leaves
        // FragmentID out of the bundle.
        switch (subscription.getnType()) {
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
     * 更新单个点赞
     */
    private void updataLike(int newsId) {
        // The argument is compared with each item's news ID. Zero is ignored, and only the first
        // match is liked.
        if (newsId == 0) return;
        if (null == mSubscriptions || mSubscriptions.size() <= 0) return;
        for (int i = 0; i < mSubscriptions.size(); i++) {
            if (mSubscriptions.get(i).getnNewsID() == newsId) {
                mSubscriptions.get(i).setnGoodCount(mSubscriptions.get(i).getnGoodCount() + 1);
                mSubscriptions.get(i).setnUserGoodStatus(1);
                break;
            }
        }
        // The list is cached and redrawn even when no item matched.
        SharedPrefsUtil.putSubscriptions(getActivity().getApplicationContext(), "2131690135" + String.valueOf(UserId), mSubscriptions);
        mMyPagerMomentAdapter.notifyDataSetChanged();
    }


    /**
     * 从集合里面删除单个实体
     */
    private void deleteNewsForList(int newsId) {
        // Zero is ignored, and only the first matching item is removed.
        if (newsId == 0) return;
        if (null == mSubscriptions || mSubscriptions.size() <= 0) return;
        for (int i = 0; i < mSubscriptions.size(); i++) {
            if (mSubscriptions.get(i).getnNewsID() == newsId) {
                mSubscriptions.remove(i);
                break;
            }
        }
        SharedPrefsUtil.putSubscriptions(getActivity().getApplicationContext(), "2131690135" + String.valueOf(UserId), mSubscriptions);
        mMyPagerMomentAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the integer given to onSelected to deleteNewsForList, so that value is matched as a
     * news ID rather than used as a list position.
     */
    private class DeleteObserver implements ItemCallback {

        @Override
        public void onSelected(int position) {
            deleteNewsForList(position);
        }

        @Override
        public void onFinished() {
        }
    }

    public void headerRefreshing() {
        // Posting defers setRefreshing until the layout's message queue runs it, while the request
        // below starts at once without waiting.
        mPullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.setRefreshing(true);
                }
            }
        });
        getHeadViewData(false);
    }

    /**
     * EventBus calls this for each posted HeightEvent while registered; its news ID removes the
     * matching item from the list and cache.
     */
    public void onEvent(HeightEvent event) {
        if (event != null) deleteNewsForList(event.getNewsId());
    }

    /**
     * The event's ID is treated as a news ID to mark liked and count one more like.
     */
    public void onEvent(PositionEvent event) {
        if (event != null) updataLike(event.getId());
    }

    public void onEvent(SyncEvent event) {
        // Calls the layout's own headerRefreshing rather than this class's method of the same
        // name.
        mPullToRefreshView.headerRefreshing();
    }
}
