/*
 * Builds comment rows with a cached view holder. Each row shows nickname, school, relative time,
 * avatar, an optional picture, and the text. The text is either plain or a reply prefix with the
 * replied-to nickname coloured. The action button shows a delete icon when the comment belongs to
 * the current user or setCanDelete(true) was called, and a comment icon otherwise. Its click only
 * passes the position to OnReplyClickListener, which decides between replying and deleting.
 * Picture clicks open SinglePhotoViewActivity and avatar clicks open SubActivity for that user.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter {

	private Context context;
	private List<Comment> comments;
	private LayoutInflater inflater;
	private boolean canDelete = false;
	private OnReplyClickListener listener;

	public CommentAdapter2(Context context, List<Comment> comments,
			OnReplyClickListener listener) {
		this.context = context;
		this.comments = comments;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows instead of failing.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		return comments != null ? comments.get(postion) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class CommentViewHolder {
		TextView userNameView;
		TextView timeView;
		TextView schoolView;
		SimpleDraweeView pictureView;
		Button replyButton;
		SimpleDraweeView avatarView;
		EmojiconTextView contentView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// Rows are inflated once and the holder is stored in the tag; recycled rows reuse the
		// holder. With a null parent, the root layout params from the XML are not applied.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder = new CommentViewHolder();
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_user_time);
			holder.contentView = (EmojiconTextView) convertView
					.findViewById(R.id.tv_comment_content);
			holder.replyButton = (Button) convertView
					.findViewById(R.id.bt_reply_or_delete);
			holder.avatarView = (SimpleDraweeView) convertView
					.findViewById(R.id.riv_surface);
			holder.pictureView = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_comment_pic);
			holder.schoolView = (TextView) convertView
					.findViewById(R.id.tv_comment_school);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		final Comment comment = comments.get(position);
		boolean activityCouldDel = false;
		boolean momentCouldDel = false;
		// The ids are compared as strings, e.g. user 42 matches "42"; if getUserId returns null,
		// equals yields false and only canDelete can enable deleting.
		String commentUserId = String.valueOf(comment.getnUserID());
		String userId = NetClient.getUserId();
		if (commentUserId.equals(userId)) {
			momentCouldDel = true;
		}
		if (canDelete) {
			activityCouldDel = true;
		}
		// Either condition swaps in the delete icon; the click handler is the same in both cases.
		if (activityCouldDel || momentCouldDel) {
			holder.replyButton.setBackgroundResource(R.drawable.icon_dele);
		} else {
			holder.replyButton
					.setBackgroundResource(R.drawable.icon_moment_comment);
		}
		holder.userNameView.setText(comment.getStrNickName());
		holder.schoolView.setText(comment.getStrAgencyName());
		// Current time in whole seconds, truncated to int, to match the second-based comment
		// timestamp.
		int date = (int) (System.currentTimeMillis() / 1000);
		holder.timeView.setText(DateTimeUtils.describeRelativeTime(date,
				comment.getnCommentTime()));
		FrescoHelper.loadUrl(
				comment.getStrUserPhoto(), holder.avatarView);
		if (TextUtils.isEmpty(comment.getStrCommentImageUrl())) {
			holder.pictureView.setVisibility(View.GONE);
		} else {
			holder.pictureView.setVisibility(View.VISIBLE);
			
			FrescoHelper.loadUrl(
					comment.getStrCommentImageUrl(),
					holder.pictureView);
		}
		/**
		 * 被回复的用户昵称， 回复则显示内容
		 * */
		if (comment.getnIsReply() == 0) {
			holder.contentView.setText(comment.getStrContent());
		} else {
			String contentNickName = comment.getStrReplyNickName();
			StringBuffer sb = new StringBuffer();
			// A reply is built as prefix + nickname + ":" + content, and the prefix and colon are
			// left out when the nickname is empty.
			if (!TextUtils.isEmpty(contentNickName)) {
				String reply = context.getString(R.string.reply_comment_no_code);
				sb.append(reply);
				sb.append(contentNickName);
				sb.append(":");
			}
			sb.append(comment.getStrContent());
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.bg_top_bar));
			String result = sb.toString();
			SpannableStringBuilder builder = new SpannableStringBuilder(result);
			if (!TextUtils.isEmpty(contentNickName)) {
				// The span covers the first occurrence of the nickname in the built text. With a
				// 2-character prefix and nickname "xy", it spans indices 2 to 4.
				builder.setSpan(colorSpan, result.indexOf(contentNickName),
						result.indexOf(contentNickName)
								+ contentNickName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.contentView.setText(builder);
		}

		// Listeners are re-created on every bind so that they capture the current position; the
		// image URL is read from the list at click time.
		holder.pictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SinglePhotoViewActivity.class);
				Bundle bundle = new Bundle();

				bundle.putString("photo_view_imageurl", comments
						.get(position).getStrCommentImageUrl());
				// Position 0 and PHOTO_TYPE 2 are fixed values passed to the photo viewer along
				// with the single image URL.
				bundle.putInt("photo_view_POSITION", 0);
				bundle.putInt("PHOTO_TYPE", 2);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					// Only the position is passed on; the listener looks up the comment and
					// chooses reply or delete itself.
					listener.onReplyClick(position);
				}

			}
		});
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("rcuserid", comment.getnUserID());
				bundle.putString("rcname", comment.getStrNickName());
				// The target fragment is selected by the fixed id 44, with the commenter's id and
				// nickname passed alongside.
				bundle.putInt("FragmentID", 44);
				intent.putExtras(bundle);

				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The flag is read in getView, so it only affects rows bound after this call.
	 */
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public interface OnReplyClickListener {
		void onReplyClick(int position);
	}

}
