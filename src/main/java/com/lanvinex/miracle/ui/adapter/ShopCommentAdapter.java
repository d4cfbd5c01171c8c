/*
 * List adapter for ShopComment rows. It inflates item_shop_comment only when no reused view is
 * offered and keeps the row's views in a CommentViewHolder stored as the view's tag. getView fills
 * in the nickname, school, relative time and avatar, shows the optional comment picture, and
 * renders replies with the replied-to nickname colored. The one row button shows a delete icon on
 * the user's own comments and a reply icon on others, but every tap goes to the same
 * OnDeleteClickListener with the position. Picture taps open SinglePhotoViewActivity, and avatar
 * taps open SubActivity.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.ShopComment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class ShopCommentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ShopComment> comments;
    /**
     * Receives every tap on the row button, for own and others' comments alike; the receiver has
     * to tell deleting from replying.
     */
    private OnDeleteClickListener deleteListener;

    public ShopCommentAdapter(Context context, List<ShopComment> comments,
                              OnDeleteClickListener listener) {
        super();
        this.context = context;
        this.comments = comments;
        this.deleteListener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments != null ? comments.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        // A reused row keeps its holder in the tag, so the findViewById lookups run only once per
        // inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_comment, null);
            viewHolder = new CommentViewHolder();
            viewHolder.nicknameView = (TextView) convertView
                    .findViewById(R.id.tv_user_name);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_user_time);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_comment_content);
            viewHolder.replyButton = (Button) convertView
                    .findViewById(R.id.bt_reply_delete);
            viewHolder.avatarView = (SimpleDraweeView) convertView
                    .findViewById(R.id.riv_surface);
            viewHolder.commentImageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.iv_comment_pic);
            viewHolder.schoolView = (TextView) convertView.findViewById(R.id.tv_comment_school);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        final ShopComment comment = comments.get(position);
        // The comment's numeric user id is compared as a string with NetClient.getUserId() to tell
        // the signed-in user's own comments apart.
        boolean isCurrentUser = String.valueOf(comment.getnUserID()).equals(
                NetClient.getUserId());

        // Only the icon changes with ownership; the click handler below is the same for both
        // cases.
        viewHolder.replyButton
                .setBackgroundResource(isCurrentUser ? R.drawable.icon_dele
                        : R.drawable.ic_shop_comment_reply);
        viewHolder.nicknameView.setText(comment.getStrNickName());
        viewHolder.schoolView.setText(comment.getStrAgencyName());
        // Current time in whole seconds since the epoch, cast to int, as the reference for
        // describeRelativeTime.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        viewHolder.timeView.setText(DateTimeUtils.describeRelativeTime(
                currentTime, comment.getnTime()));

        FrescoHelper.loadUrl(comment.getStrPhoto(), viewHolder.avatarView);

        // Visibility is set in both branches because the row may be reused from a comment that did
        // or did not have a picture.
        if (TextUtils.isEmpty(comment.getStrCommentImageUrl())) {
            viewHolder.commentImageView.setVisibility(View.GONE);
        } else {
            viewHolder.commentImageView.setVisibility(View.VISIBLE);
            FrescoHelper.loadUrl(comment.getStrCommentImageUrl(),
                    viewHolder.commentImageView);
        }

        // nParentid 0 marks a top-level comment; any other value is shown as a reply.
        if (comment.getnParentid() == 0) {

            viewHolder.contentView.setText(comment.getStrContent());

        } else {

            String replyNickName = comment.getStrReplyNickName();
            StringBuffer content = new StringBuffer();

            // Reply text is the prefix string, the replied-to nickname and a colon, then the
            // content; without a nickname no span is set.
            if (!TextUtils.isEmpty(replyNickName)) {
                content.append(context.getString(R.string.reply_comment_no_code));
                content.append(replyNickName);
                content.append(":");

            }

            content.append(comment.getStrContent());

            ForegroundColorSpan titledSpaned = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.bg_top_bar));// 符文颜色
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    content.toString());
            if (!TextUtils.isEmpty(replyNickName)) {
                // Colors the first occurrence of the nickname: with a two-character prefix and
                // nickname "abc", indices 2 to 5 get the color.
                builder.setSpan(
                        titledSpaned,
                        content.toString().indexOf(replyNickName),
                        content.toString().indexOf(replyNickName)
                                + replyNickName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            viewHolder.contentView.setText(builder);

        }
        // The image URL is read from the list at click time through the captured position, not
        // from the comment bound here.
        viewHolder.commentImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SinglePhotoViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("photo_view_imageurl", comments.get(position)
                        .getStrCommentImageUrl());
                bundle.putInt("photo_view_POSITION", 0);
                // 图片类型
                bundle.putInt("PHOTO_TYPE", 2);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Passes only the position; the listener decides what to do with it.
        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDeleteClick(position);
                }
            }
        });

        // No FLAG_ACTIVITY_NEW_TASK is added here, so this start relies on context being an
        // Activity.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rcuserid", comment.getnUserID());
                bundle.putString("rcname", comment.getStrNickName());
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Cached row views, stored as the row view's tag so a reused row skips the lookups.
     */
    private static class CommentViewHolder {
        TextView nicknameView;
        TextView timeView;
        TextView contentView;
        TextView schoolView;
        Button replyButton;
        SimpleDraweeView avatarView;
        SimpleDraweeView commentImageView;
    }

    /**
     * 删除评论监听
     */
    public interface OnDeleteClickListener {
        /**
         * 点击删除评论
         */
        void onDeleteClick(int position);

    }
}
