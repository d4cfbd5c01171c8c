/*
 * Shows a pull-to-refresh, load-more list of communities, configured by a type and a user id read
 * from the fragment arguments. initPresenter hands the model, this view, the context, and those
 * two values to CommunityListPresenterImpl2. The presenter then drives the screen through the view
 * callbacks: titles, top-bar buttons, enabling paging, redrawing the adapter and showing or hiding
 * the empty view. Pull-down on RefreshLoadLayout asks the presenter for the first page and pull-up
 * asks for the next page. A CommunityEvent posted on EventBus restarts the header refresh between
 * setOnListener and onDetach, which pair the registration and unregistration.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.CommunityEvent;
import com.lanvinex.miracle.presenter.base.BaseMvpFragment;
import com.lanvinex.miracle.presenter.community2.CommunityListPresenterImpl2;
import com.lanvinex.miracle.presenter.community2.ListContract;
import com.lanvinex.miracle.presenter.community2.MyCommunityModel;
import com.lanvinex.miracle.ui.adapter.CommunityAdapter2;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

public class MyCommunityListFragment extends BaseMvpFragment<CommunityListPresenterImpl2, MyCommunityModel> implements View.OnClickListener, AdapterView.OnItemClickListener,
        ListContract.ListView2, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener
{

    /**
     * Argument keys read by getArgumentsValue; callers put them into the Bundle given to
     * getInstance.
     */
    public static String COMMUNITY_TYPE_KEY = "COMMUNITY_TYPE_KEY";
    public static String USER_ID_KEY = "USER_ID_KEY";

    /**
     * Both stay -1 when the matching key is absent. Type 0 starts refreshing in setOnListener,
     * type 1 refreshes on first visibility, and initEmptyViewValue picks its texts from the type.
     */
    public int nType = -1;
    public int nUserId = -1;

    private RefreshLoadLayout rfll;// 刷新/加载控件
    private ListView listView;//列表控件

    private TextView titleTv;// top视图，中间的标题
    private RelativeLayout topRl;//top视图
    private ImageButton backBtn;//top视图，返回键
    private ImageButton rightLeftBtn;
    private ImageButton rightBtn;// top视图，右边的按钮
    private ViewStub emptyView;
    private CommunityAdapter2 commonClubInfoListAdapter;//俱乐部 列表Adapter
    private LoadingDialog loadingDialog;
    //是否是第一次可见
    private boolean isFirst = true;

    //创建实例并传入参数
    public static MyCommunityListFragment getInstance(Bundle bundle)
    {
        // The arguments are attached before the fragment is added, so getArguments returns them
        // when the view is built.
        MyCommunityListFragment mcf = new MyCommunityListFragment();
        mcf.setArguments(bundle);
        return mcf;
    }

    /**
     * Each key is checked separately, so a bundle holding only one key still sets that value and
     * leaves the other at -1.
     */
    public void getArgumentsValue()
    {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(COMMUNITY_TYPE_KEY))
        {
            nType = bundle.getInt(COMMUNITY_TYPE_KEY);
        }

        if (bundle != null && bundle.containsKey(USER_ID_KEY))
        {
            nUserId = bundle.getInt(USER_ID_KEY);
        }
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.fragment_clubmoudle_all_list,
                container, false);

        // Arguments are read before the views are looked up; initPresenter copies nType and
        // nUserId into the model.
        getArgumentsValue();

        init();

        return contentView;
    }

    private void init()
    {
        findId();
    }

    private void findId()
    {
        rfll = (RefreshLoadLayout)contentView
                .findViewById(R.id.frag_moudle_all_list_rfll);// 刷新/加载布局
        listView = (ListView)contentView
                .findViewById(R.id.frag_moudle_all_list_lv);// 俱乐部列表

        backBtn = (ImageButton)contentView.findViewById(R.id.ibt_top_bar_back);
        rightBtn = (ImageButton)contentView
                .findViewById(R.id.ibt_top_bar_right);
        rightLeftBtn = (ImageButton)contentView
                .findViewById(R.id.ibt_top_bar_right_right);
        titleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        topRl = (RelativeLayout)contentView.findViewById(R.id.top_title_layout);
        emptyView = (ViewStub)contentView.findViewById(R.id.empty_viewstub);

    }

    @Override
    public void setOnListener()
    {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);

        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightLeftBtn.setOnClickListener(this);

        // This anonymous listener handles taps; the fragment's own onItemClick is not the one
        // registered here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                //排除headview的影响
                int itemPos = position - listView.getHeaderViewsCount();

                // Positions count header views, so the header count is subtracted. With one
                // header, position 3 maps to list index 2, and a tap on the header gives -1 and is
                // ignored. A tap while the model list is empty is also ignored.
                if (itemPos < 0 || mModel.getCommunities().size() == 0)
                    return;

                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 130);
                // The tapped community goes to SubActivity as a Parcelable along with a FragmentID
                // of 130. The cast throws ClassCastException if an element does not implement
                // Parcelable.
                bundle.putParcelable(
                        "CommunityModelKey",
                        (Parcelable) mModel.getCommunities().get(itemPos));
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });

        // From here until onDetach, onEvent(CommunityEvent) receives every CommunityEvent posted
        // to the default bus.
        EventBus.getDefault().register(this);

        //初始化数据
        initData();
        //初始化listview
        initAdapter();
        //加载数据
        if (nType == 0)
        {
            // Only type 0 starts the header animation at once; type 1 waits for
            // setUserVisibleHint.
            rfll.headerRefreshing();
        }

        // The initial load is requested for every type, whatever the refresh state above.
        if (mPresenter != null)
            mPresenter.loadAllCommunities();
    }

    private void initData()
    {
        loadingDialog = new LoadingDialog(mContext);
        topRl.setVisibility(View.GONE);
    }

    /*
     * 初始化列表的Adapter
     */
    private void initAdapter()
    {
        // The adapter is built on the list the model returns, and
        // notifyCommonAllClubInfoListAdapter redraws it when the presenter reports changes.
        commonClubInfoListAdapter = new CommunityAdapter2(mContext, mModel
                .getCommunities(), R.layout.item_club_info);
        listView.setAdapter(commonClubInfoListAdapter);
    }

    @Override
    public void initPresenter()
    {
        if (mPresenter != null)
        {
            // The model receives the context, type and user id only when it is non-null. The
            // presenter still gets its context either way.
            mPresenter.attach(mModel, this);

            if (mModel != null)
            {
                mModel.setContext(mContext);
                mModel.setCommunityType(nType);
                mModel.setUserId(nUserId);

            }

            mPresenter.bindContext(mContext);
        }
    }

    @Override
    public void onBackPress()
    {
        onBackPressed();
    }

    @Override
    public void setRefreshComplete()
    {
        if (rfll != null)
            rfll.setRefreshComplete();
    }

    @Override
    public void setHeaderRefreshing()
    {
        if (rfll != null)
            rfll.headerRefreshing();
    }

    @Override
    public void notifyCommonAllClubInfoListAdapter()
    {
        // The redraw is skipped once the fragment has no activity, so a late presenter callback
        // after detach does not touch the list.
        if (commonClubInfoListAdapter != null && getActivity() != null)
        {
            commonClubInfoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadEnable(boolean flag)
    {
        if (rfll != null)
            rfll.setLoadDataEnable(flag);
    }

    @Override
    public void showTopTitle(String title)
    {
        if (titleTv != null)
            titleTv.setText(title);
    }

    @Override
    public void onLoadDataEnable(boolean flag)
    {
        if (rfll != null)
            rfll.setLoadDataEnable(flag);
    }

    @Override
    public void onRefreshComplete()
    {
        rfll.setRefreshComplete();
    }

    @Override
    public void setRightLeftIbtDrawable(int resId)
    {
        if (rightLeftBtn != null)
            rightLeftBtn.setImageResource(resId);
    }

    @Override
    public void showRightLeftIbt()
    {
        if (rightLeftBtn != null)
            rightLeftBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRightIbtDrawable(int resId)
    {
        if (rightBtn != null)
            rightBtn.setImageResource(resId);
    }

    @Override
    public void showRightIbt()
    {
        if (rightBtn != null)
            rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh()
    {
        if (rfll != null)
            rfll.headerRefreshing();
    }

    @Override
    public void setTitle(String title)
    {
        if (titleTv != null)
            titleTv.setText(title);
    }

    /**
     * Pull-up: passes true to loadPage for the next page. onRefresh passes false to reload from
     * the start.
     */
    @Override
    public void onLoad()
    {
        if (mPresenter != null)
            mPresenter.loadPage(true);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onRefresh()
    {
        if (mPresenter != null)
            mPresenter.loadPage(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onDetach()
    {
        // The presenter is destroyed and the bus registration from setOnListener is released
        // before the base class detaches.
        if (mPresenter != null)
            mPresenter.destroy();

        //注销EventBus事件
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    //收到社团事件时刷新列表
    public void onEvent(CommunityEvent obj)
    {
        // EventBus finds this method by its onEvent name and CommunityEvent parameter. The rfll
        // check covers events that arrive before the views exist.
        if (rfll != null)
        {
            rfll.headerRefreshing();
        }
    }

    //初始化EmptyView的显示内容
    private void initEmptyViewValue()
    {
        // A ViewStub can be inflated only once; on a second call inflate throws, and
        // setEmptyViewValue catches that.
        RelativeLayout relativeLayout = (RelativeLayout)emptyView.inflate();
        TextView textView = (TextView)relativeLayout.
                findViewById(R.id.icon_text_id);
        textView.setText(getResources().getString(
                R.string.empty_message_club_list));

        ImageView imageview = (ImageView)relativeLayout
                .findViewById(R.id.icon_image_id);
        imageview.setBackground(getResources().getDrawable(
                R.drawable.icon_no_community));

        Button btn = (Button)relativeLayout.findViewById(R.id.icon_btn_id);

        // Types 0 and 1 replace the generic message and set the button label; any other type keeps
        // the generic message and the button's layout text.
        if (nType == 0)
        {
            textView.setText(getString(R.string.community_no_community_added));
            btn.setText(getString(R.string.add_now));
        }
        else if (nType == 1)
        {
            textView.setText(getString(R.string.community_no_community_attrentioned));
            btn.setText(getString(R.string.attrention_now));
        }

        // The button opens SubActivity with a FragmentID of 119.
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 119);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setEmptyViewValue()
    {
        // The first call inflates and fills the stub. A later call fails in inflate, and the catch
        // makes the already inflated layout visible again, because a ViewStub forwards
        // setVisibility to its inflated view. Any other exception while filling the layout also
        // ends in that path.
        try
        {
            initEmptyViewValue();
        }
        catch (Exception ex)
        {
            //初始化失败时直接显示emptyView
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyView()
    {
        // After inflation this hides the inflated layout, because ViewStub forwards visibility
        // changes to it.
        if (emptyView != null)
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        //类型为1的列表在第一次可见时刷新
        if (isVisibleToUser && rfll != null && nType == 1 && isFirst)
        {
            isFirst = false;
            rfll.headerRefreshing();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

}
