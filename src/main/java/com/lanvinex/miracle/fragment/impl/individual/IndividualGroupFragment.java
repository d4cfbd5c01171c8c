/*
 * Shows a list of groups in a pull-to-refresh layout and leaves data, adapter creation, button
 * clicks and row taps to a GroupListPresenterImpl it builds itself. The presenter drives the
 * screen back through the GroupListView callbacks: title, adapter, right-button drawable and
 * visibility, and refresh and load state. Setup runs in a fixed order: find the views, register
 * listeners and the EventBus and build the presenter, initialize the presenter with the fragment
 * arguments, then start a header refresh. A ZoomEvent restarts that refresh, and onDetach detaches
 * the presenter and unregisters from the EventBus.
 */
package com.lanvinex.miracle.fragment.impl.individual;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.ZoomEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.presenter.community3.GroupListPresenterImpl;
import com.lanvinex.miracle.presenter.community3.GroupListView;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

public class IndividualGroupFragment extends SubBasicFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, GroupListView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {

    private RefreshLoadLayout rfll;
    private ListView listView;

    private Button backBtn;
    private Button rightBtn;
    private TextView titleTv;
    private LoadingDialog loadingDialog;

    /**
     * Built in setListener during onCreateView; the null checks in the callbacks cover calls made
     * before that.
     */
    private GroupListPresenterImpl mIndividualGroupPresenterImpl;
    /**
     * 获取实例
     */
    public static IndividualGroupFragment getInstance(Bundle arguments) {
        IndividualGroupFragment fragment = new IndividualGroupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_individual_group, container, false);
        init();
        return contentView;
    }

    private void init() {
        this.findId();
        this.setListener();
//        最后调用
        this.initData();
        // The refresh starts only after initData so the presenter already holds the fragment
        // arguments when loading begins.
        rfll.headerRefreshing();
    }

    private void findId() {
        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_individual_group_rfll);
        listView = (ListView) contentView.findViewById(R.id.frag_individual_group_lv);
        backBtn = (Button) contentView.findViewById(R.id.bt_top_bar_back);
        rightBtn = (Button) contentView.findViewById(R.id.bt_top_bar_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
    }

    private void setListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Registration here is paired with the unregister in onDetach.
        EventBus.getDefault().register(this);
        // The presenter is given this fragment as its view, so its callbacks come back to the
        // methods below.
        mIndividualGroupPresenterImpl = new GroupListPresenterImpl(this);
    }

    private void initData() {
        loadingDialog = new LoadingDialog(mContext);
        // The fragment arguments go straight to the presenter, which works out from them what to
        // load and show.
        mIndividualGroupPresenterImpl.init(mContext, getArguments());
    }


    @Override
    public void showTopTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void onLoadDataEnable(boolean bool) {
        rfll.setLoadDataEnable(bool);
    }

    @Override
    public void onRefreshComplete() {
        rfll.setRefreshComplete();
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // The adapter comes from the presenter, so the list rows are built entirely on that side.
        listView.setAdapter(adapter);
    }

    @Override
    public void onBack() {
        this.onBackPressed();
    }

    @Override
    public void setRightBtDrawable(Drawable drawable) {
        // The drawable goes on the left side of the button, and the other three compound drawables
        // are cleared.
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void showRightBt() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoad() {
        if (mIndividualGroupPresenterImpl != null) {
            // onLoad passes true for load-more, while onRefresh passes false to reload from the
            // start.
            mIndividualGroupPresenterImpl.loadData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIndividualGroupPresenterImpl != null) {
            mIndividualGroupPresenterImpl.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onClick(View v) {
        if (mIndividualGroupPresenterImpl != null) {
            // Both the back and right buttons share this listener, so the presenter tells them
            // apart from the view.
            mIndividualGroupPresenterImpl.onClick(v);
        }
    }

    @Override
    public void onRefresh() {
        if (mIndividualGroupPresenterImpl != null) {
            mIndividualGroupPresenterImpl.loadData(false);
        }
    }

    /**
     * 监听事件
     *
     * @param category
     */
    public void onEvent(ZoomEvent category) {
        // Any ZoomEvent restarts the pull-to-refresh, whatever its content.
        if (rfll != null)
            rfll.headerRefreshing();
    }


    @Override
    public void onDetach() {
        if (mIndividualGroupPresenterImpl != null) {
            // The presenter is detached before the EventBus unregister and super.onDetach.
            mIndividualGroupPresenterImpl.detach(true);
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
