package com.lanvinex.miracle.ui.adapter;

import android.content.Context;

import com.lanvinex.miracle.listener.CountListener;
import com.lanvinex.miracle.listener.FeedClickListener;
import com.lanvinex.miracle.model.MsgComment;

import java.util.List;

/**
 * The comment messages, as CommentMsgAdapter shows them; a tap on the photo goes to onUserClick and
 * on the topic to onTopicClick of the CountListener.
 */
public class MsgCommentAdapter extends CommentMsgAdapter {

    public MsgCommentAdapter(Context context, List<MsgComment> comments) {
        super(context, comments);
    }

    public void setCountListener(final CountListener countListener) {
        setListener(new FeedClickListener() {
            @Override
            public void onPhotoClick(int position) {
                countListener.onUserClick(position);
            }

            @Override
            public void onTopicClick(int position) {
                countListener.onTopicClick(position);
            }

            @Override
            public void onItemClick(int position) {
            }
        });
    }
}
