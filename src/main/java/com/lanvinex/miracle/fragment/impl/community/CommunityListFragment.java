/*
 * Shows the organization list as a thin view over CommunityListPresenter. The fragment finds the
 * views and forwards clicks, spinner picks, item taps, refresh and load-more to the presenter. It
 * also implements CommunityListView, so the presenter can set the title, top-bar buttons, header
 * spinners and adapter. init runs findId, setListener and initData in that order, then starts a
 * header refresh whose listener triggers the first load. A CommunityEvent from EventBus restarts
 * the refresh, and onDetach detaches the presenter and unregisters from EventBus.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.presenter.community2.CommunityListPresenter;
import com.lanvinex.miracle.presenter.community2.CommunityListPresenterImpl;
import com.lanvinex.miracle.presenter.community2.CommunityListView;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.view.CustomRecyclerView;
import com.lanvinex.miracle.view.DropBoxBean;
import com.lanvinex.miracle.view.DropBoxSpinner;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Function : 社团的列表
 */
public class CommunityListFragment extends SubBasicFragment implements View.OnClickListener,
        CommunityListView, CustomRecyclerView.OnItemClickListener, DropBoxSpinner.OnShakeItemClickListener, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private CustomRecyclerView listView;
    private RefreshLoadLayout rfll;
    /**
     * The four filter spinners live in headView, which enters the list only when the presenter
     * calls addHeadView.
     */
    private DropBoxSpinner spinnerSchool, spinnerType, spinnerState, spinnerTime;
    private View headView;
    private TextView titleTv;

    private ImageButton backBtn, rightBtn, rightLeftBtn;
    private LoadingDialog loadingDialog;
    /**
     * Created in setListener; the listener callbacks check it for null before forwarding.
     */
    private CommunityListPresenter mCommunityListPresenter;

    public static CommunityListFragment getInstance(Bundle bundle) {
        CommunityListFragment communityListFragment = new CommunityListFragment();
        communityListFragment.setArguments(bundle);
        return communityListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_list, container, false);
        init();
        return contentView;
    }

    /**
     * Order matters: setListener creates the presenter that initData calls, so swapping them would
     * call a null presenter; the refresh comes last so listeners and presenter exist when
     * onRefresh runs.
     */
    private void init() {
        findId();
        setListener();
        initData();
        rfll.headerRefreshing();
    }

    private void findId() {
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_community_list_rfll);
        listView = (CustomRecyclerView) contentView.findViewById(R.id.frag_community_list_lv);

        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        rightBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
        rightLeftBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);

        // headView is inflated without a parent, and its spinners are found inside it rather than
        // in contentView.
        headView = View.inflate(mContext, R.layout.header_community_list, null);
        spinnerSchool = (DropBoxSpinner) headView.findViewById(R.id.sp_school_head_community_list);
        spinnerType = (DropBoxSpinner) headView.findViewById(R.id.sp_type_head_community_list);
        spinnerState = (DropBoxSpinner) headView.findViewById(R.id.sp_status_head_community_list);
        spinnerTime = (DropBoxSpinner) headView.findViewById(R.id.sp_time_head_community_list);
    }

    private void setListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightLeftBtn.setOnClickListener(this);
        spinnerSchool.setOnItemSelectedListener(this);
        spinnerType.setOnItemSelectedListener(this);
        spinnerState.setOnItemSelectedListener(this);
        spinnerTime.setOnItemSelectedListener(this);
        listView.setOnItemClickListener(this);
        // Registered here and unregistered in onDetach, so CommunityEvents reach only an attached
        // fragment.
        EventBus.getDefault().register(this);
        mCommunityListPresenter = new CommunityListPresenterImpl(this);

    }

    private void initData() {
        listView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        loadingDialog = new LoadingDialog(mContext);
        // getArguments returns the bundle set in getInstance, so the presenter sees exactly what
        // the caller passed.
        mCommunityListPresenter.init(mContext, getArguments());
    }

    //-------CommunityListView-----
    @Override
    public void showTopTitle(String title) {
        // Called by the presenter, like the other CommunityListView methods down to refresh; each
        // one only updates a view found in findId.
        titleTv.setText(title);
    }

    @Override
    public void onLoadDataEnable(boolean isEnable) {
        rfll.setLoadDataEnable(isEnable);
    }

    @Override
    public void onRefreshComplete() {
        rfll.setRefreshComplete();
    }

    @Override
    public void setAdapter(HeaderFooterRecyclerAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void setRightLeftIbtDrawable(int drawableID) {
        rightLeftBtn.setImageResource(drawableID);
    }

    @Override
    public void showRightLeftIbt() {
        rightLeftBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRightIbtDrawable(int drawableID) {
        rightBtn.setImageResource(drawableID);
    }

    @Override
    public void showRightIbt() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void addHeadView() {
        // Adding the header raises getHeaderViewsCount, which onItemClick subtracts before passing
        // a position on.
        listView.addHeaderView(headView);
    }

    @Override
    public void setSpinnerSchoolData(List<DropBoxBean> data) {
        spinnerSchool.setData(data, R.drawable.selector_item_bg, 3);
    }

    @Override
    public void setSpinnerTypeData(List<DropBoxBean> data) {
        spinnerType.setData(data, R.drawable.selector_item_bg, 3);
    }

    @Override
    public void setSpinnerStateData(List<DropBoxBean> data) {
        spinnerState.setData(data, R.drawable.selector_item_bg, 3);
    }

    @Override
    public void setSpinnerTimeData(List<DropBoxBean> data) {
        spinnerTime.setData(data, R.drawable.selector_item_bg, 3);
    }

    @Override
    public void refresh() {
        // Lets the presenter reload page 1 through the same refresh path the user triggers, ending
        // in onRefresh and loadData(false).
        rfll.headerRefreshing();
    }

    //------RefreshLoadLayout.OnLoadListener
    @Override
    public void onLoad() {
        if (mCommunityListPresenter != null) {
            // true asks the presenter for the next page; onRefresh passes false to reload from the
            // start.
            mCommunityListPresenter.loadData(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCommunityListPresenter != null) {
            mCommunityListPresenter.onClick(v);
        }
    }

    //--------RefreshLoadLayout.OnRefreshListener
    @Override
    public void onRefresh() {
        if (mCommunityListPresenter != null) {
            mCommunityListPresenter.loadData(false);
        }
    }

    @Override
    public void onItemSelect(View spinner, int id, int position) {
        if (mCommunityListPresenter != null) {
            // Only the spinner view and the selected id are passed on; the position argument is
            // dropped.
            mCommunityListPresenter.onSpinnerSelected(spinner, id);
        }
    }

    @Override
    public void onDetach() {
        if (mCommunityListPresenter != null) {
            // The presenter is detached before EventBus unregistration and before super.onDetach
            // runs.
            mCommunityListPresenter.detach(true);
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * 社团列表变化后刷新列表
     *
     * @param event 社团列表变化event
     */
    public void onEvent(CommunityEvent event) {
        if (rfll != null) {
            // Any CommunityEvent restarts the refresh, reloading the list from page 1.
            rfll.headerRefreshing();
        }
    }

    @Override
    public void onItemClick(View parent, View view, int position, int id) {
        if (mCommunityListPresenter != null) {
            // Turns a list position into a data index, e.g. with one header a tap on position 1
            // becomes 0, and a tap on the header becomes -1.
            position = position - listView.getHeaderViewsCount();
            mCommunityListPresenter.onItemClick(parent, view, position, id);
        }
    }
}
