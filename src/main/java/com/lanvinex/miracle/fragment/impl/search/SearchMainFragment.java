/*
 * Runs the main search page inside a SearchActivity: it keeps saved past search terms, fetches
 * popular terms from the server, and sends a keyword search when the user submits the activity's
 * edit box or taps a history or popular item. On creation it registers with EventBus, binds the
 * activity's search field and clear button, and loads history from preferences into historyList.
 * That history is then copied into firstShowHistoryList, the list the history adapter actually
 * shows. A search shows the loading dialog and posts "Search.allSearch". On a non-null result it
 * switches the activity to tab 2, posts a SearchEvent and moves the term to the top of history;
 * history is saved in onPause and the lists are dropped in onDetach.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.SearchActivity;
import com.lanvinex.miracle.event.SearchEvent;
import com.lanvinex.miracle.event.TextChangeEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ActivityResult;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.CommunityResult;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.MomentResult;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.SearchResult;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.UserResult;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.SearchHistoryAdapter;
import com.lanvinex.miracle.ui.adapter.SearchHotAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.GridViewWithHeaderAndFooter;
import com.lanvinex.miracle.view.ListViewCompatibleScollView;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SearchMainFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Footer under the history list, shown only when more than two entries exist. The first tap on
     * it expands the list; the next tap clears all history.
     */
    private View vFoot;
    private View vGridHead;
    public WeakReference<Activity> activityWeakReference;
    private SearchActivity activity;
    private String searchStr = "";
    private ListViewCompatibleScollView historyLv;
    private SearchHistoryAdapter mSearchAdapter;
    /**
     * Full history, newest first; this list, not the shown one, is written to preferences in
     * onPause.
     */
    private List<Serializable> historyList;
    /**
     * Backing list of the history adapter; addSearchStr and the delete listener change it together
     * with historyList so the two stay in step.
     */
    private List<Serializable> firstShowHistoryList;  //刚开始显示的历史记录
    private List<String> hotSearchList;

    /**
     * Stays false until the footer is first tapped; once true, the next footer tap clears history
     * instead of expanding.
     */
    private Boolean isAllShowHistory = false; //是否展示全部历史记录
    private int size;
    private GridViewWithHeaderAndFooter gvHotSearchView;

    private SearchHistoryAdapter.DeleteListener mOnLikeOrDelClickListener;
    private ImageView mSearchDelIv;
    private EditText mEditText;
    /**
     * Measured height of the hot-search header, set in the pre-draw listener and added to the grid
     * height computed from its rows.
     */
    private int headviewHeight;
    private LoadingDialog loadingDialog;
    private SearchHotAdapter mHotSearchAdapter;

    /**
     * Creates the fragment and attaches the given arguments; there is no other setup here.
     */
    public static SearchMainFragment getInstance(Bundle args) {
        SearchMainFragment fragment = new SearchMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDetach; while registered, onEvent receives
        // TextChangeEvent posts.
        EventBus.getDefault().register(this);
        activityWeakReference = new WeakReference<>(getActivity());
        // The host must be a SearchActivity, since this cast and the casts in findid fail
        // otherwise.
        activity = (SearchActivity) activityWeakReference.get();
        contentView = inflater.inflate(R.layout.fragment_main_search, null);
        // findid must run before initData: setListener, called from findid, creates the delete
        // listener and finds historyLv, and initCache passes both to the history adapter.
        init();
        return contentView;
    }


    private void init() {
        setPageFunction(getString(R.string.activity_search_main));
        findid();
        initData();
    }


    private void initData() {
        // The lists are created before initCache fills them and before initView hands
        // hotSearchList to its adapter.
        loadingDialog = new LoadingDialog(mContext);
        historyList = new ArrayList<>();
        firstShowHistoryList = new ArrayList<>();
        hotSearchList = new ArrayList<>();
        initCache();
        initView();
    }


    /**
     * 刷新历史数据
     */
    public void notifyHistoryAdapter() {
        // The null checks let this return quietly after onDetach has cleared the adapter and
        // lists. The footer appears only for three or more shown entries; this method can show the
        // list but never hides it.
        if (mSearchAdapter == null) {
            return;
        }
        if (firstShowHistoryList == null) {
            return;
        }
        if (firstShowHistoryList.size() <= 2) {
            vFoot.setVisibility(View.GONE);
        } else {
            vFoot.setVisibility(View.VISIBLE);
        }
        if (firstShowHistoryList.size() > 0) {
            historyLv.setVisibility(View.VISIBLE);
        }

        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * 把当前搜索词加入历史记录并刷新
     */
    public void notifyRequestAdapter() {
        // Called after a successful search; adds searchStr to both lists, then sizes the footer
        // from the full history rather than the shown list.
        if (mSearchAdapter == null) {
            return;
        }
        if (historyList == null) {
            return;
        }
        addSearchStr();
        if (historyList.size() <= 2) {
            vFoot.setVisibility(View.GONE);
        } else {
            vFoot.setVisibility(View.VISIBLE);
        }
        if (firstShowHistoryList.size() > 0) {
            historyLv.setVisibility(View.VISIBLE);
        }
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * With no activity this returns before creating the adapter, so both notify methods stay
     * no-ops.
     */
    private void initCache() {
        if (activity == null) {
            return;
        }
        //历史搜索缓存
        historyList.addAll(MiraclePrefs.getStringList(mContext, R.string.all_search_history));
        // vFoot and vGridHead belong to this instance, so each fragment inflates its own views.
        vFoot = LayoutInflater.from(activityWeakReference.get()).inflate(R.layout.foot_search_clean_history, null);
        // The footer is wrapped in a LinearLayout carrying AbsListView.LayoutParams, the kind a
        // list child uses.
        LinearLayout layout = new LinearLayout(activity);
        AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(mParams);
        layout.addView(vFoot, params);
        historyLv.addFooterView(layout);
        // An empty history hides the whole list, footer included.
        if (historyList.size() < 1) {
            historyLv.setVisibility(View.GONE);
        }
        // The adapter shows a copy, so filtering or expanding can change it without touching the
        // full history.
        firstShowHistoryList.addAll(historyList);
        mSearchAdapter = new SearchHistoryAdapter(mContext, firstShowHistoryList
                , R.layout.listitem_search_history, mOnLikeOrDelClickListener);
        historyLv.setAdapter(mSearchAdapter);

        if (historyList.size() <= 2) {
            vFoot.setVisibility(View.GONE);
        } else {
            vFoot.setVisibility(View.VISIBLE);
        }
        notifyHistoryAdapter();
    }

    private void initView() {
        vGridHead = LayoutInflater.from(mContext).inflate(R.layout.head_hot_search, null);
        // The header's height is only known once it has been measured, so the grid height is
        // computed just before its first draw.
        vGridHead.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                headviewHeight = vGridHead.getMeasuredHeight();
                // The listener removes itself, so the pre-draw sets the grid height once after the
                // header is attached; the hot list callback sets it again when data arrives.
                vGridHead.getViewTreeObserver().removeOnPreDrawListener(this);
                setGridViewHeightBasedOnChildren();
                // Returning false cancels this draw pass, so the next pass uses the new grid
                // height.
                return false;
            }
        });
        gvHotSearchView.addHeaderView(vGridHead);
        mHotSearchAdapter = new SearchHotAdapter(mContext, hotSearchList, R.layout.listitem_search_hot);
        gvHotSearchView.setAdapter(mHotSearchAdapter);
        // Starts the popular-term request; the grid is made visible only if it returns terms.
        getHotSearchList();
    }

    private void findid() {
        historyLv = (ListViewCompatibleScollView) contentView.findViewById(R.id.frag_search_history_list_lv);
        // The clear button and edit box belong to the activity's layout, not to this fragment's
        // view.
        mSearchDelIv = (((SearchActivity) getActivity())).clearButton;
        mEditText = (((SearchActivity) getActivity())).searchEditText;
        gvHotSearchView = (GridViewWithHeaderAndFooter) contentView.findViewById(R.id.hot_search_gridview);
        setListener();
    }

    private void setListener() {
        // The edit box reports the keyboard's search action to onEditorAction below.
        mEditText.setOnEditorActionListener(this);
        historyLv.setOnItemClickListener(this);
        mSearchDelIv.setOnClickListener(this);
        gvHotSearchView.setOnItemClickListener(this);
        // Removes the same index from both lists, so it relies on them holding the same entries in
        // the same order. When nothing is left, the list is hidden.
        mOnLikeOrDelClickListener = new SearchHistoryAdapter.DeleteListener() {
            @Override
            public void onDelete(int position) {
                historyList.remove(position);
                firstShowHistoryList.remove(position);
                notifyHistoryAdapter();
                if (firstShowHistoryList.size() < 1) {
                    if (historyLv.getFooterViewsCount() > 0) {
                        historyLv.setVisibility(View.GONE);
                    }
                }
            }
        };
        // This listener replaces the one set just above, so a tap on the clear button only empties
        // the search text.
        mSearchDelIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setText("");

            }
        });
    }


    /**
     * EventBus delivers text changes here; the clear button is visible only while the text is
     * non-empty.
     */
    public void onEvent(TextChangeEvent event) {
        changeStatus(event.getText().length() > 0);
    }

    private void changeStatus(boolean isEnable) {
        mSearchDelIv.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action from the search edit box is handled. Every path returns false, so
        // the event is never reported as consumed.
        if (v.getId() != R.id.frag_search_xet_search) {
            return false;
        }
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }

        searchStr = mEditText.getText().toString().trim();
        // Text that is empty after trimming gives a tip toast and sends no request.
        if (TextUtils.isEmpty(searchStr)) {
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.search_null_tips));
        } else {

            KeyboardUtil.hideKeyboard(mContext, mEditText);
            // The term is not added to history yet; notifyRequestAdapter adds it only after a
            // successful response.
            notifyHistoryAdapter();
            startSearch();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In the history list, an index equal to the shown count is the footer. With three entries
        // and no headers, positions 0 to 2 are terms and 3 is the footer. Positions beyond the
        // footer are ignored.
        switch (parent.getId()) {
            case R.id.frag_search_history_list_lv:
                if (position > firstShowHistoryList.size()) {
                    return;
                }
                position = position - historyLv.getHeaderViewsCount();
                if (firstShowHistoryList.size() > 0) {
                    if (position == firstShowHistoryList.size()) {
                        if (isAllShowHistory) {
                            //清空数据
                            firstShowHistoryList.clear();
                            historyList.clear();
                            notifyHistoryAdapter();
                        } else {
                            //改为清空历史纪录
                            TextView tvFoot = (TextView) vFoot.findViewById(R.id.foot_search_history_tv_clean_history);
                            tvFoot.setText(getString(R.string.job_clear_history_list));
                            isAllShowHistory = true;
                            //刷新适配器
                            mSearchAdapter.setExpanded(isAllShowHistory);
                            notifyHistoryAdapter();
                        }
                    } else {
                        KeyboardUtil.hideKeyboard(mContext, mEditText);
                        searchStr = firstShowHistoryList.get(position).toString();
                        // A stored empty entry shows an error tip instead of searching.
                        if (searchStr.isEmpty()) {
                            ToastUtil.showTips(mContext, mContext.getResources().getString(R.string.error_exit_tips));
                            return;
                        }
                        mEditText.setText(searchStr);
                        notifyHistoryAdapter();
                        startSearch();
                    }
                }
                break;
            case R.id.hot_search_gridview:
                // Position 0 is ignored. Other positions are reduced by one plus the header count:
                // with one header, position 3 maps to index 1, the second hot term. Out-of-range
                // results are dropped.
                if (position == 0) {
                    return;
                }
                position = position - 1 - gvHotSearchView.getHeaderViewCount();
                if (position < 0 || position >= hotSearchList.size()) {
                    return;
                }
                searchStr = hotSearchList.get(position).toString();
                mEditText.setText(searchStr);
                startSearch();
                break;
        }
    }

    /**
     * Puts searchStr at index 0 of both lists, then removes any later copies if one already
     * existed. For history [a, b, c], searching b gives [b, a, b, c], then [b, a, c]. The removal
     * loops cast each entry to String, so they require string entries.
     */
    private void addSearchStr() {
        boolean has = false;
        for (int i = 0; i < historyList.size(); i++) {
            Serializable obj = historyList.get(i);
            if (obj instanceof String) {
                if (((String) obj).equals(searchStr)) {
                    has = true;
                    break;
                }
            }
        }
        historyList.add(0, searchStr);
        firstShowHistoryList.add(0, searchStr);
        if (has) {
            // 保留刚插入的第一项，删除后面重复的关键字
            boolean needSkipFirst = false;
            Iterator<Serializable> iter = historyList.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (!needSkipFirst) {
                    needSkipFirst = true;
                    continue;
                }
                Logger.debug("data", "string = " + obj.toString());
                if (((String) obj).equals(searchStr)) {
                    iter.remove();
                }
            }


            // This loop sets the skip flag after checking each entry rather than before, with the
            // same effect: index 0 is never removed.
            needSkipFirst = false;

            Iterator<Serializable> iter1 = firstShowHistoryList.iterator();
            while (iter1.hasNext()) {
                Object obj1 = iter1.next();
                if (needSkipFirst) {
                    if (((String) obj1).equals(searchStr)) {
                        iter1.remove();
                    }
                }
                needSkipFirst = true;
            }
        }
    }

    /**
     * Rebuilds the shown list from the full history by substring match, and restores every entry
     * for an empty key. For history [apple, pear, pineapple], the key "apple" shows [apple,
     * pineapple].
     */
    private void matchSearchStr(String key) {
        firstShowHistoryList.clear();
        if (TextUtils.isEmpty(key)) {
            firstShowHistoryList.addAll(historyList);
            notifyHistoryAdapter();
            showHistory();
            return;
        }
        int len = historyList.size();
        for (int i = 0; i < len; i++) {
            if (historyList.get(i).toString().contains(key)) {
                firstShowHistoryList.add(historyList.get(i));
            }
        }
        if (firstShowHistoryList.size() > 0) {
            showHistory();
        } else {
            deleteHistory();
        }
        notifyHistoryAdapter();
    }


    private void deleteHistory() {
    }

    private void showHistory() {
    }

    @Override
    public void onDetach() {
        // Nulling the adapter and lists makes later notify calls return early; onPause runs before
        // this, so history is saved while it is still set.
        EventBus.getDefault().unregister(this);
        historyLv = null;
        mSearchAdapter = null;
        historyList = null;
        firstShowHistoryList = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Saves the full history, whatever the shown list currently holds.
        MiraclePrefs.putStringList(mContext, R.string.all_search_history, historyList);
        super.onPause();
    }

    /**
     * 准备数据，设置GridView的高度
     */
    public void setGridViewHeightBasedOnChildren() {
        // Two columns give ceil(n / 2) rows: 5 terms give 5 / 2 = 2 with remainder 1, so 3 rows.
        // Each row is measured through its first cell, at index i * 2, with unspecified size
        // specs. No terms gives 0 rows, so the grid is just the header's height.
        if (mHotSearchAdapter == null) {
            return;
        }
        int rows;
        int columns = 2;
        // 计算出有多少行，布局是两列的，
        // 首先用item的个数除以2，若余数为0，则行数为商，否则
        // 行数需要加1
        if (hotSearchList.size() % columns == 0) {
            rows = hotSearchList.size() / columns;
        } else {
            rows = hotSearchList.size() / columns + 1;
        }
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) { // 只计算每项高度*行数
            View listItem = mHotSearchAdapter.getView(i * 2, null, gvHotSearchView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = gvHotSearchView.getLayoutParams();
        params.height = totalHeight + headviewHeight;
        gvHotSearchView.setLayoutParams(params);

        mHotSearchAdapter.notifyDataSetChanged();
    }


    /*发起搜索请求*/
    public void startSearch() {
        // Shows the dialog only if it isn't already up; the success path and onFinish dismiss it.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        postToSearch();
    }


    /**
     * Builds a SearchResult from fixed sample values: four users, four club activities and two
     * moments with one image each. The empty community result is built but not passed to the
     * SearchResult.
     */
    public SearchResult getResult() {
        //伪造用户数据
        List<User> users = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            User user = new User();
            user.setnUserID(i);
            user.setStrPhoto("http://img5.duitang.com/uploads/item/201410/27/20141027124824_e4hjS.png");
            user.setStrNickName("大哥" + i);
            users.add(user);
        }
        UserResult userResult = new UserResult(users, 1);
        //伪造社团活动数据
        List<ClubActivity> clubActivities = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ClubActivity clubActivity = new ClubActivity();
            clubActivity.setnId(i);
            clubActivity.setStrPhoto("http://g.hiphotos.baidu.com/image/pic/item/0ff41bd5ad6eddc447d63bbc3edbb6fd52663347.jpg");
            clubActivity.setStrName("大哥大苏打啊十大是" + i);
            clubActivities.add(clubActivity);
        }
        ActivityResult activityResult = new ActivityResult(clubActivities, 0);

        //伪造朋友圈数据
        List<Subscription> momentList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Subscription subscription = new Subscription();
            subscription.setnTime(1231231231);
            subscription.setStrPhoto("http://img5.duitang.com/uploads/item/201410/27/20141027124824_e4hjS.png");
            List<ImageList> imageLists = new ArrayList<>();
            ImageList imageList = new ImageList();
            imageList.setStrImageUrl("http://pic.wenwen.soso.com/p/20140220/20140220232227-1223529803.jpg");
            imageLists.add(imageList);
            subscription.setImageList(imageLists);

            subscription.setStrNickName("无敌大哥" + i);
            subscription.setStrAgencyName("GUANGZHOU大学");
            subscription.setStrContent("今天天气很好啊很好啊很好啊今天天气很好啊很好啊很好啊今天天气很好啊很好啊很好啊今天天气很好啊很好啊很好啊");
            momentList.add(subscription);
        }
        MomentResult momentResult = new MomentResult(momentList, 1);

        //伪造社团数据
        List<Community> communityList = new ArrayList<>();
        CommunityResult communityResult = new CommunityResult(communityList, 1);

        SearchResult result = new SearchResult(userResult, momentResult, activityResult);
        return result;
    }

    private void postToSearch() {
        // The keyword is sent under "strKeyword"; each callback returns early when mContext is
        // null.
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("strKeyword", searchStr);

        NetClient.postAsync(mContext, "Search.allSearch",
                map, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {

                        if (mContext == null) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        // A response without search data changes nothing: no tab switch, no event
                        // and no history entry.
                        SearchResult searchResult = result.getArrData();
                        if (searchResult == null) {
                            return;
                        }
                        // The activity switches to tab 2 first, then the result is posted to
                        // EventBus subscribers, then the term is added to history.
                        activity.showTab(2);
                        EventBus.getDefault().post(new SearchEvent(searchResult));
                        loadingDialog.dismiss();
                        notifyRequestAdapter();
                    }

                    @Override
                    public void onFailure(String message) {
                        if (mContext == null) {
                            return;
                        }
                        // Failure and error only show a toast; they rely on onFinish to close the
                        // loading dialog.
                        ToastUtil.showToast(mContext, message);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (mContext == null) {
                            return;
                        }
                        Logger.info("SearchFragment", "onError::" + errorCode + " " + msg);
                        ToastUtil.showToast(mContext, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismissing here covers every outcome; after a success the dialog has
                        // already been dismissed once.
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    private void getHotSearchList() {
        // The popular-term request sends no parameters.
        TreeMap<String, Serializable> map = new TreeMap<>();

        NetClient.postAsync(mContext, "Search.hotSearch",
                map, new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {

                        if (mContext == null) {
                            return;
                        }
                        if (result == null) {
                            return;
                        }
                        List<String> arrHotSearchList = result.getArrHotSearchList();
                        if (arrHotSearchList == null) {
                            return;
                        }
                        // Terms are appended, not replaced, so the grid gets its data from this
                        // single call made in initView. The height is recomputed only after the
                        // adapter has the new items.
                        if (arrHotSearchList.size() > 0) {
                            hotSearchList.addAll(arrHotSearchList);
                            mHotSearchAdapter.notifyDataSetChanged();
                            setGridViewHeightBasedOnChildren();
                            gvHotSearchView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (mContext == null) {
                            return;
                        }
                        ToastUtil.showToast(mContext, message);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (mContext == null) {
                            return;
                        }
                        Logger.info("SearchFragment", "onError::" + errorCode + " " + msg);
                        ToastUtil.showToast(mContext, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }
        );
    }


}
