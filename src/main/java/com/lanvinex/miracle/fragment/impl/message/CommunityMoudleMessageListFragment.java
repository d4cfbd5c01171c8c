/*
 * Shows a pull-to-refresh list of community messages driven by a presenter/model pair. init
 * registers with EventBus and inflates the layout, and findId binds the widgets. setOnListener
 * then wires listeners, creates the loading dialog and the adapter over mModel.getMessages(), and
 * starts a header refresh. The presenter drives the screen back through the view callbacks below
 * (refresh state, adapter notify, empty view, loading dialog). EventBus events route here too: a
 * CommunityEvent restarts the refresh, a MessageEvent goes to btnClick, and a PageEvent is
 * forwarded to the presenter until onDetach unregisters.
 */
package com.lanvinex.miracle.fragment.impl.message;

import android.content.Intent;
import android.os.Bundle;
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
import com.lanvinex.miracle.event.MessageEvent;
import com.lanvinex.miracle.event.PageEvent;
import com.lanvinex.miracle.model.MsgCommunity;
import com.lanvinex.miracle.presenter.base.BaseMvpFragment;
import com.lanvinex.miracle.presenter.message.MessageContract;
import com.lanvinex.miracle.presenter.message.MessageModelImpl;
import com.lanvinex.miracle.presenter.message.MessagePresenterImpl;
import com.lanvinex.miracle.ui.adapter.CommunityMessageAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import de.greenrobot.event.EventBus;

/**
 * 社区消息列表
 */
public class CommunityMoudleMessageListFragment extends BaseMvpFragment<MessagePresenterImpl, MessageModelImpl> implements View.OnClickListener, AdapterView.OnItemClickListener, MessageContract.MessageView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener {
    private ListView listView;
    private RefreshLoadLayout rfll;

    private ImageButton backBtn;
    private ImageButton rightBtn, rightLeftBtn;
    private TextView titleTv;
    private CommunityMessageAdapter communityMessageListAdapter;

    /**
     * A ViewStub can inflate only once, so setEmptyViewValue relies on this field for both the
     * first display and every later one.
     */
    private ViewStub emptyView;

    private LoadingDialog loadingDialog;

    /**
     * The bundle becomes the fragment arguments; this class itself never reads them.
     */
    public static CommunityMoudleMessageListFragment getInstance(Bundle bundle) {
        CommunityMoudleMessageListFragment fragment = new CommunityMoudleMessageListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before findId runs, so the onEvent handlers null-check the widgets
        // they touch.
        EventBus.getDefault().register(this);
        contentView = inflater.inflate(R.layout.fragment_community_message_list, container, false);
        init();
        return contentView;
    }

    private void init() {
        findId();
    }

    private void findId() {

        rfll = (RefreshLoadLayout) contentView.findViewById(R.id.frag_moudle_all_list_rfll);
        listView = (ListView) contentView.findViewById(R.id.frag_moudle_all_list_lv);

        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        rightBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
        rightLeftBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right_right);
        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        emptyView = (ViewStub) contentView.findViewById(R.id.empty_viewstub);
    }

    @Override
    public void setOnListener() {
        rfll.setOnRefreshListener(this);
        rfll.setOnLoadListener(this);
        backBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        rightLeftBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Subtracting the header count maps the list position to a data index; with one
                // header, position 0 gives -1 and fails the check.
                if (position - listView.getHeaderViewsCount() >= 0 && mModel.getMessages().size() != 0) {
                }
            }
        });
        // The dialog and adapter are created before headerRefreshing so any reply to that refresh
        // finds them in place.
        initData();
        initAdapter();
        rfll.headerRefreshing();
    }

    private void initData() {
        loadingDialog = new LoadingDialog(mContext);
    }

    private void initAdapter() {
        communityMessageListAdapter = new CommunityMessageAdapter(mContext, mModel.getMessages(), R.layout.item_community_message);
        listView.setAdapter(communityMessageListAdapter);
    }

    @Override
    public void initPresenter() {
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
        if (communityMessageListAdapter != null) {
            communityMessageListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadEnable(boolean enable) {
        if (rfll != null) {
            rfll.setLoadDataEnable(enable);
        }
    }

    @Override
    public void showTopTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Override
    public void onLoadDataEnable(boolean enable) {
        if (rfll != null) {
            rfll.setLoadDataEnable(enable);
        }
    }

    @Override
    public void onRefreshComplete() {
        rfll.setRefreshComplete();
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

    @Override
    public void refresh() {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    /**
     * Load-more calls refresh with true; pull-to-refresh calls it with false. Nothing happens
     * while there is no presenter.
     */
    @Override
    public void onLoad() {
        if (mPresenter != null) {
            mPresenter.refresh(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibt_top_bar_back) {
            onBackPressed();
        }

    }

    @Override
    public void onRefresh() {
        if (mPresenter != null) {
            mPresenter.refresh(false);
        }

    }

    /**
     * 在Fragment被detach的时候调用。
     */
    public void onDetach() {
        // The presenter is destroyed and the bus unregistered before super.onDetach, so no event
        // reaches the fragment after detach.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * EventBus picks this handler by its CommunityEvent parameter type and restarts the header
     * refresh.
     */
    public void onEvent(CommunityEvent event) {
        if (rfll != null) {
            rfll.headerRefreshing();
        }
    }

    @Override
    public void setEmptyViewValue() {
        try {
            initEmptyViewValue();
        } catch (Exception e) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEmptyView() {
        // Before inflation this hides only the stub; after inflation the stub passes GONE on to
        // the inflated empty layout.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        // Checking isShowing keeps repeated show or hide calls from stacking or failing on the
        // dialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化Community列表为空的情况下的View, 当ConmmunityList为空的情况下使用
     */
    private void initEmptyViewValue() {
        // inflate swaps the stub for its layout, whose root must be a RelativeLayout. The text is
        // set and the action button hidden, so the empty view is message-only.
        RelativeLayout relativeLayout = (RelativeLayout) emptyView.inflate();
        TextView txtImageId = (TextView) relativeLayout.findViewById(R.id.icon_text_id);
        txtImageId.setText(getResources().getString(R.string.empty_message_club_list));
        ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.icon_image_id);
        Button btn = (Button) relativeLayout.findViewById(R.id.icon_btn_id);
        btn.setVisibility(View.GONE);
    }

    /**
     * 消息列表的点击事件
     */
    public void btnClick(MsgCommunity model, boolean isRead, int position) {
        if (mPresenter != null) {
            if (model.getNOrgMsgType() == 3 && isRead) {
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 127);
                bundle.putInt("CommunityIdKey", model.getNOrgID());
                bundle.putInt("CommunityItemIdKey", position);
                bundle.putInt("CommunityMsgIdKey", model.getNPushMsgID());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else {
                mPresenter.updateMessageStatus(model, isRead, position);
            }
        }
    }

    public void onEvent(MessageEvent event) {
        // The event's isAgreed value is passed as btnClick's isRead argument.
        if (event != null) {
            btnClick(event.getMessage(), event.isAgreed(), event.getPosition());
        }
    }

    public void onEvent(PageEvent event) {
        if (event != null && mPresenter != null) {
            mPresenter.onEvent(event);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed so other handlers still see it.
        return false;
    }

}
