package com.lanvinex.miracle.event;

import com.lanvinex.miracle.view.PullToRefreshView;

/**
 * A screen that shows the unread counts of the message tabs and can load more rows.
 */
public interface CountListener {

    void onLikeCountChanged(int count);

    void onCommentCountChanged(int count);

    void onQxCountChanged(int count);

    void onFooterLoadMore(PullToRefreshView view);
}
