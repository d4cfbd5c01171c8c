/*
 * Binds each ShareExperienceComment in the inherited data list to one reused row: section title,
 * avatar, nickname, school, relative time, content, like count and click handlers. hotCommentCount
 * is set by the owner and splits the list into a leading hot section and a following newest
 * section, and only the first row of each section shows its heading. Reply and like taps are
 * passed to listeners the owner registers. When a like succeeds, the callback marks the comment
 * liked and updates the row's view in place. Avatar taps open the user's page in SubActivity.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.lanvinex.miracle.model.ShareExperienceComment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 大家说相关的评论列表
 */
public class ShareExperienceCommentAdapter extends
        CustomRecyclerAdapter<ShareExperienceComment> {

    /**
     * 回复评论监听
     */
    private OnReplyClickListener replyListener;
    /**
     * 删除评论监听
     */
    private OnDeleteClickListener deleteListener;

    private double unusedRatio = 0;
    private int unusedCount = 0;
    /**
     * 点赞监听
     */
    private OnLikeClickListener likeClickListener;

    /**
     * Number of leading rows in the data list that are hot comments; rows from this index on are
     * newest comments, and 0 means there is no hot section.
     */
    private int hotCommentCount;// 热门评论的数目

    public ShareExperienceCommentAdapter(Context context,
                                         List<ShareExperienceComment> data, int rowlayoutid) {
        super(context, data, rowlayoutid);
    }

    /**
     * convert reads this on every bind, so set it before the rows are bound or rebind afterwards;
     * otherwise section titles are placed from the old count.
     */
    public void setHotCommentCount(int hotCount) {
        this.hotCommentCount = hotCount;
    }

    public int getHotCommentCount() {
        return hotCommentCount;
    }

    /**
     * Overrides the base adapter's per-row hook; every view is set on each call because row views
     * are reused across positions.
     */
    @Override
    public void convert(ClickableListAdapter helper,
                        final ShareExperienceComment comment, final int position) {
        Logger.debug("getView", "mComId =" + comment.getnCommentID());
        Button bt_reply = (Button) helper.findViewById(R.id.bt_reply_or_delete);
        TextView tv_user_name = (TextView) helper.findViewById(R.id.tv_user_name);
        TextView tv_user_time = (TextView) helper.findViewById(R.id.tv_user_time);
        TextView tv_comment_content = (TextView) helper.findViewById(R.id.tv_comment_content);
        TextView tv_comment_school = (TextView) helper.findViewById(R.id.tv_comment_school);
        SimpleDraweeView rm_riv_surface = (SimpleDraweeView) helper.findViewById(R.id.riv_surface);
        final TextView title = (TextView) helper.findViewById(R.id.comment_title);
        final TextView tv_user_like = (TextView) helper.findViewById(R.id.tv_user_like);

        // 设置头item的文字样式
        if (hotCommentCount == 0) {// 没有热门评论
            // With no hot comments only row 0 carries a title, and it always shows the
            // newest-comments heading.
            if (position == 0) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            title.setText(context.getResources().getString(
                    R.string.classmate_new_comment));
        } else {// 有热门评论
            // With hotCommentCount = 3, rows 0 and 3 show a title (row 0 the hot heading, row 3
            // the newest heading), while rows 1, 2 and 4 onward hide it.
            if (position == 0 || position == hotCommentCount) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            if (position == 0) {
                title.setText(context.getResources().getString(
                        R.string.classmate_hot_comment));
            } else {
                title.setText(context.getResources().getString(
                        R.string.classmate_new_comment));
            }
        }

        if (!TextUtils.isEmpty(comment.getStrUserPhoto())) {

            FrescoHelper.loadUrl(comment.getStrUserPhoto(), rm_riv_surface);

        } else {
            // Clears the avatar so a reused row does not keep the photo of the comment it showed
            // before.
            rm_riv_surface.setImageURI((Uri) null);
        }

        // The comment's numeric user id is turned into a string and compared with
        // NetClient.getUserId(); on the signed-in user's own comments the reply button is hidden,
        // and INVISIBLE keeps its space in the layout.
        if (String.valueOf(comment.getnUserID()).equals(NetClient.getUserId())) {
            bt_reply.setVisibility(View.INVISIBLE);
        } else {
            bt_reply.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(comment.getStrNickName())) {
            tv_user_name.setText(comment.getStrNickName());
        } else {
            // Empty text is set explicitly so a reused row does not show the previous nickname;
            // the school line below follows the same rule.
            tv_user_name.setText("");
        }

        if (!TextUtils.isEmpty(comment.getStrAgencyName())) {
            tv_comment_school.setText(comment.getStrAgencyName());
        } else {
            tv_comment_school.setText("");
        }

        // Current time in whole seconds since the epoch, cast to int, used as the reference point
        // against the comment's creation time.
        int time = (int) (System.currentTimeMillis() / 1000);

        tv_user_time.setText(DateTimeUtils.describeRelativeTime(time,
                comment.getnCommentCreatetime()));

        // A plain comment (nIsReply 0) shows its text as is; a reply gets a prefix naming the
        // comment it answers.
        if (comment.getnIsReply() == 0) {// 不是回复
            if (!TextUtils.isEmpty(comment.getStrCommentContent())) {
                tv_comment_content.setText(comment.getStrCommentContent());
            } else {
                tv_comment_content.setText("");
            }

        } else {

            // Reply text is the prefix string, the replied-to nickname and a colon, then the
            // content; with no nickname only the content remains and no span is set.
            String replyNickName = comment.getStrReplyNickName();
            StringBuffer content = new StringBuffer();

            if (!TextUtils.isEmpty(replyNickName)) {
                content.append(context
                        .getString(R.string.reply_comment_no_code));
                content.append(replyNickName);
                content.append(":");

            }

            content.append(comment.getStrCommentContent());

            ForegroundColorSpan titledSpaned = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.bg_top_bar));// 符文颜色
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    content.toString());
            if (!TextUtils.isEmpty(replyNickName)) {
                // The span covers the first place the nickname occurs: with a two-character prefix
                // and nickname "abc", the text starts with the prefix then "abc:", and indices 2
                // to 5 get the color.
                builder.setSpan(
                        titledSpaned,
                        content.toString().indexOf(replyNickName),
                        content.toString().indexOf(replyNickName)
                                + replyNickName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tv_comment_content.setText(builder);

        }

        tv_user_like.setText(comment.getnCommentUppercount() + "");
        // The like icon sits to the right of the count: the plain icon when the user has not liked
        // the comment (status 0), the pressed icon otherwise.
        tv_user_like
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        context.getResources().getDrawable(
                                comment.getnUserCommentUpperStatus() == 0 ? R.drawable.like_icon
                                        : R.drawable.like_icon_press), null);

        bt_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyClick(position);
                }
            }
        });
        rm_riv_surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(comment.getnUserID(), comment.getStrNickName());
            }
        });


        // A like handler is attached only to unliked comments; liked rows get their handler
        // cleared below so a reused row cannot keep one from an earlier comment.
        if (comment.getnUserCommentUpperStatus() == 0)// 没有赞
        {
            tv_user_like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Status is checked again at click time because a successful like updates the
                    // comment without rebinding, so a second tap on the same handler sends no
                    // second like.
                    if (likeClickListener != null && comment.getnUserCommentUpperStatus() == 0) {
                        likeClickListener.onLikeClick(position,
                                new OnLikeSuccessListener() {

                                    @Override
                                    public void onLikeSuccess() {


                                        if (comment != null) {
                                            // On success the status is written through
                                            // data.get(position) and the count through the bound
                                            // comment, then the view is updated without notifying
                                            // the adapter; for example a count of 7 becomes 8 and
                                            // the icon turns pressed.
                                            data.get(position).setnUserCommentUpperStatus(1);
                                            comment.setnCommentUppercount(comment.getnCommentUppercount() + 1);
                                            tv_user_like.setText(comment.getnCommentUppercount() + "");
                                            tv_user_like
                                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                            null,
                                                            null,
                                                            context.getResources()
                                                                    .getDrawable(
                                                                            R.drawable.like_icon_press),
                                                            null);
                                        }
                                    }
                                });
                    }
                }
            });
        } else {
            tv_user_like.setOnClickListener(null);
        }

    }

    /**
     * 设置删除评论监听
     */
    public void setDeleteListener(OnDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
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


    /**
     * Opens SubActivity with the user's id, nickname and a fragment selector in its extras;
     * FLAG_ACTIVITY_NEW_TASK lets this start even when context is not an Activity.
     */
    private void openUserProfile(int userID, String nickName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, SubActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", userID);
        bundle.putString("rcname", nickName);
        bundle.putInt("FragmentID", 44);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 设置回复评论监听
     *
     * @param listener 回复评论监听
     */
    public void setReplyListener(OnReplyClickListener listener) {
        this.replyListener = listener;
    }

    public void setLikeClickListener(OnLikeClickListener listener) {
        this.likeClickListener = listener;
    }

    /**
     * 回复评论监听
     */
    public interface OnReplyClickListener {

        /**
         * 点击回复评论
         *
         * @param position 当前position
         */
        void onReplyClick(int position);

    }

    /**
     * 点赞监听
     */
    public interface OnLikeClickListener {

        /**
         * @param position          当前position
         * @param onLikeSuccessLis 点赞成功回调
         */
        void onLikeClick(int position,
                         OnLikeSuccessListener onLikeSuccessLis);

    }

    /**
     * Handed to OnLikeClickListener with each like request; the implementer calls onLikeSuccess
     * once the like succeeds, and the adapter then marks the row liked.
     */
    public interface OnLikeSuccessListener {

        void onLikeSuccess();
    }


}
