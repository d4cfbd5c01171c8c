/*
 * Searches groups by keyword through the "Search.classifySearch" call and shows the Classify
 * results in a paged list; tapping a row opens its detail in SubActivity. onCreateView calls init,
 * which runs findId (views and listeners) and then initData (EventBus registration, arguments,
 * header and adapter). Requests start only from the refresh layout's callbacks: onRefresh fetches
 * page 1 and onLoad fetches the next page, and both stop early while searchStr is empty. The
 * search key and a starting keyword call p2rv.headerRefreshing rather than fetching directly. The
 * registration on the default EventBus in initData is matched by the unregister in onDetach.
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
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.ui.adapter.ClassifyAdapter3;
import com.lanvinex.miracle.ui.base.SubActivity;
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
 * 搜索小组
 */
public class SearchGroupFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private RefreshLoadLayout p2rv;
    /**
     * Page last reported by the server; load-more asks for mPage + 1.
     */
    private int mPage = 1;
    /**
     * Sent as a string in every request, together with the page number.
     */
    private int mPageSize = 10;
    private ListView searchLv;
    private ClassifyAdapter3 classifyAdapter;
    private List<Classify> classifyList;
    /**
     * Starts empty, so getclassifyListTask returns at once until a keyword is set.
     */
    private String searchStr = "";
    /**
     * Set from IS_SIMPLE; when true the cancel text is made INVISIBLE, which hides it but keeps
     * its space in the layout.
     */
    private boolean isSimple = false;
    private TextView cancelTv;

    private ImageButton backIb;
    private ImageView deleteIb;
    private EditText mEditText;
    public static final String SEARCH_KEY_WORD = "search_key_word";
    public static final String IS_SIMPLE = "IS_SIMPLE";
    /**
     * Replaced with a new Bundle on every valid row tap.
     */
    private Bundle bundle;

    /**
     * The bundle may hold SEARCH_KEY_WORD for a starting search and IS_SIMPLE to hide the cancel
     * text.
     */
    public static SearchGroupFragment getInstance(Bundle bundle) {
        SearchGroupFragment instance = new SearchGroupFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_group, null);
        init();
        return contentView;
    }

    /**
     * findId must run first, because initData writes to the views it looks up.
     */
    private void init() {
        findId();
        initData();
    }

    private void initData() {
        // Paired with the unregister in onDetach.
        EventBus.getDefault().register(this);

        if (getArguments() != null && getArguments().containsKey(SEARCH_KEY_WORD))
            searchStr = getArguments().getString(SEARCH_KEY_WORD);
        if (getArguments() != null && getArguments().containsKey(IS_SIMPLE))
            isSimple = getArguments().getBoolean(IS_SIMPLE);
        mEditText.setText(searchStr);
        cancelTv.setVisibility(isSimple ? View.INVISIBLE : View.VISIBLE);
        classifyList = new ArrayList<>();
        View headerview = LayoutInflater.from(mContext).inflate(R.layout.head_search_tips, null);
        TextView head_search_tips = (TextView) headerview.findViewById(R.id.head_search_tips);
        head_search_tips.setText(getString(R.string.about_group));
        // Unlike the header in the community search, this header is visible from the start with
        // the about_group text.
        searchLv.addHeaderView(headerview);
        classifyAdapter = new ClassifyAdapter3(mContext, classifyList, R.layout.listitem_individual_group);
        searchLv.setAdapter(classifyAdapter);
        // A non-empty starting keyword only starts the refresh indicator here; no request is made
        // directly.
        if (!TextUtils.isEmpty(searchStr))
            p2rv.headerRefreshing();
        KeyboardUtil.showKeyboard(mContext, mEditText, getActivity());
    }


    private void findId() {
        backIb = (ImageButton) contentView.findViewById(R.id.frag_search_user_ibt_back);
        deleteIb = (ImageView) contentView.findViewById(R.id.frag_search_user_iv_del);
        p2rv = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_user_list_p2rv);
        searchLv = (ListView) contentView.findViewById(R.id.frag_search_user_list_lv);
        mEditText = (EditText) contentView.findViewById(R.id.frag_search_user_et_search);
        cancelTv = (TextView) contentView.findViewById(R.id.frag_search_user_select_cancel);
        // The list stays hidden until a response returns a non-empty page.
        searchLv.setVisibility(View.GONE);
        setListener();
    }


    private void setListener() {
        backIb.setOnClickListener(this);
        deleteIb.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        p2rv.setOnRefreshListener(this);
        p2rv.setOnLoadListener(this);
        searchLv.setOnItemClickListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeStatus(editable.length() > 0);
                Logger.info("SearchFragment", editable.toString());
            }
        });

        // Header rows shift positions; with one header, tapping the third row gives 3 - 1 = 2. The
        // bounds check drops header taps and anything past the list, and the detail screen gets
        // 105 as FragmentID plus the group's activity id, classify id and name.
        searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerViewsCount = searchLv.getHeaderViewsCount();
                position -= headerViewsCount;
                if (position >= 0 && classifyList.size() > position) {
                    bundle = new Bundle();
                    bundle.putInt("FragmentID", 105);
                    bundle.putString(GroupDetailPresenter.activityIdKey, classifyList.get(position).getActivityid());
                    bundle.putLong(GroupDetailPresenter.classifyIdKey, classifyList.get(position).getClassifyid());
                    bundle.putString(GroupDetailPresenter.classifyNameKey, classifyList.get(position).getName());
                    mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
                }
            }
        });
    }

    /**
     * The delete icon shows only while the field holds text.
     */
    private void changeStatus(boolean isShowDelete) {
        if (isShowDelete) {
            deleteIb.setVisibility(View.VISIBLE);
        } else {
            deleteIb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_search_user_ibt_back:
                onBackPressed();
                break;
            // Clearing the text hides this icon through the TextWatcher; the results stay.
            case R.id.frag_search_user_iv_del:
                mEditText.setText("");
                break;
            case R.id.frag_search_user_select_cancel:
                onBackPressed();
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.frag_search_user_et_search
                && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The refresh layout is shown even when the input turns out empty.
            p2rv.setVisibility(View.VISIBLE);
            // The trimmed keyword is stored even when empty, so a later refresh then returns
            // early.
            searchStr = mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(searchStr)) {
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.search_null_tips));
            } else {
                p2rv.headerRefreshing();
                KeyboardUtil.hideKeyboard(mContext, mEditText);
            }
        }

        // Returning false lets the default editor handling go on.
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        searchLv.getHeaderViewsCount();
        KeyboardUtil.hideKeyboard(mContext, mEditText);
    }

    @Override
    public void onLoad() {
        getclassifyListTask(true);

    }

    @Override
    public void onRefresh() {
        getclassifyListTask(false);
    }

    /**
     * Fetches one page of groups for searchStr; isLoadMore chooses between the next page and page
     * 1.
     */
    private void getclassifyListTask(final boolean isLoadMore) {
        if (TextUtils.isEmpty(searchStr)) {
            // The indicator is stopped on the early return so it does not keep spinning without a
            // request.
            p2rv.setRefreshComplete();
            return;
        }
        TreeMap<String, Serializable> params = new TreeMap<>();
        // Example: with mPage 1, load-more sends "2" and refresh sends "1", both as strings.
        params.put("nPage", String.valueOf(isLoadMore ? mPage + 1 : 1));
        params.put("nPageSize", String.valueOf(mPageSize));
        params.put("nUserID", NetClient.getUserId());
        params.put("strKeyword", searchStr);
        NetClient.postAsync(mContext, "Search.classifySearch", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A refresh resets the page and empties the list before the new items are added;
                // load-more keeps the old items.
                if (!isLoadMore) {
                    mPage = 1;
                    classifyList.clear();
                }
                List<Classify> classifylist = result.getArrClassifyList();
                // A null list changes nothing on screen; an empty list shows a toast and hides the
                // list.
                if (classifylist != null) {
                    if (classifylist.size() > 0) {
                        classifyList.addAll(classifylist);
                        searchLv.setVisibility(View.VISIBLE);
                        classifyAdapter.addSelectedPositions(5);
                        classifyAdapter.addSelectedPositions(5);
                        classifyAdapter.addSelectedPositions(5);
                        classifyAdapter.addSelectedPositions(1);
                        // The server sets the page; current 2 of max 3 keeps load-more on, and 3
                        // of 3 turns it off.
                        mPage = result.getnCurPage();
                        p2rv.setLoadDataEnable(mPage < result.getnMaxPage() ? true : false);
                        classifyAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(mContext, getString(R.string.job_list_nothing));
                        searchLv.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String desc) {
                // Guarded so that no toast is attempted once mContext is gone.
                if (mContext != null)
                    ToastUtil.show(mContext, desc);
            }

            @Override
            public void onError(int tag, String desc) {
                Logger.info("SearchFragment", "onError::" + tag + " " + desc);
                if (mContext != null)
                    ToastUtil.show(mContext, desc);
            }

            @Override
            public void onFinish() {
                // Stops the indicator on every outcome, provided the layout still exists.
                if (p2rv != null) p2rv.setRefreshComplete();
                super.onFinish();
            }
        });
    }


    @Override
    public void onDetach() {
        // Matches the registration made in initData.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Empty handler; this EventBus needs at least one public onEvent method on a registered
     * object, or register throws.
     */
    public void onEvent(PayloadEvent event) {
    }

}
