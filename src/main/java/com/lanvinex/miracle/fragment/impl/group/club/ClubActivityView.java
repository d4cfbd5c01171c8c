package com.lanvinex.miracle.fragment.impl.group.club;

import com.lanvinex.miracle.model.GroupInfo;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;

// <editor-fold defaultstate="collapsed" desc="View类">

public interface ClubActivityView {
    /**
     * 设置Adapter
     *
     * @param adapter
     */
    void setAdapter(HeaderFooterRecyclerAdapter adapter);

    /**
     * 设置标题
     *
     * @param title
     */
    void showTopTitle(String title);

    /**
     * 设置简介
     *
     * @param introduce
     */
    void showTopIntroduce(int introduce);

    /**
     * 是否允许Load
     *
     * @param load
     */
    void onLoadDataEnable(boolean load);

    /**
     * 取消刷新等待框
     */
    void onRefreshComplete();

    /**
     * 返回事件
     */
    void onBack();

    /**
     * Takes no argument and returns nothing, so the view alone tracks whether the menu is open.
     * Counterpart of openMenu.
     */
    void closeMenu();

    /**
     * Reverses closeMenu. Callers pair the two calls so that the view is left in a known menu
     * state.
     */
    void openMenu();

    /**
     * 设置活动信息
     *
     * @param clubActivityInfo
     */
    void setClubActivityInfo(GroupInfo clubActivityInfo);

    /**
     * 设置底部关注TV文本内容
     *
     * @param stringId
     */
    void setFocusTvText(String stringId);

    /**
     * 设置底部关注TV背景Id
     *
     * @param drawableId
     */
    void setFocusTvBackground(int drawableId);

    /**
     * 设置关注TvClickable
     *
     * @param clickable
     */
    void setFocusTvClickable(boolean clickable);

    /**
     * 显示Loading Dialog
     */
    void showLoadingDialog();

    /**
     * 取消Loading Dialog
     */
    void dismissLoadingDialog();

    /**
     * 显示提示框
     *
     * @param isShow
     * @param type
     */
    void showJoinGroupTips(boolean isShow, int type);

    /**
     * 是否显示发布按钮
     *
     * @param isShow
     */
    void showPublishBt(boolean isShow);
}
// </editor-fold>
