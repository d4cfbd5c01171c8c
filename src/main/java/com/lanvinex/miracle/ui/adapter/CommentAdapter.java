/*
 * Binds Comment rows in two forms chosen by nType. Reply-style rows have a reply button, an
 * optional attached image and a highlighted reply target. Normal rows show a money amount instead.
 * Both forms toggle the same views, so each bind sets the visibility of the button, the image and
 * the money field explicitly. Tapping an avatar opens a user profile through SubActivity, and
 * tapping the attached image opens SinglePhotoViewActivity. The reply button forwards the row
 * position to the ReplyListener given to setReplyListener.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class CommentAdapter extends CommonAdapter {
    /**
     * Optional and set after construction; while it is null, reply clicks do nothing.
     */
    private ReplyListener replyListener;

    @Override
    public void convertView(CommonViewHolder holder, Object item, int position) {
        bindComment(holder, (Comment)item, position);
    }

    public CommentAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
    }

	public void bindComment(CommonViewHolder holder, Comment comment, int position) {
		// Any non-zero nType takes the reply form; only 0 takes the normal form.
		if (comment.getnType() != 0) {
			bindReplyComment(holder, comment, position);
		} else {
			bindNormalComment(holder, comment, position);
		}
	}

    private void bindReplyComment(CommonViewHolder holder, final Comment comment, final int position) {
        Button bt = (Button)holder.getView(R.id.bt_reply_or_delete);
        TextView tvName = (TextView)holder.getView(R.id.tv_user_name);
        TextView tvTime = (TextView)holder.getView(R.id.tv_user_time);
        TextView tvContent = (TextView)holder.getView(R.id.tv_comment_content);
        TextView tvSchool = (TextView)holder.getView(R.id.tv_comment_school);
        TextView tvMoney = (TextView)holder.getView(R.id.tv_money_content);
        SimpleDraweeView ivUser = (SimpleDraweeView)holder.getView(R.id.riv_surface);
        SimpleDraweeView ivComment = (SimpleDraweeView)holder.getView(R.id.iv_comment_pic);

        ivComment.setVisibility(View.VISIBLE);
        tvMoney.setVisibility(View.GONE);

        // The user id is compared as a decimal string with NetClient.getUserId(). A match hides
        // the button, so no reply button appears on one's own comments.
        boolean isSelfComment = String.valueOf(comment.getnUserID()).equals(NetClient.getUserId());

        bt.setVisibility(isSelfComment ? View.GONE : View.VISIBLE);

        tvName.setText(comment.getStrNickName());
        tvSchool.setText(comment.getStrAgencyName());

        // The current time in seconds, cast to int, is passed alongside the comment time to
        // formatTimestamp.
        tvTime.setText(DateTimeUtils.formatTimestamp((int) (System.currentTimeMillis() / 1000), comment.getnCommentTime()));

        FrescoHelper.loadUrl(comment.getStrUserPhoto(), ivUser);
        
        // An empty URL hides the image so a recycled row shows no earlier picture. This overrides
        // the VISIBLE set at the top of the method.
        if(TextUtils.isEmpty(comment.getStrCommentImageUrl())) {
            ivComment.setVisibility(View.GONE);
        } else {
            ivComment.setVisibility(View.VISIBLE);
            FrescoHelper.loadUrl(comment.getStrCommentImageUrl(), ivComment);
        }

        // 评论
        if (comment.getnIsReply() == 0) {
            tvContent.setText(comment.getStrContent());
        }
        // 评论[回复]
        else {
            String replyNickName = comment.getStrReplyNickName();
            StringBuffer content = new StringBuffer();
            // Example: with prefix P, nickname "Lee" and content "ok", the text becomes P +
            // "Lee:ok", and the span below covers "Lee".
            if (!TextUtils.isEmpty(replyNickName)) {
                content.append(context
                        .getString(R.string.reply_comment_no_code));
                content.append(replyNickName).append(":");
            }
            content.append(comment.getStrContent());

            ForegroundColorSpan span = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.bg_top_bar));
            String str = content.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            if (!TextUtils.isEmpty(replyNickName)) {
                // indexOf finds the first occurrence of the nickname anywhere in the built string.
                // The span is added only when the nickname is non-empty, which is also the only
                // case where it was appended.
                builder.setSpan(
                        span,
                        str.indexOf(replyNickName),
                        str.indexOf(replyNickName) + replyNickName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            tvContent.setText(builder);

        }

        // 查看大图
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoViewer(comment.getStrCommentImageUrl());
            }
        });

        // 回复或删除
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReply(position);
                }
            }
        });

        // 点击头像
        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(comment.getnUserID(), comment.getStrNickName());
            }
        });
    }

    private void bindNormalComment(CommonViewHolder holder, final Comment comment, int position) {
        Button bt = (Button)holder.getView(R.id.bt_reply_or_delete);
        TextView tvName = (TextView)holder.getView(R.id.tv_user_name);
        TextView tvTime = (TextView)holder.getView(R.id.tv_user_time);
        TextView tvContent = (TextView)holder.getView(R.id.tv_comment_content);
        TextView tvSchool = (TextView)holder.getView(R.id.tv_comment_school);
        TextView tvMoney = (TextView)holder.getView(R.id.tv_money_content);
        SimpleDraweeView ivUser = (SimpleDraweeView)holder.getView(R.id.riv_surface);
        SimpleDraweeView ivComment = (SimpleDraweeView)holder.getView(R.id.iv_comment_pic);

        // Normal rows hide the button and the attached image and show the money field.
        bt.setVisibility(View.GONE);
        ivComment.setVisibility(View.GONE);
        tvMoney.setVisibility(View.VISIBLE);

        tvName.setText(comment.getStrNickName());
        tvSchool.setText(comment.getStrAgencyName());
        tvContent.setText(comment.getStrContent());
        tvTime.setText(DateTimeUtils.formatTimestamp((int) (System.currentTimeMillis() / 1000), comment.getnCommentTime()));
        // For example, nMoney 5 shows as "5" followed by organization_yuan.
        tvMoney.setText(comment.getnMoney() + context.getString(R.string.organization_yuan));

        FrescoHelper.loadUrl(comment.getStrUserPhoto(), ivUser);

        // 点击头像
        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(comment.getnUserID(), comment.getStrNickName());
            }
        });
    }

    /**
     * Passes the URL with position 0 and PHOTO_TYPE 2 under these extra keys.
     */
    private void openPhotoViewer(String url) {
        Intent intent = new Intent(context, SinglePhotoViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("photo_view_imageurl", url);
        bundle.putInt("photo_view_POSITION", 0);
        bundle.putInt("PHOTO_TYPE", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void openUserProfile(int id, String name) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity. The user
        // id and name travel as rcuserid and rcname alongside FragmentID 44.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", id);
        bundle.putString("rcname", name);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Implemented by the host to handle reply clicks; it receives the adapter position of the
     * tapped row.
     */
    public interface ReplyListener {
        public void onReply(int position);
    }
}
