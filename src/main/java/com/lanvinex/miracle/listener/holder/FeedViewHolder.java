/*
 * Holds the views of one feed row in public fields, so an adapter can find them once and then fill
 * them directly. The two images are Fresco SimpleDraweeView instances, and the video area is the
 * app's MiraclePlayerView. Nothing in this class assigns a field, so each stays null until the
 * code that inflates the row sets it.
 */
package com.lanvinex.miracle.listener.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.view.MiraclePlayerView;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;

/**
 * 动态列表条目的控件
 */
public class FeedViewHolder {
    public SimpleDraweeView coverImage;
    public SimpleDraweeView avatar;
    public MiraclePlayerView player;
    public TextView nickname;
    public TextView time;
    public TextView title;
    public TextView summary;
    public TextView source;
    public TextView shareCount;
    public TextView likeCount;
    public TextView commentCount;
    public TextView viewCount;
    /**
     * content and reply are typed as EmojiconTextView, not plain TextView, so code that fills them
     * must pass views of that type.
     */
    public EmojiconTextView content;
    public EmojiconTextView reply;
    public TextView topicName;
    public TextView tagText;
    public TextView duration;
    public TextView location;
    public TextView moreText;
    public ImageView playIcon;
    public ImageView playButton;
    public LinearLayout headerLayout;
    public LinearLayout commentLayout;
    public LinearLayout infoLayout;
    public LinearLayout footerLayout;
    public LinearLayout actionLayout;
    public LinearLayout imageLayout;
    public LinearLayout topicLayout;
    public LinearLayout bottomLayout;
    public LinearLayout tagLayout;
    public RelativeLayout overlayLayout;
    public RelativeLayout mediaContainer;
    public RelativeLayout coverContainer;
    public RelativeLayout controlLayout;
    /**
     * The only field typed as a bare View, so any kind of view can serve as the divider.
     */
    public View divider;
}
