/*
 * Builds the rows of a subscription feed for an AdapterView. getView inflates or reuses a row and
 * wires the inline-video click, then bindItem fills the row and gives it one of three content
 * shapes: picture, video or plain text. One inline video is tracked at a time: the click handler
 * writes the playing holder, player, position and video id into fields, and stopPlayback,
 * pausePlayback, resumePlayback and setPlaybackPosition read them. The adapter is also the click
 * listener of its share dialog, which reads shareTarget, so the share button must set that field
 * before the dialog is shown.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.ExoPlayerActivity;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.listener.holder.FeedViewHolder;
import com.lanvinex.miracle.model.ActivitySource;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.sql.DaoMasterManager;
import com.lanvinex.miracle.sql.model.Classify;
import com.lanvinex.miracle.sql.model.LanguageRecord;
import com.lanvinex.miracle.sql.model.LanguageRecordDao;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.ActivityTransition;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.MiraclePlayerView;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.ViewPagerIndicator;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subscription list adapter: binds picture, video and text items and keeps track
 * of the single video that is played inline.
 */
public class SubscriptionAdapter2 extends BaseAdapter implements View.OnClickListener {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_IMAGE = 2;

    /** Position of the item whose video is playing. */
    private int playingPosition;
    /**
     * Player of the last started inline video; the public pause, resume and seek methods do
     * nothing while this is null.
     */
    private MiraclePlayerView playingPlayer;
    /**
     * Offset captured just before a playing inline video is released and reopened full screen;
     * setPlaybackPosition also writes it.
     */
    private long playbackPosition;
    /**
     * Public interface listener for item like.
     */
    public interface ItemLikeListener {
        void onItemLike(int position);
    }

    /** The current playing video's id. */
    private int playingVideoId;
    private LayoutInflater inflater;
    private List<Subscription> subscriptions;
    /**
     * Comment-count icons indexed by the item's nType; bindItem maps any nType outside 0..3 to
     * index 1.
     */
    private int[] typeIcons = {R.drawable.icon_moment_comment,
            R.drawable.icon_moment_comment, R.drawable.icon_moment_vote,
            R.drawable.icon_moment_punch};
    private Context context;

    /** The current playing view holder. */
    private FeedViewHolder playingHolder = null;

    /** The item like listener. */
    private ItemLikeListener itemLikeListener;
    private Dialog classmateDialog;
    private ShareApi shareHelper;
    private LinearLayout.LayoutParams itemLayoutParams;
    private Subscription lastSubscription;
    private ShareToFourDialog shareDialog;
    private double screenWidth;
    private int coverHeight;
    private int itemWidth;
    private boolean showAgency = true;
    private boolean showDistance = true;
    private Subscription shareTarget;

    /**
     * The list is stored by reference, so removeSameSchoolItems removes entries from the caller's
     * own list.
     */
    public SubscriptionAdapter2(Context context, List<Subscription> activitySourceTypeList,
                               ItemLikeListener itemLikeListener) {
        init(context, activitySourceTypeList, itemLikeListener);
    }

