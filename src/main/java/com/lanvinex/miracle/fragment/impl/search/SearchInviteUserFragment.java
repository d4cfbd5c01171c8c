/*
 * Searches users by keyword so they can be invited into an organization, and shows the matches in
 * a paged list that supports pull-to-refresh and load-more. init inflates the layout, reads the
 * keyword, organization id and show-right flag from mBundle through getValue, and looks up the
 * views. setOnListener uses those views, so it has to run after init; it wires the listeners,
 * builds the adapter, and starts a refresh if a keyword was passed in. Refresh and load-more both
 * go through getUserList, which posts the query and merges the response into userList, the list
 * the adapter shares. onDetach nulls the views and lists, and the network callbacks check for that
 * before touching them.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.UserListAdapter;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 邀请加入社区搜索用户
 */
public class SearchInviteUserFragment extends AbstractFragment implements
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Keys that getValue reads from mBundle; a caller puts them in the Bundle handed to
     * getInstance.
     */
    public static final String ORG_ID = "ORG_ID";
    public static final String SEARCH_KEY_WORD = "search_key_word";
    public static final String IS_SHOW_RIGHT = "is_show_right";

    private List<User> dataList;

    /**
     * Page number last reported by the server. A refresh always requests page 1, and a load-more
     * requests mPage + 1.
     */
    private int mPage = 1;
    private int mPageSize = AppConstants.PAGE_SIZE;

    private RefreshLoadLayout rfLL;
    private CustomRecyclerView mRecyclerView;

    private ImageButton backIb;
    private ImageView deleteIb;
    private EditText mEditText;
    private TextView cancelTv;

    /**
     * Keyword sent with every request. While it is empty, getUserList ends the refresh and sends
     * nothing.
     */
    private String searchStr = "";

    private UserListAdapter userAdapter;

    /**
     * The same list instance is passed to the adapter, so results are added to it in place and
     * then announced with notifyDataSetChanged.
     */
    private List<User> userList;

    private Button sendBtn;

    /** 社团 id */
    private int nOrgId;

    /**
     * Stays true unless mBundle explicitly carries IS_SHOW_RIGHT.
     */
    private boolean isShowRight = true;

    /**
     * Stores the given bundle as the fragment arguments. A null bundle is allowed, and then
     * getValue keeps every default.
     */
    public static SearchInviteUserFragment getInstance(Bundle bundle) {
        SearchInviteUserFragment fragment = new SearchInviteUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_community_user, null);

        // Runs before initHeadView and initData, which pass nOrgId and isShowRight to the adapter
        // and put searchStr into the edit box.
        getValue();

        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_act_rll);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.frag_search_act_lv);

        backIb = (ImageButton) contentView.findViewById(R.id.frag_search_activity_ibt_back);
        deleteIb = (ImageView) contentView.findViewById(R.id.frag_search_activity_iv_del);
        mEditText = (EditText) contentView.findViewById(R.id.frag_search_activity_et_search);
        cancelTv = (TextView) contentView.findViewById(R.id.frag_search_activity_select_cancel);

        return contentView;
    }

    private void setEmptyViewValue() {
        sendBtn.setText(getString(R.string.send_activity));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Creates both lists and the adapter. This must happen before any request completes, because
     * onSuccess writes into dataList and userList.
     */
    private void initHeadView() {
        dataList = new ArrayList<>();
        userList = new ArrayList<>();

        userAdapter = new UserListAdapter(mContext, userList,
                R.layout.item_community_invite_user_isadmin);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        userAdapter.setOrganizationId(nOrgId);
        userAdapter.setShowRight(isShowRight);
        mRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Each value is overwritten only when its key is present. Without ORG_ID, nOrgId keeps the int
     * default of 0 and is sent as-is in the request.
     */
    public void getValue() {
        if (mBundle != null) {
            if (mBundle.containsKey(SEARCH_KEY_WORD)) {
                searchStr = mBundle.getString(SEARCH_KEY_WORD);
            }

            if (mBundle.containsKey(IS_SHOW_RIGHT)) {
                isShowRight = mBundle.getBoolean(IS_SHOW_RIGHT);
            }

            if (mBundle.containsKey(ORG_ID)) {
                nOrgId = mBundle.getInt(ORG_ID);
            }
        }
    }

    @Override
    public void setOnListener() {
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        backIb.setOnClickListener(this);
        deleteIb.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the box has text. For example, typing "a" shows
                // it, and deleting back to "" hides it.
                changeStatus(s.length() > 0);
                Logger.info("SearchFragment", s.toString());
            }
        });

        initHeadView();
        initData();
    }

    private void changeStatus(boolean isOpen) {
        deleteIb.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting the text fires afterTextChanged, so the clear icon matches the initial keyword. A
     * refresh starts only when the keyword is non-empty.
     */
    private void initData() {
        mEditText.setText(searchStr);
        cancelTv.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(searchStr)) {
            rfLL.headerRefreshing();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_search_activity_ibt_back:
                onBackPressed();
                break;
            case R.id.frag_search_activity_iv_del:
                // Clearing the text hides the clear icon through the text watcher. It does not
                // reset searchStr or the loaded results.
                mEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Both list gestures share one request path; the flag decides between appending and replacing.
     */
    @Override
    public void onLoad() {
        getUserList(true);
    }

    @Override
    public void onRefresh() {
        getUserList(false);
    }

    /**
     * Builds the query from the current searchStr, nOrgId and page state. A TreeMap keeps the
     * parameters in key order.
     */
    private void getUserList(final boolean isLoadMore) {
        if (TextUtils.isEmpty(searchStr)) {
            rfLL.setRefreshComplete();
            return;
        }

        TreeMap<String, Serializable> map = new TreeMap<>();
        // Example: after page 2 has loaded, mPage is 2, so load-more asks for page 3, while a
        // refresh asks for page 1.
        map.put("nPage", isLoadMore ? mPage + 1 : 1);
        map.put("nPageSize", mPageSize);
        map.put("nUserID", NetClient.getUserId());
        map.put("nOrganizationID", nOrgId);
        map.put("nType", 1);
        map.put("strKeyWords", searchStr);

        NetClient.postAsync(mContext, "Organization.getUserRelationList", map,
                new HttpCallbackAdapter() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // rfLL becomes null in onDetach, so a response that arrives after detach
                        // is ignored.
                        if (rfLL == null) {
                            return;
                        }

                        if (result == null) {
                            return;
                        }

                        mRecyclerView.setVisibility(View.VISIBLE);

                        // A refresh replaces the shown results. A load-more appends after the
                        // existing ones.
                        if (!isLoadMore) {
                            userList.clear();
                        }

                        dataList.clear();
                        // dataList now refers to the list from this response, and its users are
                        // appended to userList.
                        dataList = result.getArrUserRelationList();
                        if (!dataList.isEmpty()) {
                            userList.addAll(dataList);
                        }

                        // Example: nCurPage 3 with nMaxPage 3 turns load-more off, while nCurPage
                        // 2 with nMaxPage 3 leaves it on.
                        mPage = result.getnCurPage();
                        rfLL.setLoadDataEnable(mPage >= result.getnMaxPage() ? false : true);
                        if (userAdapter != null) {
                            userAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // getActivity is null once the fragment is detached, so no toast is shown
                        // then.
                        if (getActivity() != null) {
                            ToastUtil.show(getActivity(), errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (getActivity() != null) {
                            ToastUtil.show(getActivity(), errorMsg);
                        }
                    }

                    // Ends the refresh or load indicator after the request finishes. rfLL may
                    // already be null after detach.
                    @Override
                    public void onFinish() {
                        if (rfLL != null) {
                            rfLL.setRefreshComplete();
                        }
                        super.onFinish();
                    }
                });
    }

    @Override
    public void backToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollTo(0, 0);
        }
    }

    /**
     * Drops the views and clears the lists so pending callbacks find nulls. The guards in
     * onSuccess and onFinish rely on this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rfLL = null;
        mRecyclerView = null;
        if (userList != null) {
            userList.clear();
            userList = null;
        }
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        userAdapter = null;
    }

    /**
     * Reacts only to the search action on the search box. The keyword is trimmed, so "  " counts
     * as empty and shows a tip instead of searching. Returning false leaves the IME's default
     * handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.frag_search_activity_et_search:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    rfLL.setVisibility(View.VISIBLE);
                    searchStr = mEditText.getText().toString().trim();

                    if (TextUtils.isEmpty(searchStr)) {
                        ToastUtil.show(mContext, mContext.getResources().getString(R.string.search_null_tips));

                    } else {
                        // Starts a header refresh on rfLL, whose refresh listener is this
                        // fragment's onRefresh, so page 1 is fetched with the new keyword.
                        rfLL.headerRefreshing();
                        KeyboardUtil.hideKeyboard(mContext, mEditText);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the position past any header rows. A negative result means a header was tapped,
        // and that is ignored.
        int pos = position - mRecyclerView.getHeaderViewsCount();
        if (pos < 0) {
            return;
        }

        userList.size();
    }
}
