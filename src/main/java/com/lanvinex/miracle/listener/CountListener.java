/*
 * Implementers must handle topic and user taps; item and extra taps default to doing nothing.
 */
package com.lanvinex.miracle.listener;

/**
 * 消息列表中条目各部分的点击. 各页面只处理用到的部分, 其余为空
 */
public interface CountListener {
    void onTopicClick(int position);

    void onUserClick(int position);

    default void onItemClick(int position) {
    }

    default void onExtraClick(int position) {
    }
}
