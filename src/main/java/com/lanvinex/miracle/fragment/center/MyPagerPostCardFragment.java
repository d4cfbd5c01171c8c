/*
 * Shows a paged list of postcards in a pull-to-refresh layout, for the logged-in user or, when the
 * arguments carry "rcuserid", for that user. onCreateView binds views and listeners through
 * initViews, then initData shows any list cached in shared preferences and starts a header
 * refresh. Both refresh and load-more go through getPostCardList. Its success callback replaces or
 * extends postCardlist, switches load-more from the page counts and writes the response back under
 * the same cache key. An empty response swaps the list for an inflated empty view with a send
 * button, and a SpeedEvent of speed 1 scrolls to the top and refreshes.
 */
package com.lanvinex.miracle.fragment.center;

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
import com.lanvinex.miracle.activity.impl.PostCardActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.event.SpeedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.PostCardTempSelectFragment;
import com.lanvinex.miracle.model.PostCard;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.PostCardAdapter;
import com.lanvinex.miracle.ui.subscription.PostCardDetailActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.MypagerMiracleOnScrollListener;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MyPagerPostCardFragment extends SubBasicFragment implements
        AdapterView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Arguments key read by setIsMyPostCard; when present, its boolean is copied into
     * isMyPostcard.
     */
    public static final String IS_MY_POST_CARD = "is_my_post_card";
    /**
     * Backing list handed to the adapter; callbacks change it in place and then notify, so the
     * adapter never has to be rebuilt. It is set to null in onDetach.
     */
    private List<PostCard> postCardlist = new ArrayList<>();
    private PostCardAdapter adapter;
    private RefreshLoadLayout p2rv;
    private ListView lv;
    private Bundle mBundle;
    private boolean isMyPostcard = true;
    /**
     * Id of the postcard most recently opened through startPostCardDetail.
     */
    private int onClickID = 0;
    /**
     * Last page number reported by the server; load-more asks for nPage + 1 and refresh asks for
     * page 1.
     */
    private int nPage = 1;
    private int nPageSize = 5;
    /**
     * Owner of the cached list: the "rcuserid" argument if present, else the logged-in user; it is
     * appended to the cache key in initDataCache and in the success callback.
     */
    private int UserId = -1;
    /** 无数据时显示的vs */
    private ViewStub emptyView;
    /** 返回的button */
    private Button backBtn;
    /** topbar的title */
    private TextView titleTv;
    /** 发送明信片button */
    private Button sendBtn;
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = true;
    /**
     * Static, so every instance shares it; getInstance stores the caller's listener, setListener
     * replaces it with a new one, and onDetach clears it.
     */
    private static MypagerMiracleOnScrollListener mypagerMiracleOnScrollListener;

    /**
     * Set true at the end of setListener and back to false in initData, which runs after it in
     * onCreateView.
     */
    private boolean isPrepared = false;
    private boolean isVisible = false;
    /**
     * The bundle becomes the fragment's arguments, while the listener goes into the shared static
     * field rather than the new instance.
     */
    public static MyPagerPostCardFragment getInstance(Bundle bundle,
                                                      MypagerMiracleOnScrollListener listener) {
        MyPagerPostCardFragment fragment = new MyPagerPostCardFragment();
        fragment.setArguments(bundle);
        mypagerMiracleOnScrollListener = listener;
        return fragment;
    }

    /**
     * EventBus callback, registered in initData and unregistered in onDetach; only speed 1 acts.
     * It jumps the list to row 0, then 100 ms later starts the header refresh. The null check
     * covers a detach during that delay, since onDetach nulls p2rv.
     */
    public void onEvent(SpeedEvent msg) {

        if (msg != null) {
            if (msg.getSpeed() == 1) {
                    lv.setSelection(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (p2rv != null) {
                                p2rv.headerRefreshing();
                            }
                        }
                    }, 100);
                }
            }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // contentView and mContext belong to the base class; initViews and setEmptyViewValue look
        // everything up inside contentView.
        contentView = inflater.inflate(R.layout.fragment_my_pager_postcard,
                container, false);
        setPageFunction(mContext.getResources().getString(R.string.post_card_page));
        // Must run before initData, which needs lv and p2rv already bound.
        initViews();
        initData();
        return contentView;
    }

    private void initData() {
        isPrepared = false;

        EventBus.getDefault().register(this);
        setIsMyPostCard();
        // Whatever setIsMyPostCard found, the flag is forced true here, so the adapter and each
        // request use the own-postcard mode (nType 1).
        isMyPostcard = true;
        setPageFunction(mContext.getResources().getString(R.string.my_pager_card));

        adapter = new PostCardAdapter(mContext, postCardlist, this.isMyPostcard);
        // The new adapter is attached only when the list view has none yet.
        if (lv.getAdapter() == null) {
            lv.setAdapter(adapter);
        }
        // Showing the cached list first keeps the screen filled while the header refresh is
        // running.
        initDataCache();
        p2rv.headerRefreshing();
    }

    /**
     * Resolves UserId and refills the list from the JSON saved by the last successful fetch for
     * that user. A missing or empty cache returns with the list untouched. Only nFlag 1 replaces
     * the contents, but the adapter, which initData created just before, is notified either way.
     */
    private void initDataCache() {
        mBundle = getArguments();
        if (getArguments().containsKey("rcuserid")) {
            this.UserId = mBundle.getInt("rcuserid");
        } else {
            this.UserId = MiracleApp.getUserId(getActivity());
        }

        String cache = SharedPrefsUtil.getString(
                mContext, "2131690136" + String.valueOf(this.UserId));

        if (TextUtils.isEmpty(cache)) {
            return;
        } else {
            Result<Object> result = ResultParser.parseResult(cache);
            if (result.getnFlag() == 1) {
                this.postCardlist.clear();
                List<PostCard> list = result.getArrPostCardList();
                if (list != null && !list.isEmpty()) {
                    this.postCardlist.addAll(list);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Clears Fresco's memory cache before opening the detail screen. Because the flag is set true
     * just before the check, the branch runs on every call, recording onClickID and adding
     * "post_card_is_my" next to the item.
     */
    public void startPostCardDetail(PostCard item) {
        FrescoHelper.clearMemoryCache();

        Intent intent = new Intent();
        intent.setClass(mContext, PostCardDetailActivity.class);
        isMyPostcard = true;
        if (isMyPostcard) {
            onClickID = item.getnPostCardID();
            intent.putExtra("post_card_is_my", true);
        }
        intent.putExtra("post_card_data", item);
        startActivity(intent);
    }

    public void initViews() {
        this.p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        this.lv = (ListView) contentView
                .findViewById(R.id.frag_my_pager_postcard_lv);
        this.emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        this.backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        this.titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        // The title picks the other-user string when "rcuserid" is present, else the own-postcards
        // string.
        if (getArguments().containsKey("rcuserid")) {
            this.titleTv.setText(getString(R.string.info_he_postcard));
        } else {
            this.titleTv.setText(getString(R.string.info_my_postcard));
        }
        setListener();
    }

    /** 设置空数据时显示元素的内容 */
    private void setEmptyViewValue() {
        // A ViewStub can be inflated only once; a later call throws, which the catch in the empty
        // branch of getPostCardList relies on.
        RelativeLayout emptyview = (RelativeLayout) this.emptyView.inflate();
        TextView textView = (TextView) emptyview.findViewById(R.id.icon_text_id);
        ImageView imageView = (ImageView) emptyview.findViewById(R.id.icon_image_id);
        this.sendBtn = (Button) emptyview.findViewById(R.id.icon_btn_id);

        // The send button is hidden when viewing another user's postcards, and the message text is
        // chosen by the same test.
        this.sendBtn.setVisibility(getArguments().containsKey("rcuserid") ? View.GONE : View.VISIBLE);
        textView.setText(!getArguments().containsKey("rcuserid") ?
                getString(R.string.no_postcard_text1) :
                getString(R.string.other_no_postcard_text1));
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_postcard));
        this.sendBtn.setText(getString(R.string.send_postcard));

        // 发送明信片
        sendBtn.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View view) {
                FrescoHelper.clearMemoryCache();
                Intent intent = new Intent();
                intent.putExtra("target", PostCardTempSelectFragment.class.getName());
                intent.setClass(mContext, PostCardActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 设置监听器
     */
    private void setListener() {
        this.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mypagerMiracleOnScrollListener = new MypagerMiracleOnScrollListener();
        // The layout receives a scroll listener built around itself.
        RefreshLoadOnScrollListener listener = new RefreshLoadOnScrollListener(
                p2rv);
        this.p2rv.setViewOnScrollListener(listener);
        // This fragment handles both load-more (onLoad) and pull-to-refresh (onRefresh) for p2rv.
        this.p2rv.setOnLoadListener(this);
        this.p2rv.setOnRefreshListener(this);
        this.lv.setOnItemClickListener(this);
        isPrepared = true;
    }

    /**
     * isRefresh true is the load-more path from onLoad and requests nPage + 1; false comes from
     * onRefresh and requests page 1. Example: after page 2 arrives, a load asks for page 3 and a
     * pull asks for page 1.
     */
    private void getPostCardList(final boolean isRefresh) {

        TreeMap<String, Serializable> params;

        params = new TreeMap<String, Serializable>();

        params.put("nPage", String.valueOf(isRefresh ? this.nPage + 1 : 1));

        params.put("nPageSize", String.valueOf(this.nPageSize));

        // The "rcuserid" argument is read as a plain object and turned into a string; without it,
        // the logged-in user id is used.
        params.put(
                "nUserID",
                String.valueOf(getArguments().containsKey("rcuserid") ?
                getArguments().get("rcuserid") : Integer.valueOf(MiracleApp.getUserId(getActivity()))));

        // Sends 1 for the own-postcard mode and 0 otherwise.
        params.put("nType", String.valueOf(isMyPostcard ? 1 : 0));

        NetClient.postAsync(mContext, "News.getPostCardList", params,
                new HttpCallbackAdapter() {
                    // Errors are not shown to the user here.
                    @Override
                    public void onError(int errCode, String strMsg) {

                    }

                    @Override
                    public void onSuccess(Result<Object> result) {
                        // Responses can arrive after onDetach has nulled the views, so the
                        // callback stops before touching them.
                        if(p2rv == null){
                            return;
                        }
                        if (result.getArrPostCardList() != null && !result.getArrPostCardList().isEmpty()) {
                            p2rv.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // The server's current page becomes nPage, so the next load-more asks
                            // for the page after it.
                            nPage = result.getnCurPage();
                            // Page 1 means a fresh list: old items are dropped, and the reset to
                            // the top row is posted 100 ms later, guarded against a detached lv.
                            if (nPage == 1) {
                                postCardlist.clear();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lv != null)
                                            lv.setSelection(0);
                                    }
                                }, 100);
                            }
                            postCardlist.addAll(result.getArrPostCardList());
                            // Load-more stays on while nPage < nMaxPage. For example, page 2 of 3
                            // keeps it on, and page 3 of 3 turns it off.
                            p2rv.setLoadDataEnable(nPage >= result.getnMaxPage() ? false : true);
                            adapter.notifyDataSetChanged();
                            // The first card's photo is saved only when its owner matches
                            // NetClient's user id. Only this response is cached, not the whole
                            // list: after page 2 loads, the cache holds just page 2's cards for
                            // the next start.
                            if(postCardlist.size() > 0){
                                PostCard postCard = postCardlist.get(0);
                                if(String.valueOf(postCard.getnUserID()).equals(NetClient.getUserId())){
                                    MiraclePrefs.saveImagePair(mContext, R.string.NewMiracle_strMyPostCardNew,postCard.getStrPostCardPhoto());
                                }
                                SharedPrefsUtil.putString(getActivity().getApplicationContext(),
                                        "2131690136" + String.valueOf(UserId), ResultParser.toJson(result));

                            }
                        } else {
                            // A null or empty page lands here. The first time the stub inflates.
                            // Afterward inflate throws, and setVisibility on the already-inflated
                            // stub shows the existing empty view instead.
                            try {
                                setEmptyViewValue();
                            } catch (Exception e) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            p2rv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String strMsg) {

                        // Failure messages are shown as a toast.
                        ToastUtil.show(mContext, strMsg);

                    }

                    @Override
                    public void onFinish() {

                        // Stops the refresh indicator unless the views were released by onDetach.
                        if (p2rv != null) {
                            p2rv.setRefreshComplete();
                        }

                        super.onFinish();

                    }

                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Only the postcard list is handled; position indexes postCardlist directly.
        switch (parent.getId()) {

            case R.id.frag_my_pager_postcard_lv:

                startPostCardDetail(this.postCardlist.get(position));

                break;
        }

    }

    /**
     * Returns whether the key was found, and initData ignores the return value.
     */
    private boolean setIsMyPostCard() {
        boolean flag = false;
        if (mBundle != null) {

            if (mBundle.containsKey(IS_MY_POST_CARD)) {
                isMyPostcard = mBundle.getBoolean(IS_MY_POST_CARD);
                flag = true;
            }

        }

        return flag;
    }

    @Override
    public void onDetach() {
        // Unregistering stops SpeedEvents, and cancelling requests for this context drops pending
        // calls. The views and list are nulled so that late callbacks hit their null checks.
        EventBus.getDefault().unregister(this);
        NetClient.cancelRequests(mContext);
        this.p2rv = null;
        this.lv = null;
        this.adapter = null;
        this.postCardlist = null;
        mypagerMiracleOnScrollListener = null;
        super.onDetach();
    }

    @Override
    public void onLoad() {

        getPostCardList(true);

    }

    @Override
    public void onRefresh() {

        getPostCardList(false);

    }
}
