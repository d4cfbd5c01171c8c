/*
 * Implementers must handle both a chosen position and the end of selection.
 */
package com.lanvinex.miracle.listener.callback;

/**
 * 条目选择回调
 */
public interface ItemCallback {
    void onSelected(int position);

    void onFinished();
}
