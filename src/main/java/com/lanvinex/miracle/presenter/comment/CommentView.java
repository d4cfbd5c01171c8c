package com.lanvinex.miracle.presenter.comment;

import android.widget.BaseAdapter;

/**
 * Screen operations the presenter drives. hideRlComment and showRlComment toggle the reply box,
 * and getEditTextInput is called when the send button is clicked.
 */
public interface CommentView {
    /**
     * 隐藏回复评论框
     */
    void hideRlComment();

    /**
     * 设置适配器
     *
     * @param adapter
     */
    void setAdapter(BaseAdapter adapter);

    /**
     * 发评论
     */
    void getEditTextInput();

    /**
     * 显示回复评论框
     */
    void showRlComment();

    /**
     * 从第几个开始
     *
     * @param i
     */
    void setSelection(int i);

    /**
     * 返回
     */
    void onBack();

    /**
     * 显示顶部的标题
     *
     * @param title
     */
    void showTopTitle(String title);

    /**
     * 设置hint
     *
     * @param s
     */
    void setHint(String s);

    /**
     * 加载数据是否可用
     *
     * @param enabled
     */
    void onLoadDataEnable(boolean enabled);

    /**
     * 加载完成
     */
    void onRefreshComplete();

    /**
     * 是否显示评论内容区域
     * @param b
     */
    void showCommentView(boolean b);
}
