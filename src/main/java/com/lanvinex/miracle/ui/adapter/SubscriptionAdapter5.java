/*
 * Binds a list of subscription posts into list rows, each showing author details, distance, like
 * avatars, counts, and either plain text, an image or a video thumbnail. Tapping a video row plays
 * it inline on the row's TextureView through one shared ExoPlayerHolder. The player, the holder of
 * the row that is playing, and the playing and ended flags are shared by the row click handlers,
 * the surface listener, the playback state listener and the public pause, resume and release
 * methods. A share tap stores the post and shows a dialog whose buttons call this adapter's
 * onClick, which builds per-network text and links for ShareApi. Other taps start SubActivity or
 * ExoPlayerActivity with bundles.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.lanvinex.miracle.click.ClickGuardListener;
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

/**
 * Serves as the list adapter and also as the click listener of the share dialog, because the
 * dialog is built with this instance.
 */
public class SubscriptionAdapter5 extends BaseAdapter implements View.OnClickListener {
    private boolean loaded;
    private List<Subscription> subscriptions;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten on every getView call, so it holds the last row bound, which is not necessarily
     * the row on screen or the one playing; preparePlayer falls back to it.
     */
    private Subscription currentSubscription;

    /**
     * Set when a row's share button is tapped; onClick does nothing while it is still null.
     */
    private Subscription shareSubscription;
    private ShareToFourDialog shareDialog;

    private ShareApi shareHelper;

    /**
     * Used as the picture container height, so image and video rows are square at the full screen
     * width.
     */
    private int screenWidth;
    /**
     * Shared width for the four action layouts in each row; see init for the ratio.
     */
    private int avatarWidth;
    /**
     * Holds the like layout's params from the last bound row; that same object is then applied to
     * all four action layouts.
     */
    private LinearLayout.LayoutParams avatarLayoutParams;

    /**
     * Seek target for the next preparePlayer call. releasePlayer sets it to 0, and so does
     * preparePlayer when a different row starts.
     */
    private long playbackPosition;
    /**
     * Renderer builder of the current player; releasePlayer cancels it before releasing the
     * player.
     */
    private ExoPlayerHolder.PlayerListener mediaSource;

    private ExoPlayerHolder player;
    private String drmUrl;
    /**
     * Selects the builder in createMediaSource; preparePlayer sets it from the URL suffix.
     */
    private int sourceType;

    private PlaybackStateListener playerStateListener;

    /**
     * True between a successful preparePlayer and a pause or release; row taps use it to decide
     * between starting inline playback and handing off to full screen.
     */
    private boolean playing = false;
    /**
     * Row currently used for inline playback; preparePlayer falls back to it when no holder is
     * passed, and resetPlayingHolder restores and clears it.
     */
    private ViewHolder playingHolder = null;
    /**
     * Recorded when a video row is tapped.
     */
    private int playingVideoId;

    /**
     * 当前播放视频的position
     */
    private int playingItemPosition;

    /**
     * 是否到达视频末尾
     */
    private boolean playbackEnded = false;

    /**
     * Passed to the topic label's enabled state on each bind.
     */
    private boolean topicEnabled = true;
    /**
     * Read at row inflation for the agency label's visibility and on every bind for its text.
     */
    private boolean showAgency = true;
    /**
     * Checked on every bind together with a non-zero distance.
     */
    private boolean showDistance = true;

    private OnItemClickListener itemClickListener;

    /**
     * Receives the row position when a row's like layout is tapped.
     */
    public static interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The list is kept by reference, so changes made by the caller show after
     * notifyDataSetChanged.
     */
    public SubscriptionAdapter5(Context context, boolean topicEnabled, List<Subscription> subscriptions, OnItemClickListener itemClickListener) {
        init(context, topicEnabled, subscriptions, itemClickListener);
    }

