/*
 * Lists a community's activities in a pull-to-refresh list that falls back to an empty-state
 * panel. A presenter, supplied through setPresenter, is initialised with the community id when the
 * view is built and fetches data when the layout asks to refresh or load more. It pushes results
 * back through notifyListData, setLoadDataEnable, setRefreshComplete and setIsAdmin. Loading
 * starts the first time the fragment becomes visible to the user, which also fills the empty-state
 * panel according to the admin flag. Tapping an activity opens SubActivity with that activity
 * serialized into the extras.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.presenter.community2.ActivityListContract;
import com.lanvinex.miracle.ui.adapter.CommunityActivityAdapter;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunityPageActFragment extends SubBasicFragment implements ActivityListContract.ActivityListView, CustomRecyclerView.OnItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private View contentView;
    private RefreshLoadLayout rfll;
    private CustomRecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    private ViewStub emptyView;
    private HeaderFooterRecyclerAdapter mCustomRecyclerViewAdapter = null;
    private CommunityActivityAdapter mCommunityHlsAdapter;
    /**
     * Backing list shared by reference with the item adapter, so it is changed in place rather
     * than replaced.
     */
    private List<ClubActivity> hotClubActivityList;
    private ActivityListContract.ActivityListPresenter presenter;
    /**
     * Chooses between append and replace in notifyListData; while false, each non-empty result
     * replaces the list.
     */
    private boolean isLoadMore = false;
    /**
     * Stays true until the first visible hint, so the empty-panel setup and the initial refresh
     * run at most once; onDetach also clears it.
     */
    private boolean isFirst = true;

    public static final String IS_ADMIN = "is_admin";
    /**
     * Static, so every instance shares it. The presenter sets it, setEmptyViewValue reads it, and
     * onDetach resets it to false.
     */
    private static boolean isAdmin;
    private RelativeLayout layout;
    private Button sendBtn;
    private int communityId = -1;   //社团id

    public static CommunityPageActFragment getInstance(Bundle bundle) {
        CommunityPageActFragment fragment = new CommunityPageActFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_page_act, container, false);
        init();
        return contentView;
    }

    private void init() {
        findId();
        setListener();
        hotClubActivityList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCommunityHlsAdapter = new CommunityActivityAdapter(mContext, hotClubActivityList, R.layout.listitem_community);
        // Wraps the item adapter; after each data change both adapters are notified.
        mCustomRecyclerViewAdapter = new HeaderFooterRecyclerAdapter(mCommunityHlsAdapter);
        recyclerView.setAdapter(mCustomRecyclerViewAdapter);

        Bundle mBundle = getArguments();
        // Same string as CommunityManageFragment.CommunityIdKey; without it the presenter is
        // initialised with -1.
        if (mBundle != null && mBundle.containsKey("CommunityIdKey")) {
            communityId = mBundle.getInt("CommunityIdKey");
        }

        // The presenter must already be set when onCreateView runs, otherwise init skips this
        // call.
        if (null != presenter) {
            presenter.init(mContext, communityId);
        }
    }

    private void findId() {
        recyclerView = (CustomRecyclerView) contentView.findViewById(R.id.frag_community_page_crv);
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_community_page_rfll);
        nestedScrollView = (NestedScrollView) contentView.findViewById(R.id.frag_community_page_act_empty_view);

        emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
        // Inflating the stub at once yields layout, which setEmptyViewValue fills later.
        layout = (RelativeLayout) emptyView.inflate();
    }

    private void setListener() {
        rfll.setOnLoadListener(this);
        rfll.setOnRefreshListener(this);
        rfll.setEnabled(false);
        recyclerView.setOnItemClickListener(this);
    }

    @Override
    public void notifyListData(List<ClubActivity> clubActivityList) {
        // A null or empty result switches to the empty panel, and any items switch back to the
        // list.
        if (clubActivityList != null && clubActivityList.size() > 0) {
            rfll.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
            if (!isLoadMore) {
                hotClubActivityList.clear();
            }
            hotClubActivityList.addAll(clubActivityList);
            mCommunityHlsAdapter.notifyDataSetChanged();
            mCustomRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            rfll.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
            // Once a ViewStub has been inflated, its setVisibility applies to the inflated layout.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setEmptyViewValue() {
        TextView textView = (TextView) layout.findViewById(R.id.icon_text_id);
        ImageView icon = (ImageView) layout.findViewById(R.id.icon_image_id);
        sendBtn = (Button) layout.findViewById(R.id.icon_btn_id);

        // isAdmin is read here, so setIsAdmin must run before the fragment first becomes visible
        // for the admin text and button to show.
        sendBtn.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        sendBtn.setBackgroundResource(R.drawable.bg_corner_bg_white_line_yellow);
        sendBtn.setTextColor(getResources().getColor(R.color.bg_top_bar));
        sendBtn.setText(getString(R.string.official_website));
        textView.setText(getString(isAdmin ? R.string.community_no_act_text_admin : R.string.community_no_act_text));
        textView.setTextColor(getResources().getColor(R.color.gray_40));
        icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.pic_commniyt_page_no_activity));

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void setLoadDataEnable(boolean enable) {
        rfll.setLoadDataEnable(enable);
    }

    @Override
    public void setRefreshComplete() {
        rfll.setRefreshComplete();
    }

    @Override
    public void setIsAdmin(boolean isAdmin) {
        CommunityPageActFragment.isAdmin = isAdmin;
    }

    @Override
    public void setPresenter(ActivityListContract.ActivityListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetach() {
        // Keeps a reattached instance from repeating the first-visible setup.
        isFirst = false;
        isAdmin = false;
        if (null != presenter) {
            presenter.detach();
        }
        super.onDetach();
    }

    @Override
    public void onLoad() {
        if (presenter != null) {
            // true asks the presenter for more data; onRefresh passes false to reload.
            presenter.loadData(true);
        }
    }

    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.loadData(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first time the fragment is shown, this fills the empty panel and starts the header
        // refresh, then clears isFirst.
        if (isFirst && isVisibleToUser) {
            setEmptyViewValue();
            rfll.headerRefreshing();
            isFirst = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(View parent, View view, int position, int id) {
        // Clicks at or past the list size, such as position 5 in a five-item list, are ignored so
        // get cannot throw.
        if (position < hotClubActivityList.size()) {
            ClubActivity clubActivity = hotClubActivityList.get(position);
            Bundle bundle = new Bundle();
            // The fragment code and the selected activity travel to SubActivity as extras.
            bundle.putInt("FragmentID", 63);
            bundle.putSerializable("clubActivityData", clubActivity);
            Intent intent = new Intent();
            intent.setClass(mContext, SubActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
