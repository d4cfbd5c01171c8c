package com.lanvinex.miracle.event;

/**
 * A screen that shows the unread counts of the message tabs.
 */
public interface CountListener {

    void onLikeCountChanged(int count);

    void onCommentCountChanged(int count);

    void onQxCountChanged(int count);
}
