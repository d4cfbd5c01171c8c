/*
 * Lists communities with four drop-down filters (area, school, type, size) in a list header,
 * acting as the view half of an MVP pair whose model holds the community list and the filter
 * values. setOnListener registers the listeners, subscribes to EventBus, configures the spinners,
 * builds the adapter over the model's list and starts a header refresh. The refresh layout's
 * onRefresh and onLoad callbacks ask the presenter for a first or next page. The
 * AllCommunityContract view methods let the presenter update the title, top buttons, spinner data,
 * load-more state and adapter. Choosing a filter stores it in the model and starts another header
 * refresh. A posted CommunityEvent replaces the matching row in place, and onDetach destroys the
 * presenter and unsubscribes.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.model.Community;
import com.lanvinex.miracle.presenter.community.AllCommunityContract;
import com.lanvinex.miracle.presenter.community.AllCommunityModelImpl;
import com.lanvinex.miracle.presenter.community.AllCommunityPresenterImpl;
import com.lanvinex.miracle.presenter.base.BaseMvpFragment;
import com.lanvinex.miracle.ui.adapter.CommunityAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.DropBoxSpinner;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 社区列表
 * 
 */
public class ClubMoudleListFragment
        extends BaseMvpFragment<AllCommunityPresenterImpl, AllCommunityModelImpl> implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener, AllCommunityContract.AllCommunityView,
        DropBoxSpinner.OnClildListItemClickListener, DropBoxSpinner.OnShakeItemClickListener,
        RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private RefreshLoadLayout rfll;// Pull to refresh Layout
    private LoadingDialog loadingDialog;// 加载动画
    private TextView titleTv;// 顶部标题栏
    private ImageButton
            backBtn,
            rightBtn,
            rightLeftBtn;// 返回按钮、右边按钮
    private ListView listView;
    private View headView;// 筛选栏
    /**
     * These spinners live in headView, not in contentView.
     */
    private DropBoxSpinner
            spinnerAdress,
            spinnerSchool,
            spinnerType,
            spinnerSize;// 地区、学校、类型、规模筛选
    private CommunityAdapter2 commonClubInfoListAdapter;// 社区列表Adapter
    /**
     * Created in initData with this fragment as callback, so messages run handleMessage on the
     * looper of the thread that called initData.
     */
    private Handler handler;

    public static ClubMoudleListFragment getInstance(Bundle bundle) {
        ClubMoudleListFragment fragment = new ClubMoudleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated against the container but not attached; the caller adds the
        // returned view.
        contentView = inflater.inflate(R.layout.fragment_clubmoudle_all_list,
                container, false);
        init();
        return contentView;
    }

    private void init() {
        findId();
    }

    private void findId() {
        rfll = (RefreshLoadLayout) contentView
                .findViewById(R.id.frag_moudle_all_list_rfll);
        listView = (ListView) contentView.findViewById(R.id.frag_moudle_all_list_lv);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        rightBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
        rightLeftBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        // The filter bar is inflated on its own and added to the list as a header in initAdapter,
        // so its spinners are looked up through headView.
        headView = View.inflate(mContext, R.layout.header_community_info_list, null);
        spinnerAdress = (DropBoxSpinner) headView.findViewById(R.id.sp_adress_head_community_list);
        spinnerSchool = (DropBoxSpinner) headView.findViewById(R.id.sp_school_head_community_list);
        spinnerType = (DropBoxSpinner) headView.findViewById(R.id.sp_type_head_community_list);
        spinnerSize = (DropBoxSpinner) headView.findViewById(R.id.sp_size_head_community_list);
    }

    @Override
    public void setOnListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightLeftBtn.setOnClickListener(this);
        spinnerAdress.setOnItemSelectedListener(this);
        spinnerSchool.setOnItemSelectedListener(this);
        spinnerType.setOnItemSelectedListener(this);
        spinnerSize.setOnItemSelectedListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0, so tapping the first community (position 1) gives
                // index 0; tapping the header gives -1 and is ignored.
                int pos = position - listView.getHeaderViewsCount();
                if (pos < 0) {
                    return;
                }
                if (mModel.getCommunityList().size() == 0) {
                    return;
                }
                Community info = mModel.getCommunityList().get(pos);

                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                // putParcelable requires Community to be Parcelable; SubActivity picks the screen
                // from FragmentID.
                bundle.putInt("FragmentID", 130);
                bundle.putParcelable("CommunityModelKey", info);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // 注册事件
        EventBus.getDefault().register(this);
        // Spinners and the adapter are set up before the first refresh, so the first reply has an
        // adapter to notify.
        initData();
        initAdapter();
        rfll.headerRefreshing();
    }

    private void initData() {
        handler = new Handler(this);
        loadingDialog = new LoadingDialog(mContext);
        /** 区域 */
        spinnerAdress.setOnItemSelectedListener(this);
        spinnerAdress.setmOnClickItemChildListener(this);
        // The area spinner shows a second level, which handleMessage fills with the sub-areas.
        spinnerAdress.setIsDoubleList(true);
        spinnerAdress.setExpandColor(false);
        spinnerAdress.setItemGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        /** 学校 */
        spinnerSchool.setOnItemSelectedListener(this);
        spinnerSchool.setExpandColor(false);
        /** 类型 */
        spinnerType.setOnItemSelectedListener(this);
        spinnerType.setExpandColor(false);
        /** 规模 */
        spinnerSize.setOnItemSelectedListener(this);
        spinnerSize.setExpandColor(false);
    }

    private void initAdapter() {
        // 初始化社区列表Adapter
        commonClubInfoListAdapter = new CommunityAdapter2(
                mContext,
                mModel.getCommunityList(),
                R.layout.item_club_info);
        // The header is added before setAdapter, which older Android versions require.
        listView.addHeaderView(headView);
        listView.setAdapter(commonClubInfoListAdapter);
    }

    /**
     * List clicks go to the anonymous listener set in setOnListener, not to this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void initPresenter() {
        // Attaches model and view, gives the model a context, then gives the presenter a context;
        // nothing is attached without a presenter.
        if (mPresenter != null) {
            mPresenter.attach(mModel, this);
            if (mModel != null) {
                mModel.setContext(mContext);
            }
            mPresenter.attach(mContext);
        }
    }

    @Override
    public void onBackPress() {
        onBackPressed();
    }

    @Override
    public void setRefreshComplete() {
        if (rfll != null) {
            rfll.setRefreshComplete();
        }
    }

    @Override
    public void setHeaderRefreshing() {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }

    @Override
    public void notifyCommonAllClubInfoListAdapter() {
        if (commonClubInfoListAdapter != null) {
            commonClubInfoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadEnable(boolean loadEnable) {
        if (rfll != null) {
            rfll.setLoadDataEnable(loadEnable);
        }
    }

    @Override
    public void showTopTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Override
    public void onLoadDataEnable(boolean loadEnable) {
        if (rfll != null) {
            rfll.setLoadDataEnable(loadEnable);
        }
    }

    @Override
    public void onRefreshComplete() {
        rfll.setRefreshComplete();
    }

    /**
     * Returning false leaves the touch to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void setRightLeftIbtDrawable(int resId) {
        if (rightLeftBtn != null) {
            rightLeftBtn.setImageResource(resId);
        }
    }

    @Override
    public void showRightLeftIbt() {
        if (rightLeftBtn != null) {
            rightLeftBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRightIbtDrawable(int resId) {
        if (rightBtn != null) {
            rightBtn.setImageResource(resId);
        }
    }

    @Override
    public void showRightIbt() {
        if (rightBtn != null) {
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The update is posted to the UI thread, so this method can be called from a background
     * thread. The trailing 1 and 3 match the area and type codes handled in onItemSelect.
     */
    @Override
    public void setSpinnerData() {
        if (mModel == null) {
            return;
        }
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinnerAdress.setData(mModel.getAreaItems(),
                        R.drawable.selector_item_bg,
                        1);// 设置资源
                spinnerType.setData(mModel.getOrgTypeItems(),
                        R.drawable.selector_item_bg,
                        3);
            }
        });

    }

    /**
     * Touches the spinners directly, so callers must already be on the UI thread.
     */
    @Override
    public void setSpinnerLocalData() {
        if (mModel == null) {
            return;
        }
        spinnerSchool.setData(mModel.getSchoolItems(),
                R.drawable.selector_item_bg,
                2);
        spinnerSize.setData(mModel.getSizeItems(), R.drawable.selector_item_bg,
                4);
    }

    /**
     * Every filter change reloads through here, restarting the header refresh and with it
     * onRefresh.
     */
    @Override
    public void refresh() {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }

    @Override
    public void setTitle(String titleTv) {
        if (this.titleTv != null) {
            this.titleTv.setText(titleTv);
        }
    }

    /**
     * true asks the presenter for the next page; onRefresh passes false for the first page.
     */
    @Override
    public void onLoad() {
        if (mPresenter != null) {
            mPresenter.loadList(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibt_top_bar_back:
            onBackPressed();
            break;
        case R.id.ibt_top_bar_right_right:
            Intent intent = new Intent();
            intent.setClass(mContext, SubActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FragmentID", 138);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            break;
        }

    }

    @Override
    public void onRefresh() {
        if (mPresenter != null) {
            mPresenter.loadList(false);
        }
    }

    /**
     * The value stored for each filter is the spinner position. Area choices wait for the
     * sub-areas to load first; the other filters store their value and refresh at once.
     */
    @Override
    public void onItemSelect(View parent, final int position, int dropDownType) {
        if (mModel == null) {
            return;
        }
        // 1=区县 2=大学 3=类型 4=规模
        switch (dropDownType) {
        case 1:
            // The load callback hands its result to the handler, so the spinner is changed on the
            // handler's thread.
            mModel.loadAreas(position, new AllCommunityPresenterImpl.AreaLoadCallback() {
                @Override
                public void onAreaLoaded() {
                    Message msg = new Message();
                    // Sub-areas present with a real position gives arg1 2, which shows the child
                    // list. Otherwise arg1 is 1, and the position is stored as city id before the
                    // drop-down closes and the list reloads.
                    if (mModel.getAreaSubItems().size() != 0 &&
                            position != -1) {
                        msg.arg1 = 2;// 显示子地区
                    } else {
                        msg.arg1 = 1;// 无子地区，关闭并刷新
                        if (mModel != null) {
                            mModel.setCityId(position);
                        }
                    }
                    handler.sendMessage(msg);
                }
            });
            break;
        case 2:
            if (mModel != null) {
                mModel.setAgencyId(position);
            }
            refresh();
            break;
        case 3:
            if (mModel != null) {
                mModel.setOrgType(position);
            }
            refresh();
            break;
        case 4:
            if (mModel != null) {
                mModel.setStar(position);
            }
            refresh();
            break;

        default:
            break;
        }
    }

    /**
     * A sub-area pick replaces the city id set from the parent area, then reloads.
     */
    @Override
    public void onClildItemSelect(View v, int id) {
        // 子地区筛选
        if (mModel != null) {
            mModel.setCityId(id);
        }
        refresh();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 codes come from onItemSelect; returning false lets Handler.handleMessage run as
        // well.
        switch (msg.arg1) {
        case 1:
            spinnerAdress.dropDown.dismiss();// 隐藏地区选择窗口
            refresh();
            break;
        case 2:
            spinnerAdress.setClildLists(mModel.getAreaSubItems());
            break;
        }
        return false;
    }

    @Override
    public void onDetach() {
        // The presenter is destroyed before the EventBus subscription is dropped.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Called by EventBus for each posted CommunityEvent. It replaces only the first row with the
     * same organization id and refreshes the adapter; an event with no match is ignored rather
     * than added.
     */
    public void onEvent(CommunityEvent event) {
        if (event == null) {
            return;
        }
        if (event.getCommunity() == null) {
            return;
        }
        if (rfll == null) {
            return;
        }
        if (mModel == null) {
            return;
        }
        List<Community> communities = mModel.getCommunityList();
        for (int i = 0; i < communities.size(); i++) {
            if (event.getCommunity().getNOrganizationID()
                    .equals(communities.get(i).getNOrganizationID())) {
                communities.set(i, event.getCommunity());
                notifyCommonAllClubInfoListAdapter();
                return;
            }
        }
    }

}
