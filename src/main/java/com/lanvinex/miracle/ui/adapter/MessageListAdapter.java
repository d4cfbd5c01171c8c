/*
 * Binds message notifications, each a MessageData holding either a comment or a like on a moment,
 * into rows of a BaseItemAdapter list. convertView casts each item and hands it to bindMessage.
 * bindMessage sizes the moment preview box from values computed once in the constructor and fills
 * the sender's avatar, name and agency from the comment or like record. It then previews the
 * referenced moment as a video thumbnail, its first image, or its text. Binding position 0 also
 * stores a notification string in MiraclePrefs and posts a PingEvent on the default EventBus.
 */
package com.lanvinex.miracle.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.PingEvent;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.MessageData;
import com.lanvinex.miracle.model.MsgComment;
import com.lanvinex.miracle.model.MsgGood;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.util.CommonViewHolder;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.image.FrescoHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MessageListAdapter extends BaseItemAdapter {
    private int screenWidth;
    private int imageSize;
    private int layoutSize;

    public MessageListAdapter(Context context, List datas, int itemLayout) {
        super(context, datas, itemLayout);
        MiracleApp miracleApp = (MiracleApp) context.getApplicationContext();
        // The value from getStoredScreenWidth is used as the screen width.
        screenWidth = miracleApp.getStoredScreenWidth();
        // The preview image side is 124/640 of screen width with integer division: 640 px gives
        // 124, and 720 px gives 89280/640 = 139.
        imageSize = screenWidth * 124 / 640;
        // The surrounding box adds 18 dp on each side, converted to this device's pixels.
        layoutSize = imageSize + 2 * DensityUtil.dpToPx(context, 18f);
    }

    @Override
    public void convertView(CommonViewHolder vh, Object item, int position) {
        // Every item must be a MessageData; anything else throws ClassCastException here.
        MessageData data = (MessageData) item;
        bindMessage(vh, data, position);
    }

    public void bindMessage(CommonViewHolder vh, MessageData msgData, int position) {
        SimpleDraweeView surface = (SimpleDraweeView) vh.getView(R.id.riv_surface);
        TextView nickName = (TextView) vh.getView(R.id.tv_name);
        TextView time = (TextView) vh.getView(R.id.tv_time);
        TextView comment = (TextView) vh.getView(R.id.tv_comment_content);
        TextView like = (TextView) vh.getView(R.id.tv_like_content);
        TextView agency = (TextView) vh.getView(R.id.tv_agency);
        RelativeLayout moments_layout = (RelativeLayout) vh.getView(R.id.moment_content_layout);
        SimpleDraweeView moments_iv = (SimpleDraweeView) vh.getView(R.id.moments_iv);
        TextView moments_tv = (TextView) vh.getView(R.id.tv_moments_text);
        ImageView video_iv = (ImageView) vh.getView(R.id.rideo_iv);

        //设置缩放比例
        RelativeLayout.LayoutParams rl_lp = (RelativeLayout.LayoutParams) moments_layout.getLayoutParams();
        rl_lp.height = layoutSize;
        rl_lp.width = layoutSize;
        moments_layout.setLayoutParams(rl_lp);

        // The image and its text fallback get the same square size, so either one fills the same
        // spot inside the box.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moments_iv.getLayoutParams();
        lp.height = imageSize;
        lp.width = imageSize;
        moments_iv.setLayoutParams(lp);

        RelativeLayout.LayoutParams tv_lp = (RelativeLayout.LayoutParams) moments_tv.getLayoutParams();
        tv_lp.height = imageSize;
        tv_lp.width = imageSize;
        moments_tv.setLayoutParams(tv_lp);

        int nType = msgData.getnMsgType();
        // 4: comment on a moment, 3: like on a moment
        if (nType == 4) {
            MsgComment msgComment = msgData.getMsgCommentData();
            if (msgComment != null) {
                // An empty photo clears the controller so a recycled row does not keep the
                // previous sender's avatar.
                if (!TextUtils.isEmpty(msgComment.getStrPhoto())) {
                    FrescoHelper.loadUrl(msgComment.getStrPhoto(), surface);
                } else {
                    surface.setController(null);
                }

                if (!TextUtils.isEmpty(msgComment.getStrNickName())) {
                    nickName.setText(msgComment.getStrNickName());
                } else {
                    nickName.setText("");
                }

                if (!TextUtils.isEmpty(msgComment.getStrComment())) {
                    comment.setText(msgComment.getStrComment());
                }

                if (!TextUtils.isEmpty(msgComment.getStrAgencyName())) {
                    agency.setText(msgComment.getStrAgencyName());
                } else {
                    agency.setText("");
                }

                // Only binding row 0 records the notification text, which is the nickname followed
                // by the localized suffix, and pings subscribers. Because rows rebind on scroll,
                // this can run more than once for the same message.
                if (position == 0) {
                    if (!TextUtils.isEmpty(msgComment.getStrNickName())) {
                        MiraclePrefs.putString(context, R.string.notify_content_moments, msgComment.getStrNickName() + context.getString(R.string.comment_your_moments));
                    }
                    EventBus.getDefault().post(new PingEvent());
                }
            }
            // Message types other than 4 and 3 change neither view, so those views keep whatever
            // visibility the row last had.
            like.setVisibility(View.GONE);
            comment.setVisibility(View.VISIBLE);
        } else if (msgData.getnMsgType() == 3) {
            MsgGood msgGood = msgData.getMsgGoodData();
            if (msgGood != null) {
                if (!TextUtils.isEmpty(msgGood.getStrPhoto())) {
                    FrescoHelper.loadUrl(msgGood.getStrPhoto(), surface);
                }

                if (!TextUtils.isEmpty(msgGood.getStrNickName())) {
                    nickName.setText(msgGood.getStrNickName());
                }

                if (!TextUtils.isEmpty(msgGood.getStrAgencyName())) {
                    agency.setText(msgGood.getStrAgencyName());
                }

                if (position == 0) {
                    if (!TextUtils.isEmpty(msgGood.getStrNickName())) {
                        MiraclePrefs.putString(context, R.string.notify_content_moments, msgGood.getStrNickName() + context.getString(R.string.like_your_moments));
                    }
                    EventBus.getDefault().post(new PingEvent());
                }
            }
            like.setVisibility(View.VISIBLE);
            comment.setVisibility(View.GONE);
        }


        // With no referenced moment, the preview views keep their previous state.
        Subscription subscription = msgData.getArrMommendInfo();
        if (subscription != null) {
            List<VideoList> moments_ListVideo = subscription.getArrVideoList();
            List<ImageList> moments_ListImage = subscription.getImageList();

            // A video takes priority over images: only the first video's thumbnail is loaded, the
            // play marker and image are shown, and the text is hidden.
            if (moments_ListVideo != null && !moments_ListVideo.isEmpty()) {
                //先只显示一张视频缩略图
                if (moments_ListVideo != null && !moments_ListVideo.isEmpty()) {
                    FrescoHelper.loadUrl(moments_ListVideo.get(0).getStrThumbImage(), moments_iv);
                }

                video_iv.setVisibility(moments_ListVideo != null && !moments_ListVideo.isEmpty() ? View.VISIBLE : View.GONE);

                moments_iv.setVisibility(moments_ListVideo != null && !moments_ListVideo.isEmpty() ? View.VISIBLE : View.GONE);
                moments_tv.setVisibility(moments_ListVideo != null && !moments_ListVideo.isEmpty() ? View.GONE : View.VISIBLE);

            } else {
                //先只显示一张图
                boolean noImage = false;
                // Only the first image is shown; with no images, the moment's text takes the
                // preview's place in the same square.
                if (moments_ListImage != null && !moments_ListImage.isEmpty()) {
                    noImage = false;
                } else {
                    noImage = true;
                }

                moments_iv.setVisibility(noImage ? View.GONE : View.VISIBLE);
                moments_tv.setVisibility(noImage ? View.VISIBLE : View.GONE);

                video_iv.setVisibility(View.GONE);

                // A null content leaves the text view's previous text in place.
                if (subscription.getStrContent() != null) {
                    moments_tv.setText(subscription.getStrContent());
                }

                if (!noImage) {
                    FrescoHelper.loadUrl(moments_ListImage.get(0).getStrImageUrl(), moments_iv);
                }
            }
        }

        // The current time is converted to whole seconds and narrowed to int to match the message
        // time argument.
        time.setText(DateTimeUtils.describeRelativeTime(((int) (System.currentTimeMillis() / 1000)), msgData.getnMsgTime()));
    }

    public void resetViews(CommonViewHolder vh) {
    }
}
