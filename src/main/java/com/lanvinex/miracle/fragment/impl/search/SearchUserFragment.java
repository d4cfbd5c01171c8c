/*
 * Runs a user search screen: the search box text becomes a paged keyword query, and the results
 * fill a list below a tips header. The IME search action and pull-to-refresh fetch page 1, and
 * load-more fetches the next page through the same request method. Tapping a row opens that user
 * in SubActivity, and the adapter's follow button goes through FollowUserHelper. Follow-status
 * changes posted on the EventBus as PayloadEvent are copied into the loaded users, so the list
 * stays in step with changes made elsewhere.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.PayloadEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.ui.subscription.adapter.UserAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 搜索用户
 */
public class SearchUserFragment extends SubBasicFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Argument key whose string prefills the search box and becomes the first query.
     */
    public static final String SEARCH_KEY_WORD = "search_key_word";

    /**
     * Last page the server reported as loaded; load-more asks for mPage + 1 and a refresh asks for
     * page 1.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    /**
     * The query actually sent to the server; it changes only from the arguments or when the search
     * action fires, so typing alone starts no request.
     */
    private String searchStr = "";

    private ImageButton backIb;// 返回
    private ImageView deleteIb;// 删除按钮
    private EditText mEditText;
    private TextView cancelTv;// 取消
    private ListView searchLv;
    private RefreshLoadLayout refreshLayout;// 下拉刷新和加载更多
    private UserAdapter mUserAdapter;// 适配器
    private View headView;

    /**
     * Backing list shared by the adapter, the item click handler and the follow handler; adapter
     * positions index straight into it.
     */
    private List<User> userList;

    /**
     * Assigned in setListener, which findId runs before initData hands it to the adapter, so the
     * adapter receives a non-null listener.
     */
    private UserAdapter.OnAttentionClickListener onAttentionListener;

    /**
     * Creates the fragment with the given arguments, which may carry SEARCH_KEY_WORD.
     */
    public static SearchUserFragment getInstance(Bundle bundle) {
        SearchUserFragment searchFragment = new SearchUserFragment();
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_user, null);
        init();
        return contentView;
    }

    private void init() {
        findId();
        initData();
    }

    private void initData() {
        // The list stays hidden until a response returns at least one user.
        searchLv.setVisibility(View.GONE);
        // Paired with the unregister in onDetach; while registered, onEvent receives PayloadEvent
        // posts.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            if (getArguments().containsKey(SEARCH_KEY_WORD)) {
                searchStr = getArguments().getString(SEARCH_KEY_WORD);
            }
        }
        // Setting the text fires afterTextChanged, which shows the delete button when a keyword
        // was passed in.
        mEditText.setText(searchStr);
        userList = new ArrayList<>();
        headView = LayoutInflater.from(mContext).inflate(R.layout.head_search_tips, null);
        TextView tv = (TextView) headView.findViewById(R.id.head_search_tips);
        tv.setText(getString(R.string.about_user));
        // The header counts as list position 0, so onItemClick subtracts getHeaderViewsCount
        // before indexing userList.
        searchLv.addHeaderView(headView);
        mUserAdapter = new UserAdapter(mContext, userList, onAttentionListener);// 设置adapter
        searchLv.setAdapter(mUserAdapter);

        KeyboardUtil.showKeyboard(mContext, mEditText, getActivity());
    }

    private void findId() {
        backIb = (ImageButton) contentView.findViewById(R.id.frag_search_user_ibt_back);
        deleteIb = (ImageView) contentView.findViewById(R.id.frag_search_user_iv_del);
        refreshLayout = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_user_list_p2rv);
        searchLv = (ListView) contentView.findViewById(R.id.frag_search_user_list_lv);
        mEditText = (EditText) contentView.findViewById(R.id.frag_search_user_et_search);
        cancelTv = (TextView) contentView.findViewById(R.id.frag_search_user_select_cancel);
        setListener();
    }

    private void setListener() {
        backIb.setOnClickListener(this);
        deleteIb.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        searchLv.setOnItemClickListener(this);
        mEditText.setOnEditorActionListener(this);

        onAttentionListener = new UserAdapter.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(final int position) {
                // The position comes from the adapter and indexes userList directly, with no
                // header offset.
                final User user = userList.get(position);
                // Does nothing for users whose follow status is 1 or for the signed-in user, whose
                // numeric id is compared as a string with NetClient's id.
                if (user.getnUserFollowStatus() == 1 || NetClient.getUserId().equals(String.valueOf(user.getnUserID()))) {
                    return;
                }

                new FollowUserHelper(mContext, user, new FollowUserHelper.FollowCallback() {
                    @Override
                    public void onFollowChanged() {
                        // Redraws rows after FollowUserHelper reports a change to the user it was
                        // given.
                        mUserAdapter.notifyDataSetChanged();
                    }
                }).requestFollow();
            }
        };

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button is visible only while the box holds at least one character.
                changeStatus(s.length() > 0);
                Logger.info("SearchFragment", s.toString());
            }
        });
        // Starts the first refresh; if searchStr is still empty when the request method runs, it
        // just ends the refresh and sends nothing.
        refreshLayout.headerRefreshing();
    }

    private void changeStatus(boolean hasText) {
        deleteIb.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frag_search_user_ibt_back:
                onBackPressed();
                break;
            case R.id.frag_search_user_iv_del:
                // Clearing the text fires afterTextChanged with length 0, which hides this delete
                // button again.
                mEditText.setText("");
                break;
            case R.id.frag_search_user_select_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.frag_search_user_et_search) {
            // Only the IME search action triggers a query; an empty or blank trimmed text shows a
            // toast instead of refreshing.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshLayout.setVisibility(View.VISIBLE);
                searchStr = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(searchStr)) {
                    ToastUtil.show(mContext, mContext.getResources().getString(R.string.search_null_tips));
                } else {
                    refreshLayout.headerRefreshing();
                    KeyboardUtil.hideKeyboard(mContext, mEditText);
                }
            }
        }
        // Returning false leaves the editor action unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
        // Converts the list position to a userList index; tapping the header gives -1 and returns
        // after hiding the keyboard.
        int position = posi - searchLv.getHeaderViewsCount();
        KeyboardUtil.hideKeyboard(mContext, mEditText);
        if (position < 0) return;
        if (userList != null && userList.size() > 0 && position < userList.size()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass(getActivity(), SubActivity.class);
            // SubActivity receives the tapped user's id and nickname with FragmentID 44.
            bundle.putInt("rcuserid", userList.get(position).getnUserID());
            bundle.putString("rcname", userList.get(position).getStrNickName());
            bundle.putInt("FragmentID", 44);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    @Override
    public void onLoad() {
        // Load-more path: requests the page after mPage and appends the results.
        getUserListTask(true);
    }

    @Override
    public void onRefresh() {
        // Refresh path: requests page 1 and replaces the list once the response arrives.
        getUserListTask(false);
    }

    private void getUserListTask(final boolean loadMore) {
        // With no query, the spinner is stopped at once so the refresh layout does not stay in its
        // loading state.
        if (TextUtils.isEmpty(searchStr)) {
            refreshLayout.setRefreshComplete();
            return;
        }

        TreeMap<String, Serializable> params = new TreeMap<>();

        // For example, with mPage at 3, load-more sends nPage 4, while a refresh always sends 1.
        params.put("nPage", String.valueOf(loadMore ? (mPage + 1) : 1));
        params.put("nPageSize", String.valueOf(mPageSize));
        params.put("nUserID", NetClient.getUserId());
        params.put("nType", String.valueOf(2));
        params.put("strKeyWords", searchStr);
        NetClient.postAsync(mContext, "News.getUserRelationList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (result == null) return;

                // The clear happens only after a successful response, so old results stay on
                // screen while a refresh is in flight.
                if (!loadMore) {//不是加载更多，就是刷新
                    mPage = 1;
                    userList.clear();
                }

                TextView tips = (TextView) headView.findViewById(R.id.head_search_tips);
                // The header text depends on the server's nIsRecommend flag: a value of 1 picks
                // the second tips string.
                tips.setText(result.getnIsRecommend() == 1 ? getString(R.string.search_user_text2) : getString(R.string.search_user_text1));

                List<User> userList1 = result.getArrUserRelationList();
                if (userList1 != null) {
                    if (userList1.size() > 0) {
                        SearchUserFragment.this.userList.addAll(userList1);
                        searchLv.setVisibility(View.VISIBLE);
                        // The page number is taken from the server's nCurPage. Load-more stays on
                        // while it is below nMaxPage, for example current 2 of max 5, and turns
                        // off at 5 of 5.
                        mPage = result.getnCurPage();
                        refreshLayout.setLoadDataEnable(mPage >= result.getnMaxPage() ? false : true);
                    } else {
                        // An empty page shows a toast and hides the whole list, on load-more as
                        // well as on refresh; a null list leaves everything unchanged.
                        ToastUtil.show(mContext, getString(R.string.job_list_nothing));
                        searchLv.setVisibility(View.GONE);
                    }
                }
                mUserAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Guards against a callback that arrives after the fragment has lost its context.
                if (mContext != null) {
                    ToastUtil.show(mContext, errorMsg);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                Logger.info("SearchFragment", "onError::" + statusCode + " " + errorMsg);
            }

            @Override
            public void onFinish() {
                if (null != refreshLayout) {
                    // Ends the refresh or load spinner whatever the outcome, as long as the layout
                    // exists.
                    refreshLayout.setRefreshComplete();
                }
                super.onFinish();
            }
        });
    }

    /**
     * EventBus delivers PayloadEvent here by method name; only User payloads affect the list.
     */
    public void onEvent(PayloadEvent event) {
        if (event != null) {
            updateUserList(event.getPayload());
        }
    }


    private void updateUserList(Serializable payload) {
        if (payload instanceof User && mUserAdapter != null) {
            normalChangeRelation((User) payload);
            mUserAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Copies the payload's follow status onto every loaded user with the same id, so duplicates
     * across pages all update.
     */
    private void normalChangeRelation(User payload) {
        if (userList != null && userList.size() > 0) {
            for (User n : userList) {
                if (n.getnUserID() == payload.getnUserID()) {
                    n.setnUserFollowStatus(payload.getnUserFollowStatus());
                }
            }
        }
    }


    @Override
    public void onDetach() {
        // Unregisters before detaching so EventBus holds no reference to a detached fragment.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
