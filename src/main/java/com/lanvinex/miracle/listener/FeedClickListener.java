/*
 * All three calls are abstract, and each receives the tapped row's list position.
 */
package com.lanvinex.miracle.listener;

/**
 * 动态列表中条目各部分的点击
 */
public interface FeedClickListener {
    void onItemClick(int position);

    void onPhotoClick(int position);

    void onTopicClick(int position);
}
