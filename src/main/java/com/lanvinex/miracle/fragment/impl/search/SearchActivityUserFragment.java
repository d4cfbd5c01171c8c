/*
 * Lets the user search people for an activity, check several of them, and then add or remove the
 * checked users in one request. onCreateView registers with EventBus and reads type and activityId
 * from the arguments before inflating, so findid and setListener can use them; type 0 works with
 * friends to add and type 1 with activity users to delete. The keyboard search action starts a
 * refresh, which runs through search into getUserListTask and fills userList page by page. The
 * right-hand button sends the checked users' ids through postDelUser, and onEvent rewrites that
 * button with the current checked count. The EventBus registration lasts until onDetach.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.ExpandEvent;
import com.lanvinex.miracle.event.LogoutEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CheckableUserAdapter;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 查找用户Fragment
 */
public class SearchActivityUserFragment extends SubBasicFragment implements View.OnClickListener, TextView.OnEditorActionListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private RefreshLoadLayout p2rv;
    private List<User> userList;
    private CustomRecyclerView searchLv;
    private CheckableUserAdapter rlvAdapter;
    private ImageButton menuIb;
    private List<Serializable> historyList;
    private List<Serializable> searchHistoryList;
    private EditText mEditText;
    private TextView delBtn;
    private LoadingDialog loadingDialog;

    /**
     * Chooses the endpoints and the button label: 0 searches friends and adds them, and any other
     * value searches activity users. 1 deletes, and 2 also gives the adapter two columns instead
     * of three.
     */
    public int type;
    /**
     * Activity id sent with both the search request and the add or delete request; it is 0 when
     * the argument is absent.
     */
    private int activityId;

    public static String TYPE = "TYPE";
    public static String ACTIVITY_ID = "ACTIVITY_ID";

    private int mPage = 1;//页码,默认是第一页开始
    private String keyWord;//上一次搜索的关键字, 加载更多沿用
    private int mPageSize = 10;//每页显示的数目
    private int nUserListType = 2;
    public static final String USER_LIST_TYPE = "user_list_type";
    public static final int USER_LIST_NEWS = 0;
    public static final int USER_LIST_MY_FANS = 2;
    private String searchStr = "";

    public void getArgumentsValue() {
        // Fields keep their defaults when a key is missing, so type stays 0 and the fragment acts
        // as the add screen.
        if (mBundle != null && mBundle.containsKey(TYPE)) {
            type = mBundle.getInt(TYPE);
        }
        if (mBundle != null && mBundle.containsKey(ACTIVITY_ID)) {
            activityId = mBundle.getInt(ACTIVITY_ID);
        }
    }

    public static SearchActivityUserFragment getInstance(Bundle dataBundle) {
        SearchActivityUserFragment instance = new SearchActivityUserFragment();
        instance.setArguments(dataBundle);
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This registration pairs with the unregister in onDetach. getArgumentsValue runs before
        // init because findid and setListener branch on type.
        EventBus.getDefault().register(this);
        getArgumentsValue();
        contentView = inflater.inflate(R.layout.fragment_search_harbin_user, null);
        init();
        return contentView;
    }

    private void init() {
        findid();
        initData();
    }

    private void initData() {
        searchHistoryList = new ArrayList<>();
        historyList = new ArrayList<>();
        userList = new ArrayList<>();
        initView();
        setListener();
    }

    private void findid() {
        menuIb = (ImageButton) contentView.findViewById(R.id.frag_search_ibt_back);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.search_user_rfll);
        searchLv = (CustomRecyclerView) contentView.findViewById(R.id.search_user_crv);
        mEditText = (EditText) contentView.findViewById(R.id.frag_search_xet_search);
        delBtn = (TextView) contentView.findViewById(R.id.action_bar_tv_right);
        loadingDialog = new LoadingDialog(mContext);
        // Types other than 0 and 1 leave the right-hand button's text and visibility as the layout
        // sets them.
        switch (type) {
            case 0:
                delBtn.setText(mContext.getString(R.string.group_add));
                delBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                delBtn.setText(mContext.getString(R.string.delete));
                delBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setListener() {
        mEditText.setOnEditorActionListener(this);
        menuIb.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        p2rv.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        searchLv.setLayoutManager(layoutManager);

        p2rv.setOnLoadListener(this);
        //数据源
        int columnNumber = 3;//列数
        // Three columns by default and two for type 2; the count is passed to the adapter together
        // with a vertical layout manager.
        if (type == 2) {
            columnNumber = 2;
        }
        rlvAdapter = new CheckableUserAdapter(mContext, userList, R.layout.item_activity_user, columnNumber);
        searchLv.setAdapter(rlvAdapter);
        // Load-more starts off, and a successful reply turns it on whenever the current page is
        // below the last page.
        p2rv.setLoadDataEnable(false);//直接那上拉加载功能去掉
    }

    private String getUserIds() {
        // Joins the checked users' ids with commas and drops the trailing comma: ids 5 and 9 give
        // "5,9", and none checked gives an empty string.
        String userIds = "";
        int clickNum = rlvAdapter.getCheckedUsers().size();
        if (null != rlvAdapter) {
            for (int i = 0; i < clickNum; i++) {
                userIds += rlvAdapter.getCheckedUsers().get(i).getnUserID() + ",";
            }
        }
        if (userIds.length() > 0) {
            userIds = userIds.substring(0, userIds.length() - 1);
        }
        return userIds;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_search_ibt_back://后退
                onBackPressed();
                break;
            case R.id.action_bar_tv_right://添加、删除
                postDelUser();
                break;
        }
    }

    @Override
    public void onLoad() {
        search(true);
    }

    @Override
    public void onRefresh() {
        search(false);
    }

    private void search(boolean isLoadMore) {
        // The untrimmed box text is tested, so a keyword of spaces still searches. When the box is
        // empty, the indicator is ended because no request follows.
        if (mEditText.getText().toString().isEmpty()) {
            ToastUtil.show(mContext, getString(R.string.activity_detail_input_empty));
            p2rv.setRefreshComplete();
        } else {
            getUserListTask(isLoadMore);
        }
    }

    /**
     * 获取用户列表
     *
     * @param isLoadMore 是否是上拉加载更多
     */
    private void getUserListTask(final boolean isLoadMore) {
        // Type 0 searches friends and also sends nType 0; every other type searches the activity's
        // users.
        String postNameStr = "NewsActivity.getActivityUser";
        if (type == 0) {
            postNameStr = "NewsActivity.getFriendsLists";
        }
        //获取请求体
        TreeMap<String, Serializable> params_user_lsit = new TreeMap<>();
        // Page numbers are sent as strings; a refresh asks for page 1 and a load-more for mPage +
        // 1.
        params_user_lsit.put("nPage", String.valueOf(isLoadMore ? mPage + 1 : 1));//页码
        params_user_lsit.put("nPageSize", String.valueOf(mPageSize));//每页显示的数目
        params_user_lsit.put("nActivityID", activityId);//活动ID
        // A refresh reads the text in the box, and a load-more reuses the text of the earlier pages.
        if (!isLoadMore) {
            keyWord = mEditText.getText().toString();
        }
        params_user_lsit.put("strKeyWord", keyWord);
        if (type == 0) {
            params_user_lsit.put("nType", 0);
        }
        NetClient.postAsync(mContext, postNameStr, params_user_lsit, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A refresh empties the list first so the reply replaces it, while a load-more
                // appends to it.
                if (!isLoadMore) {
                    userList.clear();//先清空
                }
                if (result == null) return;
                if (type == 0) {
                    // The reply field read here matches the endpoint that type selected.
                    userList.addAll(result.getGetFriendsLists());
                } else {
                    userList.addAll(result.getArrActivityUsers());
                }
                // mPage takes the server's current page, so at page 2 of 3 load-more stays on and
                // the next load asks for page 3.
                mPage = result.getnCurPage();
                p2rv.setLoadDataEnable(mPage < result.getnMaxPage());
                if (rlvAdapter != null) {
                    rlvAdapter.notifyDataSetChanged();
                    // Checked users are reset with each new result, so the count starts from zero
                    // for the rows now shown.
                    rlvAdapter.getCheckedUsers().clear();
                }
                // After a load-more this toast appears only when the whole list is empty, not when
                // just the new page is.
                if (userList.size() == 0) {
                    ToastUtil.show(mContext, getString(R.string.activity_search_empty));
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(mContext, msg);
                // Failure and error both empty the list and the checks instead of keeping the
                // earlier results.
                userList.clear();
                if (rlvAdapter != null) {
                    rlvAdapter.notifyDataSetChanged();
                    rlvAdapter.getCheckedUsers().clear();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh or load indicator started by the pull or the search key is ended
                // here.
                p2rv.setRefreshComplete();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.info("SearchFragment", "onError::" + code + " " + msg);
                ToastUtil.show(mContext, msg);
                userList.clear();
                if (rlvAdapter != null) {
                    rlvAdapter.notifyDataSetChanged();
                    rlvAdapter.getCheckedUsers().clear();
                }
            }
        });
    }

    /**
     * 添加或删除任务用户
     */
    private void postDelUser() {
        String job_url = "";
        switch (type) {
            case 0:
                job_url = "NewsActivity.activityApply";//手动添加
                break;
            case 1:
                job_url = "NewsActivity.activityCancel";//手动删除
                break;
        }
        // With nothing checked, only a toast shows and no request is sent. Otherwise the loading
        // dialog is shown unless it is already showing.
        if (rlvAdapter.getCheckedUsers().size() == 0) {
            Toast.makeText(mContext, getString(R.string.activity_please_to_select), Toast.LENGTH_SHORT).show();
            return;
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        TreeMap<String, Serializable> params_user_lsit = new TreeMap<>();
        params_user_lsit.put("nActivityID", activityId);
        // nUserID carries all checked ids as one comma-separated string built by getUserIds.
        params_user_lsit.put("nUserID", getUserIds());
        NetClient.postAsync(mContext, job_url, params_user_lsit, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // On success the screen is closed first; then LogoutEvent and ExpandEvent are
                // posted to EventBus subscribers, and a toast for the add or delete is shown.
                onBackPressed();
                EventBus.getDefault().post(new LogoutEvent());
                EventBus.getDefault().post(new ExpandEvent());
                if (type == 0) {
                    Toast.makeText(mContext, getString(R.string.activity_user_add_success), Toast.LENGTH_SHORT).show();
                } else if (type == 1) {
                    Toast.makeText(mContext, getString(R.string.activity_user_del_success), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog shown before the request is dismissed here.
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers posted events of this fragment's type to this method. The label
     * gets the checked count in brackets, so with three checked the add screen shows the add text
     * followed by (3).
     */
    public void onEvent(SearchActivityUserFragment data) {
        int num = rlvAdapter.getCheckedUsers().size();
        switch (type) {
            case 0:
                if (num == 0) {
                    delBtn.setText(mContext.getString(R.string.group_add));
                } else {
                    delBtn.setText(mContext.getString(R.string.group_add) + "(" + num + ")");
                }
                break;
            case 1:
                if (num == 0) {
                    delBtn.setText(mContext.getString(R.string.delete));
                } else {
                    delBtn.setText(mContext.getString(R.string.delete) + "(" + num + ")");
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.debug("data", "onEditorAction");
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The keyboard is hidden first and a header refresh is then started; returning true
            // consumes the search action.
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            Logger.debug("data", "headerRefreshing()");
            p2rv.headerRefreshing();
            return true;
        }
        return false;
    }

    private void initView() {
    }
}
