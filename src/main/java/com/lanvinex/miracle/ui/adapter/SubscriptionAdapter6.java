/*
 * Binds each Subscription post into a list row and plays a post's video inline inside that row.
 * convert() fills the row's views and wires its click handlers. The picture area's handler starts
 * playback through play(), either directly or, once the row's TextureView has a surface, through a
 * TextureListener. A second tap on the playing row hands the position over to a full-screen player
 * activity. One ExoPlayerHolder, one Surface and the flags isPlaying, playbackEnded and
 * resumePosition are shared by every row, and PlayerEventListener updates the started row's views
 * and releases the player when playback stops. The adapter also serves the share dialog's buttons
 * for the post last picked through a row's share button, and pause(), resume() and release() are
 * public so the player can be driven from outside the rows.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.util.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.ExoPlayerActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.player.CacheRendererBuilder;
import com.lanvinex.miracle.util.player.ContentOptions;
import com.lanvinex.miracle.util.player.ExoPlayerHolder;
import com.lanvinex.miracle.util.player.FileRendererBuilder;
import com.lanvinex.miracle.util.player.SourceInfo;
import com.lanvinex.miracle.util.player.StreamRendererBuilder;
import com.lanvinex.miracle.util.player.UrlRendererBuilder;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter6 extends CustomRecyclerAdapter<Subscription> implements View.OnClickListener {
    /**
     * Id of the first video of the post whose inline playback was last started by a tap.
     */
    private int videoId;
    /**
     * 发表动态
     */
    private final static int TYPE_PUBLISH_COMMENT = 0;
    /**
     * 图文
     */
    private final static int TYPE_PIC_TEXT = 1;
    /**
     * 投票
     */
    private final static int TYPE_VOTE = 2;
    /**
     * 打卡
     */
    private final static int TYPE_PUNCH_CARD = 3;

    /**
     * Receives the row position when a row's like button area is tapped; with none set, the tap
     * does nothing.
     */
    private ItemClickListener itemClickListener;
    private ViewClickListener viewClickListener;

    /**
     * Start point passed to seekTo() by the next play(). It is kept only when the same ViewHolder
     * plays again; release() and a switch to another holder zero it.
     */
    private long resumePosition;
    /**
     * Chooses the renderer builder in createMediaSource(). play() sets it to 3 for URLs ending in
     * .mp4 and to 2 otherwise.
     */
    private int sourceType;
    private String cacheKey;
    /**
     * The single player shared by all rows; it is null when nothing is prepared or after teardown.
     */
    private ExoPlayerHolder player;
    /**
     * Surface wrapping the playing row's SurfaceTexture. play() releases and replaces it, so at
     * most one is held at a time.
     */
    private Surface videoSurface;
    /**
     * Renderer builder of the current player; release() and surface destruction cancel it.
     */
    ExoPlayerHolder.PlayerListener mediaSource;
    /**
     * Listener attached to the current player, bound to the row that play() started.
     */
    private PlayerEventListener playerListener;
    /**
     * Row that the last tap started. resetPlayingHolder() restores its picture views and clears
     * it.
     */
    private ViewHolder playingHolder = null;
    /**
     * True while the player is set to play. pause() clears it without dropping the player, and
     * release() acts only while it is true.
     */
    private boolean isPlaying = false;
    private boolean isLoading;
    /**
     * Set when the player reports one of its stop states, so that pause() releases the player and
     * resume() refuses to restart it.
     */
    private boolean playbackEnded = false;
    /**
     * Adapter position of the row last started by a tap, read through getPlayingPosition().
     */
    private int playingPosition;
    private ShareApi shareHelper;

    /**
     * 是否显示话题
     */
    private boolean topicEnabled = true;
    /**
     * 是否显示机构名称
     */
    private boolean showAgency = true;
    /**
     * 显示距离
     */
    private boolean showDistance = true;

    private int screenWidth = 0;

    private boolean isHidden = false;
    private boolean isCompact = false;

    private ShareToFourDialog shareDialog;
    /**
     * 图片高度
     */
    private int picHeight;
    /**
     * Post whose share button was tapped last. onClick(View) shares it when a dialog button is
     * pressed, and does nothing while it is null.
     */
    private Subscription shareSubscription;

    /**
     * 帖子类型名称
     */
    private int[] typeTextIds = {R.string.publish_comment, R.string.job_pic_text,
            R.string.job_vote, R.string.job_punch_card};

    /**
     * 帖子类型图标
     */
    private int[] typeIconIds = {R.drawable.icon_moment_comment, R.drawable.icon_moment_comment,
            R.drawable.icon_moment_vote, R.drawable.icon_moment_punch};

    /**
     * Full screen width by 15/36 of that width in height; for example, a width of 1080 gives 1080
     * by 450.
     */
    RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Last subscription passed to convert(), not necessarily the playing one. play() falls back to
     * its first video when it is called with no URL and no holder, and resetPlayingHolder() clears
     * it.
     */
    private Subscription currentSubscription;

    /**
     * The context must be an Activity: the constructor casts it, and the share buttons pass it to
     * share() as one. picHeight is the stored screen width minus 35; for example, 1080 gives 1045.
     */
    public SubscriptionAdapter6(Context context, List<Subscription> datas, int layoutId) {
        super(context, datas, layoutId);

        MiracleApp app = (MiracleApp) ((Activity) context).getApplication();
        //获取屏幕大小
        screenWidth = MiracleApp.getStoredScreenWidth();

        shareDialog = new ShareToFourDialog(context, this);
        app = (MiracleApp) context.getApplicationContext();
        picHeight = MiracleApp.getStoredScreenWidth() - 35;
        itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 15 / 36);
    }

    /**
     * A fresh ViewHolder is built on every bind, so holder identity changes whenever a row is
     * rebound, and play() relies on that identity to decide whether resumePosition is kept. A null
     * subscription leaves the row untouched. getnType() must be 0 to 3, because it indexes the
     * four-entry type text and icon arrays.
     */
    @Override
    public void convert(final CustomRecyclerAdapter<Subscription>.ItemHolder helper, final Subscription subscription, final int position) {
        if (subscription == null)
            return;
        final ViewHolder holder = new ViewHolder();

        // Recorded so that a play() call with no URL and no holder can fall back to this post's
        // video.
        currentSubscription = subscription;
        holder.coverImage = (SimpleDraweeView) helper.findViewById(R.id.riv_surface);
        holder.textureView = (TextureView) helper.findViewById(R.id.item_sub_textureView_views);
        holder.playIcon = (ImageView) helper.findViewById(R.id.img_video_play_moment);
        holder.loadingBar = (ProgressBar) helper.findViewById(R.id.load_video_progress);
        holder.nameText = (TextView) helper.findViewById(R.id.tv_name);
        holder.topicText = (TextView) helper.findViewById(R.id.tv_moment_name);
        holder.timeText = (TextView) helper.findViewById(R.id.tv_time);
        holder.selfTimeText = (TextView) helper.findViewById(R.id.tv_time_self);
        holder.likeText = (TextView) helper.findViewById(R.id.tv_like);
        holder.shareText = (TextView) helper.findViewById(R.id.tv_share);
        holder.likeCountText = (TextView) helper.findViewById(R.id.tv_like_number);
        holder.attentionText = (TextView) helper.findViewById(R.id.tv_attention);
        holder.commentCountText = (TextView) helper.findViewById(R.id.tv_commentnum);
        holder.contentText = (EmojiconTextView) helper.findViewById(R.id.tv_content);
        holder.contentOnlyText = (EmojiconTextView) helper.findViewById(R.id.tv_content_only_content);
        holder.chatText = (TextView) helper.findViewById(R.id.tv_chat);
        holder.typeText = (TextView) helper.findViewById(R.id.tv_type);
        holder.agencyText = (TextView) helper.findViewById(R.id.tv_agency);
        holder.distanceText = (TextView) helper.findViewById(R.id.tv_distance);
        holder.picImage = (SimpleDraweeView) helper.findViewById(R.id.iv_pic);
        holder.sexIcon = (ImageView) helper.findViewById(R.id.item_riv_sex);
        holder.commentLayout = (LinearLayout) helper.findViewById(R.id.ll_comment);
        holder.likeUsersLayout = (LinearLayout) helper.findViewById(R.id.ll_like);
        holder.likeLayout = (RelativeLayout) helper.findViewById(R.id.rl_like);
        holder.picLayout = (RelativeLayout) helper.findViewById(R.id.rl_pic);
        holder.pictureIconView = helper.findViewById(R.id.icon_subcription_view);

        // Reset to the picture height on every bind. bindText() shrinks it later for text-only
        // posts, so this order lets views that last showed a text-only post regain their height.
        ViewGroup.LayoutParams params = holder.picLayout.getLayoutParams();
        params.height = picHeight;
        holder.picLayout.setLayoutParams(params);
        holder.agencyText.setVisibility(showAgency ? View.VISIBLE : View.GONE);

        holder.itemLayout = (LinearLayout) helper.findViewById(R.id.item_sub_llyt);
        holder.chatLayout = (LinearLayout) helper.findViewById(R.id.llyt_chat);
        holder.likeButtonLayout = (LinearLayout) helper.findViewById(R.id.llyt_like);
        holder.typeLayout = (LinearLayout) helper.findViewById(R.id.llyt_type);
        holder.shareLayout = (LinearLayout) helper.findViewById(R.id.llyt_share);
        holder.attentionLayout = (LinearLayout) helper.findViewById(R.id.attention_layout);

        // Both are made visible first because the own-post branch below hides the follow button.
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.attentionLayout.setVisibility(View.VISIBLE);
        Drawable attentionIcon = null;

        //关注按钮状态
        if (subscription.getnUserFollowStatus() == 1) {
            // Follow status 1 is checked before ownership, so it gets the filled button with white
            // text even on the viewer's own post, and the self time text is hidden.
            holder.attentionLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attention_bg));
            holder.attentionText.setTextColor(context.getResources().getColor(R.color.white));
            holder.attentionText.setText(context.getResources().getString(R.string.info_attention_no));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.white));
            attentionIcon = context.getResources().getDrawable(R.drawable.icon_moment_added_white);
            holder.selfTimeText.setVisibility(View.GONE);
        } else {
            // Own post, found by comparing the poster id as text with NetClient's user id. The
            // button turns INVISIBLE, so it keeps its space, and the time moves to selfTimeText.
            if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())) {
                holder.attentionLayout.setVisibility(View.INVISIBLE);
                holder.selfTimeText.setVisibility(View.VISIBLE);
                holder.selfTimeText.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
            } else {
                // Posts by other users get an outlined button: no background, with 5 dp side
                // padding and 13 dp vertical padding converted to pixels for this screen.
                holder.attentionLayout.setBackgroundDrawable(null);
                int leftPadding = DensityUtil.dpToPx(context, 5);
                int topPadding = DensityUtil.dpToPx(context, 13);
                holder.attentionLayout.setPadding(leftPadding, topPadding, leftPadding, topPadding);
                holder.attentionText.setTextColor(context.getResources().getColor(R.color.text_top_title));
                holder.attentionText.setText(context.getResources().getString(R.string.moment_attention));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
                holder.selfTimeText.setVisibility(View.GONE);
                attentionIcon = context.getResources().getDrawable(R.drawable.icon_moment_add);
            }
        }

        // The icon stays null for the viewer's own post without follow status 1, which clears any
        // icon set earlier.
        holder.attentionText.setCompoundDrawablesWithIntrinsicBounds(attentionIcon, null, null, null);
        //话题
        String topic = subscription.getStrTopic();
        // A null topic becomes empty, which hides the topic view; topicEnabled decides whether the
        // topic can be tapped.
        topic = TextUtils.isEmpty(topic) ? "" : topic;
        holder.topicText.setText(topic);
        holder.topicText.setVisibility(TextUtils.isEmpty(topic) ? View.GONE : View.VISIBLE);
        holder.topicText.setEnabled(topicEnabled);
        holder.nameText.setText(subscription.getStrNickName());

        //聊天按钮
        holder.chatText.setVisibility(subscription.getnType() == 0 &&
                !String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ? View.VISIBLE : View.GONE);
        // Chat is offered only on type 0 posts by someone other than the viewer.
        holder.chatLayout.setVisibility(subscription.getnType() == 0 &&
                !String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ? View.VISIBLE : View.GONE);

        //代表名称
        if (showAgency)
            holder.agencyText.setText(subscription.getStrAgencyName());

        // A distance of 0 hides the label. Below 1000 it shows metres, so 850 gives 850m.
        // Otherwise it shows kilometres with one decimal, rounded half up (BigDecimal mode 4), so
        // 1250 gives 1.3km and 12340 gives 12.3km.
        int distance = subscription.getnDistance();
        if (distance != 0 && showDistance) {
            holder.distanceText.setVisibility(View.VISIBLE);
            StringBuilder distanceStr = new StringBuilder();
            if (distance < 1000) {
                distanceStr.append(distance);
                distanceStr.append("m");
            } else {
                double m = subscription.getnDistance() / (double) 1000;
                distanceStr.append(BigDecimal.valueOf(m).setScale(1, 4).doubleValue());
                distanceStr.append("km");
            }
            holder.distanceText.setText(distanceStr);
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        // Gender 1 and gender 2 each pick an icon; any other value clears the icon beside the
        // name.
        Drawable sexIcon = null;
        if (subscription.getnGender() == 1) {
            sexIcon = context.getResources().getDrawable(R.drawable.ic_man);
        } else if (subscription.getnGender() == 2) {
            sexIcon = context.getResources().getDrawable(R.drawable.ic_girl);
        }
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, sexIcon, null);
        // Current time in whole seconds. DateTimeUtils formats the post's nTime against it, and
        // both time views get the same text.
        int curTime = (int) (System.currentTimeMillis() / 1000);
        holder.timeText.setText(DateTimeUtils.formatTimestamp(curTime, subscription.getnTime()));
        holder.selfTimeText.setText(DateTimeUtils.formatTimestamp(curTime, subscription.getnTime()));
        Drawable likeIcon = null;
        likeIcon = context.getResources().getDrawable(subscription.getnUserGoodStatus() == 1 ? R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
        // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // form, draws with the drawable's current bounds.
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        holder.likeText.setCompoundDrawables(likeIcon, null, null, null);
        int likeCount = subscription.getnGoodCount();
        // Counts above 999 are capped, so 1500 likes shows 999.
        String likeCountStr = likeCount > 999 ? "999" : String.valueOf(likeCount);
        holder.likeCountText.setText(likeCountStr);
        // nType indexes both arrays in the order of the TYPE_ constants, 0 to 3; types 0 and 1
        // share an icon.
        holder.typeText.setText(typeTextIds[subscription.getnType()]);
        Drawable typeIcon = null;
        typeIcon = context.getResources().getDrawable(typeIconIds[subscription.getnType()]);

        typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
        holder.typeText.setCompoundDrawables(typeIcon, null, null, null);
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail page first stops any inline video and restores its row.
                resetPlayingHolder();
                release();
                openSubscriptionDetail(subscription);
            }
        });

        // nHaveVideo == 2 marks a video post
        boolean isPicture = subscription.getnHaveVideo() != 2;
        // Picture posts show their first image, or the text-only layout when they have none. Video
        // posts show the first video's thumbnail with the play icon; with no video the URL stays
        // empty, and bindPicture leaves the image views as they were.
        if (isPicture) {
            holder.playIcon.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.GONE);
            List<ImageList> images = subscription.getImageList();
            boolean onlyText = images == null || images.isEmpty();
            if (!onlyText) {
                String imgUrl = images.get(0).getStrImageUrl();
                bindPicture(imgUrl, subscription.getStrContent(), holder);
            } else {
                String content = subscription.getStrContent();
                bindText(content, holder);
            }
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.GONE);
            List<VideoList> videos = subscription.getArrVideoList();
            String imgUrl = "";
            if (videos != null && !videos.isEmpty()) {
                imgUrl = videos.get(0).getStrThumbImage();
                Logger.debug("data" , "ThumbImage()" + videos.get(0).getStrThumbImage());
            }

            bindPicture(imgUrl, subscription.getStrContent(), holder);
        }

        // A link takes priority: a non-empty strUrl is opened by UrlNavigator, and the video is
        // not played from this tap.
        holder.picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strUrl = subscription.getStrUrl();
                Logger.info("SubscriptionFragment", "" + strUrl);
                if (!TextUtils.isEmpty(strUrl)) {
                    UrlNavigator.navigate(context, strUrl);
                } else if (subscription.getArrVideoList() != null && !subscription.getArrVideoList().isEmpty()) {
                    // This branch runs only when the post has no link and has a video. The first
                    // video of the post supplies the URL.
                    final String filePath = subscription.getArrVideoList().get(0).getStrVideoUrl();
                    Log.i("TextureViewListener" , "onClick");
                    // Either another row is playing, or this row has not yet reached the states
                    // that hide its play icon. The old playback is stopped and its row restored,
                    // so this tap starts fresh.
                    if (isPlaying && holder.playIcon.getVisibility() == View.VISIBLE) {
                        release();
                        resetPlayingHolder();
                        isPlaying = false;
                    }
                    if (!isPlaying) {
                        // With no surface yet, the TextureView is shown and a TextureListener
                        // calls play() once the surface exists; otherwise play() runs at once.
                        if (holder.textureView.getSurfaceTexture() == null) {
                            Log.i("TextureViewListener" , "getSurfaceTexture---null");
                            holder.textureView.setVisibility(View.VISIBLE);
                            holder.textureView.setSurfaceTextureListener(new TextureListener(subscription , holder));
                        } else {
                            holder.textureView.setVisibility(View.VISIBLE);
                            Log.i("TextureViewListener" , "playing");
                            play(filePath, holder);
                        }
                        // Recorded after play(), so inside play() playingHolder still names the
                        // previous row and decides whether resumePosition is kept.
                        playingHolder = holder;
                        videoId = subscription.getArrVideoList().get(0).getnVideoID();
                        playingPosition = position;

                    } else {
                        // Tapping the row that is already playing hands over to the full-screen
                        // player. The position is read before release(), which zeroes
                        // resumePosition.
                        resumePosition = player.getCurrentPosition();
                        long resumePos = resumePosition;
                        release();
                        playVideo(subscription, resumePos);
                        Log.i("TextureViewListener" , "unlock");
                    }
                }
            }
        });

        FrescoHelper.loadUrl(subscription.getStrPhoto(), holder.coverImage);
        // At most the first seven likers are shown; for example, 12 likers give 7 avatars.
        List<User> likeUsers = new ArrayList<>();
        List<User> userGoodList = subscription.getArrUserGoodList();
        if (userGoodList != null) {
            int maxCount = userGoodList.size() > 7 ?
                    7 : userGoodList.size();
            for (int i = 0; i < maxCount; i++) {
                likeUsers.add(userGoodList.get(i));
            }
        }
         /*
          点赞列表
         */
        if (likeUsers != null && likeUsers.size() > 0) {
            holder.likeLayout.setVisibility(View.VISIBLE);
            // Old avatars are removed before new ones are added, so rebinding does not stack them.
            holder.likeUsersLayout.removeAllViews();
            for (int i = 0; i < likeUsers.size(); i++) {
                final User user = likeUsers.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.item_layout_text_like, null);
                SimpleDraweeView riv = (SimpleDraweeView) view.findViewById(R.id.riv_like_surface);
                riv.setImageResource(R.drawable.icon_surface_loading);
                // The loading placeholder stays when the liker has no photo URL.
                if (user.getStrPhoto() != null && !"".equals(user.getStrPhoto())) {
                    FrescoHelper.loadUrl(user.getStrPhoto(), riv);
                }
                // Avatars get ids 0 to 6, their index in the row.
                riv.setId(i);
                riv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(user.getnUserID(), user.getStrNickName());
                    }
                });
                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.likeUsersLayout.addView(view, likeParams);
            }
        } else {
            holder.likeLayout.setVisibility(View.GONE);
        }

        // The comment count label appears only when the count is above zero.
        holder.commentCountText.setVisibility(subscription.getnCommentCount() > 0 ? View.VISIBLE : View.GONE);
        holder.commentCountText.setText(context.getResources().getString(R.string.moment_comment_num, String.valueOf(subscription.getnCommentCount())));

        // Up to three comments are shown, each rendered as the nickname, then the reply word and
        // reply nickname for replies, then ": " and the content.
        List<Comment> commentList = new ArrayList<>();
        List<Comment> comments = subscription.getArrCommentList();
        String reply = context.getResources().getString(R.string.moment_reply);
        // Cleared even when there are no comments, so a rebound row drops the comments it showed
        // before.
        holder.commentLayout.removeAllViews();
        if (comments != null) {
            int maxCount = comments.size() > 3 ?
                    3 : comments.size();
            for (int i = 0; i < maxCount; i++) {
                commentList.add(comments.get(i));
            }
        }

        if (commentList.size() > 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < commentList.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_layout_text_comment, null);
                TextView tv = (TextView) view.findViewById(R.id.tv_comment);
                Comment comment = commentList.get(i);
                StringBuilder builder = new StringBuilder();
                builder.append(comment.getStrNickName());
                // The reply part is added only for reply comments that carry a reply nickname.
                if (comment.getnIsReply() == 1 && !TextUtils.isEmpty(comment.getStrReplyNickName())) {
                    builder.append(reply);
                    builder.append(comment.getStrReplyNickName());
                }
                builder.append(": ");
                builder.append(comment.getStrContent());

                ForegroundColorSpan blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_title));
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_slide));

                SpannableStringBuilder commentBuilder = new SpannableStringBuilder(builder.toString());

                String commentStr = builder.toString();
                String replyName = comment.getStrReplyNickName();
                String nickName = comment.getStrNickName();
                // The dark span ends one character past the last name before ": ", so the colon is
                // included. For example, "Ann: hi" spans 0 to 4. For a reply to Bob, the span runs
                // from Ann through "Bob:", covering the reply word as well.
                int index = comment.getnIsReply() != 1 || TextUtils.isEmpty(replyName) ?
                        commentStr.indexOf(nickName)+nickName.length()+1 :
                        commentStr.indexOf(replyName) + replyName.length() + 1;
                commentBuilder.setSpan(blackSpan, commentStr.indexOf(nickName), index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The reply word, when present, also gets the accent colour laid over the dark
                // span.
                if (commentStr.indexOf(reply)>-1)
                    commentBuilder.setSpan(greenSpan, commentStr.indexOf(reply), commentStr.indexOf(reply) + reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(commentBuilder);
                holder.commentLayout.addView(view);
            }
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }

        holder.likeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position);
                }
            }
        });

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(subscription.getnUserID(), subscription.getStrNickName());
            }
        });

        // Opens the topic list in SubActivity with this post's topic name and topic id.
        holder.topicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 14);
                bundle.putString("subcription_type", subscription.getStrTopic());
                bundle.putInt("subcription_topic_id", subscription.getnTopicID());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Only records the post and shows the dialog; the dialog's buttons reach onClick(View),
        // which shares shareSubscription.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSubscription = subscription;
                shareDialog.show();
            }
        });

        // Opens the list of users who liked this post, keyed by its nNewsID.
        holder.likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                intent.putExtra("FragmentID", 35);
                intent.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
                intent.putExtra("user_list_news_id", subscription.getnNewsID());
                context.startActivity(intent);
            }
        });

        holder.attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the viewer's own post, or when the follow status is not 1.
                // FollowUserHelper gets a User built from the poster, carrying the current status.
                if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ||
                        subscription.getnUserFollowStatus() != 1) {
                    User user = new User(subscription.getnUserID(), subscription.getStrNickName(), subscription.getStrPhoto());
                    user.setnUserFollowStatus(subscription.getnUserFollowStatus());
                    FollowUserHelper followUserHelper = new FollowUserHelper(context, subscription.getnNewsID(), user, null);
                    followUserHelper.requestFollow();
                }
            }
        });

        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Full-screen hand-off: passes the first video's URL, or null when the post has none, together
     * with the inline position to ExoPlayerActivity.
     */
    private void playVideo(Subscription subscription, long resumePos) {
        String videoUrl = null;
        List<VideoList> videoList = subscription.getArrVideoList();
        if (videoList != null && !videoList.isEmpty()) {
            videoUrl = videoList.get(0).getStrVideoUrl();
        }
        Intent intent = new Intent(context, ExoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoUrl);
        bundle.putLong("video_position", resumePos);
        bundle.putInt("video_code", 2);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Used for image posts and for video thumbnails. With an empty URL the picture views are left
     * as they were, and only the content text is set.
     */
    private void bindPicture(String url, String content, ViewHolder holder) {
        if (!TextUtils.isEmpty(url)) {
            ViewGroup.LayoutParams params = holder.picLayout.getLayoutParams();
            params.height = picHeight;
            holder.picLayout.setLayoutParams(params);
            holder.picLayout.setBackgroundResource(R.color.bg_pic_background);
            holder.picImage.setVisibility(View.VISIBLE);
            // Clears whatever image the view held before Fresco loads the new one.
            holder.picImage.setImageBitmap(null);
            FrescoHelper.loadUrl(url, holder.picImage);
            holder.pictureIconView.setVisibility(View.VISIBLE);

        }
        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentText.setText(content);
        holder.contentOnlyText.setVisibility(View.GONE);
    }

    /**
     * Text-only layout: the picture area shrinks to its content on a white background, and the
     * text moves to contentOnlyText.
     */
    private void bindText(String content, ViewHolder holder) {
        holder.picImage.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = holder.picLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.picLayout.setLayoutParams(params);
        holder.picLayout.setBackgroundResource(R.color.white);
        holder.pictureIconView.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);
        holder.contentOnlyText.setVisibility(View.VISIBLE);
        holder.contentOnlyText.setText(content);
    }

    /**
     * Opens the user page in SubActivity with the user's id and nickname.
     */
    private void openUserProfile(int userId, String nickName) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", userId);
        bundle.putString("rcname", nickName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Handles the share dialog's buttons. Video posts (nHaveVideo 2) share the first thumbnail and
     * a title built from the poster's nickname. Other posts share the first image and the topic
     * wrapped in # marks. A new ShareApi is created on every tap.
     */
    @Override
    public void onClick(View v) {
        if (shareSubscription == null)
            return;
        shareHelper = ShareApiImpl.create();
        String url = null;
        if (shareSubscription.getnHaveVideo() == 2) {
            if (shareSubscription.getArrVideoList() != null && shareSubscription.getArrVideoList().size() > 0) {
                url = shareSubscription.getArrVideoList().get(0).getStrThumbImage();
            }
        } else {
            if (shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0) {
                url = shareSubscription.getImageList().get(0).getStrImageUrl();
            }
        }

        String shareTitleTarget =
                shareSubscription.getnHaveVideo() == 2
                        ? context.getString(R.string.share_content1)
                        + shareSubscription.getStrNickName()
                        + context.getString(R.string.share_content2) :
                        "#" + shareSubscription.getStrTopic() + "#";

        String shareTitle =
                shareSubscription.getnHaveVideo() == 2
                        ? "#" + shareSubscription.getStrTopic() + "#" + shareSubscription.getStrContent()
                        : context.getString(R.string.share_text1);

        // Weibo, Twitter and Instagram get the page URL appended to this text instead of setting a
        // target URL.
        String shareTitleWeibo =
                shareSubscription.getnHaveVideo() == 2
                        ? shareSubscription.getStrContent()
                        + context.getString(R.string.share_weibo) :
                        context.getString(R.string.share_text1);
        String targetUrl;
        switch (v.getId()) {
            case R.id.tv_wxfriend:
                // buildShareUrl receives the post type, news id and viewer id, plus a last
                // argument that differs for each platform.
                targetUrl = shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "2");
                shareHelper.setText(shareTitleTarget).
                        setTitle(shareTitle).setImage(url)
                        .setTargetUrl(targetUrl).setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_wxcircle:
                targetUrl = shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "1");
                shareHelper.setText(shareTitleTarget).
                        setTitle(shareTitle).setImage(url)
                        .setTargetUrl(targetUrl).setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_weibo:
                targetUrl = shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "3");
                shareHelper.setText(shareTitleWeibo + targetUrl)
                        .setImage(url)
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.SINA);
                break;
            case R.id.tv_twitter:
                targetUrl = shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "5");
                // The Twitter and Instagram shares set no news id.
                shareHelper.setText(shareTitleWeibo + targetUrl)
                        .setImage(url)
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.TWITTER);
                break;

            case R.id.tv_ins:
                targetUrl = shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "6");
                shareHelper.setText(shareTitleWeibo + targetUrl)
                        .setImage(url)
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                break;

            case R.id.tv_facebook:
                targetUrl = shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "4");
                shareHelper.setText(shareTitleTarget).
                        setTitle(shareTitle).setImage(url)
                        .setTargetUrl(targetUrl).setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.FACEBOOK);
                break;

            default:
                break;
        }
        // The dialog is dismissed after any button, including ids the switch does not handle.
        shareDialog.dismiss();
    }

    /**
     * Types 0 to 2 each pick a fragment id. Type 3 and any other type send only the serialized
     * post, with no FragmentID.
     */
    private void openSubscriptionDetail(Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("subcription_detail", subscription);
        switch (subscription.getnType()) {
            case TYPE_PUBLISH_COMMENT:
                data.putInt("FragmentID", 1);
                break;
            case TYPE_PIC_TEXT:
                data.putInt("FragmentID", 16);
                break;
            case TYPE_VOTE:
                data.putInt("FragmentID", 17);
                break;
            default:
                break;
        }
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Listens to the player for the row captured when play() started it, so its callbacks keep
     * updating that row even after playingHolder changes.
     */
    class PlayerEventListener implements ExoPlayerHolder.PlayerStateListener {
        ViewHolder holder;

        PlayerEventListener(ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * Maps a playback failure to a message string and only logs it. Other exceptions produce
         * no message. DRM failures choose a message by SDK level below 18, then by unsupported
         * scheme. Decoder initialisation failures choose by whether a decoder name is known.
         */
        @Override
        public void onError(Exception e) {
            String errorString = null;
            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                errorString = context.getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            } else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = context.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = context.getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = context.getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = context.getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
            if (errorString != null) {
                Log.i("TextureViewListener" , "errorString     " + errorString);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // Nothing happens when the row has no loading bar view.
            if (holder.loadingBar == null)
                return;
            // States 2 and 3 show the spinner and hide the play icon; state 2 also shows the
            // thumbnail and hides the picture icon and content. State 4 hides the thumbnail and
            // spinner, uncovering the video. States 1 and 5 end playback, restore the playing row
            // and release the player.
            switch (playbackState) {
                case 2:
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    holder.picImage.setVisibility(View.VISIBLE);
                    holder.pictureIconView.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    break;
                case 1:
                    // Set before the teardown, so a later pause() releases and resume() does not
                    // restart.
                    playbackEnded = true;
                    resetPlayingHolder();
                    release();
                    break;
                case 5:
                    playbackEnded = true;
                    resetPlayingHolder();
                    release();
                    break;
                case 4:
                    holder.picImage.setVisibility(View.GONE);
                    holder.loadingBar.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * sourceType 0 to 3 picks the URL, cache, stream or file builder; any other value throws
     * IllegalStateException.
     */
    private ExoPlayerHolder.PlayerListener createMediaSource(final String videoUrl) {
        String userAgent = Util.getUserAgent(context, "MiracleApp");
        switch (sourceType) {
            case 0:
                return new UrlRendererBuilder(context, userAgent, Uri.parse(videoUrl).toString(), new SourceInfo("-1", cacheKey));
            case 1:
                return new CacheRendererBuilder(context, userAgent, Uri.parse(videoUrl).toString(), new ContentOptions());
            case 2:
                return new StreamRendererBuilder(context, userAgent, Uri.parse(videoUrl).toString());
            case 3:
                return new FileRendererBuilder(context, userAgent, Uri.parse(videoUrl));
        }
        throw new IllegalStateException("Unsupported type: " + sourceType);
    }

    /**
     * Prepares a fresh player on the holder's TextureView. With an empty URL and no holder, it
     * falls back to currentSubscription's first video and to playingHolder, or releases when that
     * post has no video. It returns without playing when the holder, URL or surface is missing; a
     * tap's TextureListener calls it again once the surface appears.
     */
    public void play(String videoUrl, ViewHolder holder) {
        if (TextUtils.isEmpty(videoUrl) && holder == null) {
            if (currentSubscription == null || currentSubscription.getArrVideoList() == null
                    || currentSubscription.getArrVideoList().size() <= 0) {
                release();
                return;
            } else {
                videoUrl = currentSubscription.getArrVideoList().get(0).getStrVideoUrl();
            }
        }
        if (holder == null)
            holder = playingHolder;

        if (holder == null || TextUtils.isEmpty(videoUrl))
            return;
        // For example, "clip.mp4" gives 3, the file builder, and "live.m3u8" gives 2, the stream
        // builder.
        sourceType = (videoUrl.endsWith(".mp4") || TextUtils.isEmpty(videoUrl)) ?
                3 : 2;

        if (holder.textureView.getSurfaceTexture() == null)
            return;
        // Any previous player is stopped and dropped without touching isPlaying, because a new
        // player replaces it below.
        if (player != null) {
            if (player.getRenderer() != null) {

                player.getRenderer().release();
            }

            player.stop();
            player.reset();
            player.setPlayWhenReady(false);
            player = null;
        }
        // ViewHolder does not override equals, so this compares identity: a different holder,
        // including one rebuilt by a rebind, starts from 0.
        if (playingHolder != null && !playingHolder.equals(holder))
            resumePosition = 0;
        mediaSource = createMediaSource(videoUrl);
        player = new ExoPlayerHolder(mediaSource);
        player.selectTrack(1, -1);

        playerListener = new PlayerEventListener(holder);
        player.addListener(playerListener);
        // Seeks before prepare(), so playback begins at resumePosition.
        player.seekTo(resumePosition);
        player.prepare();

        if (videoSurface != null) {
            videoSurface.release();
        }
        // A new Surface wraps this row's SurfaceTexture; the previous one was released just above.
        videoSurface = new Surface(holder.textureView.getSurfaceTexture());

        player.setSurface(videoSurface);
        player.setPlayWhenReady(true);

        // pause(), resume() and release() all check these two flags.
        isPlaying = true;

        playbackEnded = false;
    }

    /**
     * Tears down the player only while isPlaying is true, so after pause() the player is kept and
     * this does nothing. That is why onSurfaceTextureDestroyed repeats the teardown. Row views are
     * not touched; callers pair this with resetPlayingHolder().
     */
    public void release() {
        if (isPlaying && player != null) {
            if (mediaSource != null) {
                mediaSource.cancel();
            }

            if (player.getRenderer() != null) {
                player.getRenderer().release();
            }

            player.stop();

            // Zeroed so the next play() starts from the beginning.
            resumePosition = 0;

            player.reset();
            player.setPlayWhenReady(false);
            player = null;

            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }

            isPlaying = false;
        }
    }

    /**
     * Acts only when the playing row's thumbnail is hidden, which the player's state 4 branch
     * does, so a row that is still loading keeps its playingHolder. It restores the row's picture
     * views and clears currentSubscription and playingHolder.
     */
    public void resetPlayingHolder() {
        if (playingHolder != null && playingHolder.picImage.getVisibility() == View.GONE) {
            playingHolder.loadingBar.setVisibility(View.GONE);
            playingHolder.playIcon.setVisibility(View.VISIBLE);
            playingHolder.picImage.setVisibility(View.VISIBLE);
            playingHolder.textureView.setVisibility(View.GONE);
            playingHolder.pictureIconView.setVisibility(View.VISIBLE);
            playingHolder.contentText.setVisibility(View.VISIBLE);
            currentSubscription = null;
            playingHolder = null;
        }
    }
    /**
     * Pauses an active player whose playback has not ended and keeps it for resume(); once
     * playback has ended it calls release() instead.
     */
    public void pause() {
        if (isPlaying && player != null && !playbackEnded) {
            player.setPlayWhenReady(false);
            isPlaying = false;
        } else if (playbackEnded) {
            release();
        }
    }

    /**
     * Resumes only a paused player whose playback has not ended. After release() the player is
     * null, and nothing happens.
     */
    public void resume() {
        if (!isPlaying && player != null && !playbackEnded) {
            player.setPlayWhenReady(true);
            isPlaying = true;
        }
    }

    /**
     * Builds a name for Util.inferContentType from the extension, so "mp4" gives ".mp4"; without
     * an extension it uses the URI's last path segment.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    /**
     * The next play() of the same row reads this value. release() zeroes it.
     */
    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    /**
     * Adapter position recorded by the last tap that started a row.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Takes effect on rows bound after the call.
     */
    public void setShowAgency(boolean showAgency) {
        this.showAgency = showAgency;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }


    public interface ItemClickListener {
        void onClick(int position);
    }

    public interface ViewClickListener {
        void onItemViewClick(View view, int position, int id);
    }

    /**
     * Holds one row's views. convert() creates a new one on every bind, and the started row's
     * holder is kept in playingHolder and in PlayerEventListener.
     */
    public static class ViewHolder {
        SimpleDraweeView coverImage;
        TextureView textureView;
        ImageView playIcon;
        ProgressBar loadingBar;
        TextView nameText;
        TextView topicText;
        TextView timeText;
        TextView selfTimeText;
        TextView likeText;
        EmojiconTextView contentText;
        EmojiconTextView contentOnlyText;
        View pictureIconView;
        TextView shareText;
        TextView likeCountText;
        TextView attentionText;
        TextView commentCountText;
        TextView chatText;
        TextView typeText;
        TextView agencyText;
        TextView distanceText;
        LinearLayout chatLayout;
        LinearLayout likeButtonLayout;
        LinearLayout typeLayout;
        LinearLayout shareLayout;
        LinearLayout likeUsersLayout;
        SimpleDraweeView picImage;
        LinearLayout commentLayout;
        LinearLayout attentionLayout;
        RelativeLayout picLayout;
        RelativeLayout likeLayout;
        LinearLayout itemLayout;
        ImageView sexIcon;

        private ViewHolder() {
        }
    }

    /**
     * Created for a tap whose TextureView has no surface yet, and plays the post's first video
     * when the surface appears. The tap branch that creates it has already checked that the video
     * list is not empty.
     */
    private class TextureListener implements TextureView.SurfaceTextureListener {
        Subscription subscription;
        ViewHolder holder;
        TextureListener(Subscription subscription, ViewHolder holder) {
            this.subscription = subscription;
            this.holder = holder;
        }
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            play(subscription.getArrVideoList().get(0).getStrVideoUrl(), holder);
            Logger.info("TextureViewListener" , "onSurfaceTextureAvailable  " + subscription.getArrVideoList().get(0).getnVideoID());
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.info("TextureViewListener" , "onSurfaceTextureSizeChanged  " + subscription.getArrVideoList().get(0).getnVideoID());
        }

        /**
         * Losing the surface stops playback. release() skips a paused player, so the remaining
         * player, renderer and Surface are torn down here as well. Returning true lets the
         * TextureView release the SurfaceTexture.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.info("TextureViewListener" , "onSurfaceTextureDestroyed");
            release();
            if (player != null) {
                if (mediaSource != null) {
                    mediaSource.cancel();
                }
                if (player.getRenderer() != null) {
                    player.getRenderer().release();
                }
                player.stop();
                player.reset();
                player = null;
            }
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }


    }
}
