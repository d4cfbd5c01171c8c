/*
 * Runs a keyword search over moments and shows the results in a pull-to-refresh list. The query
 * comes from the fragment arguments or from the keyboard's search action. Refresh and load-more
 * send paged News.searchNews requests that fill newMoments, the one list shared with
 * SubscriptionFeedAdapter. Liking an item posts News.isGood, and the resulting PositionEvent comes
 * back through EventBus like the deletion, follow, comment and sync events. All of these change
 * newMoments in place and redraw it through notifyData. Bus and screen-state registrations are
 * made while the view is created and released in onDetach.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.ResultEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.SubscriptionFeedAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ScreenStateReceiver;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

// 搜索动态
public class SearchMomentFragment extends SubBasicFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        RefreshLoadLayout.OnLoadListener,
        RefreshLoadLayout.OnRefreshListener {
    //===================== 视图控件 =====================
    private RefreshLoadLayout p2rv;
    private ListView searchLv;
    private View headView;//head
    private ImageView deleteIb;
    private EditText mEditText;
    private TextView cancelTv;
    private ImageButton backIb;
    private LoadingDialog loadingDialog;
    //===================== 数据变量 =====================
    private SubscriptionFeedAdapter newMomentAdapter;
    /**
     * Rows backing the adapter, typed Serializable; every handler here acts only on entries that
     * are Subscription instances.
     */
    private List<Serializable> newMoments;
    private SubscriptionFeedAdapter.ItemLikeListener onMomentLikeClickListener;
    /**
     * Index into newMoments of the item being liked; sendLikeOrUnTask stores it and sendLikeOrUn
     * reads it back from this field.
     */
    private int nClickPosition;
    /**
     * Argument key; a string stored under it becomes the starting query and the text of the search
     * box.
     */
    public static final String SEARCH_KEY_WORD = "search_key_word";
    /**
     * Last page number reported by the server; refresh asks for page 1 and load-more for the page
     * after this one.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    /**
     * Query sent as strContent; it is replaced only when the search action is given non-blank
     * text.
     */
    private String searchStr = "";

    private ScreenStateReceiver listener;

    /**
     * A SEARCH_KEY_WORD entry in parms presets the query that initData reads.
     */
    public static SearchMomentFragment getInstance(Bundle parms) {
        SearchMomentFragment fragment = new SearchMomentFragment();
        fragment.setArguments(parms);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; init runs before returning so every view, listener and the
        // adapter exist once the view is handed back.
        contentView = inflater.inflate(R.layout.fragment_search_moment, null);
        init();
        return contentView;
    }

    /**
     * 初始化
     */
    private void init() {
        // Order matters: findId binds the views and, through setListener, creates
        // onMomentLikeClickListener, which initData then passes to the adapter.
        findId();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Pairs with the unregister in onDetach; while registered, the onEvent methods below
        // receive HeightEvent, PositionEvent, PayloadEvent, ResultEvent and SyncEvent.
        EventBus.getDefault().register(this);
        // The list stays hidden until a search returns at least one item.
        searchLv.setVisibility(View.GONE);
        if (getArguments() != null && getArguments().containsKey(SEARCH_KEY_WORD)) {
            searchStr = getArguments().getString(SEARCH_KEY_WORD);
        }
        // The TextWatcher is already attached at this point, so setting the text also shows the
        // delete button when the preset query is non-empty.
        mEditText.setText(searchStr);
        loadingDialog = new LoadingDialog(mContext);
        newMoments = new ArrayList<>();
        // The adapter holds this same list instance, so later edits to newMoments reach the screen
        // through notifyData.
        newMomentAdapter = new SubscriptionFeedAdapter(mContext, true, newMoments, onMomentLikeClickListener);
        newMomentAdapter.setShowBanner(false);
        headView = LayoutInflater.from(mContext).inflate(R.layout.head_search_tips, null);
        TextView headTextView = (TextView) headView.findViewById(R.id.head_search_tips);
        headTextView.setText(getString(R.string.about_moments));
        // The header is added before setAdapter, which older ListView versions require; it also
        // shifts row positions, which onItemClick corrects.
        searchLv.addHeaderView(headView);
        searchLv.setAdapter(newMomentAdapter);
        // The 8 dp gap between rows is converted to pixels for the current screen density.
        searchLv.setDividerHeight(DensityUtil.dip2px(mContext, 8.0F));
        KeyboardUtil.showKeyboard(mContext, mEditText, getActivity());

    }

    /**
     * 初始化ID
     */
    private void findId() {
        backIb = (ImageButton) contentView.findViewById(R.id.frag_search_user_ibt_back);
        deleteIb = (ImageView) contentView.findViewById(R.id.frag_search_user_iv_del);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_user_list_p2rv);
        searchLv = (ListView) contentView.findViewById(R.id.frag_search_user_list_lv);
        mEditText = (EditText) contentView.findViewById(R.id.frag_search_user_et_search);
        cancelTv = (TextView) contentView.findViewById(R.id.frag_search_user_select_cancel);
        setListener();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        backIb.setOnClickListener(this);
        deleteIb.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        searchLv.setOnItemClickListener(this);
        searchLv.setOnScrollListener(this);
        mEditText.setOnEditorActionListener(this);
        // Only an item whose nUserGoodStatus is 0 can be liked; any other status shows a toast,
        // and this listener only ever asks for a like, never an unlike.
        onMomentLikeClickListener = new SubscriptionFeedAdapter.ItemLikeListener() {
            @Override
            public void onLikeClick(int position) {
                if (newMoments.get(position) instanceof Subscription) {
                    if (((Subscription) newMoments.get(position)).getnUserGoodStatus() == 0) {
                        sendLikeOrUnTask(true, position);
                    } else {
                        ToastUtil.show(mContext, R.string.moment_erroe_liked);
                    }
                }
            }
        };
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the delete button visible exactly while the box holds text, including
                // after programmatic changes such as setText("").
                changeStatus(s.length() > 0);
                Logger.info("SearchFragment", s.toString());
            }
        });

        // Screen-off pauses the adapter's player and onUserPresent resumes it; onScreenOn does
        // nothing, so playback waits until the user is present.
        listener = new ScreenStateReceiver(mContext);
        listener.setScreenListener(new ScreenStateReceiver.ScreenListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                if (newMomentAdapter != null) {
                    newMomentAdapter.pausePlayer();
                }
            }

            @Override
            public void onUserPresent() {
                if (newMomentAdapter != null) {
                    newMomentAdapter.resumePlayer();
                }
            }

        });

        // Puts the layout into its header-refresh state once the listeners are set; the search
        // action and SyncEvent use the same call to start a new search.
        p2rv.headerRefreshing();
    }

    private void changeStatus(boolean b) {
        deleteIb.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * 1-执行Like或UN任务
     *
     * @param isLike
     * @param position
     */
    private void sendLikeOrUnTask(boolean isLike, int position) {
        // Kept in a field because sendLikeOrUn takes no position and reads the item from
        // nClickPosition.
        nClickPosition = position;
        if (newMoments.get(nClickPosition) instanceof Subscription) {
            // The dialog stays up until the success, failure or error callback dismisses it.
            loadingDialog.show();
            sendLikeOrUn(isLike);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stops playback once the playing row leaves the visible range; for example, playing
        // position 2 with visible positions 4 to 9 is stopped.
        if (newMomentAdapter != null) {
            int position = newMomentAdapter.getPlayingPosition();
            if (position > view.getLastVisiblePosition() || position < view.getFirstVisiblePosition()) {
                newMomentAdapter.stopPlayer();
            }
        }
    }


    /**
     * 2-请求Like或UN
     *
     * @param goodStatus
     */
    private void sendLikeOrUn(final boolean goodStatus) {
        // TreeMap keeps the request parameters in sorted key order.
        TreeMap<String, Serializable> parameters = new TreeMap<>();
        parameters.put("nUserID", NetClient.getUserId());
        final int newsId = ((Subscription) newMoments.get(nClickPosition)).getnNewsID();
        parameters.put("nNewsID", String.valueOf(newsId));
        // nType is "1" for a like and "0" otherwise.
        parameters.put("nType", String.valueOf(goodStatus ? "1" : "0"));

        NetClient.postAsync(mContext, "News.isGood", parameters,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        loadingDialog.dismiss();
                        // The local like update goes through the bus: this fragment receives its
                        // own PositionEvent in onEvent and runs updataLike, as do any other
                        // subscribers. The news ID is taken when the request is sent.
                        EventBus.getDefault().post(new PositionEvent(newsId));
                        IntegrationToast2 integrationToast = new IntegrationToast2(mContext);
                        integrationToast.showIntegration(1, 0);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // Failure shows the server's message; onError below only closes the dialog
                        // without telling the user.
                        loadingDialog.dismiss();
                        ToastUtil.show(mContext, errMsg);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_search_user_ibt_back:
            case R.id.frag_search_user_select_cancel:
                // Back and cancel both leave the screen the same way.
                onBackPressed();
                break;
            case R.id.frag_search_user_iv_del:
                // Clearing the text fires the TextWatcher, which hides this delete button again.
                mEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.frag_search_user_et_search) {
            // Only the keyboard's search action starts a search; text that is empty after trimming
            // shows a hint and sends nothing, while the list layout is made visible in both cases.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                p2rv.setVisibility(View.VISIBLE);
                searchStr = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(searchStr)) {
                    ToastUtil.show(mContext, mContext.getResources().getString(R.string.search_null_tips));
                } else {
                    p2rv.headerRefreshing();
                    KeyboardUtil.hideKeyboard(mContext, mEditText);
                }
            }
        }
        // Returns false in every case, so the action is not reported as handled.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Positions count the header rows: with one header, a tap at pos 1 maps to index 0 and a
        // tap on the header gives -1.
        int newpos = pos - searchLv.getHeaderViewsCount();
        KeyboardUtil.hideKeyboard(mContext, mEditText);
        // Clears Fresco's in-memory image cache on every tap, including taps on the header.
        FrescoHelper.clearMemoryCache();

        // 点击头部视图时没有对应的动态
        if (newpos < 0 || newpos >= newMoments.size()) {
            return;
        }
        if (newMoments.get(newpos) instanceof Subscription) {
            String urlString = ((Subscription) newMoments.get(newpos)).getStrUrl();
            Logger.info("SubscriptionFragment", "" + urlString);
            // A non-empty strUrl wins and goes to UrlNavigator; otherwise the item opens its
            // detail screen.
            if (!TextUtils.isEmpty(urlString)) {
                UrlNavigator.navigate(mContext, urlString);
            } else {
                startDetail((Subscription) newMoments.get(newpos));
            }
        }
    }

    /**
     * 跳转到详情
     *
     * @param newsUser
     */
    private void startDetail(Subscription newsUser) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", newsUser);
        // nType picks the FragmentID for SubActivity: 0 gives 1, 1 gives 16 and 2 gives 17; any
        // other type sends no FragmentID.
        switch (newsUser.getnType()) {
            case 0:
                bundle.putInt("FragmentID", 1);
                break;
            case 1:
                bundle.putInt("FragmentID", 16);
                break;
            case 2:
                bundle.putInt("FragmentID", 17);
                break;
            default:
                break;
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onLoad() {
        // Load-more fetches the next page and adds it to the current rows.
        getSubscription(true);
    }

    @Override
    public void onRefresh() {
        // Refresh fetches page 1 and replaces the rows once it succeeds.
        getSubscription(false);
    }

    /**
     * 1-获取动态
     *
     * @param loadMore
     */

    private void getSubscription(final boolean loadMore) {
        TreeMap<String, Serializable> parameters = new TreeMap<>();
        // For example, with mPage 3, load-more requests nPage 4, while refresh always requests 1.
        parameters.put("nPage", String.valueOf(loadMore ? mPage + 1 : 1));
        parameters.put("nPageSize", String.valueOf(mPageSize));
        parameters.put("nUserID", NetClient.getUserId());
        parameters.put("strContent", searchStr);
        NetClient.postAsync(mContext, "News.searchNews", parameters,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // The response is ignored if the layout is gone or the result is null.
                        if (p2rv == null) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        // Rows and the page counter are reset only once a refresh succeeds, so a
                        // failed refresh leaves the earlier results showing.
                        if (!loadMore) {
                            newMoments.clear();
                            mPage = 1;
                        }
                        TextView headTextView = (TextView) headView.findViewById(R.id.head_search_tips);
                        // An nIsRecommend of 1 selects the second header text; any other value
                        // selects the first.
                        if (result.getnIsRecommend() == 1) {
                            headTextView.setText(getString(R.string.search_moments_text2));
                        } else {
                            headTextView.setText(getString(R.string.search_moments_text1));
                        }
                        List<Serializable> list = new ArrayList<Serializable>();
                        List<Subscription> data = result.getNewsList();
                        // An empty page shows a toast, hides the list and returns before mPage,
                        // the load-more flag and the adapter are touched.
                        if (!data.isEmpty()) {
                            list.addAll(data);
                            searchLv.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.show(mContext, getString(R.string.job_list_nothing));
                            searchLv.setVisibility(View.GONE);
                            return;
                        }
                        // Items already present, judged by equals, are skipped, so overlapping
                        // pages add no repeated rows.
                        for (Serializable subscription : list) {
                            if (!newMoments.contains(subscription)) {
                                newMoments.add(subscription);
                            }
                        }
                        mPage = result.getnCurPage();
                        // Double negation reduces to mPage < nMaxPage: page 2 of 3 keeps load-more
                        // on, and page 3 of 3 turns it off.
                        p2rv.setLoadDataEnable(!(!(mPage < result.getnMaxPage())));
                        notifyData();

                    }

                    @Override
                    public void onFailure(String errMsg) {

                        // The message toast is skipped when no context is attached.
                        if (null != mContext) {
                            ToastUtil.show(mContext, errMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ends the layout's refreshing state, if the layout still exists, before
                        // the base onFinish runs.
                        if (p2rv != null) {
                            p2rv.setRefreshComplete();
                        }
                        super.onFinish();
                    }

                    // Errors are ignored here; only onFinish reacts.
                    @Override
                    public void onError(int errCode, String errMsg) {
                    }
                }
        );
    }


    /**
     * 从列表中删除动态
     *
     * @param heightEvent 删除新闻id
     */
    public void onEvent(HeightEvent heightEvent) {
        // The event's news ID names the row to drop; see deleteNewsForList.
        if (heightEvent != null) {
            deleteNewsForList(heightEvent.getNewsId());
        }
    }

    /**
     * 点赞后更新列表中的点赞数据
     *
     * @param positionEvent 新闻id
     */
    public void onEvent(PositionEvent positionEvent) {
        if (positionEvent != null) {
            // A null event is skipped; updataLike ignores news ID 0.
            updataLike(positionEvent.getId());
        }
    }

    /**
     * @param payloadEvent data
     */
    public void onEvent(PayloadEvent payloadEvent) {
        if (payloadEvent != null) {
            // Passes the event's code and payload on; only a User payload changes anything.
            updateAttention(payloadEvent.getCode(), payloadEvent.getPayload());
        }
    }

    /**
     * @param resultEvent
     */
    public void onEvent(ResultEvent resultEvent) {
        if (resultEvent != null) {
            // Passes the news ID and comment on; updateComment checks the payload type and the ID.
            updateComment(resultEvent.getNewsId(), resultEvent.getComment());
        }
    }

    public void onEvent(SyncEvent syncEvent) {
        // Starts a fresh search with the current query, clearing the rows once it succeeds.
        p2rv.headerRefreshing();
    }


    /**
     * 更新动态被关注状态
     *
     * @param newsId
     * @param payload
     */
    private void updateAttention(int newsId, Serializable payload) {
        // Every row by the same user gets that user's follow status, since one author can own
        // several rows; payloads that are not User are ignored.
        if (payload instanceof User) {
            if (newMoments != null && newMoments.size() > 0) {
                User user = (User) payload;
                for (Serializable serializable : newMoments) {
                    if (serializable instanceof Subscription) {
                        Subscription subscription = (Subscription) serializable;
                        if (subscription.getnUserID() == user.getnUserID()) {
                            subscription.setnUserFollowStatus(
                                    user.getnUserFollowStatus());
                        }

                    }
                }
                notifyData();
            }
        }
    }


    /**
     * 从列表中删除动态并刷新列表
     *
     * @param nNewsID 删除新闻id
     */
    private void deleteNewsForList(int nNewsID) {
        // News ID 0 and an empty list are ignored; at most the first matching row is removed.
        if (nNewsID != 0 && newMoments != null && newMoments.size() > 0) {
            for (Serializable serializable : newMoments) {
                if (serializable instanceof Subscription) {
                    Subscription subscription = (Subscription) serializable;
                    if (subscription.getnNewsID() == nNewsID) {
                        // The break right after remove stops the for-each before its iterator
                        // advances over the changed list, which would throw
                        // ConcurrentModificationException.
                        newMoments.remove(serializable);
                        break;
                    }
                }
            }
            notifyData();
        }

    }

    /**
     * 更新点赞数和点赞头像列表
     *
     * @param nNewsID 新闻id
     */
    private void updataLike(int nNewsID) {
        // Applies a like locally without refetching: the first matching row gets one more like,
        // nUserGoodStatus 1 and nNewsStatus 2, so a count of 5 becomes 6.
        if (nNewsID != 0 && newMoments != null && newMoments.size() > 0) {
            for (Serializable serializable : newMoments) {
                if (serializable instanceof Subscription) {
                    Subscription subscription = (Subscription) serializable;
                    if (subscription.getnNewsID() == nNewsID) {
                        subscription.setnGoodCount(subscription.getnGoodCount() + 1);
                        subscription.setnUserGoodStatus(1);
                        subscription.setnNewsStatus(2);
                        // The current user is built from stored preferences (ID, nickname, photo)
                        // and put first in the row's list of likers.
                        User userInfo = new User(MiraclePrefs.getInt(mContext, R.string.NewMiracle_nUserID),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strNickName),
                                MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));
                        List<User> arrUserGoodList = subscription.getArrUserGoodList();
                        // A missing list of likers is created so that the prepend below works.
                        if (arrUserGoodList == null) {
                            arrUserGoodList = new ArrayList<>();
                        }
                        arrUserGoodList.add(0, userInfo);
                        // 再赋值回去
                        subscription.setArrUserGoodList(arrUserGoodList);
                        break;
                    }
                }
            }
            notifyData();
        }

    }

    /**
     * 更新评论
     *
     * @param nNewsID
     * @param payload
     */
    private void updateComment(int nNewsID, Serializable payload) {
        // Acts only on a Comment payload with a non-zero news ID, an adapter and a non-empty list.
        if (payload instanceof Comment && nNewsID != 0 && newMomentAdapter != null && newMoments != null
                && newMoments.size() > 0) {
            Comment comment = (Comment) payload;

            for (Serializable serializable : newMoments) {
                if (serializable instanceof Subscription) {
                    Subscription subscription = (Subscription) serializable;
                    if (subscription.getnNewsID() == nNewsID) {
                        List<Comment> comments = subscription.getArrCommentList();
                        // A new comment is put first in the list and raises the count by one; a
                        // deleted one is matched by nCommentID and removed.
                        if (!comment.isDelete()) {
                            if (comments == null) {
                                comments = new ArrayList<>();
                            }
                            comments.add(0, comment);
                            subscription.setArrCommentList(comments);
                            subscription.setnCommentCount(subscription.getnCommentCount() + 1);
                        } else {
                            if (comments != null) {
                                for (Comment comment1 : comments) {
                                    if (comment1.getnCommentID() == comment.getnCommentID()) {
                                        // 删除成功
                                        subscription.getArrCommentList().remove(comment1);
                                        // The count never goes below zero: a count of 0 would give
                                        // -1 and is stored as 0.
                                        int nComment = subscription.getnCommentCount() - 1;
                                        subscription.setnCommentCount(nComment <= 0 ? 0 : nComment);
                                        // Stops the loop over comments right after the removal, so
                                        // its iterator does not run on the changed list.
                                        break;
                                    }
                                }
                            }
                        }
                        // Redraws once for the matching news item; the break after it ends the
                        // outer loop.
                        notifyData();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        // Releases both the bus subscription made in initData and the screen-state receiver, so no
        // event reaches a detached fragment.
        EventBus.getDefault().unregister(this);
        if (listener != null) {
            listener.unregister();
            listener = null;
        }
        super.onDetach();

    }

    /**
     * 1-列表数据更新
     */
    private void notifyData() {
        if (newMomentAdapter != null) {
            // Stops any playing item before the rows are rebuilt from newMoments.
            newMomentAdapter.stopPlayer();
            newMomentAdapter.notifyDataSetChanged();
        }
    }

}