    /**
     * Also creates the share dialog once for the adapter's lifetime and reads the stored screen
     * width.
     */
    private void init(Context context, boolean topicEnabled, List<Subscription> subscriptions, OnItemClickListener itemClickListener) {
        this.context = context;
        this.subscriptions = subscriptions;
        this.topicEnabled = topicEnabled;
        this.itemClickListener = itemClickListener;
        inflater = LayoutInflater.from(context);
        shareDialog = new ShareToFourDialog(context, this);
        screenWidth = MiracleApp.getStoredScreenWidth();
        // Integer math keeps the 80/450 ratio; for example, screenWidth 1080 gives 1080 * 80 / 450
        // = 192.
        avatarWidth = screenWidth * 80 / 450;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return subscriptions != null ? subscriptions.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list; an index out of range still throws from List.get.
        return subscriptions != null ? subscriptions.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so they don't follow an item when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up only when a new row is inflated, then cached in a ViewHolder
        // kept as the row's tag for recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subcription, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.riv_surface);
            viewHolder.genderIcon = (ImageView) convertView.findViewById(R.id.item_riv_sex);
            viewHolder.textureView = (TextureView) convertView.findViewById(R.id.item_sub_textureView_views);
            viewHolder.playButton = (ImageView) convertView.findViewById(R.id.img_video_play_moment);
            viewHolder.contentOnlyText = (EmojiconTextView) convertView.findViewById(R.id.tv_content_only_content);
            viewHolder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.load_video_progress);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.momentNameText = (TextView) convertView.findViewById(R.id.tv_moment_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.likeText = (TextView) convertView.findViewById(R.id.tv_like);
            viewHolder.shareText = (TextView) convertView.findViewById(R.id.tv_share);
            viewHolder.likeNumberText = (TextView) convertView.findViewById(R.id.tv_like_number);
            viewHolder.attentionText = (TextView) convertView.findViewById(R.id.tv_attention);
            viewHolder.commentNumText = (TextView) convertView.findViewById(R.id.tv_commentnum);
            viewHolder.contentText = (EmojiconTextView) convertView.findViewById(R.id.tv_content);
            viewHolder.chatText = (TextView) convertView.findViewById(R.id.tv_chat);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.agencyText = (TextView) convertView.findViewById(R.id.tv_agency);
            viewHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.picture = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            viewHolder.commentContainer = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            viewHolder.likeAvatarContainer = (LinearLayout) convertView.findViewById(R.id.ll_like);
            viewHolder.likeContainer = (RelativeLayout) convertView.findViewById(R.id.rl_like);
            viewHolder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            viewHolder.chatLayout = (LinearLayout) convertView.findViewById(R.id.llyt_chat);
            viewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.llyt_like);
            viewHolder.typeLayout = (LinearLayout) convertView.findViewById(R.id.llyt_type);
            viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.llyt_share);

            // Starts the picture area as a square of screen width; bindTextOnly later switches it
            // to wrap content and bindMedia sets it back.
            ViewGroup.LayoutParams layoutParams = viewHolder.picContainer.getLayoutParams();
            layoutParams.height = screenWidth;
            viewHolder.picContainer.setLayoutParams(layoutParams);

            // Set only when a row is inflated, so changing showAgency later affects only newly
            // inflated rows, not recycled ones.
            viewHolder.agencyText.setVisibility(showAgency ? View.VISIBLE : View.GONE);
            viewHolder.iconView = (View) convertView.findViewById(R.id.icon_subcription_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder holder = viewHolder;
        final Subscription subcription = subscriptions.get(position);
        currentSubscription = subcription;

        // The same params object is shared by all four action layouts, so they get the same width.
        avatarLayoutParams = (LinearLayout.LayoutParams) holder.likeLayout.getLayoutParams();
        avatarLayoutParams.width = avatarWidth;
        holder.likeLayout.setLayoutParams(avatarLayoutParams);
        holder.chatLayout.setLayoutParams(avatarLayoutParams);
        holder.typeLayout.setLayoutParams(avatarLayoutParams);
        holder.shareLayout.setLayoutParams(avatarLayoutParams);

        // 关注
        boolean hadFocused = String.valueOf(subcription.getnUserID()).equals(NetClient.getUserId())
                || subcription.getnUserFollowStatus() == 1;
        final TextView attention = holder.attentionText;
        // Hidden for the user's own posts or when the follow status is 1; INVISIBLE keeps its
        // space so the row layout doesn't shift.
        attention.setVisibility(hadFocused ? View.INVISIBLE : View.VISIBLE);

        // 瞬间跟踪
        String strTopic = subcription.getStrTopic();
        // An empty topic hides the label entirely rather than showing a blank line.
        holder.momentNameText.setText(TextUtils.isEmpty(strTopic) ? "" : strTopic);
        holder.momentNameText.setVisibility(TextUtils.isEmpty(strTopic) ? View.GONE : View.VISIBLE);
        // A disabled view ignores taps, so when topicEnabled is false the topic click handler set
        // later in getView never runs.
        holder.momentNameText.setEnabled(topicEnabled);

        // 头像昵称
        holder.nameText.setText(subcription.getStrNickName());

        // 聊天
        boolean isown = String.valueOf(subcription.getnUserID()).equals(NetClient.getUserId());

        // Chat is offered only for posts of nType 0 written by another user.
        holder.chatText.setVisibility(subcription.getnType() == 0 && !isown ? View.VISIBLE : View.GONE);
        holder.chatLayout.setVisibility(subcription.getnType() == 0 && !isown ? View.VISIBLE : View.GONE);

        // 所属机构等
        if (showAgency) {
            holder.agencyText.setText(subcription.getStrAgencyName());
        }

        // Zero distance hides the label. For example, 850 shows "850m", and 1250 becomes 1.25,
        // which rounds half-up to one decimal as "1.3km".
        int distance = subcription.getnDistance();
        if (distance != 0 && showDistance) {
            holder.distanceText.setVisibility(View.VISIBLE);
            String strDis = null;
            if (distance < 1000) {
                strDis = "" + distance + "m";
            } else {
                double dis = (double) distance / 1000;
                BigDecimal bg = BigDecimal.valueOf(dis);
                double f1 = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                strDis = f1 + "km";
            }
            holder.distanceText.setText(strDis);
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        // Made visible first because a recycled row may have been hidden by an earlier bind;
        // unknown gender values hide it again.
        holder.genderIcon.setVisibility(View.VISIBLE);
        if (subcription.getnGender() == 1) {
            holder.genderIcon.setImageResource(R.drawable.ic_man);
        } else if (subcription.getnGender() == 2) {
            holder.genderIcon.setImageResource(R.drawable.ic_girl);
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }

        // 时间
        long currentTime = System.currentTimeMillis() / 1000;
        holder.timeText.setText(DateTimeUtils.describeRelativeTime((int) currentTime, subcription.getnTime()));

        // 赞
        Drawable likedDrawable = null;
        // Status 1 selects the liked icon; any other value shows the not-liked icon.
        if (subcription.getnUserGoodStatus() == 1) { // 1-已赞
            likedDrawable = context.getResources().getDrawable(R.drawable.icon_moment_liked);
        } else {
            likedDrawable = context.getResources().getDrawable(R.drawable.icon_moment_no_like);
        }
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight()); //必须设置图片大小，否则不显示
        holder.likeText.setCompoundDrawables(likedDrawable, null, null, null); // 设置左图标
        int goodCount = subcription.getnGoodCount();
        // Counts above 999 are capped, so 1500 shows "999". A zero count blanks likeText, but
        // likeNumberText still shows "0".
        String goodStr = goodCount > 999 ? "999" : String.valueOf(goodCount);
        if (goodCount > 0) {
            holder.likeText.setText(goodStr);
        } else {
            holder.likeText.setText("");
        }
        holder.likeNumberText.setText(goodStr);

        // 评论
        Drawable commentDrawable = null;
        // The left icon of the type label follows the post type: 1 and 2 use their own icons, and
        // every other type uses the comment icon.
        switch (subcription.getnType()) {
            case 1:
                commentDrawable = context.getResources().getDrawable(R.drawable.icon_moment_vote);
                break;
            case 2:
                commentDrawable = context.getResources().getDrawable(R.drawable.icon_moment_punch);
                break;
            default:
                commentDrawable = context.getResources().getDrawable(R.drawable.icon_moment_comment);
        }
        commentDrawable.setBounds(0, 0, commentDrawable.getMinimumWidth(), commentDrawable.getMinimumHeight()); //必须设置图片大小，否则不显示
        if (subcription.getnCommentCount() > 0) {
            holder.typeText.setText("" + subcription.getnCommentCount());
        } else {
            holder.typeText.setText("");
        }
        holder.typeText.setCompoundDrawables(commentDrawable, null, null, null); // 设置左图标

        // 查看动态的评论
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlayingHolder();
                releasePlayer();

                // 查看详情
                openSubscriptionDetail(subcription);
            }
        });

        boolean hasVideo = false;

        // 内容
        int type = subcription.getnHaveVideo();
        // Only nHaveVideo 2 takes the video branch; every other value is treated as text or image.
        if (type == 2) {
            hasVideo = true;
        }
        final boolean videoFlag = hasVideo;

        if (!hasVideo) {
            holder.playButton.setVisibility(View.GONE);

            List<ImageList> imgList = subcription.getImageList();
            // A null image list is treated like an empty one, which gives the text-only layout.
            boolean isEmpty = imgList == null ? true : imgList.isEmpty();

            if (isEmpty) {
                bindTextOnly(subcription.getStrContent(), holder);
            } else {
                // Only the first image is shown in the list row.
                bindMedia(imgList.get(0).getStrImageUrl(), subcription.getStrContent(), holder);
            }
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.loadingProgress.setVisibility(View.GONE);

            // With no video entries the thumbnail stays empty, and bindMedia then leaves the
            // picture views untouched.
            List<VideoList> tempVideo = subcription.getArrVideoList();
            String thumbImg = "";
            if (tempVideo != null && !tempVideo.isEmpty()) {
                thumbImg = tempVideo.get(0).getStrThumbImage();
                Logger.debug("data", "ThumbImage()" + tempVideo.get(0).getStrThumbImage());
            }

            bindMedia(thumbImg, subcription.getStrContent(), holder);
        }

        // A non-empty post URL takes priority over everything else. Otherwise video posts toggle
        // inline playback, and other posts open the detail screen.
        holder.picContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = subcription.getStrUrl();
                Logger.info("SubscriptionFragment", "" + url);
                if (!TextUtils.isEmpty(url)) {
                    UrlNavigator.navigate(context, url);
                } else if (videoFlag) {
                    // Needs at least one video entry; a null or empty video list throws here.
                    String videoUrl = subcription.getArrVideoList().get(0).getStrVideoUrl();
                    Log.i("TextureViewListener", "onClick");
                    // The play button is hidden once the player starts buffering, so a visible
                    // button here means the tap is on a row that isn't showing video. The current
                    // player is stopped so this row can start.
                    if (playing && holder.playButton.getVisibility() == View.VISIBLE) {
                        releasePlayer();
                        resetPlayingHolder();
                        playing = false;
                    }

                    if (!playing) {
                        // Without a surface yet, making the TextureView visible lets it create
                        // one, and the listener starts preparePlayer when it becomes available;
                        // otherwise playback is prepared at once.
                        if (holder.textureView.getSurfaceTexture() == null) {
                            Log.i("TextureViewListener", "getSurfaceTexture---null");
                            holder.textureView.setVisibility(View.VISIBLE);
                            VideoTextureListener videoTextureListener = new VideoTextureListener(subcription, holder);
                            holder.textureView.setSurfaceTextureListener(videoTextureListener);
                        } else {
                            holder.textureView.setVisibility(View.VISIBLE);
                            Log.i("TextureViewListener", "playing");
                            preparePlayer(videoUrl, holder);
                        }
                        // Recorded so that later state, pause and release calls, and
                        // getPlayingItemPosition, refer to this row.
                        playingHolder = holder;
                        playingVideoId = subcription.getArrVideoList().get(0).getnVideoID();
                        playingItemPosition = position;
                    } else {
                        // A tap on the row already playing hands off to full screen. The position
                        // is copied first because releasePlayer resets playbackPosition to 0.
                        playbackPosition = player.getCurrentPosition();
                        long resumePosition = playbackPosition;
                        releasePlayer();
                        playVideo(subcription, resumePosition);
                        Log.i("TextureViewListener", "unlock");
                    }
                } else {
                    // 查看详情
                    openSubscriptionDetail(subcription);
                }
            }
        });

        // Sets the content again after bindMedia or bindTextOnly have already set it.
        holder.contentText.setText(subcription.getStrContent());

        FrescoHelper.loadUrl(subcription.getStrPhoto(), holder.avatar);


        // At most seven liker avatars are shown, even when the post lists more.
        List<User> arrData = new ArrayList<>();
        final List<User> tempData = subcription.getArrUserGoodList();
        if (tempData != null) {
            int tempDataCount = tempData.size() > 7 ? 7 : tempData.size();
            for (int i = 0; i < tempDataCount; i++) {
                arrData.add(tempData.get(i));
            }
        }

        if (arrData != null && arrData.size() > 0) {
            holder.likeContainer.setVisibility(View.VISIBLE);
            // Cleared first because a recycled row may still hold avatars from an earlier post.
            holder.likeAvatarContainer.removeAllViews();

            for (int i = 0; i < arrData.size(); i++) {
                final User user = arrData.get(i);
                View likeView = inflater.inflate(R.layout.item_layout_text_like, parent, false);
                SimpleDraweeView avatar = (SimpleDraweeView) likeView.findViewById(R.id.riv_like_surface);
                // The placeholder stays in place when the liker has no photo URL.
                avatar.setImageResource(R.drawable.icon_surface_loading);
                if (user.getStrPhoto() != null && !"".equals(user.getStrPhoto())) {
                    FrescoHelper.loadUrl(user.getStrPhoto(), avatar);
                }
                // Avatars get ids 0 to 6 by their index in the row.
                avatar.setId(i);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(user.getnUserID(), user.getStrNickName());
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                holder.likeAvatarContainer.addView(likeView, params);
            }
        } else {
            holder.likeContainer.setVisibility(View.GONE);
        }

        // The position is captured when the row is bound and is passed to the listener.
        holder.likeLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(subcription.getnUserID(), subcription.getStrNickName());
            }
        });

        // Opens SubActivity with the post's topic name and topic id.
        holder.momentNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 14);
                bundle.putString("subcription_type", subcription.getStrTopic());
                bundle.putInt("subcription_topic_id", subcription.getnTopicID());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });


        // The post is stored before the dialog opens, because the dialog's buttons call this
        // adapter's onClick, which reads shareSubscription.
        holder.shareLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                shareSubscription = subcription;
                shareDialog.show();
            }
        });

        // Opens the list of users who liked this post, keyed by its news id.
        holder.likeNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 赞用户列表
                Intent intent = new Intent();
                intent.setClass(context, SubActivity.class);
                intent.putExtra("FragmentID", 35);
                intent.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
                intent.putExtra("user_list_news_id", subcription.getnNewsID());
                context.startActivity(intent);
            }
        });

        // Builds a User from the post's author with the current follow status and leaves the
        // request to FollowUserHelper; this handler doesn't change the button's visibility.
        attention.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                User user = new User(subcription.getnUserID(), subcription.getStrNickName(), subcription.getStrPhoto());
                user.setnUserFollowStatus(subcription.getnUserFollowStatus());

                FollowUserHelper helper = new FollowUserHelper(context, subcription.getnNewsID(), user, null);
                helper.requestFollow();
            }
        });

        holder.chatLayout.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View view) {

            }
        });

        return convertView;
    }

    /**
     * Starts full-screen playback at the given position. The path is null when the post has no
     * video entries.
     */
    private void playVideo(Subscription subscription, long position) {
        String url = null;

        List<VideoList> videoList = subscription.getArrVideoList();
        if (videoList != null && !videoList.isEmpty()) {
            url = videoList.get(0).getStrVideoUrl();
        }

        Intent intent = new Intent(context, ExoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", url);
        bundle.putLong("video_position", position);
        bundle.putInt("video_code", 3);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * absCrc is the image or thumbnail URL. When it is empty, the picture block is skipped and
     * only the content text views are switched.
     */
    private void bindMedia(String absCrc, String strContent, ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(absCrc)) {
            ViewGroup.LayoutParams layoutParams = viewHolder.picContainer.getLayoutParams();
            layoutParams.height = screenWidth;
            viewHolder.picContainer.setLayoutParams(layoutParams);
            viewHolder.picContainer.setBackgroundResource(R.color.bg_pic_background);
            viewHolder.picture.setVisibility(View.VISIBLE);
            // Clears the previous bitmap of a recycled row before Fresco loads the new image.
            viewHolder.picture.setImageBitmap(null);
            FrescoHelper.loadUrl(absCrc, viewHolder.picture);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        }
        viewHolder.contentText.setVisibility(View.VISIBLE);
        viewHolder.contentText.setText(strContent);
        viewHolder.contentOnlyText.setVisibility(View.GONE);
    }

    /**
     * Collapses the picture area to wrap content and shows the post in the separate text-only view
     * instead of the caption view.
     */
    private void bindTextOnly(String strContent, ViewHolder viewHolder) {
        viewHolder.picture.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = viewHolder.picContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.picContainer.setLayoutParams(layoutParams);
        viewHolder.picContainer.setBackgroundResource(R.color.white);

        viewHolder.iconView.setVisibility(View.GONE);
        viewHolder.contentText.setVisibility(View.GONE);
        viewHolder.contentOnlyText.setVisibility(View.VISIBLE);
        viewHolder.contentOnlyText.setText(strContent);
    }

    /**
     * Opens a user's profile in SubActivity with the user id and name.
     */
    private void openUserProfile(int n, String strName) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", n);
        bundle.putString("rcname", strName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds the share content from shareSubscription, picks the network by the id of the tapped
     * dialog button, then closes the dialog.
     */
    @Override
    public void onClick(View view) {
        String shareTitleUrl = null;
        String shareTextContent = null;
        String shareText = null;

        if (shareSubscription == null) {
            return;
        }

        // A new ShareApi instance is created for each share tap.
        shareHelper = ShareApiImpl.create();
        String imgUrl = null;

        //分享动态的视频图片为缩略图
        if (shareSubscription.getnHaveVideo() == 2) {

            if (shareSubscription.getArrVideoList() != null && shareSubscription.getArrVideoList().size() > 0) {
                imgUrl = shareSubscription.getArrVideoList().get(0).getStrThumbImage();
            }
        } else {
            if (shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0) {
                imgUrl = shareSubscription.getImageList().get(0).getStrImageUrl();
            }
        }

        //获取分享图标题
        if (shareSubscription.getnHaveVideo() == 2) {
            shareTitleUrl = context.getString(R.string.share_content1)
                    + shareSubscription.getStrNickName()
                    + context.getString(R.string.share_content2);
        } else {
            shareTitleUrl = "#" + shareSubscription.getStrTopic() + "#";
        }

        //获取分享标题
        if (shareSubscription.getnHaveVideo() == 2) {
            shareTextContent = "#" + shareSubscription.getStrTopic() + "#" + shareSubscription.getStrContent();
        } else {
            shareTextContent = context.getString(R.string.share_text1);
        }

        //获取微博分享信息
        if (shareSubscription.getnHaveVideo() == 2) {
            shareText = shareSubscription.getStrContent() + context.getString(R.string.share_weibo);
        } else {
            shareText = context.getString(R.string.share_text1);
        }


        // Every network is sent classId 0.
        int classId = 0;
        // Each network gets a link from buildShareUrl with its own last argument. Weibo, Twitter
        // and Instagram put the link into the text instead of setTargetUrl, and Twitter and
        // Instagram also don't set the news id.
        switch (view.getId()) {
            case R.id.tv_wxfriend:// 微信好友
                shareHelper.setText(shareTitleUrl)//分享图标题
                        .setTitle(shareTextContent)//分享标题
                        .setImage(imgUrl)//图片
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "2"))//网页地址
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(classId)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_wxcircle:// 朋友圈
                shareHelper.setText(shareTitleUrl)
                        .setTitle(shareTextContent)
                        .setImage(imgUrl)
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "1"))
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(classId)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_weibo:// 微博
                shareHelper.setText(shareText + shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                        String.valueOf(MiracleApp.getUserId(context)), "3"))//网页连接
                        .setImage(imgUrl)
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(classId)
                        .share((Activity) context, SHARE_MEDIA.SINA);
                break;

            case R.id.tv_facebook://facebook
                shareHelper.setText("#" + shareSubscription.getStrTopic() + "#")
                        .setTitle(context.getString(R.string.share_text1))//分享标题
                        .setImage(imgUrl)
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "4"))
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(classId)
                        .share((Activity) context, SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.tv_twitter://Twitter
                shareHelper.setText(context.getString(R.string.share_text1)
                        + shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                        String.valueOf(MiracleApp.getUserId(context)), "5"))//网页连接
                        .setImage(imgUrl)
                        .setClassId(classId)
                        .share((Activity) context, SHARE_MEDIA.TWITTER);
                break;

            case R.id.tv_ins://Instagram
                shareHelper.setText(context.getString(R.string.share_text1)
                        + shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                        String.valueOf(MiracleApp.getUserId(context)), "6"))//网页连接
                        .setImage(imgUrl)
                        .setClassId(classId)
                        .share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                break;

        }

        // Reached for any button id, so the dialog closes even if the id matches no case.
        shareDialog.dismiss();
        return;
    }

    /**
     * Sends the whole post as a Serializable. Types 0, 1 and 2 each choose a FragmentID; any other
     * type starts SubActivity without one.
     */
    private void openSubscriptionDetail(Subscription subscription) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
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
            default:
                break;
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Attached to a row's TextureView when the surface doesn't exist yet, and starts playback once
     * it does.
     */
    private class VideoTextureListener implements TextureView.SurfaceTextureListener {
        Subscription subscription = null;
        ViewHolder holder = null;

        VideoTextureListener(Subscription subscription, ViewHolder holder) {
            this.subscription = subscription;
            this.holder = holder;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Needs a non-empty video list on the stored post, as the click handler does.
            preparePlayer(subscription.getArrVideoList().get(0).getStrVideoUrl(), holder);
            Logger.info("TextureViewListener", "onSurfaceTextureAvailable  " + subscription.getArrVideoList().get(0).getnVideoID());
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.info("TextureViewListener", "onSurfaceTextureSizeChanged  " + subscription.getArrVideoList().get(0).getnVideoID());
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.info("TextureViewListener", "onSurfaceTextureDestroyed");
            // releasePlayer releases a playing or paused player, so the check below no longer
            // finds one.
            releasePlayer();
            if (player != null) {
                player.clearSurface();
            }
            // Returning false tells TextureView not to release the SurfaceTexture itself, which
            // leaves its release to the app.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    /**
     * Picks the renderer builder for sourceType; the URL goes through Uri.parse and back to a
     * string, except for the file builder, which takes the Uri. Any other type throws.
     */
    private ExoPlayerHolder.PlayerListener createMediaSource(String uri) {
        String userAgent = Util.getUserAgent(context, "MiracleApp");
        switch (sourceType) {
            case 0:
                return new UrlRendererBuilder(context, userAgent, Uri.parse(uri).toString(),
                        new SourceInfo("-1", drmUrl));
            case 1:
                return new CacheRendererBuilder(context, userAgent, Uri.parse(uri).toString(), new ContentOptions());
            case 2:
                return new StreamRendererBuilder(context, userAgent, Uri.parse(uri).toString());
            case 3:
                return new FileRendererBuilder(context, userAgent, Uri.parse(uri));
            default:
                throw new IllegalStateException("Unsupported type: " + sourceType);
        }
    }

    /**
     * Builds a new player for the given URL and row and starts playing it on that row's
     * TextureView.
     */
    public void preparePlayer(String videoUrl, final ViewHolder viewHolder) {
        Logger.info("TextureViewListener", "preparePlayer " + videoUrl);

        String uri = videoUrl;
        // When both the URL and the holder are missing, it falls back to the first video of
        // currentSubscription, and releases the player if there is none.
        if (TextUtils.isEmpty(videoUrl) && viewHolder == null) {
            if (currentSubscription != null && currentSubscription.getArrVideoList() != null && currentSubscription.getArrVideoList().size() > 0 && currentSubscription.getArrVideoList().get(0) != null) {
                uri = currentSubscription.getArrVideoList().get(0).getStrVideoUrl();
            } else {
                releasePlayer();
                return;
            }
        }

        ViewHolder holder = viewHolder;
        // A null holder falls back to the playing row; with neither, nothing is prepared.
        if (holder == null) {
            holder = playingHolder;
        }
        if (holder == null) {
            return;
        }

        // uri must be non-null here. For example, ".../clip.mp4" selects type 3
        // (FileRendererBuilder), and any other ending selects type 2 (StreamRendererBuilder).
        sourceType = (uri.endsWith(".mp4")) ? 3 : 2;


        // Without a surface nothing happens, and VideoTextureListener calls this again once the
        // surface is available.
        if (holder.textureView.getSurfaceTexture() != null) {
            Logger.info("TextureViewListener", "preparePlayer         getSurfaceTexture");

            // Any existing player and its Surface are torn down first, so only one player ever
            // exists.
            if (player != null) {
                if (player.getSurface() != null) {
                    player.getSurface().release();
                }
                player.clearSurface();
                player.release();
                player.setPlayWhenReady(false);
                player = null;
            }

            // Switching to another row starts from 0, while the same row keeps playbackPosition,
            // for example a value given through setPlaybackPosition.
            if (playingHolder != null && !playingHolder.equals(holder)) {
                playbackPosition = 0;
            }

            mediaSource = createMediaSource(uri);
            player = new ExoPlayerHolder(mediaSource);

            player.setRendererOption(1, -1);

            playerStateListener = new PlaybackStateListener(holder);
            player.addListener(playerStateListener);

            // The seek is issued before prepare so playback begins at the stored position.
            player.seekTo(playbackPosition);
            player.prepare();

            // Wraps the row's SurfaceTexture in a new Surface; that Surface is released when the
            // player is torn down.
            Surface surface = new Surface(holder.textureView.getSurfaceTexture());
            player.setSurface(surface);
            player.setPlayWhenReady(true);

            playing = true;
            // Cleared here and set only by the state listener, so after playback ends pause
            // releases the player and resume does nothing until the next prepare.
            playbackEnded = false;
        }
    }

    /**
     * Pauses without releasing so resumePlayer can continue. If playback has ended, the player is
     * released instead.
     */
    public void pausePlayer() {
        if (playing && player != null && !playbackEnded) {
            player.setPlayWhenReady(false);
            playing = false;
        } else if (playbackEnded) {
            releasePlayer();
        }
    }

    /**
     * Only resumes a paused player whose playback hasn't ended.
     */
    public void resumePlayer() {
        if (!playing && player != null && !playbackEnded) {
            player.setPlayWhenReady(true);
            playing = true;
        }
    }

    /**
     * Also resets playbackPosition to 0, so callers that need the position must read it from the
     * player before calling this.
     */
    public void releasePlayer() {
        // Acts whenever a player exists, whether it is playing or paused.
        if (player != null) {
            if (mediaSource != null) {
                mediaSource.cancel();
            }

            Logger.info("TextureViewListener", "releasePlayer         releasePlayer");

            if (player.getSurface() != null) {
                player.getSurface().release();
            }

            player.clearSurface();
            playbackPosition = 0;
            player.release();
            player.setPlayWhenReady(false);
            player = null;
            playing = false;
        }
    }

    /**
     * Acts only when the thumbnail is hidden, which the state listener does once the player is
     * ready. Otherwise the row keeps its state and playingHolder is not cleared.
     */
    public void resetPlayingHolder() {
        if (playingHolder != null && playingHolder.picture.getVisibility() == View.GONE) {
            playingHolder.loadingProgress.setVisibility(View.GONE);
            playingHolder.picture.setVisibility(View.VISIBLE);
            playingHolder.playButton.setVisibility(View.VISIBLE);
            playingHolder.textureView.setVisibility(View.GONE);
            playingHolder.iconView.setVisibility(View.VISIBLE);
            playingHolder.contentText.setVisibility(View.VISIBLE);
            playingHolder = null;
        }
    }

    /**
     * A non-empty type is turned into an extension such as ".mp4" for Util.inferContentType;
     * otherwise the URI's last path segment is used.
     */
    private static int getContentType(Uri uri, String type) {
        String lastPathSegment = !TextUtils.isEmpty(type)
                ? "." + type : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }

    /**
     * Takes effect on the next preparePlayer for the same row, unless releasePlayer resets it to 0
     * first.
     */
    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    /**
     * Position of the row last tapped for inline video; it isn't cleared when playback stops.
     */
    public int getPlayingItemPosition() {
        return playingItemPosition;
    }

    /**
     * Tied to the row it was created for, and switches that row's views as the player's state
     * changes.
     */
    class PlaybackStateListener implements ExoPlayerHolder.PlayerStateListener {
        ViewHolder holder = null;

        PlaybackStateListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            if (holder.loadingProgress == null) {
                return;
            }
            // States 2 and 3 show the progress bar and hide the play button, with 2 also hiding
            // the icon and caption. State 4, logged as ready, hides the thumbnail so the video
            // shows. States 1 and 5 mark playback ended, restore the row and release the player.
            switch (playbackState) {
                case 2:
                    holder.loadingProgress.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                    break;
                case 5:
                    playbackEnded = true;
                    resetPlayingHolder();
                    releasePlayer();
                    break;
                case 1:
                    playbackEnded = true;
                    resetPlayingHolder();
                    releasePlayer();
                    break;
                case 3:
                    holder.loadingProgress.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.picture.setVisibility(View.GONE);
                    holder.loadingProgress.setVisibility(View.GONE);
                    Log.i("TextureViewListener", "onStateChanged           STATE_READY");
                    break;
                default:
                    Log.i("TextureViewListener", "onStateChanged           default");

                    break;
            }

        }

        /**
         * Maps DRM and decoder failures to a message string, which is only logged; other
         * exceptions produce no message.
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
                Log.i("TextureViewListener", "errorString     " + errorString);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
        }
    }

    /**
     * A change affects the label text on the next bind, but its visibility only on newly inflated
     * rows.
     */
    public void setShowAgency(boolean isShow) {
        this.showAgency = isShow;
    }

    /**
     * Checked on every bind, so a change shows after the list is redrawn.
     */
    public void setShowDistance(boolean isShow) {
        this.showDistance = isShow;
    }

    /**
     * Caches one row's child views, stored as the row's tag so recycled rows skip the findViewById
     * calls.
     */
    private static class ViewHolder {
        SimpleDraweeView avatar;
        ImageView genderIcon;
        SimpleDraweeView picture;
        ProgressBar loadingProgress;
        ImageView playButton;
        TextureView textureView;

        TextView nameText;
        TextView momentNameText;
        TextView timeText;
        TextView likeText;
        TextView shareText;
        TextView likeNumberText;
        TextView attentionText;
        EmojiconTextView contentText;
        EmojiconTextView contentOnlyText;
        TextView commentNumText;
        TextView chatText;
        TextView typeText;
        TextView agencyText;
        TextView distanceText;
        LinearLayout likeAvatarContainer;
        LinearLayout commentContainer;
        RelativeLayout likeContainer;
        RelativeLayout picContainer;
        View iconView;
        LinearLayout chatLayout;
        LinearLayout likeLayout;
        LinearLayout typeLayout;
        LinearLayout shareLayout;
    }
}
