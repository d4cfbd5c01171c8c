/*
 * Builds rows for comment and reply notifications. Each row has an avatar, the nickname followed
 * by a comment or reply suffix, a relative time, an optional photo, the comment text and the topic
 * wrapped in '#'. Clicks on the avatar or the topic pass the row position to the FeedClickListener
 * set through setListener. While no listener is set, those clicks do nothing.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.listener.FeedClickListener;
import com.lanvinex.miracle.model.MsgComment;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.image.FrescoHelper;

import java.util.List;

public class CommentMsgAdapter extends BaseAdapter {

	private Context context;
	private List<MsgComment> comments;
	private FeedClickListener listener;

    public CommentMsgAdapter(Context context, List<MsgComment> commentResults) {
		super();
		this.context = context;
		this.comments = commentResults;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int postion) {
		// Returns the boxed position, not the MsgComment, so callers needing the record must index
		// the list themselves.
		return postion;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class CommentMsgViewHolder {
		SimpleDraweeView photoView;
		TextView contentView;
		TextView timeView;
		TextView nameView;
		TextView topicView;
		SimpleDraweeView commentPhotoView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MsgComment commentResult = comments.get(position);
		CommentMsgViewHolder holder;
		// The holder is created with the inflated row and kept in its tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment_msg, null);
			holder = new CommentMsgViewHolder();
			holder.photoView = (SimpleDraweeView) convertView
					.findViewById(R.id.img_item_comment_msg_photo);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_item_comment_msg_content);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_item_comment_msg_time);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_item_comment_msg_name);
			holder.topicView = (TextView) convertView
					.findViewById(R.id.tv_item_comment_msg_topic);
			holder.commentPhotoView = (SimpleDraweeView) convertView.findViewById(R.id.tv_item_comment_msg_img_url);
			convertView.setTag(holder);
		} else {
			holder = (CommentMsgViewHolder) convertView.getTag();
		}
		String photoUrl = commentResult.getStrPhoto();
		String name = commentResult.getStrNickName();
		String photo = commentResult.getStrCommentPhoto();
		String content = commentResult.getStrComment();
		String topic = commentResult.getStrTopic();
		int time = commentResult.getnTime();
		// Current time in whole seconds as an int, matching the seconds-based nTime passed to
		// describeRelativeTime.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		String timeSeq = DateTimeUtils.describeRelativeTime(currentTime,
				time);
		// A null nickname makes the StringBuilder constructor throw NullPointerException, so every
		// record needs a non-null name.
		StringBuilder sbName = new StringBuilder(name);
		int isRep = commentResult.getnIsReply();
		// An nIsReply of 0 appends the comment suffix and any other value appends the reply
		// suffix.
		sbName.append(context.getResources().getString(
				isRep == 0 ? R.string.comment_ : R.string.reply_));
		FrescoHelper.loadUrl(photoUrl,
				holder.photoView);
		//没有图片时隐藏
		if (!TextUtils.isEmpty(photo)) {
			// The photo URL and current user id are written to the info log each time a row with a
			// photo is bound.
			Log.i("photoUrl", photo + "    " + MiracleApp.getUserId(context));
			holder.commentPhotoView.setVisibility(View.VISIBLE);
			FrescoHelper.loadUrl(photo, holder.commentPhotoView);
		} else {
			holder.commentPhotoView.setVisibility(View.GONE);
		}
		holder.nameView.setText(sbName.toString());
		holder.contentView.setText(content);
		// String concatenation turns a null topic into "#null#".
		holder.topicView.setText("#" + topic + "#");
		holder.timeView.setText(timeSeq);

		// The listener field is read at click time, so setListener also works for rows bound
		// earlier.
		holder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onPhotoClick(position);
				}
			}
		});
		
		holder.topicView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onTopicClick(position);
				}				
			}
		});
		return convertView;
	}

	public void setListener(FeedClickListener listener) {
		this.listener = listener;
	}
}
