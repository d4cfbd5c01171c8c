/*
 * Holds four row views in public fields, which are assigned and read directly with no accessors.
 */
package com.lanvinex.miracle.listener.holder;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 推荐活动条目的控件
 */
public class CommentViewHolder {
    public TextView nameView;
    public SimpleDraweeView avatarView;
    public TextView timeView;
    public TextView contentView;
}
