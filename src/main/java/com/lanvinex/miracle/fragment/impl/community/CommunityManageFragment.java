/*
 * Shows a community management menu with three rows that open further screens, plus a back button
 * in the top bar. onCreateView inflates the layout and runs init, which looks up the views, routes
 * every click to onClick, then sets the title and reads the community id from the arguments. Each
 * row click reuses the arguments bundle, writes the id back into it and passes it to
 * navigationToSecondActivity with a different code. Without an id, the row clicks open nothing.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;

/**
 * 社团管理的首页
 */
public class CommunityManageFragment extends SubBasicFragment implements View.OnClickListener {

    /**
     * Argument key for the community id. CommunityPageActFragment reads the same literal string
     * "CommunityIdKey".
     */
    public final static String CommunityIdKey = "CommunityIdKey";
    private RelativeLayout contributionListRlyt;         //贡献排行榜
    private RelativeLayout communityTransitionRlyt;      //社团迁移
    private RelativeLayout communityCheckRlyt;           //社团视图
    private ImageButton backBtn;
    private TextView titleTv;

    /**
     * -1 means no id was supplied, and onClick then ignores all three row clicks.
     */
    private int communityId = -1;
    /**
     * Holds the fragment's own arguments so clicks can pass them on. It is null only when no
     * arguments were set, and then communityId stays -1, so the row branches return before using
     * it.
     */
    private Bundle bundle;

    /**
     * Attaches the given bundle as arguments. The id must be under CommunityIdKey for the rows to
     * do anything.
     */
    public static CommunityManageFragment getInstance(Bundle bundle) {
        CommunityManageFragment fragment = new CommunityManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_manage, container, false);
        init();
        return contentView;
    }

    /**
     * findId must run first, because setListener and initData use the views it assigns.
     */
    private void init() {
        findId();
        setListener();
        initData();
    }

    private void initData() {
        bundle = getArguments();
        titleTv.setText(getString(R.string.community_manage));
        if (bundle != null && bundle.containsKey(CommunityIdKey)) {
            communityId = bundle.getInt(CommunityIdKey);
        }
    }

    private void findId() {
        contributionListRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_community_manage_rlyt_contribution_list);   //贡献排行榜
        communityTransitionRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_community_manage_rlyt_community_transition);    //社团迁移
        communityCheckRlyt = (RelativeLayout) contentView.findViewById(R.id.frag_community_manage_rlyt_community_check_page);    //社团视图

        titleTv = (TextView) contentView.findViewById(R.id.tv_top_bar_title);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
    }

    private void setListener() {
        contributionListRlyt.setOnClickListener(this);
        communityTransitionRlyt.setOnClickListener(this);
        communityCheckRlyt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_community_manage_rlyt_contribution_list:        //贡献排行榜
                if (communityId == -1) {
                    return;
                }
                // This writes into the arguments bundle itself, so the next screen also receives
                // every other argument the fragment was created with.
                bundle.putInt(CommunityIdKey, communityId);
                navigationToSecondActivity(136, bundle);
                break;
            case R.id.frag_community_manage_rlyt_community_transition:        //社团迁移
                if (communityId == -1) {
                    return;
                }
                bundle.putInt(CommunityIdKey, communityId);
                navigationToSecondActivity(134, bundle);
                break;
            case R.id.frag_community_manage_rlyt_community_check_page:        //社团视图
                if (communityId == -1) {
                    return;
                }
                bundle.putInt(CommunityIdKey, communityId);
                navigationToSecondActivity(137, bundle);
                break;
            // The back button delegates to onBackPressed.
            case R.id.ibt_top_bar_back:                                        //返回键
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
