/*
 * Searches communities by keyword through the "Organization.getOrganizationList" call and shows
 * them in a paged list under a header tip line. init inflates the views and calls initData, which
 * builds the adapter over the shared datas list, reads an optional starting keyword from the
 * arguments and fetches page 1 if one was given. The search key, pull-to-refresh and load-more all
 * go through getData, which replaces or appends to datas and stores the server's current page in
 * nPage. When a keyword matches nothing, the list shows the server's recommendation list with a
 * different header text.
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
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.adapter.CommunityAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.KeyboardUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SearchCommunityFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    /**
     * Argument key for the starting keyword; getInstance callers put it in the bundle to open the
     * screen with a search already run.
     */
    public static final String SEARCH_KEY_WORD = "search_key_word";
    private EditText searchEd;
    private ImageButton backBtn;
    private ImageView clearBtn;
    private RefreshLoadLayout rll;
    private ListView listview;
    private CommunityAdapter2 adapter;
    /**
     * Last page number reported by the server; load-more asks for nPage + 1, while a refresh
     * always asks for page 1.
     */
    private int nPage = 1;
    /**
     * Backing list shared with the adapter; only the success callback changes it, and it calls
     * notifyDataSetChanged after each change.
     */
    private List<Community> datas;
    /**
     * Stays null until it comes from the arguments or the search key; getData leaves strKeywords
     * out whenever it is empty.
     */
    private String searchStr;
    private View headerView;


    public static SearchCommunityFragment getInstance(Bundle bundle) {
        SearchCommunityFragment instance = new SearchCommunityFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_community, null);
        backBtn = (ImageButton) contentView.findViewById(R.id.frag_search_community_ibt_back);
        searchEd = (EditText) contentView.findViewById(R.id.frag_search_community_et_search);
        clearBtn = (ImageView) contentView.findViewById(R.id.frag_search_community_iv_del);
        rll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_search_community_rll);
        listview = (ListView) contentView.findViewById(R.id.frag_search_community_lv);
        initData();
        return contentView;
    }

    /**
     * The adapter and headerView must exist before getData runs, because the success callback
     * writes to both.
     */
    void initData() {
        datas = new ArrayList<Community>();
        adapter = new CommunityAdapter2(mContext, datas, R.layout.item_club_info);
        listview.setAdapter(adapter);
        if (getArguments() != null && getArguments().containsKey(SEARCH_KEY_WORD))
            searchStr = getArguments().getString(SEARCH_KEY_WORD);
        // With no keyword argument this sets null, which leaves the field empty.
        searchEd.setText(searchStr);
        initHeadData();
        // A null keyword skips the first fetch; an empty-string keyword still fetches, just
        // without strKeywords.
        if(searchStr!=null)
            getData(false);
        KeyboardUtil.showKeyboard(mContext, searchEd,getActivity());
    }

    /**
     * The header is added hidden and only becomes visible after the first successful response.
     */
    void initHeadData(){
        headerView = LayoutInflater.from(mContext).inflate(R.layout.head_search_tips, null);
        TextView head_search_tips = (TextView) headerView.findViewById(R.id.head_search_tips);
        head_search_tips.setText(getString(R.string.about_community));
        listview.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_search_community_ibt_back:
                onBackPressed();
                break;
            case R.id.frag_search_community_iv_del:
                // Clearing the text fires the TextWatcher, which hides this button; the list
                // itself is left as it was.
                searchEd.setText("");
                break;
        }
    }

    @Override
    public void setOnListener() {
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        searchEd.setOnEditorActionListener(this);
        searchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the field holds text.
                if (editable.length() > 0)
                    clearBtn.setVisibility(View.VISIBLE);
                else
                    clearBtn.setVisibility(View.GONE);
            }
        });
        listview.setOnItemClickListener(this);
        rll.setOnRefreshListener(this);
        rll.setOnLoadListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take the first positions, so the tap position is shifted; with one header,
        // tapping the second row gives 2 - 1 = 1, and a tap on the header gives -1 and is ignored.
        int headerViewsCount = listview.getHeaderViewsCount();
        position -= headerViewsCount;
        if (position < 0 || datas.size() == 0)
            return;
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        // The intent carries the integer 130 under "FragmentID" and the tapped Community under
        // "CommunityModelKey".
        bundle.putInt("FragmentID", 130);
        bundle.putParcelable("CommunityModelKey", datas.get(position));
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoad() {
        getData(true);
    }

    @Override
    public void onRefresh() {
        getData(false);
    }

    @Override
    public void onDetach() {
        // Cancels requests started with mContext before the fragment leaves its activity.
        NetClient.cancelRequests(mContext);
        super.onDetach();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the search action from the search field is handled; returning false lets the
        // default editor handling go on.
        if (view.getId() == R.id.frag_search_community_et_search
                && actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The keyword is trimmed and stored even when it is empty, so whitespace-only input
            // shows the toast, and a later refresh then sends no strKeywords.
            searchStr = searchEd.getText().toString().trim();
            if (TextUtils.isEmpty(searchStr))
                ToastUtil.show(mContext, mContext.getResources().getString(R.string.search_null_tips));
            else {
                if (rll != null)
                    rll.headerRefreshing();
                getData(false);
                KeyboardUtil.hideKeyboard(mContext,searchEd);
            }
        }

        return false;
    }

    public void getData(final boolean isMore){
        // TreeMap keeps the request parameters ordered by key.
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        if (!TextUtils.isEmpty(searchStr))
            params.put("strKeywords", searchStr);
        // Example: after page 2 is loaded, load-more asks for page 3 and refresh asks for page 1.
        params.put("nPage", isMore ? nPage + 1 : 1);
        params.put("nPageSize", AppConstants.PAGE_SIZE);
        NetClient.postAsync(mContext, "Organization.getOrganizationList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Returns early if the views were torn down before the response arrived.
                if (result == null || rll == null)
                    return;
                List<Community> arrOrganizationList = result.getArrOrganizationList();
                // On an empty or missing result the list is replaced by the recommendation list,
                // even during load-more, so items appended earlier are dropped.
                if(arrOrganizationList==null||arrOrganizationList.size()==0){
                    headerView.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) headerView.findViewById(R.id.head_search_tips);
                    tv.setText(getString(R.string.search_community_text2));
                    datas.clear();
                    if (result.getArrOrganizationRecommendList() != null)
                        datas.addAll(result.getArrOrganizationRecommendList());
                    adapter.notifyDataSetChanged();
                }
                else {
                    headerView.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) headerView.findViewById(R.id.head_search_tips);
                    tv.setText(getString(R.string.about_community));
                    // Load-more appends the new page; a refresh replaces the whole list.
                    if (isMore) {
                        datas.addAll(arrOrganizationList);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        datas.clear();
                        datas.addAll(arrOrganizationList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The server decides the page number; with current 2 of max 5 load-more stays
                // enabled, and at 5 of 5 it is turned off.
                nPage = result.getnCurPage();
                rll.setLoadDataEnable(nPage < result.getnMaxPage() ? true : false);
            }

            @Override
            public void onFailure(String desc) {
                // Failures only show a toast; datas and nPage are left as they were.
                ToastUtil.show(getActivity(),desc);
            }

            @Override
            public void onError(int tag, String desc) {
                ToastUtil.show(getActivity(), desc);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator once the request ends, provided the layout still
                // exists.
                if (rll != null) rll.setRefreshComplete();
            }
        });
    }
}
