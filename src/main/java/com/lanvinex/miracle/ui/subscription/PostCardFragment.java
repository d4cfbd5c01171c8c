/*
 * Lists postcards in a pull-to-refresh, load-more ListView, either the general list or, when the
 * arguments carry IS_MY_POST_CARD, the user's own. onCreateView calls initViews, which calls
 * setListener, which wires listeners, registers with EventBus and ends by calling initData;
 * initData attaches the adapter over the shared list field, fills it from a cached JSON response
 * and starts a first refresh. getPostCardList pages through the server, merges results into that
 * same list without repeated ids and caches the latest response. Tapping a row opens
 * PostCardDetailActivity, and for the user's own cards onStart updates that row's status on
 * return; a SpeedEvent or ProgressEvent with value 2 scrolls to the top and refreshes.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.PostCardActivity;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.ProgressEvent;
import com.lanvinex.miracle.event.SpeedEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.impl.PostCardTempSelectFragment;
import com.lanvinex.miracle.model.PostCard;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.subscription.adapter.PostCardAdapter;
import com.lanvinex.miracle.util.AnimUtil;
import com.lanvinex.miracle.util.DialogUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.RefreshLoadLayout;
import com.lanvinex.miracle.view.RefreshLoadOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class PostCardFragment extends SubBasicFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ViewInitializer, RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {

    /**
     * EventBus calls this by its onEvent name; only speed 2 acts, jumping to the first row and,
     * 100 ms later, showing the spinner and requesting page 1.
     */
    public void onEvent(SpeedEvent speedEvent) {

        if (speedEvent != null) {
            if (speedEvent.getSpeed() == 2) {
                lv.setSelection(0);
                // new Handler() binds to the Looper of the thread delivering the event, so the
                // delayed refresh runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        getPostCardList(false);
                    }
                }, 100);

            }


        }

    }

    /**
     * Same handling as the SpeedEvent handler for progress value 2; a null event or any other
     * value is ignored.
     */
    public void onEvent(ProgressEvent event) {
        if (event == null) return;
        if (event.getProgress() == 2) {
            lv.setSelection(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    getPostCardList(false);
                }
            }, 100);
        }
    }

    public static final String IS_MY_POST_CARD = "is_my_post_card";
    private RefreshLoadLayout refreshLayout;
    private ListView lv;
    private FloatingActionButton publishFlb;
    private PostCardAdapter adapter;

    /**
     * Holds the page number the server last reported as current; load-more requests nPage + 1 and
     * refresh always requests 1.
     */
    private int nPage = 1;
    private final int nPageSize = AppConstants.PAGE_SIZE;
    /**
     * The same instance is given to the adapter and is only cleared and refilled, never replaced,
     * so notifyDataSetChanged is enough to show changes.
     */
    private List<PostCard> list = new ArrayList<>();
    private boolean isMyPostcard = false;//是否我的明信片
    /**
     * 0 means no detail screen is pending; startPostCardDetail sets it for own cards and onStart
     * clears it once the matching card is found.
     */
    private int onClickID = 0;//点进哪个详情，用于返回时更改查看状态


    public static PostCardFragment getInstance(Bundle bundle) {
        PostCardFragment postCardFragment = new PostCardFragment();
        postCardFragment.setArguments(bundle);
        return postCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.postcard_fragment, container, false);
        setPageFunction(mContext.getResources().getString(R.string.post_card_page));
        // initViews leads through setListener into initData, so the whole setup and the first
        // request start inside onCreateView.
        initViews();
        return contentView;
    }

    @Override
    public void initViews() {
        ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(getString(R.string.post_card_title));
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.p2rv);
        publishFlb = (FloatingActionButton) contentView.findViewById(R.id.post_card_flb_publish);
        lv = (ListView) contentView.findViewById(R.id.lv);
        lv.setDividerHeight(0);


        setListener();
    }

    @Override
    public void onStart() {

        // Runs when returning from a detail screen of an own card: the card with the remembered id
        // gets status 1 and the row is redrawn. For example, after opening card 42, card 42 is set
        // to status 1 and onClickID goes back to 0; if no card matches, the id stays pending.
        if (isMyPostcard && onClickID != 0) {
            for (PostCard pc : list) {
                if (pc.getnPostCardID() == onClickID) {
                    pc.setnPostCardStatus(1);
                    onClickID = 0;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public void initData() {

        // The adapter over the shared list is built and attached only when the ListView has none.
        if (lv.getAdapter() == null) {
            // isMyPostcard must already be set here, which holds because setListener calls
            // setIsMyPostCard before initData.
            adapter = new PostCardAdapter(mContext, list, isMyPostcard);
            lv.setAdapter(adapter);
        }
        // The cached page is shown at once, before the network refresh below replaces it.
        addListCache();
        //第一次加载loading
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getPostCardList(false);
            }
        });
        // Shown after the first request is queued, so the list loads behind the dialog.
        showFirstGuideDialog();
    }

    /**
     * 缓存获取明信片
     */
    private boolean addListCache() {
        // Reads the JSON of the last successful response. Empty cache returns true and leaves the
        // list alone; otherwise, when the parsed flag is 1, the list is replaced with the cached
        // cards and the adapter is notified. initData ignores the return value.
        String strJson = SharedPrefsUtil.getStringById(mContext, R.string.postcard_list_cache);
        Log.i("postcard_list_cache", "strJson::" + strJson);
        if (TextUtils.isEmpty(strJson)) return true;
        Result<Object> result = ResultParser.parseResult(strJson);
        if (result.getnFlag() == 1) {
            list.clear();
            List<PostCard> temp = result.getArrPostCardList();
            if (temp != null && !temp.isEmpty()) {
                list.addAll(temp);
            }
        }
        adapter.notifyDataSetChanged();
        return false;
    }

    /**
     * 第一次加载显示的对话框
     */
    private void showFirstGuideDialog() {

        // After one display the flag is stored as false, so later calls skip the dialog.
        if (MiraclePrefs.getBoolean(getActivity(), R.string.guide_images_postcard)) {
            String dialog_string = getResources().getString(R.string.moren_tips_content);
            String dialog_red_string = getResources().getString(R.string.moren_tips_content_red);
            SpannableStringBuilder stylestring = new SpannableStringBuilder(dialog_string);
            // The red text must occur in the tip text; exactly two characters from its first
            // occurrence turn red, whatever the red string's length. If it starts at index 5,
            // characters 5 and 6 are colored.
            int colorindex = dialog_string.indexOf(dialog_red_string);
            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also be red.
            stylestring.setSpan(new ForegroundColorSpan(Color.RED), colorindex, colorindex + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_postcard_tips, null);
            final TextView dialog_postcard_tips_content = (TextView) view.findViewById(R.id.dialog_psotcard_tips_content);
            Button dialog_psotcard_tips_close = (Button) view.findViewById(R.id.dialog_psotcard_tips_close);
            TextView dialog_psotcard_tips_use = (TextView) view.findViewById(R.id.dialog_psotcard_tips_use);
            dialog_postcard_tips_content.setText(stylestring);
            final Dialog dialog = DialogUtils.createStyledDialog(getActivity(), view);
            dialog.show();
            // The flag is cleared right after show, not on a button press, so dismissing the
            // dialog any other way still counts as seen.
            MiraclePrefs.putBoolean(getActivity(), R.string.guide_images_postcard, false);
            dialog_psotcard_tips_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            // Opens the same template-selection screen as the floating publish button.
            dialog_psotcard_tips_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog.cancel();
                    Intent intent = new Intent();
                    intent.putExtra("target", PostCardTempSelectFragment.class.getName());
                    intent.setClass(getActivity(), PostCardActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns true whenever the key is present, whatever its value, so passing
     * IS_MY_POST_CARD=false still hides the top bar in setListener.
     */
    private boolean setIsMyPostCard() {
        boolean dataFlag = false;
        if (mBundle != null) {
            if (mBundle.containsKey(IS_MY_POST_CARD)) {
                isMyPostcard = mBundle.getBoolean(IS_MY_POST_CARD);
                dataFlag = true;
            }
        }
        return dataFlag;
    }

    @Override
    public void setListener() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        publishFlb.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("target", PostCardTempSelectFragment.class.getName());
                intent.setClass(getActivity(), PostCardActivity.class);
                startActivity(intent);
            }
        });
        // Paired with unregister in onDetach.
        EventBus.getDefault().register(this);
        refreshLayout.setViewOnScrollListener(new RefreshLoadOnScrollListener(refreshLayout, new RefreshLoadOnScrollListener.OnScrollStateChangedListener() {
            @Override
            public void onChanged(AbsListView view, int scrollState) {

            }
        }));
        contentView.findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
        //我的明信片页面
        if (setIsMyPostCard()) {
            contentView.findViewById(R.id.top_bar).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.tv_top_bar_title)).setText(R.string.info_participate);
        }
        // Called last so the adapter and the first request see the isMyPostcard value set just
        // above.
        initData();
    }

    /* 去除列表中的重复数据，保留先出现的项并保持原有顺序 */
    private ArrayList<PostCard> removeDuplicte(List<PostCard> list) {
        ArrayList<PostCard> result = new ArrayList<PostCard>();
        Set<Integer> ids = new HashSet<Integer>();
        for (PostCard card : list) {
            if (card == null || ids.add(card.getnPostCardID())) {
                result.add(card);
            }
        }
        return result;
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Logger.info(getClass().getName(), "onScrollStateChanged");
        // The publish button slides in when scrolling stops and is hidden while the list moves.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            AnimUtil.getInstance().playAnimation(Techniques.SlideInUp, publishFlb);
            publishFlb.setVisibility(View.VISIBLE);
        } else {
            publishFlb.setVisibility(View.GONE);
            AnimUtil.getInstance().playAnimation(Techniques.SlideOutDown, publishFlb);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Logger.info(getClass().getName(), "onScroll");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.lv) {
            // Position indexes the adapter's list directly, since no header views are added here.
            startPostCardDetail(list.get(position));
        }
    }

    /** 滑到顶部 */
    @Override
    public void backToTop() {
        if (lv != null) lv.setSelection(0);
    }

    public void startPostCardDetail(PostCard postCard) {
        // Fresco's memory cache is cleared before the detail screen loads its full photo.
        FrescoHelper.clearMemoryCache();
        Intent intent = new Intent();
        intent.setClass(mContext, PostCardDetailActivity.class);
        // Only the own list remembers the clicked id and flags the detail screen, which then
        // reports the read to the server.
        if (isMyPostcard) {
            onClickID = postCard.getnPostCardID();
            intent.putExtra(PostCardDetailActivity.POST_CARD_IS_MY, true);
        }

        intent.putExtra(PostCardDetailActivity.POST_CARD_DATA, postCard);
        startActivity(intent);
    }

    @Override
    public void onLoad() {
        getPostCardList(true);
    }

    @Override
    public void onRefresh() {
        getPostCardList(false);
    }

    /**
     * 请求明信片列表
     *
     * @param loadMore true - 加载更多，false - 刷新
     */
    private void getPostCardList(final boolean loadMore) {
        // A refresh re-enables load-more that an earlier last page turned off.
        if (!loadMore) {
            refreshLayout.setLoadDataEnable(true);
        }
        TreeMap<String, Serializable> params = new TreeMap<>();
        // A refresh always asks for page 1; load-more asks for one past the last page received, so
        // after page 3 it requests 4.
        params.put("nPage", String.valueOf(loadMore ? nPage + 1 : 1));
        params.put("nPageSize", String.valueOf(nPageSize));
        params.put("nUserID", NetClient.getUserId());
        // nType is 1 for the user's own list and 0 otherwise.
        params.put("nType", String.valueOf((isMyPostcard ? 1 : 0)));


        NetClient.postAsync(mContext, "News.getPostCardList", params, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> res) {
                refreshLayout.setRefreshComplete();
                // The page number comes from the server reply, not from what was requested.
                nPage = res.getnCurPage();
                // Page 1 replaces the whole list, and the jump to the top waits 200 ms so the
                // adapter has redrawn first.
                if (nPage == 1) {
                    list.clear();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backToTop();
                        }
                    }, 200);
                }
                List<PostCard> temList = res.getArrPostCardList();
                if (temList != null) {
                    list.addAll(temList);
                }
                if (list.size() > 0) {
                    PostCard pc = list.get(0);
                    // When the first card belongs to the current user, its photo URL is saved to
                    // preferences; the int user id is compared as a string with
                    // NetClient.getUserId().
                    if (String.valueOf(pc.getnUserID()).equals(NetClient.getUserId())) {
                        MiraclePrefs.putString(mContext, R.string.NewMiracle_strMyPostCard, pc.getStrPostCardPhoto());
                    }
                    // Copies, clears and refills the same list object so the adapter keeps its
                    // reference; a card that reappears on page 2 after being on page 1 is dropped.
                    ArrayList<PostCard> recevieList = new ArrayList<PostCard>();
                    recevieList.addAll(list);
                    list.clear();
                    list.addAll(removeDuplicte(recevieList));//去除重复数据
                }
                // Load-more turns off only when the current page exceeds the maximum; at page 3 of
                // 3 it stays on.
                if (nPage > res.getnMaxPage()) {
                    refreshLayout.setLoadDataEnable(false);
                }
                adapter.notifyDataSetChanged();
                // Only this latest response is cached, so after a load-more of page 2 the cache
                // holds page 2 alone, and addListCache will show just that page next time.
                SharedPrefsUtil.putStringById(mContext, R.string.postcard_list_cache, ResultParser.toJson(res));
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(mContext, msg);
            }

            @Override
            public void onError(int statusCode, String t) {
                // The toast shows the HTTP status code and the error text.
                ToastUtil.showToast(getActivity(), "statusCode:" + statusCode + "->" + t);
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, stopping the spinner in every outcome.
                super.onFinish();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(PostCardFragment.this);
        super.onDetach();
    }

    /**
     * Re-runs initData only when the classify tab saved in preferences equals this fragment's
     * moment_type argument; initData then reloads the cache and starts a new refresh.
     */
    public void reloadFragment() {

        if (MiraclePrefs.getInt(mContext,
                R.string.classify_tab_select) == this.getArguments().getInt("moment_type")) {
            initData();
        }
    }
}
