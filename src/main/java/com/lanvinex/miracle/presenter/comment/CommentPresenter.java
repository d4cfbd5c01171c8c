package com.lanvinex.miracle.presenter.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

/**
 * Presenter side of a comment screen. The view forwards clicks and send requests here and calls
 * setDestroyed when it goes away.
 */
public interface CommentPresenter {

    /**
     * 初始化
     *
     * @param context
     * @param bundle
     */
    void init(Context context, Bundle bundle);

    /**
     * 加载评论信息
     *
     * @param loadMore
     */
    void loadComments(boolean loadMore);

    /**
     * 处理点击事件
     *
     * @param v
     */
    void onClick(View v);

    /**
     * 标记是否已销毁
     *
     * @param destroyed
     */
    void setDestroyed(boolean destroyed);


    /**
     * 发评论
     *
     * @param editable
     */
    void sendComment(Editable editable);
}
