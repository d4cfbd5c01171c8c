/*
 * Hosts two child ranking screens, a talent rank and a fan list, in one container and swaps
 * between them with two segmented buttons. switchFragment creates each child lazily from the
 * arguments bundle, caches it in fragmentList by button ID, hides the previous child and adds or
 * shows the target, then restyles both buttons. A top-right tips button, visible only on the
 * talent tab, opens a dialog built once in initViews. Back pops the enclosing manager's stack, or
 * finishes the activity when that stack is empty.
 */
package com.lanvinex.miracle.fragment.impl;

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

/**
 * Fragment中嵌套Fragment（排名）
 */
public class TalentListFragment extends SubBasicFragment {
    private ImageButton backBtn;
    private ImageButton tipsBtn;
    private ImageButton tipsCloseBtn;
    private Button talentBtn;
    private Button fanBt;
    private View view;
    private Dialog dialog;//提示Dialog
    private Fragment currentFragment; //上次显示的中间内容的Fragment
    public static final String TALENT_USERID = "nUserID"; //要传递的用户ID
    public static final String FRAGTYPE = "fragtype";
    /**
     * FRAGTYPE_DAY defaults to 0 and FRAGTYPE_ALL is 3. Neither is final.
     */
    public static int FRAGTYPE_DAY;
    public static int FRAGTYPE_ALL = 3;
    /**
     * Keyed by button ID, for example R.id.bt_talent_list maps to its TalentRankFragment, so each
     * tab's child is created once.
     */
    private SparseArray<Fragment> fragmentList = new SparseArray<>(); //存放在排名中显示的Fragment列表

    public static TalentListFragment getInstance(Bundle bundle) {
        TalentListFragment talentListFragment = new TalentListFragment();
        talentListFragment.setArguments(bundle);
        return talentListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_rank, container, false);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips, null);
        setPageFunction(mContext.getResources().getString(R.string.rank_page));
        initViews();
        return contentView;
    }

    /**
     * 初始化布局文件
     */
    private void initViews() {
        // Both child fragments are built from this same arguments bundle.
        mBundle = getArguments();
        tipsBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_right);
        backBtn = (ImageButton) contentView.findViewById(R.id.ibt_top_bar_back);
        talentBtn = (Button) contentView.findViewById(R.id.bt_talent_list);
        fanBt = (Button) contentView.findViewById(R.id.bt_fan_list);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_talent_tips, null);
        tipsCloseBtn = (ImageButton) view.findViewById(R.id.tips_dialog_btn);
        // Built once here and reused on every tap of the tips button.
        dialog = DialogUtils.createStyledDialog(getActivity(), view);
        // Opens the talent tab first. It must run after the button lookups above, because
        // switchFragment restyles those buttons.
        switchFragment(R.id.bt_talent_list);

        setListener();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        tipsBtn.setOnClickListener(new TalentListClickListener());
        backBtn.setOnClickListener(new TalentListClickListener());
        talentBtn.setOnClickListener(new TalentListClickListener());
        fanBt.setOnClickListener(new TalentListClickListener());
    }


    private void switchFragment(int fragmentID) {
        // The tips button is shown and clickable only on the talent tab. INVISIBLE keeps its space
        // in the top bar.
        tipsBtn.setVisibility(fragmentID == R.id.bt_talent_list ? View.VISIBLE : View.INVISIBLE);
        tipsBtn.setClickable(fragmentID == R.id.bt_talent_list);

        Fragment targetFragment = fragmentList.get(fragmentID);
        if (targetFragment == null) {//如果之前没有添加过
            switch (fragmentID) {
                case R.id.bt_talent_list:
                    targetFragment = TalentRankFragment.getInstance(mBundle);
                    break;
                case R.id.bt_fan_list:
                    targetFragment = FanListFragment.getInstance(mBundle);
                    break;
            }
            // Cached so that switching back reuses the same instance and its state.
            fragmentList.put(fragmentID, targetFragment);
        }
        // 判断当前显示的Fragment是不是上次显示的那个
        if (currentFragment != null && currentFragment != targetFragment) {
            // The previous child is hidden only when it differs from the target, so tapping the
            // active tab changes nothing but the button styles. commitAllowingStateLoss lets the
            // commit go through even after state has been saved.
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        // The first visit adds the child to fl_rank_content and later visits only show it, so each
        // child is added at most once and keeps its view.
        if (!targetFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_rank_content, targetFragment).commitAllowingStateLoss();
        } else if (targetFragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(targetFragment).commitAllowingStateLoss();
        }
        currentFragment = targetFragment;

        // 设置按钮颜色,背景
        talentBtn.setTextColor(getResources().getColor(fragmentID == R.id.bt_talent_list ? R.color.white : R.color.bg_top_bar));
        talentBtn.setBackgroundResource(fragmentID == R.id.bt_talent_list ? R.drawable.bg_left_corner_white_white : R.drawable.bg_left_corner_tran_white);

        fanBt.setTextColor(getResources().getColor(fragmentID == R.id.bt_fan_list ? R.color.white : R.color.bg_top_bar));
        fanBt.setBackgroundResource(fragmentID == R.id.bt_fan_list ? R.drawable.bg_right_corner_white_white : R.drawable.bg_right_corner_tran_white);
    }

    /**
     * 点击事件处理
     */
    private class TalentListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both tab buttons go to switchFragment, back goes to popBack, and the right button
            // opens the tips dialog.
            int buttonID = v.getId();
            switch (buttonID) {
                case R.id.bt_fan_list:
                case R.id.bt_talent_list:
                    switchFragment(v.getId());
                    break;
                case R.id.ibt_top_bar_back:
                    popBack();
                    break;
                case R.id.ibt_top_bar_right:
                    dialog.show();
                    // Setting the close listener on each show replaces the earlier one, so the
                    // button only ever has one.
                    tipsCloseBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 页面回退
     */
    @Override
    public void popBack() {
        // Uses the manager that holds this fragment. With nothing stacked, finishing the activity
        // is the only way back.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDetach() {
        // The dialog is cancelled before its reference is dropped, so it does not stay open after
        // detach.
        backBtn = null;
        tipsBtn = null;
        tipsCloseBtn = null;
        view = null;
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = null;
        super.onDetach();
    }

}