    /**
     * Sizes are derived once here from the stored screen width and reused for every row.
     */
    private void init(Context context, List<Subscription> activitySourceTypeList,
                      ItemLikeListener itemLikeListener) {
        this.context = context;
        this.subscriptions = activitySourceTypeList;
        this.itemLikeListener = itemLikeListener;
        inflater = LayoutInflater.from(context);
        shareDialog = new ShareToFourDialog(context, this);
        screenWidth = MiracleApp.getStoredScreenWidth();
        // The media area is a square as wide as the screen; the cast drops the fraction of the
        // double width.
        coverHeight = (int) screenWidth;
        // Integer math in the ratio 80/450: for a 1080 px screen, 1080 * 80 = 86400 and 86400 /
        // 450 = 192 px per action column.
        itemWidth = coverHeight * 80 / 450;

    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the view shows no rows instead of failing.
        return subscriptions != null ? subscriptions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list was supplied; otherwise the list decides what an out-of-range
        // position does.
        return subscriptions != null ? subscriptions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable once items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subcription, parent,
                    false);
            holder = new FeedViewHolder();
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.riv_surface);
            holder.player = (MiraclePlayerView) convertView.findViewById(R.id.miracle_player);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_moment_name);
            holder.title = (TextView) convertView.findViewById(R.id.tv_time);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_time_self);
            holder.source = (TextView) convertView.findViewById(R.id.tv_like);
            holder.shareCount = (TextView) convertView.findViewById(R.id.tv_share);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like_number);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_commentnum);
            holder.viewCount = (TextView) convertView.findViewById(R.id.tv_attention);
            holder.content = (EmojiconTextView) convertView.findViewById(R.id.tv_content);
            holder.reply = (EmojiconTextView) convertView.findViewById(R.id.tv_content_only_content);
            holder.topicName = (TextView) convertView.findViewById(R.id.tv_chat);
            holder.tagText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_agency);
            holder.location = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.item_riv_sex);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.overlayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_like);
            holder.mediaContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            holder.divider = convertView.findViewById(R.id.icon_subcription_view);
            // The media container starts as a square of coverHeight; bindTextContent later
            // switches it to wrap content for text rows.
            ViewGroup.LayoutParams layoutParams = holder.mediaContainer.getLayoutParams();
            layoutParams.height = coverHeight;
            holder.mediaContainer.setLayoutParams(layoutParams);
            // The agency label's visibility is set only when the row is created, not on each bind.
            holder.duration.setVisibility(showAgency ? View.VISIBLE : View.GONE);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.item_sub_llyt);
            holder.footerLayout = (LinearLayout) convertView.findViewById(R.id.llyt_chat);
            holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.llyt_like);
            holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.llyt_type);
            holder.topicLayout = (LinearLayout) convertView.findViewById(R.id.llyt_share);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.attention_layout);
            holder.coverContainer = (RelativeLayout) convertView.findViewById(R.id.classmate_rl);
            holder.playButton = (ImageView) convertView.findViewById(R.id.hide_classmate_iv);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.act_moment_source_llyt);
            holder.moreText = (TextView) convertView.findViewById(R.id.act_moment_source_tv);
            convertView.setTag(holder);
        } else {
            holder = (FeedViewHolder) convertView.getTag();
        }
        // The list must hold a value at this position; a null list fails here even though getCount
        // reports 0 for it.
        final Subscription subscription = subscriptions.get(position);
        holder.infoLayout.setVisibility(View.VISIBLE);
        // An nHaveVideo value of 2 marks a video item, and such an item must carry at least one
        // entry in its video list, because the first URL is read right away.
        if (subscription.getnHaveVideo() == 2) {
            final FeedViewHolder clickedHolder = holder;
            final String videoUrl = subscription.getArrVideoList().get(0).getStrVideoUrl();
            holder.player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("TextureViewListener", "onClick");
                    // Playback is exclusive: a click on a different row first stops whatever the
                    // recorded holder is playing.
                    if (playingHolder != null && !playingHolder.equals(clickedHolder)) {
                        stopPlayback();
                    }
                    // First click starts inline playback and records this row as the playing one.
                    // A click while it plays reads the current offset, releases the inline player
                    // and hands the offset to the full-screen activity.
                    if (!clickedHolder.player.isPlaying()) {
                        clickedHolder.player.startPlayer(videoUrl);
                        playingHolder = clickedHolder;
                        playingVideoId = subscription.getArrVideoList()
                                .get(0).getnVideoID();
                        playingPosition = position;
                        playingPlayer = clickedHolder.player;
                    } else {
                        playbackPosition = clickedHolder.player.getCurrentPosition();
                        // A local copy is taken because the field may be changed by
                        // setPlaybackPosition before the activity is started.
                        long position = playbackPosition;
                        clickedHolder.player.releasePlayer();

                        playVideoFullscreen(subscription, position);
                        Log.i("TextureViewListener", "unlock");
                    }

                }
            });

        } else {
            // Non-video rows hide the player so that a recycled row does not show the previous
            // item's video.
            holder.player.setVisibility(View.GONE);
        }

        bindItem(holder, subscription, position, parent);

        return convertView;
    }

    /**
     * Fills every part of one row from a subscription. Recycled views are reset on each call:
     * visibility is set in every branch, and the dynamic comment and liker lists are cleared
     * before they are rebuilt.
     */
    private void bindItem(FeedViewHolder holder, final Subscription subscription, final int position, ViewGroup parent) {

        // The layout params object taken from actionLayout is handed to all four action columns,
        // so they share one instance and one width.
        itemLayoutParams = (LinearLayout.LayoutParams) holder.actionLayout.getLayoutParams();
        itemLayoutParams.width = itemWidth;
        holder.actionLayout.setLayoutParams(itemLayoutParams);
        holder.footerLayout.setLayoutParams(itemLayoutParams);
        holder.imageLayout.setLayoutParams(itemLayoutParams);
        holder.topicLayout.setLayoutParams(itemLayoutParams);

        /** 判断是否展示同班cell. */
        if (subscription.isTheSameSchool()) {
            holder.coverContainer.setVisibility(View.VISIBLE);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null) {
                        showHideClassmateDialog();
                    }

                }
            });
        } else {
            holder.coverContainer.setVisibility(View.GONE);
        }

        holder.bottomLayout.setVisibility(View.VISIBLE);
        Drawable attentionIcon = null;
        // Follow status 1 shows a grey, non-clickable label. The poster's own item hides the
        // follow area but keeps its space (INVISIBLE) and shows the time in summary. Any other
        // item shows a clickable follow button.
        if (subscription.getnUserFollowStatus() == 1) {
            int paddingLeft = DensityUtil.dp2px(context, 5);
            int paddingRight = DensityUtil.dp2px(context, 5);
            int paddingTop = DensityUtil.dp2px(context, 13);
            int paddingBottom = DensityUtil.dp2px(context, 13);
            holder.bottomLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            holder.viewCount.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
            holder.viewCount.setText(context.getResources().getString(R.string.info_attention_no));
            holder.viewCount.setClickable(false);
            holder.viewCount.setBackground(context.getResources().getDrawable(R.drawable.bg_gray_no_line_corner));
            attentionIcon = context.getResources().getDrawable(R.drawable.icon_moment_added_gray);
            holder.summary.setVisibility(View.GONE);
        } else if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())){
            holder.bottomLayout.setVisibility(View.INVISIBLE);
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
        } else {
            holder.bottomLayout.setBackgroundDrawable(null);
            int paddingLeft = DensityUtil.dp2px(context, 5);
            int paddingRight = DensityUtil.dp2px(context, 5);
            int paddingTop = DensityUtil.dp2px(context, 13);
            int paddingBottom = DensityUtil.dp2px(context, 13);
            holder.bottomLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            holder.viewCount.setBackground(context.getResources().getDrawable(R.drawable.selector_add_group));
            holder.viewCount.setClickable(true);
            holder.viewCount.setTextColor(context.getResources().getColor(R.color.white));
            holder.viewCount.setText(context.getResources().getString(R.string.moment_attention));
            holder.title.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
            holder.summary.setVisibility(View.GONE);
            attentionIcon = context.getResources().getDrawable(R.drawable.icon_add_white_32);
        }
        // Sets or clears the leading icon on each bind; attentionIcon is null for the poster's own
        // item, which removes any icon left by a recycled row.
        holder.viewCount.setCompoundDrawablesWithIntrinsicBounds(attentionIcon, null, null, null);
        String topicName = subscription.getStrTopic();
        holder.time.setText(TextUtils.isEmpty(topicName) ? "" : topicName);
        holder.time.setVisibility(TextUtils.isEmpty(topicName) ? View.GONE
                : View.VISIBLE);

        // A non-empty activity-source list replaces the topic label with the first classify name.
        // An empty list forces the topic label visible even when it was hidden for an empty topic.
        // A null list keeps what the topic check decided.
        List<ActivitySource> activitySource = subscription.getActivitySource();
        if (activitySource != null) {
            if (activitySource.size() == 0) {
                holder.tagLayout.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.moreText.setText(activitySource.get(0).getStrClassifyName());
                holder.time.setVisibility(View.GONE);
            }
        }

        holder.nickname.setText(subscription.getStrNickName());

        holder.topicName.setVisibility(View.GONE);
        holder.footerLayout.setVisibility(View.GONE);

        if (showAgency)
            holder.duration.setText(subscription.getStrAgencyName());

        // A distance of 0 hides the label. Under 1000 it prints metres, so 999 gives "999m".
        // Otherwise it prints kilometres rounded half-up to one decimal: 1450 / 1000 = 1.45, which
        // becomes "1.5km".
        int distance = subscription.getnDistance();
        StringBuilder distanceBuilder;
        if (distance != 0 && showDistance) {
            holder.location.setVisibility(View.VISIBLE);
            distanceBuilder = new StringBuilder();
            double distanceNumber;
            if (distance < 1000) {
                distanceBuilder.append(distance);
                distanceBuilder.append("m");
            } else {
                distanceNumber = (double) subscription.getnDistance() / 1000;
                distanceBuilder.append(BigDecimal.valueOf(distanceNumber).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                distanceBuilder.append("km");
            }
            holder.location.setText(distanceBuilder);
        } else {
            holder.location.setVisibility(View.GONE);
        }


        Drawable drawable = null;
        // Gender 1 and 2 choose an icon; any other value passes null, which clears the icon.
        if (subscription.getnGender() == 1) {
            drawable = context.getResources().getDrawable(R.drawable.ic_man);
        } else if (subscription.getnGender() == 2) {
            drawable = context.getResources().getDrawable(R.drawable.ic_girl);
        }
        holder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // Current time in whole seconds, passed along with the item's nTime to build both
        // relative-time labels.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        holder.title.setText(DateTimeUtils.describeRelativeTime(currentTime, subscription.getnTime()));
        holder.summary.setText(DateTimeUtils.describeRelativeTime(currentTime, subscription.getnTime()));

        int likeStatus = subscription.getnUserGoodStatus();
        Drawable icon = context.getResources().getDrawable(likeStatus == 1 ? R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
        // setCompoundDrawables draws nothing without bounds, so the drawable is given its own
        // minimum size first.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        holder.source.setCompoundDrawables(icon, null, null, null);
        String sourceText;
        int likeCount = subscription.getnGoodCount();
        // Counts are capped at the text "999", so 1200 shows "999". A count of 0 leaves the source
        // label empty, but likeCount still shows "0".
        if (likeCount > 999) {
            sourceText = "999";
        } else {
            sourceText = String.valueOf(likeCount);
        }
        if (likeCount > 0) {
            holder.source.setText(sourceText);
        } else {
            holder.source.setText("");
        }
        holder.likeCount.setText(sourceText);

        // Clamped index: nType 2 uses the third icon, while nType 5 or -1 both fall back to index
        // 1.
        Drawable iconDrawable = context.getResources().getDrawable(
                typeIcons[subscription.getnType() > 3 || subscription.getnType() < 0 ? 1
                        : subscription.getnType()]);
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());

        if (subscription.getnCommentCount() > 0) {
            holder.tagText.setText(subscription.getnCommentCount() + "");
        } else {
            holder.tagText.setText("");
        }
        holder.tagText.setCompoundDrawables(iconDrawable, null, null, null);
        // Opening the comment detail first stops this row's player so that the video does not keep
        // playing behind the detail screen.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.player.stopPlayer();
                openDetail(subscription, v);

            }
        });
        // Content shape is chosen in order: images win over video, and video is used only when
        // nHaveVideo is 2. Anything else is shown as plain text.
        List<ImageList> imageList = subscription.getImageList();
        boolean isNoImage = imageList == null || imageList.isEmpty();
        if (!isNoImage) {
            holder.player.setVisibility(View.GONE);
            bindPictureContent(imageList.get(0).getStrImageUrl(), subscription.getStrContent(), holder);

        } else if (subscription.getnHaveVideo() == 2) {

            List<VideoList> videoList = subscription.getArrVideoList();
            String imagePath = videoList.get(0).getStrThumbImage();
            Logger.debug("data", "ThumbImage()" + videoList.get(0).getStrThumbImage());
            bindVideoContent(imagePath, subscription.getStrContent(), holder);
        } else {
            bindTextContent(subscription.getStrContent(), holder);
        }
        // The media area opens the item's URL through the navigator when one is present, and the
        // detail screen otherwise.
        holder.mediaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = subscription.getStrUrl();
                if (!TextUtils.isEmpty(url))
                    UrlNavigator.navigate(context, url);
                else
                    openDetail(subscription, v);
            }
        });
        FrescoHelper.loadUrl(subscription.getStrPhoto(), holder.coverImage);

        List<User> users = new ArrayList<>();
        List<User> userLists = subscription.getArrUserGoodList();
        if (userLists != null) {
            // At most the first seven likers are copied, so for 12 likers lastIndex is 7.
            int lastIndex = userLists.size() > 7 ? 7 : userLists.size();
            for (int i = 0; i < lastIndex; i++) {
                users.add(userLists.get(i));
            }
        }
        if (users.size() > 0) {
            holder.overlayLayout.setVisibility(View.VISIBLE);
            // Old avatars are cleared because recycled rows would otherwise add to the previous
            // item's likers.
            holder.commentLayout.removeAllViews();
            for (int i = 0; i < users.size(); i++) {
                if (i == 8) {
                    return;
                }
                final User user = users.get(i);
                View likeView = inflater.inflate(R.layout.item_layout_text_like, parent, false);
                SimpleDraweeView fdLike = (SimpleDraweeView) likeView.findViewById(R.id.riv_like_surface);
                // A placeholder is loaded first and replaced only when the liker has a non-empty
                // photo URL.
                FrescoHelper.loadResource(R.drawable.icon_surface_loading, fdLike);
                if (user.getStrPhoto() != null && (!"".equals(user.getStrPhoto()))) {
                    FrescoHelper.loadUrl(user.getStrPhoto(), fdLike);
                }
                // Each avatar view gets its index in the row as its id.
                fdLike.setId(i);
                fdLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(user.getnUserID(), user.getStrNickName());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.commentLayout.addView(likeView, params);
            }
        } else {
            holder.overlayLayout.setVisibility(View.GONE);
        }
        // The comment-count text is built even when it is hidden, so a count of 0 gives a hidden
        // view holding 0.
        holder.commentCount.setVisibility(subscription.getnCommentCount() > 0 ? View.VISIBLE : View.GONE);
        holder.commentCount.setText(context.getResources().getString(R.string.moment_comment_num, String
                .valueOf(subscription.getnCommentCount())));

        List<Comment> commentList = new ArrayList<>();
        List<Comment> comments = subscription.getArrCommentList();
        String replyStr = context.getResources().getString(R.string.moment_reply);
        int lastIndex = 0;
        holder.headerLayout.removeAllViews();
        if (comments != null) {
            // Shows at most the first three comments, each inflated as a new view on every bind.
            lastIndex = comments.size() > 3 ? 3 : comments.size();
            for (int i = 0; i < lastIndex; i++) {
                commentList.add(comments.get(i));
            }
        }
        if (commentList.size() > 0) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentList.size(); i++) {
                View commentView = inflater.inflate(R.layout.item_layout_text_comment, parent, false);
                TextView commentText = (TextView) commentView.findViewById(R.id.tv_comment);
                Comment comment = commentList.get(i);
                StringBuilder commentBuilder = new StringBuilder();
                commentBuilder.append(comment.getStrNickName());
                // The reply form is used only when nIsReply is 1 and a reply name exists, giving
                // text such as "Ann" + the reply word + "Bob: hi"; otherwise it is "Ann: hi".
                if (comment.getnIsReply() == 1 && !TextUtils.isEmpty(comment.getStrReplyNickName())) {
                    commentBuilder.append(replyStr);
                    commentBuilder.append(comment.getStrReplyNickName());
                }
                commentBuilder.append(": ");
                commentBuilder.append(comment.getStrContent());

                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_title));
                ForegroundColorSpan replyColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_slide));
                SpannableStringBuilder builder = new SpannableStringBuilder(commentBuilder.toString());
                String concatStr = commentBuilder.toString();
                String replyName = comment.getStrReplyNickName();
                String nickName = comment.getStrNickName();
                int endIndex;
                // The name colour runs from the first occurrence of the nickname to one character
                // past the reply name, or past the nickname when no reply is shown. That
                // extra character takes in the colon. For "Ann: hi" the span is 0 to 4, which
                // covers "Ann:".
                if (comment.getnIsReply() != 1 || TextUtils.isEmpty(replyName)) {
                    endIndex = concatStr.indexOf(nickName) + nickName.length() + 1;
                } else {
                    endIndex = concatStr.indexOf(replyName) + replyName.length() + 1;
                }
                // Both span bounds come from indexOf on the joined text, so they point at the
                // first place each name occurs.
                builder.setSpan(foregroundColorSpan, concatStr.indexOf(nickName), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The reply word is coloured separately, at its first occurrence, whenever it
                // appears in the text.
                if (concatStr.indexOf(replyStr) > -1) {
                    builder.setSpan(replyColorSpan, concatStr.indexOf(replyStr), concatStr.indexOf(replyStr) + replyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                commentText.setText(builder);
                holder.headerLayout.addView(commentView);
            }
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        // Likes are reported to the listener by position; local items and a missing listener do
        // nothing.
        holder.actionLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (itemLikeListener != null) {
                    if (!subscription.isLocal()) {
                        itemLikeListener.onItemLike(position);
                    }
                }
            }
        });
        // Tapping the cover opens the poster's profile, except for local items.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscription.isLocal())
                    openUserProfile(subscription.getnUserID(), subscription.getStrNickName());
            }
        });
        // The topic label opens fragment 14 of SubActivity with the topic name and topic id.
        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toVote = new Intent(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 14);
                bundle.putString("subcription_type", subscription.getStrTopic());
                bundle.putInt("subcription_topic_id", subscription.getnTopicID());
                toVote.putExtras(bundle);
                context.startActivity(toVote);
            }
        });
        // The share button records this item in shareTarget before showing the dialog, because
        // onClick reads the target from that field.
        holder.topicLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (!subscription.isLocal()) {
                    shareTarget = subscription;
                    shareDialog.show();
                }
            }
        });
        // The like count opens fragment 35 with the user list for this news id; local items are
        // ignored.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscription.isLocal()) {
                    Intent toListActivity = new Intent();
                    toListActivity.setClass(context, SubActivity.class);
                    toListActivity.putExtra("FragmentID", 35);
                    toListActivity.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
                    toListActivity.putExtra("user_list_news_id", subscription.getnNewsID());
                    context.startActivity(toListActivity);
                }
            }
        });
        // A follow request is sent for the poster's own item or any item whose follow status is
        // not 1, passing the current status to the helper.
        holder.viewCount.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())
                        || subscription.getnUserFollowStatus() != 1) {
                    User user = new User(subscription.getnUserID(), subscription.getStrNickName(), subscription.getStrPhoto());
                    user.setnUserFollowStatus(subscription.getnUserFollowStatus());
                    new FollowUserHelper(context, subscription.getnNewsID(), user, null).requestFollow();
                }

            }
        });
        holder.footerLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                subscription.isLocal();

            }
        });
        // Reads the first activity source; this view is visible only when that list is non-empty.
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 105);
                bundle.putLong(GroupDetailPresenter.classifyIdKey, subscription.getActivitySource().get(0).getnClassifyID());
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Local items hide the like, share and comment actions; other items show them again, which
        // resets recycled rows.
        if (subscription.isLocal()) {
            holder.actionLayout.setVisibility(View.GONE);
            holder.topicLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);

        } else {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.topicLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows of four, rounded up: 9 items give 9 / 4 + 1 = 3 rows, 8 give 2, and 0 gives 0.
     */
    public int gridRowCount(int publicNumber) {
        if (publicNumber % 4 != 0) {
            return publicNumber / 4 + 1;
        } else {
            return publicNumber / 4;
        }
    }

    /**
     * Sets the grid height to rows times one cell, where a cell is a quarter of the screen width
     * minus 16dp. For 1080 px and 16dp = 48 px with 9 items: 1032 / 4 = 258, and 258 * 3 = 774 px.
     * The grid's params must be LinearLayout params for the cast to work.
     */
    public void resizeGrid(int publicNumber, GridView scrollGrid) {

        int rowNum = gridRowCount(publicNumber);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollGrid.getLayoutParams();
        MiracleApp miracleApp = (MiracleApp) context.getApplicationContext();
        layoutParams.height = (MiracleApp.getStoredScreenWidth() - DensityUtil.dp2px(context, 16)) / 4 * rowNum;
        scrollGrid.setLayoutParams(layoutParams);
    }

    /**
     * Opens fragment 44 of SubActivity with the user id and name under the keys it reads.
     */
    private void openUserProfile(int userId, String userName) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", userId);
        bundle.putString("rcname", userName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Picture rows get a square, grey-backed container. The previous bitmap is cleared before
     * loading so that a recycled row does not show the old image. The text goes to content while
     * reply is hidden.
     */
    private void bindPictureContent(String pictureUrl, String content, FeedViewHolder holder) {
        if (!TextUtils.isEmpty(pictureUrl)) {
            ViewGroup.LayoutParams layoutParams = holder.mediaContainer.getLayoutParams();
            layoutParams.height = coverHeight;
            holder.mediaContainer.setLayoutParams(layoutParams);
            holder.mediaContainer.setBackgroundResource(R.color.bg_pic_background);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageBitmap(null);
            FrescoHelper.loadUrl(pictureUrl, holder.avatar);
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(content);
        holder.reply.setVisibility(View.GONE);
    }

    /**
     * Text rows drop the image and let the container wrap its content on a white background. Text
     * goes to the reply view instead of content.
     */
    private void bindTextContent(String content, FeedViewHolder holder) {
        holder.avatar.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = holder.mediaContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.mediaContainer.setLayoutParams(layoutParams);
        holder.mediaContainer.setBackgroundResource(R.color.white);
        holder.divider.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.reply.setVisibility(View.VISIBLE);
        holder.reply.setText(content);
    }

    /**
     * Video rows show the thumbnail as the player's still picture and size the player to the
     * square cover. The listener callbacks update playingHolder rather than this row's holder,
     * hiding the text while the video prepares or plays and showing it again on end or error.
     */
    private void bindVideoContent(String videoPath, String content, FeedViewHolder holder) {
        if (!TextUtils.isEmpty(videoPath)) {
            holder.player.setVisibility(View.VISIBLE);
            holder.player.setStaticPic(videoPath);
            holder.player.setOnPlayerListener(new MiraclePlayerView.OnPlayerListener() {
                @Override
                public void preparing() {
                    playingHolder.divider.setVisibility(View.GONE);
                    playingHolder.content.setVisibility(View.GONE);
                }

                @Override
                public void ready() {
                    playingHolder.divider.setVisibility(View.GONE);
                    playingHolder.content.setVisibility(View.GONE);
                }

                @Override
                public void ended() {
                    playingHolder.divider.setVisibility(View.VISIBLE);
                    playingHolder.content.setVisibility(View.VISIBLE);

                }

                @Override
                public void error() {
                    playingHolder.divider.setVisibility(View.VISIBLE);
                    playingHolder.content.setVisibility(View.VISIBLE);
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(coverHeight, coverHeight);

            holder.player.setLayoutParams(layoutParams);
            holder.avatar.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(content);
        holder.reply.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (shareTarget == null) {
            return;
        }
        // A new share helper is created for each click.
        shareHelper = ShareApiImpl.create();

        String imagePath = null;
        if (shareTarget.getnHaveVideo() == 2) {
            if (shareTarget.getArrVideoList() != null && shareTarget.getArrVideoList().size() > 0) {
                imagePath = shareTarget.getArrVideoList().get(0).getStrThumbImage();
            }

        } else {
            if (shareTarget.getImageList() != null && shareTarget.getImageList().size() > 0) {
                imagePath = shareTarget.getImageList().get(0).getStrImageUrl();
            }
        }

        String defaultShareTitle;
        if (shareTarget.getnHaveVideo() == 2) {
            defaultShareTitle = context.getString(R.string.share_content1) + shareTarget.getStrNickName() + context.getString
                    (R.string.share_content2);
        } else {
            defaultShareTitle = "#" + shareTarget.getStrTopic() + "#";
        }
        String defaultShareContent;
        if (shareTarget.getnHaveVideo() == 2) {
            defaultShareContent = "#" + shareTarget.getStrTopic() + "#" + shareTarget.getStrContent();
        } else {
            defaultShareContent = context.getString(R.string.share_text1);
        }

        String defaultShareText;
        if (shareTarget.getnHaveVideo() == 2) {
            defaultShareText = shareTarget.getStrContent() + context.getString(R.string.share_weibo);
        } else {
            defaultShareText = context.getString(R.string.share_text1);
        }

        // The context must be an Activity, because every channel casts it to one.
        switch (v.getId()) {
            case R.id.tv_wxcircle:


                shareHelper.setText(defaultShareTitle).setTitle(defaultShareContent).setImage(imagePath)
                        .setTargetUrl(shareHelper.buildShareUrl(shareTarget.getnType(), String.valueOf(shareTarget.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "1")).setNewsId(shareTarget.getnNewsID()).setClassId(0).share
                        ((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_wxfriend:

                shareHelper.setText(defaultShareTitle).setTitle(defaultShareContent).setImage(imagePath)
                        .setTargetUrl(shareHelper.buildShareUrl(shareTarget.getnType(),
                                String.valueOf(shareTarget.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "2")).setNewsId
                        (shareTarget.getnNewsID()).setClassId(0).share((Activity) context, SHARE_MEDIA.WEIXIN);
                break;

            case R.id.tv_weibo:
                shareHelper.setText(defaultShareText + shareHelper.buildShareUrl(shareTarget.getnType(),
                        String.valueOf(shareTarget.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "3")).setImage(imagePath).setNewsId
                        (shareTarget.getnNewsID
                                ()).setClassId(0).share((Activity) context, SHARE_MEDIA.SINA);
                break;
            case R.id.tv_facebook:
                shareHelper.setText("#" + shareTarget.getStrTopic() + "#").setTitle(context.getString(R.string.share_text1)).setImage(imagePath)
                        .setTargetUrl(shareHelper.buildShareUrl(shareTarget.getnType(),
                                String.valueOf(shareTarget.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "4")).setNewsId(shareTarget
                        .getnNewsID()).setClassId(0).share((Activity) context, SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.tv_twitter:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(shareTarget.getnType(),
                        String.valueOf(shareTarget.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "5")).setImage(imagePath).setClassId
                        (0).share((Activity) context, SHARE_MEDIA.TWITTER);
                break;
            case R.id.tv_ins:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper
                        .buildShareUrl(shareTarget.getnType(), String.valueOf(shareTarget.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "6")).setImage(imagePath).setClassId(0).share((Activity) context,
                        SHARE_MEDIA.INSTAGRAM);
                break;

        }
        // The dialog is dismissed after any click, including ids that match no channel.
        shareDialog.dismiss();
    }


    /**
     * Maps nType 0, 1 and 2 to fragments 1, 16 and 17. Other types are sent with no FragmentID.
     * The transition cast needs an Activity context.
     */
    private void openDetail(Subscription subscription, View v) {
        Intent toTimeline = new Intent();
        toTimeline.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subscription);
        switch (subscription.getnType()) {
            case 0:
                bundle.putInt("FragmentID", 1);
                break;
            case 1:
                bundle.putInt("FragmentID", 16);
                break;
            case 2:
                bundle.putInt("FragmentID", 17);
                break;
        }
        toTimeline.putExtras(bundle);
        ActivityTransition.startWithTransition((Activity) context, toTimeline, v, R.color.white);
    }

    /**
     * Starts the full-screen player at the given offset; the path is null when the item has no
     * videos.
     */
    private void playVideoFullscreen(Subscription subscription, long position) {
        String videoPath = null;
        List<VideoList> videoLists = subscription.getArrVideoList();
        if (videoLists != null && !videoLists.isEmpty()) {
            videoPath = videoLists.get(0).getStrVideoUrl();
        }

        Intent intent = new Intent(context, ExoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", videoPath);
        bundle.putLong("video_position", position);
        bundle.putInt("video_code", 6);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Translates classify names on the shared executor. A stored language of 0 is treated as 1.
     * For each classify, the first matching record's name replaces the current name if it is
     * non-empty. A failed query keeps the old name. The listener is called on the executor's
     * thread, not the UI thread.
     */
    private void loadClassifyNames(final List<Classify> classifies, final ClassifyLoadListener listener) {
        if (classifies == null) {
            return;
        }
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int language = MiraclePrefs.getInt(context, R.string.language);
                if (language == 0) {
                    language = 1;
                }
                int classifySize = classifies.size();
                Logger.debug(getClass().getSimpleName(), "classify size =" + classifySize);
                for (int i = 0; i < classifySize; i++) {
                    List<LanguageRecord> languageRecords = new ArrayList<>();
                    try {
                        languageRecords = DaoMasterManager.getInstance().getDaoSession().getLanguageRecordDao().queryBuilder()
                                .where(LanguageRecordDao.Properties.link.eq(classifies.get(i).getLink()))
                                .where(LanguageRecordDao.Properties.tableName.eq(classifies.get(i).getTable_name()))
                                .where(LanguageRecordDao.Properties.languageId.eq(language)).list();

                    } catch (Exception e) {
                        // keep the untranslated name
                    }
                    String classifyName = "";
                    if (languageRecords.size() > 0) {
                        classifyName = languageRecords.get(0).getName();
                    }
                    if (!TextUtils.isEmpty(classifyName)) {
                        classifies.get(i).setName(classifyName);
                    }

                }
                if (classifies != null) {
                    Logger.debug(getClass().getSimpleName(), "final classify size =" + classifies.size());
                }
                listener.onClassifyNamesLoaded();
            }
        });
    }

    /**
     * Position of the last started inline video, 0 until one has been started.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * True only when a player has been started and still reports that it is playing.
     */
    public boolean isVideoPlaying() {
        return playingPlayer != null && playingPlayer.isPlaying();
    }

    /**
     * Continues the last started player; does nothing if none has been started.
     */
    public void resumePlayback() {
        if (playingPlayer != null) {
            playingPlayer.continuePlayer();
        }
    }

    public void pausePlayback() {
        if (playingPlayer != null) {
            playingPlayer.pausePlayer();
        }
    }

    /**
     * Releases and resets the recorded holder's player and shows its divider and text again. The
     * recorded holder and player fields keep their values afterwards.
     */
    public void stopPlayback() {
        if (playingHolder != null) {
            if (playingHolder.player != null) {
                playingHolder.player.releasePlayer();
                playingHolder.player.resetUi();
            }
            playingHolder.divider.setVisibility(View.VISIBLE);
            playingHolder.content.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The offset is stored even when no player exists, and the seek is applied only to the last
     * started player.
     */
    public void setPlaybackPosition(long position) {
        playbackPosition = position;
        if (playingPlayer != null) {
            playingPlayer.setPlayerPosition(position);
        }
    }

    public interface ClassifyLoadListener {
        void onClassifyNamesLoaded();
    }

    /**
     * The first call creates the two-button dialog through the app's helper, and later calls show
     * the dialog kept in the field. Confirming stores the hide preference and removes same-school
     * items.
     */
    private void showHideClassmateDialog() {
        if (classmateDialog == null) {
            classmateDialog = com.lanvinex.miracle.view.Dialog.ShowTwoBtnDialog(context, context.getString(R.string.classmate_hide_text1), context.getString(R.string.classmate_hide_text2), new com.lanvinex.miracle.view.Dialog.DialogClickListener() {
                @Override
                public void confirm() {
                    MiraclePrefs.putBoolean(context, R.string.classmate_group_isshow, true);
                    removeSameSchoolItems();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            classmateDialog.show();
        }
    }

    /**
     * Removes through the iterator so the list is not modified during a for-each loop; the list
     * must support removal. The view is notified so it redraws without those rows.
     */
    public void removeSameSchoolItems() {
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isTheSameSchool()) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    private static class GridHolder {
        GridViewCompatibleScrollView scrollGrid;
        ViewPagerIndicator indicator;

    }

    private static class BannerIndicatorHolder {
        ViewPagerIndicator bannerIndicator;
    }



}
