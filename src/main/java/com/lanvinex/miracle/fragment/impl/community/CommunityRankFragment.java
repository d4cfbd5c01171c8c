/*
 * Hosts the ranking screen: a top bar with back and tips buttons, and two toggle buttons that
 * switch between two child pages inside R.id.fl_rank_content. switchFragment creates each child on
 * first use and caches it in fragmentList under the button id. It then hides the current child and
 * adds or shows the chosen one, so switching back reuses the same instance. All clicks go through
 * one TopBarClickListener that dispatches on the view id.
 */
package com.lanvinex.miracle.fragment.impl.community;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.util.DialogUtils;

public class CommunityRankFragment extends SubBasicFragment {
    private ImageButton backBtn;
    private ImageButton tipsBtn;
    private Button talentBtn;
    private Button fanBt;
    private Fragment currentFragment;
    public static final String USER_ID = "nUserID";
    /**
     * Child pages keyed by the id of the toggle button that selects them; switchFragment fills it
     * on first use of each key.
     */
    private SparseArray<Fragment> fragmentList = new SparseArray<>();
    private ImageButton tipsCloseBtn;
    private View view;
    private Dialog dialog;


    /**
     * The bundle becomes the fragment arguments; initViews takes it as mBundle, and switchFragment
     * then writes the page type into it.
     */
    public static CommunityRankFragment getInstance(Bundle bundle) {
        CommunityRankFragment communityRankFragment = new CommunityRankFragment();
        communityRankFragment.setArguments(bundle);
        return communityRankFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_community_rank, container, false);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips,null);
        setPageFunction(mContext.getResources().getString(R.string.rank_page));
        initViews();
        return contentView;
    }

    private class TopBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibt_top_bar_right:
                    // A fresh view and dialog are built on every tap. Because dialog is a field,
                    // the close button and onDetach both act on the most recent one.
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips,null);
                    tipsCloseBtn = (ImageButton) view.findViewById(R.id.tips_dialog_btn);
                    dialog = DialogUtils.createStyledDialog(getActivity(),view);
                    dialog.show();
                    tipsCloseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    break;
                case R.id.ibt_top_bar_back:
                    popBack();
                    break;
                // Both toggle buttons pass their own id, which switchFragment also uses as the
                // cache key.
                case R.id.bt_community_all_list:
                    switchFragment(v.getId());
                    break;
                case R.id.bt_community_day_list:
                    switchFragment(v.getId());
                    break;
            }

        }

    }

    private void initViews() {
        mBundle = getArguments();
        tipsBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        talentBtn = (Button) contentView.findViewById(R.id.bt_community_all_list);
        fanBt = (Button) contentView.findViewById(R.id.bt_community_day_list);
        // The all-list page is selected first, which also creates and adds its child.
        switchFragment(R.id.bt_community_all_list);
        setListener();
    }

    private void setListener() {
        TopBarClickListener topListener = new TopBarClickListener();
        tipsBtn.setOnClickListener(topListener);
        backBtn.setOnClickListener(topListener);
        talentBtn.setOnClickListener(topListener);
        fanBt.setOnClickListener(topListener);
    }

    private void switchFragment(int type) {
        // The tips button is visible and clickable only on the all-list page; INVISIBLE keeps its
        // place in the top bar.
        tipsBtn.setVisibility(type == R.id.bt_community_all_list ? View.VISIBLE : View.INVISIBLE);
        tipsBtn.setClickable(type == R.id.bt_community_all_list);
        // Written before any new child is created, so a newly built child gets a bundle carrying
        // the selected page type; a cached child is reused as it is.
        mBundle.putInt(CommunityRankListFragment.PAGE_TYPE, (type == R.id.bt_community_all_list)
                ? CommunityRankListFragment.PAGE_ALL : CommunityRankListFragment.PAGE_WEEK);
        Fragment toFragment = fragmentList.get(type);
        if (toFragment == null) {
            switch (type) {
                case R.id.bt_community_all_list:
                    toFragment = CommunityRankSubPageFragment.getInstance(mBundle);
                    break;
                case R.id.bt_community_day_list:
                    toFragment = CommunityRankSubPageFragment.getInstance(mBundle);
                    break;
            }
            fragmentList.put(type, toFragment);
        }
        // Hiding the old child before adding or showing the new one leaves only one visible.
        // Re-selecting the current page skips the hide, and since that child is already added and
        // shown, no transaction is committed.
        if (currentFragment != null && currentFragment != toFragment) {
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!toFragment.isAdded()) {
            // commitAllowingStateLoss lets the transaction proceed even after the host's state has
            // been saved; the change may then be missing after a restore.
            getChildFragmentManager().beginTransaction().add(R.id.fl_rank_content, toFragment).commitAllowingStateLoss();
        } else if (toFragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(toFragment).commitAllowingStateLoss();
        }
        currentFragment = toFragment;
        // The selected button gets white text on a filled background, and the other gets
        // top-bar-colored text on a transparent one.
        talentBtn.setTextColor(getResources().getColor(type == R.id.bt_community_all_list ?
                R.color.white : R.color.bg_top_bar));
        talentBtn.setBackgroundResource(type == R.id.bt_community_all_list ?
                R.drawable.bg_left_corner_white_white : R.drawable.bg_left_corner_tran_white);
        fanBt.setTextColor(getResources().getColor(type == R.id.bt_community_day_list ?
                R.color.white : R.color.bg_top_bar));
        fanBt.setBackgroundResource(type == R.id.bt_community_day_list ?
                R.drawable.bg_right_corner_white_white : R.drawable.bg_right_corner_tran_white);
    }

    @Override
    public void popBack() {
        // With nothing on the back stack, this fragment is the last screen, so the whole activity
        // is finished instead.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
            return;
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDetach() {
        // Drops the view references and cancels any open tips dialog, so it does not stay on
        // screen after the fragment leaves its activity.
        backBtn = null;
        tipsBtn = null;
        tipsCloseBtn = null;
        view = null;
        if(dialog != null){
            dialog.cancel();
        }
        dialog = null;
        super.onDetach();
    }
}
