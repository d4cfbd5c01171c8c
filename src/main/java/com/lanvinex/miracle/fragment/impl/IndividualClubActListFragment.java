/*
 * Shows a paged list of club activities, either for the logged-in user or for another user whose
 * id arrives in the arguments under OTHER_USER_ID_KEY. init inflates the layout and finds the
 * views, then setOnListener wires the listeners, builds the adapters and calls initData. initData
 * picks the title and a per-user cache key, shows any cached first page and posts a refresh.
 * Refresh and load-more both go through getClubActivityList, which posts
 * "OrgActivity.myOrgActivityList". On success it replaces or extends clubActivityList, updates
 * curPage and the load-more switch, and caches refresh results. setOnListener must run after init
 * because it uses the views found there.
 */
package com.lanvinex.miracle.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.AbstractFragment;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.ui.adapter.ClubActivityAdapter5;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class IndividualClubActListFragment extends AbstractFragment implements CustomRecyclerView.OnItemClickListener,RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private RefreshLoadLayout rfLL;
    private CustomRecyclerView mRecyclerView;
    private Button backBtn, sendBtn;
    private TextView titleTv;
    public static final String OTHER_USER_ID_KEY = "OTHER_USER_ID_KEY";
    /**
     * -1 means no other user was passed in, so requests and the cache key use
     * NetClient.getUserId() instead; initData overwrites it from the bundle when the key is
     * present.
     */
    private int userId = -1;//默认登录用户id为空
    private List<ClubActivity> clubActivityList = new ArrayList<>();
    private ClubActivityAdapter5 clubActivityAdapter;
    /**
     * Holds the page number the server last returned; load-more asks for curPage + 1, while a
     * refresh always asks for page 1.
     */
    private int curPage = 1; // 当前页码
    private final int pageCount = 10; // 页面大小
    private HeaderFooterRecyclerAdapter customRecyclerViewAdapter;
    private ViewStub emptyView;
    /**
     * Shared-preference key for the cached first page, built in initData from the
     * individual_club_list_cache string followed by the user id.
     */
    private String cacheStr;

    public static IndividualClubActListFragment getInstance(Bundle bundle) {
        IndividualClubActListFragment fragment = new IndividualClubActListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_individual_club_act, null);
        rfLL = (RefreshLoadLayout) contentView.findViewById(R.id.frag_individual_club_act_rll);
        mRecyclerView = (CustomRecyclerView) contentView.findViewById(R.id.frag_individual_club_act_lv);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        return contentView;
    }


    /**
     * Inflates the empty-state ViewStub and fills in its text and image. A ViewStub can be
     * inflated only once, so a second call throws; the caller catches that and only makes the stub
     * visible. The send button is hidden and its click handler does nothing.
     */
    private void setEmptyViewValue() {
        RelativeLayout relativeLayout = (RelativeLayout) emptyView.inflate();
        TextView text = (TextView) relativeLayout.findViewById(R.id.icon_text_id);
        ImageView image = (ImageView) relativeLayout.findViewById(R.id.icon_image_id);
        sendBtn = (Button) relativeLayout.findViewById(R.id.icon_btn_id);
        sendBtn.setVisibility(View.GONE);
        String txt;
        // The message differs between the user's own empty list and another user's empty list.
        if (userId == -1) {
            txt = getString(R.string.no_activity_text);
        } else {
            txt = getString(R.string.other_no_activity_text);
        }
        text.setText(txt);
        image.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_no_activity));
        sendBtn.setText(getString(R.string.send_activity));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Wraps ClubActivityAdapter5 in HeaderFooterRecyclerAdapter, and both read clubActivityList,
     * so any change to that list followed by clubActivityAdapter.notifyDataSetChanged() reaches
     * the screen.
     */
    private void initHeadView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        clubActivityAdapter = new ClubActivityAdapter5(getActivity(), clubActivityList, R.layout.listitem_community);
        customRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(clubActivityAdapter);
        mRecyclerView.setAdapter(customRecyclerViewAdapter);
    }

    @Override
    public void setOnListener() {
        rfLL.setOnRefreshListener(this);
        rfLL.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        mRecyclerView.setOnItemClickListener(this);

        // initHeadView must come before initData, because initCacheList calls notifyDataSetChanged
        // on clubActivityAdapter, which would still be null otherwise.
        initHeadView();
        initData();
    }

    private void initData() {
        if (mBundle != null && mBundle.containsKey(OTHER_USER_ID_KEY)) {
            userId = mBundle.getInt(OTHER_USER_ID_KEY);
            titleTv.setText(getString(R.string.info_he_activity));
        } else {
            titleTv.setText(getString(R.string.info_my_activity));
        }

        // For user id 42, for example, the key is the cache string with "42" appended, so each
        // user's list is cached separately.
        cacheStr = getString(R.string.individual_club_list_cache);
        if (userId == -1) {
            cacheStr = cacheStr + NetClient.getUserId();
        } else {
            cacheStr = cacheStr + userId;
        }
        initCacheList();

        headerRefreshing();
    }

    /**
     * Shows the cached first page before the network answer arrives; an empty preference value
     * leaves the list empty. The refresh that follows clears the list before adding items, so
     * cached rows are not duplicated.
     */
    private void initCacheList() {
        String resultJson = SharedPrefsUtil.getString(mContext, cacheStr);
        if (TextUtils.isEmpty(resultJson)) {
            return;
        }
        Result<Object> result = ResultParser.parseResult(resultJson);
        List<ClubActivity> mClubActivityList = result.getActivities();
        if (mClubActivityList != null && !mClubActivityList.isEmpty()) {
            clubActivityList.addAll(mClubActivityList);
            clubActivityAdapter.notifyDataSetChanged();
        }
        backToTop();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_top_bar_back) {
            onBackPressed();
        }
    }


    @Override
    public void onLoad() {
        getClubActivityList(true);
    }

    @Override
    public void onRefresh() {
        getClubActivityList(false);
    }


    /**
     * nPage comes from isLoadMore: with curPage 3, a load-more sends 4, while a refresh sends 1.
     * nUserid is sent as a String for the logged-in user but as an Integer for another user.
     */
    private void getClubActivityList(final boolean isLoadMore) {
        TreeMap<String,Serializable> map = new TreeMap<>();
        if (userId == -1) {
            map.put("nUserid", String.valueOf(NetClient.getUserId()));
        } else {
            map.put("nUserid", userId);
        }
        map.put("nPage", isLoadMore ? (curPage + 1) : 1);
        map.put("nPageSize", pageCount);
        NetClient.postAsync(getActivity().getApplicationContext(), "OrgActivity.myOrgActivityList", map, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // rfLL is set to null in onDetach, so a response that arrives after detaching is
                // dropped here.
                if (rfLL == null) {
                    return;
                }
                List<ClubActivity> temp = result.getActivities();
                if (temp == null || temp.isEmpty()) {
                    // An empty page on load more keeps the items already shown and stops loading.
                    if (isLoadMore && !clubActivityList.isEmpty()) {
                        rfLL.setLoadDataEnable(false);
                        return;
                    }
                    // Otherwise an empty page hides the list and shows the empty view.
                    // Inflating a second time throws, and the catch just shows the stub
                    // again.
                    try {
                        setEmptyViewValue();
                    } catch (Exception e) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    rfLL.setVisibility(View.GONE);
                } else {
                    rfLL.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (!isLoadMore) {
                        clubActivityList.clear();
                    }
                    for (ClubActivity mode : temp) {
                        // Stamps each item with the server time from this response, narrowed to
                        // int.
                        mode.setnCurrentTime((int) result.getnTime());
                        clubActivityList.add(mode);
                    }
                    curPage = result.getnCurPage();
                    // With nCurPage 2 and nMaxPage 5, load-more stays on; with 5 and 5 it is
                    // turned off.
                    boolean loadEnable = curPage < result.getnMaxPage();
                    rfLL.setLoadDataEnable(loadEnable);
                    clubActivityAdapter.notifyDataSetChanged();

                    // Only refresh results, which are page 1, are cached, so the cache holds what
                    // initCacheList restores on the next visit.
                    if (!isLoadMore) {
                        SharedPrefsUtil.putResult(getActivity().getApplicationContext(), cacheStr, result);
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // Failures only show a toast and leave the list as it was; onFinish still ends the
                // refresh indicator.
                ToastUtil.showMessage(getActivity(), errMsg);
            }

            @Override
            public void onError(int statusCode, String errMsg) {
                ToastUtil.showMessage(getActivity(), errMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (rfLL != null) {
                    rfLL.setRefreshComplete();
                }
            }

        });
    }


    /**
     * Posting to rfLL's queue starts the refresh after the view is attached and laid out. The
     * runnable rechecks rfLL in case the fragment detached in between.
     */
    public void headerRefreshing() {
        rfLL.post(new Runnable() {
            @Override
            public void run() {
                if (rfLL != null) {
                    rfLL.setRefreshing(true);
                    getClubActivityList(false);
                }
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
     * Drops the view, list and adapter references; later network callbacks test rfLL and return
     * early instead of touching them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        rfLL = null;
        mRecyclerView = null;
        if (clubActivityList != null) {
            clubActivityList.clear();
            clubActivityList = null;
        }
        clubActivityAdapter = null;
    }

    @Override
    public void onItemClick(View view, View itemView, int position, int id) {
        // Adapter positions count header rows, so the header count is subtracted to index
        // clubActivityList. The size check skips rows past the data, such as a footer.
        position = position - mRecyclerView.getHeaderViewsCount();
        if (position < clubActivityList.size()) {
            ClubActivity mode = clubActivityList.get(position);
            Bundle bundle = new Bundle();
            // SubActivity receives the fragment id and the tapped activity as a serializable
            // extra.
            bundle.putInt("FragmentID", 63);
            bundle.putSerializable("clubActivityData", mode);
            Intent intent = new Intent();
            intent.setClass(getActivity(), SubActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


}
