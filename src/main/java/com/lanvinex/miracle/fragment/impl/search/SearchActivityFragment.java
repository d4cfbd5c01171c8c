/*
 * Searches club activities by keyword and shows them in a pull-to-refresh list under a tip header.
 * init inflates and finds the views, and setOnListener then wires the listeners, builds the header
 * and adapter, and reads the starting keyword from the arguments, so init must run first. Refresh
 * and load-more both go to getClubActivityList, which posts the keyword with a page number and
 * then either replaces or appends to clubActivityList. searchStr changes only from the arguments
 * or the keyboard search action, so typing alone does not change what a pull-to-refresh sends.
 * Tapping a row opens that activity's detail in SubActivity.
 */
package com.lanvinex.miracle.fragment.impl.search;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter5;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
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
 * 查找任务
 */
public class SearchActivityFragment extends AbstractFragment
        implements TextView.OnEditorActionListener,
        CustomRecyclerView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Argument key for the keyword to search on open; when it is present and non-empty, initData
     * starts a refresh at once.
     */
    public static final String SEARCH_KEY_WORD = "search_key_word";
    /**
     * Argument key for whether the cancel text is shown; it stays shown when the key is absent.
     */
    public static final String IS_SHOW_RIGHT = "is_show_right";
    private RefreshLoadLayout rfLL;//负责下拉刷新|上拉加载操作的视图
    private CustomRecyclerView mRecyclerView; //负责具体呈现的视图
    private List<ClubActivity> clubActivityList = new ArrayList<>();//动态数据
    private ClubActivityAdapter5 clubActivityAdapter;
    private ImageButton backIb;
    private EditText mEditText;
    private ImageView deleteIb;
    private TextView cancelTv;
    private Button sendBtn;

    private int nClickPosition;
    private View headView;

    /**
     * Last page the server reported as current; a load-more asks for the page after it, and each
     * non-empty reply overwrites it.
     */
    private int mPage = 1;//页码,默认是第一页开始
    private int mPageSize = 10;//每页显示的数目
    /**
     * Keyword last submitted, not the live text in the box; when it is empty, getClubActivityList
     * stops without sending a request.
     */
    private String searchStr = "";
    private boolean isShowRight = true;
    private HeaderFooterRecyclerAdapter customRecyclerViewAdapter;

    public static SearchActivityFragment getInstance(Bundle bundle) {
        SearchActivityFragment instance = new SearchActivityFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_activity, null);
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

    // 初始化列表头部和适配器
    private void initHeadView() {
        // The list stays hidden until a reply brings at least one activity, so before that the
        // screen shows only the search bar.
        mRecyclerView.setVisibility(View.GONE);
        clubActivityAdapter = new ClubActivityAdapter5(getActivity(), clubActivityList, R.layout.listitem_community);
        headView = LayoutInflater.from(mContext).inflate(R.layout.head_search_tips, null);
        TextView aboutTv = (TextView) headView.findViewById(R.id.head_search_tips);
        aboutTv.setText(getString(R.string.about_act));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addHeaderView(headView);
        // The activity adapter is wrapped so the tip header takes the first position and the rows
        // follow it, which is why onItemClick subtracts the header count.
        customRecyclerViewAdapter=new HeaderFooterRecyclerAdapter(clubActivityAdapter);
        mRecyclerView.setAdapter(customRecyclerViewAdapter);
    }

    @Override
    public void setOnListener() {
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        backIb.setOnClickListener(this);
        deleteIb.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        mRecyclerView.setOnItemClickListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the box holds text; the search keyword itself is
                // not updated here.
                changeStatus(s.length() > 0);
                Logger.info("SearchFragment", s.toString());
            }
        });
        initHeadView();
        initData();
    }

    private void changeStatus(boolean status) {
        deleteIb.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    //获取从上个页面传递过来的数据
    private void initData() {
        // Each value keeps its default when its key is absent: an empty keyword and a visible
        // cancel text.
        if (mBundle != null) {
            if (mBundle.containsKey(SEARCH_KEY_WORD)) {
                searchStr = mBundle.getString(SEARCH_KEY_WORD);
            }
            if (mBundle.containsKey(IS_SHOW_RIGHT)) {
                isShowRight = mBundle.getBoolean(IS_SHOW_RIGHT);
            }
        }
        mEditText.setText(searchStr);
        // INVISIBLE rather than GONE keeps the cancel text's space in the layout when it is
        // hidden.
        cancelTv.setVisibility(isShowRight ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(searchStr)) {
            //有数据的话，则执行刷新
            rfLL.headerRefreshing();
        }
        // The keyboard is shown whether or not a keyword arrived, so the user can type or edit it
        // at once.
        KeyboardUtil.showSoftInput(mContext, mEditText, getActivity());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_search_activity_ibt_back://返回
                onBackPressed();
                break;
            case R.id.frag_search_activity_iv_del://清空
                mEditText.setText("");
                break;
            case R.id.frag_search_activity_select_cancel://取消
                onBackPressed();
                break;
        }
    }

    @Override
    public void onLoad() { //上拉加载
        getClubActivityList(true);
    }

    @Override
    public void onRefresh() {//下拉刷新
        getClubActivityList(false);
    }

    /**
     * 获取社团活动列表
     *
     * @param isLoadMore 是否是上拉加载
     */
    private void getClubActivityList(final boolean isLoadMore) {
        // With no keyword, the indicator is ended here because no request, and so no onFinish,
        // follows.
        if (TextUtils.isEmpty(searchStr)) {
            rfLL.setRefreshComplete();
            return;
        }
        // TreeMap keeps the parameters ordered by key. A refresh asks for page 1 and a load-more
        // for mPage + 1, so with mPage = 2 it requests page 3.
        TreeMap<String, Serializable> map = new TreeMap<>();
        map.put("nPage", isLoadMore ? mPage + 1 : 1);//页码
        map.put("nPageSize", mPageSize);
        map.put("nUserid", NetClient.getUserId());//用户id
        map.put("strSearch", searchStr);//搜索关键字
        NetClient.postAsync(mContext, "OrgActivity.orgActivitySearch", map, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // onDetach nulls rfLL, so a reply that arrives after detach is dropped here before
                // any view is touched.
                if (rfLL == null) return;
                if (result == null)
                    return;
                TextView aboutTv = (TextView) headView.findViewById(R.id.head_search_tips);
                // An nIsRecommend of 1 selects the second tip text for the header, and any other
                // value selects the first.
                int code = result.getnIsRecommend();
                aboutTv.setText(code == 1 ? getString(R.string.search_act_text2) : getString(R.string.search_act_text1));

                List<ClubActivity> clubActivities = result.getActivities();
                if (clubActivities != null && !clubActivities.isEmpty()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    if (!isLoadMore) {
                        clubActivityList.clear();//先清空
                    }
                    // The server time in the reply is cast to int and set on every activity of
                    // this page as its current time.
                    int time = (int) result.getnTime();
                    for (ClubActivity clubActivity : clubActivities) {
                        clubActivity.setnCurrentTime(time);
                        clubActivityList.add(clubActivity);
                    }
                    // Load-more stays enabled only while the current page is below the last: page
                    // 3 of 3 turns it off, and page 2 of 3 keeps it on.
                    mPage = result.getnCurPage();
                    rfLL.setLoadDataEnable(mPage < result.getnMaxPage());
                    clubActivityAdapter.notifyDataSetChanged();
                } else if (!isLoadMore) {
                    ToastUtil.show(mContext, getString(R.string.job_list_nothing));
                    mRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(getActivity(), msg);
            }

            @Override
            public void onFinish() {
                // The indicator is ended here behind the same detach check that onSuccess uses.
                if (rfLL != null) rfLL.setRefreshComplete();
                super.onFinish();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * 滚动到列表顶部
     */
    @Override
    public void backToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The network callbacks test these fields to skip work after detach, and the list is also
        // cleared and dropped.
        rfLL = null;
        mRecyclerView = null;
        if (clubActivityList != null) {
            clubActivityList.clear();
            clubActivityList = null;
        }
        clubActivityAdapter = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key of this box acts. The text is trimmed, so a keyword of spaces alone
        // counts as empty and shows a tip instead of searching.
        if (v.getId()== R.id.frag_search_activity_et_search&&actionId== EditorInfo.IME_ACTION_SEARCH){
            rfLL.setVisibility(View.VISIBLE);
            searchStr = mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(searchStr)) {
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.search_null_tips));
            }else {
                rfLL.headerRefreshing();
                KeyboardUtil.hideSoftInput(mContext,mEditText);
            }
        }
        // Returning false does not consume the action, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    public void onItemClick(View parent, View view, int position, int id) {
        // Positions include the header rows. With one header, position 0 is the header and gives
        // -1, and position 1 maps to clubActivityList index 0.
        int pos=position-mRecyclerView.getHeaderViewsCount();
        if(pos<0){
            return;
        }
        if (pos < clubActivityList.size()) {
            ClubActivity currentClubActivity = clubActivityList.get(pos);//指定的点击过后的对象
            Bundle bundle = new Bundle();
            // The bundle carries fragment number 105, the activity's classify id and the activity
            // itself for SubActivity to read.
            bundle.putInt("FragmentID", 105);
            bundle.putLong(GroupDetailPresenter.classifyIdKey, clubActivityList.get(pos).getnClassifyID());
            bundle.putSerializable(GroupDetailPresenter.clubDetailKey, currentClubActivity);
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
