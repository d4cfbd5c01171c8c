/*
 * Lists the members of one community and lets the user pick one, then returns that user's id and
 * name to the host activity as a result. A presenter must be set through setPresenter. initView
 * then initializes it with the community id from the arguments and starts a refresh. The refresh
 * and load-more callbacks call loadMembers, and the presenter answers through setUserListData,
 * setRefreshComplete and setLoadDataEnable. Tapping a row records the choice in the static fields
 * and marks rows through their tag. The confirm button packs the choice into the result intent.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.presenter.community2.OrgMemberContract;
import com.lanvinex.miracle.ui.adapter.SelectUserAdapter;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.RefreshLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：选择下一届管理员
 */
public class SelectUserFragment extends SubBasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OrgMemberContract.OrgMemberView, RefreshLoadLayout.OnLoadListener, RefreshLoadLayout.OnRefreshListener
{

    /**
     * COMMUNITY_ID is read from the arguments; USER_ID and USER_NAME are the keys of the result
     * extras.
     */
    public static final String COMMUNITY_ID = "community_id";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    /**
     * Static, so the selection outlives this instance. It is cleared when the view is created,
     * so confirm only returns a row tapped in the current list.
     */
    public static int userIdSelected = -1;
    public static String userNameSelected;
    private ListView mListView;
    private RefreshLoadLayout mRefreshLoadLayout;
    private ImageButton backIb;
    private TextView titleTv;
    private TextView topRightTv;

    private SelectUserAdapter mSelectUserAdapter;
    private List<User> mUserList;
    private int communityId = -1;
    private OrgMemberContract.OrgMemberPresenter presenter;
    /**
     * Read by setUserListData: false replaces the list, true appends the page.
     */
    private boolean isLoadMore = false;
    /**
     * Index of the row currently tagged 1, or -1 when none is marked. It is reset when the list is
     * replaced.
     */
    private int beforePosition = -1;

    public static SelectUserFragment getInstance(Bundle bundle)
    {
        SelectUserFragment fragment = new SelectUserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        contentView = inflater
                .inflate(R.layout.fragment_select_user, container, false);
        init();
        return contentView;
    }

    private void init()
    {
        mListView = (ListView)contentView
                .findViewById(R.id.frag_select_user_lv);
        mRefreshLoadLayout = (RefreshLoadLayout)contentView
                .findViewById(R.id.frag_select_user_rfll);
        backIb = (ImageButton)contentView.findViewById(R.id.ibt_top_bar_back);
        titleTv = (TextView)contentView.findViewById(R.id.tv_top_bar_title);
        topRightTv = (TextView)contentView.findViewById(R.id.tv_top_bar_right);
        setListener();
        initView();
    }

    private void initView()
    {
        userIdSelected = -1;
        userNameSelected = null;
        mUserList = new ArrayList<User>();
        mSelectUserAdapter = new SelectUserAdapter(mContext, mUserList,
                R.layout.item_select_user);
        mListView.setAdapter(mSelectUserAdapter);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            if (bundle.containsKey(COMMUNITY_ID))
            {
                communityId = bundle.getInt(COMMUNITY_ID);
            }
        }
        // No members load unless setPresenter ran before the view was created and the arguments
        // held a community id.
        if (null != presenter && communityId != -1)
        {
            presenter.initialize(mContext, communityId);
            mRefreshLoadLayout.headerRefreshing();
        }
        titleTv.setText(getString(R.string.select_next_admin));
        topRightTv.setVisibility(View.VISIBLE);
        topRightTv.setText(getString(R.string.confirm));
        topRightTv.setTextColor(getResources().getColor(R.color.bg_top_bar));

    }

    private void setListener()
    {
        mListView.setOnItemClickListener(this);
        mRefreshLoadLayout.setOnLoadListener(this);
        mRefreshLoadLayout.setOnRefreshListener(this);
        backIb.setOnClickListener(this);
        topRightTv.setOnClickListener(this);
    }

    /**
     * 记录选中的用户，并更新列表的选中状态
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Tapping row 2 and then row 5 sets row 2's tag back to 0, sets row 5's tag to 1, and
        // leaves beforePosition at 5, so at most one row carries tag 1.
        userIdSelected = mUserList.get(position).getnUserID();
        userNameSelected = mUserList.get(position).getStrNickName();
        if (beforePosition != -1)
        {
            mUserList.get(beforePosition).setTag(0);
        }
        mUserList.get(position).setTag(1);
        beforePosition = position;
        mSelectUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserListData(List<User> list)
    {
        // A null or empty page changes nothing, so an empty refresh keeps the old rows. A
        // non-empty replace clears both the rows and the mark, but the static selection remains.
        if (list != null && list.size() > 0)
        {
            if (!isLoadMore)
            {
                mUserList.clear();
                beforePosition = -1;
            }
            mUserList.addAll(list);
            mSelectUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefreshComplete()
    {
        mRefreshLoadLayout.setRefreshComplete();
    }

    @Override
    public void setLoadDataEnable(boolean enable)
    {
        mRefreshLoadLayout.setLoadDataEnable(enable);
    }

    @Override
    public void showToast(int strResId)
    {
        ToastUtil.show(mContext, strResId);
    }

    @Override
    public void showToast(String message)
    {
        ToastUtil.show(mContext, message);
    }

    @Override
    public void setPresenter(OrgMemberContract.OrgMemberPresenter orgMemberPresenter)
    {
        presenter = orgMemberPresenter;
    }

    @Override
    public void onLoad()
    {
        // The flag is recorded only when a presenter exists. onRefresh does the same with false to
        // reload from the first page.
        if (null != presenter)
        {
            presenter.loadMembers(true);
            isLoadMore = true;
        }
    }

    @Override
    public void onRefresh()
    {
        if (null != presenter)
        {
            presenter.loadMembers(false);
            isLoadMore = false;
        }
    }

    /**
     * 返回键与确认键的监听
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibt_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Each extra is added only when set. If nothing was tapped, the activity still
                // gets RESULT_OK with an empty bundle.
                if (userIdSelected != -1)
                {
                    bundle.putInt(USER_ID, userIdSelected);
                }
                if (!TextUtils.isEmpty(userNameSelected))
                {
                    bundle.putString(USER_NAME, userNameSelected);
                }
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                onBackPressed();
                break;
        }
    }

}
