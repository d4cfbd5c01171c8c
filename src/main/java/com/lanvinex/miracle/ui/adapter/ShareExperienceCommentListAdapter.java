/*
 * Binds each ShareExperienceComment to a reused row in a list with no section headings: avatar,
 * nickname, school, relative time, content, like count and like icon. Replies are shown as a
 * prefix plus the replied-to nickname in color, followed by the content. The reply button ends up
 * invisible on every row. An avatar tap opens the user's page in SubActivity. Like taps go to
 * OnLikeClickListener, whose success callback updates the bound comment and the row's view in
 * place.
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
import com.lanvinex.miracle.model.ShareExperienceComment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

/**
 * 大家说相关的评论列表
 */
public class ShareExperienceCommentListAdapter extends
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

	public ShareExperienceCommentListAdapter(Context context,
			List<ShareExperienceComment> data, int rowlayoutid) {
		super(context, data, rowlayoutid);
	}

	/**
	 * Overrides the base adapter's per-row hook; views are looked up through helper on each call
	 * rather than cached in this class.
	 */
	@Override
	public void convert(ClickableListAdapter helper,
						final ShareExperienceComment comment, final int position) {
		Button bt_reply = (Button) helper.findViewById(R.id.bt_reply_or_delete);
		TextView tv_user_name = (TextView) helper.findViewById(R.id.tv_user_name);
		TextView tv_user_time = (TextView) helper.findViewById(R.id.tv_user_time);
		TextView tv_comment_content = (TextView) helper.findViewById(R.id.tv_comment_content);
		TextView tv_comment_school = (TextView) helper.findViewById(R.id.tv_comment_school);
		SimpleDraweeView rm_riv_surface = (SimpleDraweeView) helper.findViewById(R.id.riv_surface);
		/**
		 * 点赞
		 */
		final TextView tv_user_like = (TextView) helper.findViewById(R.id.tv_user_like);

		// With an empty photo URL nothing is loaded, so the avatar view keeps whatever it last
		// showed.
		if (!TextUtils.isEmpty(comment.getStrUserPhoto())) {

			FrescoHelper.loadUrl(comment.getStrUserPhoto(), rm_riv_surface);

		}

		// The numeric user id is compared as a string with NetClient.getUserId() to pick the
		// button's visibility for the signed-in user's own comments.
		if (String.valueOf(comment.getnUserID()).equals(NetClient.getUserId())) {//隐藏回复按钮
			bt_reply.setVisibility(View.INVISIBLE);
		} else {
			bt_reply.setVisibility(View.VISIBLE);
		}

		tv_user_name.setText(comment.getStrNickName());

		if (!TextUtils.isEmpty(comment.getStrAgencyName())) {
			tv_comment_school.setText(comment.getStrAgencyName());
		}

		// Current time in whole seconds since the epoch, cast to int, used as the reference point
		// against the comment's creation time.
		int time = (int) (System.currentTimeMillis() / 1000);

		tv_user_time.setText(DateTimeUtils.describeRelativeTime(time,
				comment.getnCommentCreatetime()));

		// A plain comment (nIsReply 0) shows its text only when that text is non-empty; replies
		// take the branch below.
		if (comment.getnIsReply() == 0) {// 不是回复
			if (!TextUtils.isEmpty(comment.getStrCommentContent())) {
				tv_comment_content.setText(comment.getStrCommentContent());
			}

		} else {

			// Reply text is the prefix string, the replied-to nickname and a colon, then the
			// content; without a nickname only the content is shown and no span is set.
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
				// Colors the first occurrence of the nickname: with a two-character prefix and
				// nickname "abc", indices 2 to 5 get the color.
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
		// The plain icon on the right marks status 0 (not liked); any other status shows the
		// pressed icon.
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
		// Set after the visibility choice above, so the reply button is invisible on every row
		// whoever wrote the comment.
		bt_reply.setVisibility(View.INVISIBLE);//隐藏评论按钮
		rm_riv_surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(comment.getnUserID(), comment.getStrNickName());

			}
		});
		
		
		// Liked rows get no handler, and the else branch clears one left on a reused row.
		if (comment.getnUserCommentUpperStatus() == 0)// 没有赞
		{
			tv_user_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked again at click time because the success callback marks the comment
					// liked without rebinding, so a second tap sends no second request.
					if (likeClickListener != null && comment.getnUserCommentUpperStatus() == 0) {
						likeClickListener.onLikeClick(position,
								new OnLikeSuccessListener() {

									@Override
									public void onLikeSuccess() {


										if (comment != null) {
											// Status goes through data.get(position) and the count
											// through the bound comment; a count of 7 becomes 8
											// and the icon turns pressed.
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
	 * FLAG_ACTIVITY_NEW_TASK lets SubActivity start even when context is not an Activity; the
	 * extras carry the user id, nickname and a fragment selector.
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
		 * @param position
		 *            当前position
		 */
		void onReplyClick(int position);

	}

	/**
	 * 点赞监听
	 */
	public interface OnLikeClickListener {

		/**
		 * 
		 * @param position
		 *            当前position
		 *
		 * @param onLikeSuccessLis
		 *            点赞成功回调
		 */
		void onLikeClick(int position,
						 OnLikeSuccessListener onLikeSuccessLis);

	}

	/**
	 * The OnLikeClickListener implementer calls this after a like succeeds, so the adapter can
	 * update the row.
	 */
	public interface OnLikeSuccessListener {

		void onLikeSuccess();
	}


}
