/*
 * Binds a mixed feed list to a RecyclerView, choosing one of four layouts from each item's runtime
 * class and filling it in convert: posts with picture, video or text content, an advertisement
 * banner, a group card with a join button and member avatars, and an awards card with a countdown
 * and an auto-scrolling gallery. setup must run before the first bind, because it creates the
 * inflater, share dialog, sizes and typeface that convert and its helpers use. Many view fields
 * are reassigned on every bind, so the helpers and async callbacks act on the views of the most
 * recently bound item of that type. Only one inline video is tracked at a time, through
 * currentHolder. The adapter is also the click listener for the share dialog's buttons.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lanvinex.miracle.event.ExitEvent;
import com.lanvinex.miracle.event.SyncEvent;
import com.lanvinex.miracle.event.ZoomEvent;
import com.lanvinex.miracle.fragment.center.EditHarbinActivityFragment;
import com.lanvinex.miracle.fragment.impl.community.ActivityFollowingFragment;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.AwardsInfo;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.DiscoveryHeaderAvatar;
import com.lanvinex.miracle.model.GroupInfo;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.CountDownManager;
import com.lanvinex.miracle.util.CountDownTicker;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.Dialog;
import com.lanvinex.miracle.view.HorizontalListView;
import com.lanvinex.miracle.view.MiraclePlayerView;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.ViewPagerIndicator;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;
import com.lanvinex.miracle.view.verticalGallery.GalleryEntity;
import com.lanvinex.miracle.view.verticalGallery.GalleryView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The element type is Serializable because the list holds unrelated model classes side by side.
 * The adapter passes itself to the share dialog as its click listener, so onClick below handles
 * every share platform button.
 */
public class MomentListAdapter extends CustomRecyclerAdapter<Serializable> implements View.OnClickListener {

    /**
     * Codes returned by getItemViewType and switched on in convert; items of any other class use
     * the post code 0.
     */
    public static final int VIEW_TYPE_SUBSCRIPTION = 0;
    public static final int VIEW_TYPE_ADVERTISEMENT = 1;
    public static final int VIEW_TYPE_GROUP = 2;
    public static final int VIEW_TYPE_AWARDS = 3;
    /**
     * Four codes in all, 0 through 3, matching the constants above.
     */
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Holder of the post whose inline player was last started; null until the first play. The
     * pause, resume, release and seek methods act only on this holder, and the player listener set
     * in showVideoContent writes to its views.
     */
    private CustomRecyclerAdapter<Serializable>.ViewHolder currentHolder = null;
    /**
     * Video id and adapter position of the post last started in the inline player, recorded when
     * play begins and kept after the video is released.
     */
    private int playingVideoId;
    private int playingPosition;
    /**
     * Set in setup from the stored screen width, so the picture area and inline player sized from
     * it are square, one screen width on each side.
     */
    private int screenHeight;

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Returns false before any video has been started or when the current holder has no player
     * view.
     */
    public boolean isVideoPlaying() {
        if (currentHolder != null && currentHolder.getView(R.id.miracle_player) != null) {
            return ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Does nothing until a video has been started from the list.
     */
    public void resumeVideo() {
        if (currentHolder != null && currentHolder.getView(R.id.miracle_player) != null) {
            ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).continuePlayer();
        }

    }

    /**
     * Does nothing until a video has been started from the list.
     */
    public void pauseVideo() {
        if (currentHolder != null && currentHolder.getView(R.id.miracle_player) != null) {
            ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).pausePlayer();
        }

    }

    /**
     * Frees the current player and resets its UI, then shows the post's icon and caption again,
     * which the player listener hides while the video prepares and plays. currentHolder is kept,
     * so later calls still act on that holder.
     */
    public void releaseVideo() {
        if (currentHolder != null) {
            if (currentHolder.getView(R.id.miracle_player) != null) {
                ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).releasePlayer();
                ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).resetUi();
            }
            currentHolder.getView(R.id.icon_subcription_view).setVisibility(View.VISIBLE);
            currentHolder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the position, then pushes it to the current inline player; with no player bound the
     * value is only kept in playPosition.
     */
    public void setPlayPosition(long mPlayPosition) {
        this.playPosition = mPlayPosition;
        if (currentHolder != null && currentHolder.getView(R.id.miracle_player) != null) {
            ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).setPlayerPosition(playPosition);
        }

    }

    /**
     * Last known playback position. Tapping a playing inline video also overwrites it with the
     * player's current position before the full-screen player opens.
     */
    private long playPosition;

    /**
     * Whether the topic name view accepts taps; set by setup.
     */
    private boolean nameEnabled = true;
    private ShareToFourDialog shareDialog;
    /**
     * Post picked by the last share tap. onClick builds the share from it for whichever platform
     * button is pressed, and returns early while it is null.
     */
    private Subscription shareSubscription;
    private ShareApi shareHelper;
    private boolean showAgency = true;
    private boolean showDistance = true;
    /**
     * Stays 0 until setup reads the stored width, so every size derived from it depends on setup
     * running first.
     */
    private int screenWidth = 0;


    /**
     * Layout params taken from the like button and given to all four action buttons, so they share
     * the width set from iconButtonWidth.
     */
    private LinearLayout.LayoutParams actionParams;
    private int iconButtonWidth;
    private ArrayList<Integer> bgResIds;
    private int bgIndex;
    private int bgResId;
    /**
     * Message resource shown when the join button is tapped while a join request is still pending.
     */
    private int joinLabelResId;
    /**
     * Group of the most recent group bind. joinGroup's success callback updates this object
     * together with addButton, peopleNumText and headerAvatars, which come from that same bind.
     */
    private GroupInfo groupInfo;
    private Button addButton;
    private TextView peopleNumText;
    private HorizontalListView avatarListView;
    private DiscoveryHeaderAdapter avatarAdapter;
    private List<DiscoveryHeaderAvatar> headerAvatars;
    private ImageView iconView;
    private Typeface typeface;
    private AwardsInfo awardsInfo;
    private SimpleDraweeView awardPhoto;
    /**
     * Set to the current time on each awards bind; a value stored with setNowTime is overwritten
     * there before it is read.
     */
    private long nowTime;
    /**
     * The handler and scrollRunnable drive the awards gallery scroll: the runnable reposts itself
     * every 2000 ms while handler is non-null, and stopGalleryScroll clears both.
     */
    private Handler handler;
    private Runnable scrollRunnable;
    private double coverHeight = 0;
    /**
     * Advertisement rows fill their banner only when this is true and the item has a non-empty
     * share list.
     */
    private boolean bannerEnabled = false;
    private boolean showFlag = false;
    /**
     * True from the moment a join request is sent until its onFinish callback; while set, taps on
     * the join button show a message instead of sending another request.
     */
    private boolean joiningGroup = false;
    private MembershipListener membershipListener;
    private double itemSpacing;
    /**
     * Views of the most recently bound post. convert reassigns them at the start of each post
     * bind, and the showPicContent, showTextContent and showVideoContent helpers write to them, so
     * those helpers only work inside that bind.
     */
    private SimpleDraweeView avatarImage;
    private ImageView genderIcon;
    private SimpleDraweeView picImage;
    private MiraclePlayerView playerView;
    private TextView nameText, momentNameText, timeText, selfTimeText, likeText;
    private EmojiconTextView contentText, contentOnlyText;
    private TextView shareText, likeCountText, attentionText, commentCountText;
    private TextView chatText, typeText, agencyText, distanceText;
    private TextView remainDayText, remainHourText, remainMinuteText, remainSecondText, awardTimeText;
    private LinearLayout sourceLayout, commentLayout, likeListLayout, chatLayout, likeLayout,
            typeLayout, shareLayout, subLayout, attentionLayout;
    private RelativeLayout picLayout, likeContainer, actDetailLayout;

    private View subscriptionIconView;
    private LayoutInflater inflater;

    /**
     * Receives the adapter position of a tapped like button; the adapter does not change the like
     * count or icon itself.
     */
    public interface LikeListener {
        void onLikeClick(int position);
    }

    /**
     * Called with true when a join request succeeds with member status 1; a failed or non-member
     * result does not call it.
     */
    public interface MembershipListener {
        void onMembershipChanged(boolean joined);
    }

    private LikeListener listener;

    /**
     * Same list passed to the superclass; getItemViewType reads it directly by position.
     */
    private List<Serializable> items;
    /**
     * Reused by every awards bind; cleared before it is refilled so entries do not pile up across
     * binds.
     */
    private List<GalleryEntity> galleryEntities = new ArrayList<>();

    private Context mContext;
    private GalleryView galleryView;
    /**
     * Both arrays are indexed by post type 0 to 3. convert maps any type outside that range to 1
     * before reading iconResIds.
     */
    private int[] titleResIds = {R.string.publish_comment, R.string.job_pic_text, R.string.job_vote, R.string.job_punch_card};
    private int[] iconResIds = {R.drawable.icon_moment_comment, R.drawable.icon_moment_comment,
            R.drawable.icon_moment_vote, R.drawable.icon_moment_punch};

    LinearLayout.LayoutParams coverParams;
    private ClubActivity clubActivity = new ClubActivity();
    private ViewPagerIndicator pagerIndicator;

    /**
     * Keeps the data list for type lookup. setup must still be called before binding, since the
     * inflater, share dialog, screen sizes and typeface are created there.
     */
    public MomentListAdapter(Context context, List<Serializable> data, Map<Integer, Integer> layoutIds, ClubActivity clubActivity) {
        super(context, data, layoutIds);
        items = data;
        this.mContext = context;
        this.clubActivity = clubActivity;
    }

    /**
     * Chooses the layout from the item's runtime class, checking group, post, advertisement and
     * awards in that order; any other class falls back to the post layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type;

        if (items.get(position) instanceof GroupInfo) {
            type = VIEW_TYPE_GROUP;
        } else if (items.get(position) instanceof Subscription) {
            type = VIEW_TYPE_SUBSCRIPTION;
        } else if (items.get(position) instanceof Advertisement) {
            type = VIEW_TYPE_ADVERTISEMENT;
        } else if (items.get(position) instanceof AwardsInfo) {
            type = VIEW_TYPE_AWARDS;
        } else {
            type = VIEW_TYPE_SUBSCRIPTION;
        }

        return type;
    }

    /**
     * Stores the flags and listener, then derives every size from the stored screen width. Calling
     * it again rebuilds the share dialog, sizes and typeface.
     */
    public void setup(boolean nameEnabled, LikeListener listener) {
        this.nameEnabled = nameEnabled;
        this.listener = listener;
        this.inflater = LayoutInflater.from(mContext);
        this.screenWidth = MiracleApp.getStoredScreenWidth();
        this.shareDialog = new ShareToFourDialog(mContext, this);
        this.screenHeight = MiracleApp.getStoredScreenWidth();
        // 35 percent of the width times two thirds: for a 1080 px width, 1080 * 35 / 100 = 378,
        // then 378 * 2 / 3 = 252 px.
        coverHeight = (double) screenWidth * 35 / 100 * (double) 2 / 3;
        coverParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) coverHeight);
        // Three percent of the width, 32.4 for a 1080 px screen.
        itemSpacing = (double) screenWidth * (double) 3 / 100;
        // Integer arithmetic: a 1080 px width gives 1080 * 80 / 450 = 192 px per action button.
        iconButtonWidth = screenWidth * 80 / 450;
        bgResIds = new ArrayList<>();
        bgResIds.add(R.drawable.bg_circle_blue_9abbd5);
        bgResIds.add(R.drawable.bg_circle_blue_93e1e8);
        bgResIds.add(R.drawable.bg_circle_brown_c4aa97);
        bgResIds.add(R.drawable.bg_circle_green_cde67e);
        bgResIds.add(R.drawable.bg_circle_orange_red_ffb684);
        bgResIds.add(R.drawable.bg_circle_yellow_feda4b);
        // Picks a random circle background once per setup call.
        bgIndex = (int) (Math.random() * 5);
        bgResId = bgResIds.get(bgIndex);
        // Loaded from the app's assets on every setup call; setup needs the font file present in
        // assets.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fan_zheng_chu_qian_jian_ti.ttf");
    }


    /**
     * Fills one row by its view type. Each branch first copies the holder's views into fields, so
     * the helpers called later in the same branch see this row's views.
     */
    @Override
    public void convert(final ViewHolder holder, Serializable item, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_SUBSCRIPTION:
                avatarImage = holder.getView(R.id.riv_surface);
                playerView = holder.getView(R.id.miracle_player);
                nameText = holder.getView(R.id.tv_name);
                momentNameText = holder.getView(R.id.tv_moment_name);
                sourceLayout = holder.getView(R.id.act_moment_source_llyt);

                timeText = holder.getView(R.id.tv_time);
                selfTimeText = holder.getView(R.id.tv_time_self);
                likeText = holder.getView(R.id.tv_like);
                shareText = holder.getView(R.id.tv_share);
                likeCountText = holder.getView(R.id.tv_like_number);
                attentionText = holder.getView(R.id.tv_attention);
                commentCountText = holder.getView(R.id.tv_commentnum);
                contentText = holder.getView(R.id.tv_content);
                contentOnlyText = holder.getView(R.id.tv_content_only_content);
                chatText = holder.getView(R.id.tv_chat);
                typeText = holder.getView(R.id.tv_type);
                agencyText = holder.getView(R.id.tv_agency);
                distanceText = holder.getView(R.id.tv_distance);
                picImage = holder.getView(R.id.iv_pic);
                genderIcon = holder.getView(R.id.item_riv_sex);
                commentLayout = holder.getView(R.id.ll_comment);
                likeListLayout = holder.getView(R.id.ll_like);
                likeContainer = holder.getView(R.id.rl_like);
                picLayout = holder.getView(R.id.rl_pic);
                subscriptionIconView = holder.getView(R.id.icon_subcription_view);

                // The picture area starts at screenHeight, which holds the screen width;
                // showTextContent later shrinks it to wrap content for text-only posts.
                final ViewGroup.LayoutParams layoutParams = picLayout.getLayoutParams();
                layoutParams.height = screenHeight;
                picLayout.setLayoutParams(layoutParams);

                agencyText.setVisibility(showAgency ? View.VISIBLE : View.GONE);

                subLayout = holder.getView(R.id.item_sub_llyt);
                chatLayout = holder.getView(R.id.llyt_chat);
                likeLayout = holder.getView(R.id.llyt_like);
                typeLayout = holder.getView(R.id.llyt_type);
                shareLayout = holder.getView(R.id.llyt_share);
                attentionLayout = holder.getView(R.id.attention_layout);

                final Subscription subscription = (Subscription) item;

                subLayout.setVisibility(View.VISIBLE);

                // The same params object goes to all four action buttons, so each one is
                // iconButtonWidth wide.
                actionParams = (LinearLayout.LayoutParams) likeLayout.getLayoutParams();
                actionParams.width = iconButtonWidth;
                likeLayout.setLayoutParams(actionParams);
                chatLayout.setLayoutParams(actionParams);
                typeLayout.setLayoutParams(actionParams);
                shareLayout.setLayoutParams(actionParams);
                attentionLayout.setVisibility(View.VISIBLE);
                Drawable drawableAttent = null;
                // Follow status 1 shows the gray followed label with its icon, turns off clicks on
                // the label and hides the self time view.
                if (subscription.getnUserFollowStatus() == 1) {
                    int left = DensityUtil.dpToPx(mContext, 5);
                    int top = DensityUtil.dpToPx(mContext, 13);
                    attentionLayout.setPadding(left, top, left, top);
                    attentionText.setTextColor(mContext.getResources().getColor(R.color.text_moment_gray));
                    attentionText.setText(mContext.getResources().getString(R.string.info_attention_no));
                    attentionText.setBackground(mContext.getResources().getDrawable(R.drawable.bg_gray_no_line_corner));
                    attentionText.setClickable(false);
                    drawableAttent = mContext.getResources().getDrawable(R.drawable.icon_moment_added_gray);
                    selfTimeText.setVisibility(View.GONE);
                } else if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())) {//自己时不可关注
                    // On the viewer's own post the follow area is INVISIBLE rather than GONE,
                    // keeping its space, and the time moves to the self time view.
                    attentionLayout.setVisibility(View.INVISIBLE);
                    selfTimeText.setVisibility(View.VISIBLE);
                    selfTimeText.setTextColor(mContext.getResources().getColor(R.color.text_moment_gray));
                } else {
                    attentionLayout.setBackgroundDrawable(null);
                    int left = DensityUtil.dpToPx(mContext, 5);
                    int top = DensityUtil.dpToPx(mContext, 13);
                    attentionLayout.setPadding(left, top, left, top);
                    attentionText.setClickable(true);
                    attentionText.setBackground(mContext.getResources().getDrawable(R.drawable.selector_add_group));
                    attentionText.setTextColor(mContext.getResources().getColor(R.color.white));
                    attentionText.setText(mContext.getResources().getString(R.string.moment_attention));
                    timeText.setTextColor(mContext.getResources().getColor(R.color.text_moment_gray));
                    selfTimeText.setVisibility(View.GONE);
                    // Any other post by another user shows the white follow button with an add
                    // icon and the time in the normal time view.
                    drawableAttent = mContext.getResources().getDrawable(R.drawable.icon_add_white_32);//未关注 可以添加好友
                }
                // For the viewer's own post the drawable stays null, which clears any icon left
                // from an earlier bind of this recycled view.
                attentionText.setCompoundDrawablesWithIntrinsicBounds(drawableAttent, null, null, null);
                String momentName = subscription.getStrTopic();
                momentNameText.setText(TextUtils.isEmpty(momentName) ? "" : momentName);
                // The topic name text and enabled state are still set, though the view is hidden
                // here.
                momentNameText.setVisibility(View.GONE);
                momentNameText.setEnabled(nameEnabled);


                sourceLayout.setVisibility(View.GONE);


                nameText.setText(subscription.getStrNickName());

                // Chat is offered only on type 0 posts written by someone other than the signed-in
                // user.
                chatText.setVisibility(subscription.getnType() == 0 && !String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ? View.VISIBLE : View.GONE);
                chatLayout.setVisibility(subscription.getnType() == 0 && !String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ? View.VISIBLE : View.GONE);

                if (showAgency) {
                    // Local posts show a fixed message in place of the agency name.
                    if (subscription.isLocal()) {
                        agencyText.setText(mContext.getString(R.string.video_can_not_be_checked_without_myself));
                    } else {
                        agencyText.setText(subscription.getStrAgencyName());
                    }
                }

                int distance = subscription.getnDistance();
                // A distance of 0 hides the view. Under 1000 it is shown in meters, so 950 gives
                // 950m.
                if (distance != 0 && showDistance) {
                    distanceText.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();

                    if (distance < 1000) {
                        sb.append(distance).append("m");
                    } else {
                        double dis = ((double) subscription.getnDistance()) / 1000.0;
                        // BigDecimal rounds half up to one decimal: 1250 gives 1.25, shown as
                        // 1.3km; 12000 gives 12.0km.
                        sb.append(BigDecimal.valueOf(dis).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()).append("km");
                    }
                    distanceText.setText(sb);
                } else {
                    distanceText.setVisibility(View.GONE);
                }

                Drawable gender_drawable = null;
                // Gender 1 and 2 get their icons; any other value leaves the drawable null,
                // clearing an icon left by a previous bind.
                if (subscription.getnGender() == 1) {
                    gender_drawable = mContext.getResources().getDrawable(R.drawable.ic_man);
                } else if (subscription.getnGender() == 2) {
                    gender_drawable = mContext.getResources().getDrawable(R.drawable.ic_girl);
                }
                nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, gender_drawable, null);
                long currentTime = System.currentTimeMillis();
                // Current time in seconds, cast to int and passed with the post time to build the
                // relative time text.
                long time = currentTime / 1000;

                timeText.setText(DateTimeUtils.formatTimestamp((int) time, subscription.getnTime()));
                selfTimeText.setText(DateTimeUtils.formatTimestamp((int) time, subscription.getnTime()));
                Drawable drawableLeft = mContext.getResources().getDrawable(subscription.getnUserGoodStatus() == 1 ?
                        R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size first.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                likeText.setCompoundDrawables(drawableLeft, null, null, null);
                int likeCount = subscription.getnGoodCount();
                // Counts above 999 show as 999. A count of 0 leaves likeText empty, while
                // likeCountText still shows 0.
                String likeCountStr = likeCount > 999 ? "999" : String.valueOf(likeCount);
                if (likeCount > 0) {
                    likeText.setText(likeCountStr);
                } else {
                    likeText.setText("");
                }
                likeCountText.setText(likeCountStr);
                Drawable drawableRight;
                int nType = subscription.getnType();
                // Types below 0 or above 3 use index 1, which keeps the array read inside its four
                // entries.
                if (nType > 3 || nType < 0) {
                    nType = 1;
                }


                int typeRes = iconResIds[nType];

                drawableRight = mContext.getResources().getDrawable(typeRes);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                if (subscription.getnCommentCount() > 0) {
                    typeText.setText(subscription.getnCommentCount() + "");
                } else {
                    typeText.setText("");
                }
                typeText.setCompoundDrawables(drawableRight, null, null, null);

                // nHaveVideo equal to 2 marks a video post. Images take priority: a post with
                // images shows the first picture even when it also has a video.
                boolean showTextContent = subscription.getnHaveVideo() == 2 ? true : false;
                List<ImageList> imageList = subscription.getImageList();
                boolean emptyPic = imageList == null || imageList.isEmpty();
                if (!emptyPic) {
                    showPicContent(imageList.get(0).getStrImageUrl(), subscription.getStrContent());
                } else {
                    if (showTextContent) {
                        List<VideoList> videoList = subscription.getArrVideoList();
                        // Reached only for a post with no images and nHaveVideo 2, so its video
                        // list must hold at least one entry.
                        String staticPicture = videoList.get(0).getStrThumbImage();
                        Logger.debug("data", "ThumbImage()" + videoList.get(0).getStrThumbImage());
                        showVideoContent(staticPicture, subscription.getStrContent());
                    } else {
                        showTextContent(subscription.getStrContent());
                    }
                }
                // Only video posts get a player click handler; the video URL is read once at bind
                // time.
                if (subscription.getnHaveVideo() == 2) {
                    final String videoUrl = subscription.getArrVideoList().get(0).getStrVideoUrl();
                    holder.getView(R.id.miracle_player).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a different post's player first releases the one playing, so
                            // only one inline video runs.
                            if (currentHolder != null && !currentHolder
                                    .equals(holder)) {
                                releaseVideo();
                            }
                            // A first tap starts inline play and records the holder, video id and
                            // position in the fields used by the pause, resume and release
                            // methods.
                            if (!((MiraclePlayerView) holder.getView(R.id.miracle_player))
                                    .isPlaying()) {
                                ((MiraclePlayerView) holder.getView(R.id.miracle_player))
                                        .startPlayer(videoUrl);
                                currentHolder = holder;
                                playingVideoId = subscription.getArrVideoList().get(0)
                                        .getnVideoID();
                                playingPosition = position;
                            } else {

                                // A tap on a video already playing saves its position, frees the
                                // inline player and hands the saved position to the full-screen
                                // player so playback continues from the same point.
                                playPosition = ((MiraclePlayerView) holder.getView(R.id.miracle_player))
                                        .getCurrentPosition();
                                long position = playPosition;

                                ((MiraclePlayerView) holder.getView(R.id.miracle_player)).releasePlayer();

                                openVideoPlayer(subscription, position);
                                Log.i("TextureViewListener", "unlock");
                            }
                        }
                    });

                } else {
                    // Non-video posts hide the player so a recycled row does not show a stale one.
                    playerView.setVisibility(View.GONE);
                }

                FrescoHelper.loadUrl(subscription.getStrPhoto(), avatarImage);
                List<User> likeList = new ArrayList<>();
                List<User> likes = subscription.getArrUserGoodList();

                // At most seven likers are shown
                if (likes != null) {
                    int size = likes.size() > 7 ? 7 : likes.size();
                    for (int i = 0; i < size; i++) {
                        likeList.add(likes.get(i));
                    }
                }

                // likeList is always non-null here; the size check alone decides whether the liker
                // row is shown.
                if (likeList != null && likeList.size() > 0) {
                    likeContainer.setVisibility(View.VISIBLE);
                    // The row is recycled between posts, so old liker avatars are removed before
                    // the new ones are added.
                    likeListLayout.removeAllViews();
                    for (int i = 0; i < likeList.size(); i++) {
                        final User user = likeList.get(i);
                        LinearLayout.LayoutParams textParams;

                        View itemView = inflater.inflate(R.layout.item_layout_text_like, null, false);
                        SimpleDraweeView riv_like_surface = (SimpleDraweeView) itemView.findViewById(R.id.riv_like_surface);
                        FrescoHelper.loadResource(R.drawable.icon_surface_loading, riv_like_surface);
                        if (user.getStrPhoto() != null && !"".equals(user.getStrPhoto())) {
                            FrescoHelper.loadUrl(user.getStrPhoto(), riv_like_surface);
                        }

                        // Each avatar gets its loop index, 0 to 6, as its view id.
                        riv_like_surface.setId(i);
                        riv_like_surface.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a liker's avatar opens a chat with that user.
                                openChat(user.getnUserID(), user.getStrNickName());
                            }
                        });
                        textParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        likeListLayout.addView(itemView, textParams);
                    }
                } else {
                    likeContainer.setVisibility(View.GONE);
                }
                // The comment count line is hidden when there are no comments but its text is
                // always set.
                commentCountText.setVisibility(subscription.getnCommentCount() > 0 ? View.VISIBLE : View.GONE);
                commentCountText.setText(mContext.getResources().getString(R.string.moment_comment_num, String.valueOf(subscription.getnCommentCount())));
                // At most three comments are shown under a post.
                final int mMaxSize = 3;

                List<Comment> comments;
                List<Comment> arrCommentList = new ArrayList<>();

                final List<Comment> list = subscription.getArrCommentList();
                final String replyMessage = mContext.getResources().getString(R.string.moment_reply);

                if (list != null) {
                    int size = list.size() > mMaxSize ? mMaxSize : list.size();
                    for (int i = 0; i < size; i++) {
                        arrCommentList.add(list.get(i));
                    }
                }
                // Cleared first because the layout is recycled; an empty list then hides it.
                commentLayout.removeAllViews();

                comments = arrCommentList;
                if (comments.size() > 0) {
                    commentLayout.setVisibility(View.VISIBLE);

                    for (int i = 0; i < comments.size(); i++) {
                        View commentView = inflater.inflate(R.layout.item_layout_text_comment, null);
                        TextView tvComment = (TextView) commentView.findViewById(R.id.tv_comment);

                        Comment comment = comments.get(i);
                        StringBuilder msg = new StringBuilder();

                        // The line reads nickname, then the reply word and reply nickname if this
                        // is a reply, then a colon and the content.
                        msg.append(comment.getStrNickName());

                        if (comment.getnIsReply() == 1 && !TextUtils.isEmpty(comment.getStrReplyNickName())) {
                            msg.append(replyMessage);
                            msg.append(comment.getStrReplyNickName());
                        }
                        msg.append(": ");
                        msg.append(comment.getStrContent());

                        ForegroundColorSpan userColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_top_title));
                        ForegroundColorSpan replyColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_top_slide));

                        SpannableStringBuilder spanMsg = new SpannableStringBuilder(msg.toString());
                        String fullName = msg.toString();
                        String replyName = comment.getStrReplyNickName();
                        String userName = comment.getStrNickName();

                        // For a plain comment "Ann: hi" the span runs from 0 to 0 + 3 + 1 = 4,
                        // coloring "Ann:". For a reply it ends one past the reply nickname,
                        // coloring the whole prefix through the colon, and the reply word is
                        // recolored below. indexOf finds the first match, so the spans land on the
                        // first occurrence of each name.
                        int endIdx = comment.getnIsReply() != 1 || TextUtils.isEmpty(replyName) ? fullName.indexOf(userName) + userName.length() + 1 :
                                fullName.indexOf(replyName) + replyName.length() + 1;
                        spanMsg.setSpan(userColorSpan, fullName.indexOf(userName), endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The reply color is applied only when the reply word occurs in the text.
                        if (fullName.indexOf(replyMessage) > -1)
                            spanMsg.setSpan(replyColorSpan, fullName.indexOf(replyMessage), fullName.indexOf(replyMessage) + replyMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvComment.setText(spanMsg);
                        commentLayout.addView(commentView);
                    }
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
                // Only non-local posts get action handlers; local posts have their buttons turned
                // off below.
                if (!subscription.isLocal()) {
                    typeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops the current inline video before the detail screen opens.
                            if (currentHolder != null) {
                                ((MiraclePlayerView) currentHolder.getView(R.id.miracle_player)).stopPlayer();
                            }
                            openSubscriptionDetail(subscription);
                        }
                    });

                    likeLayout.setOnClickListener(new ClickGuardListener() {

                        @Override
                        public void onGuardedClick(View v) {
                            if (listener != null) {
                                // Reports the position captured when this row was bound; the
                                // listener applies the like.
                                listener.onLikeClick(position);
                            }
                        }
                    });
                    shareLayout.setOnClickListener(new ClickGuardListener() {
                        @Override
                        public void onGuardedClick(View v) {
                            // Remembers which post to share; the dialog's buttons call onClick,
                            // which reads this field.
                            shareSubscription = subscription;
                            shareDialog.show();
                        }
                    });
                    likeCountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the list of users who liked this post, keyed by its news id.
                            Intent action = new Intent();
                            action.setClass(mContext, SubActivity.class);
                            action.putExtra("FragmentID", 35);
                            action.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
                            action.putExtra("user_list_news_id", subscription.getnNewsID());

                            mContext.startActivity(action);
                        }
                    });
                    // The chat button gets a guarded click handler with an empty body.
                    chatLayout.setOnClickListener(new ClickGuardListener() {
                        @Override
                        public void onGuardedClick(View v) {
                        }
                    });
                    avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openChat(subscription.getnUserID(), subscription.getStrNickName());
                        }
                    });
                } else {
                    // Local posts turn off clicks and replace the action backgrounds with a
                    // transparent color so the buttons look inactive.
                    likeLayout.setClickable(false);
                    avatarImage.setClickable(false);
                    shareLayout.setClickable(false);
                    likeCountText.setClickable(false);
                    chatLayout.setClickable(false);
                    typeLayout.setClickable(false);

                    likeLayout.setBackgroundResource(R.color.tran);
                    typeLayout.setBackgroundResource(R.color.tran);
                    chatLayout.setBackgroundResource(R.color.tran);
                    shareLayout.setBackgroundResource(R.color.tran);
                }
                // Opens the topic's post list with the topic name and id; the view is hidden in
                // this layout.
                momentNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent action = new Intent(mContext, SubActivity.class);
                        Bundle value = new Bundle();
                        value.putInt("FragmentID", 14);
                        value.putString("subcription_type", subscription.getStrTopic());
                        value.putInt("subcription_topic_id", subscription.getnTopicID());
                        action.putExtras(value);
                        mContext.startActivity(action);
                    }
                });

                // Sends a follow request on the viewer's own post or when the author is not
                // already followed; the label is also made unclickable in the followed state.
                attentionText.setOnClickListener(new ClickGuardListener() {
                    @Override
                    public void onGuardedClick(View v) {
                        if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())
                                || subscription.getnUserFollowStatus() != 1) {
                            User user = new User(subscription.getnUserID(), subscription.getStrNickName(), subscription.getStrPhoto());
                            user.setnUserFollowStatus(subscription.getnUserFollowStatus());
                            new FollowUserHelper(mContext, subscription.getnNewsID(), user, null).requestFollow();
                        }
                    }

                });

                break;
            // The awards branch only runs when the item really is an AwardsInfo; any other object
            // bound with this type is left blank.
            case VIEW_TYPE_AWARDS:
                if (item instanceof AwardsInfo) {
                    awardsInfo = (AwardsInfo) item;
                    holder.setText(R.id.item_awards_tv_description, awardsInfo.getStrTopic());
                    awardPhoto = holder.getView(R.id.item_awards_sdv_photo);
                    // The first content entry's value is used as the photo URI. The content list
                    // must therefore be non-empty.
                    if (awardsInfo.getArrContent().get(0).getStrValue() != null) {
                        FrescoHelper.loadUri(Uri.parse(awardsInfo.getArrContent().get(0).getStrValue()), awardPhoto);
                    }
                    awardTimeText = holder.getView(R.id.item_awards_tv_time);
                    remainDayText = holder.getView(R.id.award_remain_day);
                    remainHourText = holder.getView(R.id.award_remain_hour);
                    remainMinuteText = holder.getView(R.id.award_remain_minute);
                    remainSecondText = holder.getView(R.id.award_remain_second);
                    // A final copy for the click handler, since awardsInfo is a field that later
                    // binds overwrite.
                    final AwardsInfo boundAwards = awardsInfo;
                    holder.getView(R.id.item_awards_root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAwards(boundAwards);
                        }
                    });
                    nowTime = System.currentTimeMillis();
                    Logger.debug("Award now time:", "" + nowTime);
                    // Remaining time is the end time minus the current time in milliseconds; at
                    // zero or below the countdown and gallery are skipped.
                    long restTime = awardsInfo.getnEndTime() - nowTime;

                    Logger.debug("Award time:", "" + restTime);
                    if (restTime <= 0) {
                        break;
                    }
                    // The ticker is a single shared instance, so each awards bind replaces its
                    // total and listener, and only the last bound card's text views tick.
                    CountDownTicker.getInstance().setTotalSeconds((int) (restTime / 1000));
                    CountDownTicker.getInstance().setListener(new CountDownTicker.CountDownListener() {
                        @Override
                        public void onTick(int timeInSeconds) {
                            Logger.debug("Award time: ", "" + timeInSeconds);
                            // Splits the seconds into day, hour, minute and second: 90061 gives 1,
                            // 1, 1 and 1. The second value equals timeInSeconds % 60.
                            remainDayText.setText(timeInSeconds / 86400 + "");
                            remainHourText.setText(timeInSeconds % 86400 / 3600 + "");
                            remainMinuteText.setText(timeInSeconds % 3600 / 60 + "");
                            remainSecondText.setText(timeInSeconds % 3600 % 60 + "");
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // The gallery view is kept in a field because scrollGallery reads it on every
                    // scroll step.
                    galleryView = (GalleryView) holder.getView(R.id.gallery0);
                    String[] urls = {
                            "http://awb.img1.xmtbang.com/wechatmsg2015/article201505/20150525/thumb/9b65bb01da504a12807f50324fe01e3b.jpg",
                            "http://img4.imgtn.bdimg.com/it/u=665141257,1340555319&fm=21&gp=0.jpg",
                            "http://avatar.example/2/3/9/1_sample_user.jpg"};
                    String[] titles = {"这是一个简单的测试", "这是一个隐藏的福利", "必有小新新"};

                    //定义gallery界面显示的数据

                    galleryEntities.clear();
                    for (int i = 0; i < urls.length; i++) {
                        GalleryEntity entity = new GalleryEntity();
                        entity.imgUrl = urls[i];
                        entity.title = titles[i];
                        // galleryEntities is a field; it is cleared above, so each awards bind
                        // holds just these three entries.
                        galleryEntities.add(entity);
                    }

                    if (galleryView != null) {
                        galleryView.addGalleryData(galleryEntities);
                    }

                    // Removes the previous loop before creating a new handler, so repeated binds
                    // run only one scroll loop.
                    if (handler != null && scrollRunnable != null)
                        handler.removeCallbacks(scrollRunnable);
                    handler = new Handler();
                    // Each run scrolls once and reposts itself after 2000 ms until
                    // stopGalleryScroll nulls the handler.
                    scrollRunnable = new Runnable() {
                        @Override
                        public void run() {

                            scrollGallery();
                            if (handler != null)
                                handler.postDelayed(this, 2000);
                        }
                    };

                    // The first scroll step runs right away rather than after a delay.
                    handler.post(scrollRunnable);

                }
                break;
            // The advertisement row is filled only when banners are enabled and the item has a
            // non-empty share list.
            case VIEW_TYPE_ADVERTISEMENT: {

                Advertisement advertisement = (Advertisement) item;

                List<Discovery> shareList = advertisement.getArrShareList();
                pagerIndicator = holder.getView(R.id.item_group_banner_vpi);
                if (bannerEnabled && shareList != null && !shareList.isEmpty()) {
                    ConflictViewPager viewPager = (ConflictViewPager) pagerIndicator.getViewPager();
                    viewPager.setIsNeedToMargin(false);
                    viewPager.setIsNeedToMeasure(true);
                    pagerIndicator.enableAutoScroll(true);
                    HeadViewShareExperiencePagerAdapter adapter = new HeadViewShareExperiencePagerAdapter(mContext, shareList);
                    // The banner height is screen width times 31/80: 1080 * 31 / 80 = 418 px.
                    adapter.setFixedHeight(screenWidth * 31 / 80);
                    viewPager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // The offscreen limit equals the page count, so every banner page stays
                    // created while the row is shown.
                    viewPager.setOffscreenPageLimit(shareList.size());
                    pagerIndicator.updateIndicator();
                }
                break;
            }
            case VIEW_TYPE_GROUP:
                // The group branch only runs when the item is a GroupInfo.
                if (item instanceof GroupInfo) {
                    groupInfo = (GroupInfo) item;
                    avatarListView = (HorizontalListView) holder.getView(R.id.item_zone_hls_avatar);
                    addButton = (Button) holder.getView(R.id.item_zone_add);
                    peopleNumText = (TextView) holder.getView(R.id.item_zone_tv_people_num);
                    actDetailLayout = (RelativeLayout) holder.getView(R.id.act_detail_rl);
                    headerAvatars = new ArrayList<>();
                    String name = groupInfo.getStrClassifyName();
                    String school = groupInfo.getStrAgencyName();
                    String desc = groupInfo.getStrClassifyDescription();
                    int memberNum = groupInfo.getnMemberCount();
                    String memberNumStr = String.valueOf(memberNum);
                    String memberStr = mContext.getString(R.string.following);
                    // The member count is colored and centered with the label on the next line;
                    // joinGroup rebuilds the same markup after a successful join.
                    String pplNumBuilder = "<p align=center>" +
                            "<font size=\"normal\" color=\"#fabc00\">" + memberNumStr + "</font>" +
                            "<font color=\"#5A5A5A\">" + "<br/>" + memberStr + "</font>" +
                            "</p>";
                    pplNumBuilder = pplNumBuilder.trim();
                    peopleNumText.setText(Html.fromHtml(pplNumBuilder));
                    joinLabelResId = R.string.left_group;//离开
                    // A final copy so the join button acts on the group bound to this card.
                    final GroupInfo boundGroup = groupInfo;
                    addButton.setOnClickListener(new ClickGuardListener() {
                        @Override
                        public void onGuardedClick(View v) {
                            // While a request is pending a tap only shows a message. A member,
                            // status 1, is asked to confirm first; anyone else sends the join
                            // request at once.
                            if (!joiningGroup) {
                                if (boundGroup.getnIsMember() == 1) {
                                    confirmJoin(boundGroup.getnClassifyID());
                                } else {
                                    joinGroup(boundGroup.getnClassifyID());
                                }
                            } else {
                                joinLabelResId = boundGroup.getnIsMember() == 1 ? R.string.left_group : R.string.joining_group;
                                ToastUtil.show(mContext, joinLabelResId);
                            }
                        }
                    });
                    List<User> avatars = groupInfo.getArrGroupMemberList();
                    if (avatars != null) {
                        // Takes at most seven members, indexes 0 to 6.
                        for (int i = 0; i < avatars.size() && i <= 6; i++) {
                            DiscoveryHeaderAvatar discoveryHeaderAvatar = new DiscoveryHeaderAvatar();
                            discoveryHeaderAvatar.setnUserID(avatars.get(i).getnUserID());
                            discoveryHeaderAvatar.setStrUserPhoto(avatars.get(i).getStrPhoto());
                            headerAvatars.add(discoveryHeaderAvatar);
                        }
                        // When any members exist, a trailing entry with user id -1 and a fixed
                        // resource image is added after them.
                        if (avatars.size() > 0) {
                            DiscoveryHeaderAvatar discoveryHeaderAvatar = new DiscoveryHeaderAvatar();
                            discoveryHeaderAvatar.setnUserID(-1);
                            discoveryHeaderAvatar.setStrUserPhoto("res:///2131231312");
                            headerAvatars.add(discoveryHeaderAvatar);
                        }
                    }
                    avatarAdapter = new DiscoveryHeaderAdapter(this.context, headerAvatars, R.layout.listitem_discovery_header_view_hlv_avatar);
                    // The avatar strip is 32 dp high, 3 dp from the left, vertically centered and
                    // left of the member count.
                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this.context, 32));
                    linearParams.setMargins(DensityUtil.dpToPx(this.context, 3), 0, 0, 0);
                    linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    linearParams.addRule(RelativeLayout.LEFT_OF, R.id.item_zone_tv_people_num);
                    avatarListView.setVisibility(View.VISIBLE);
                    avatarListView.setLayoutParams(linearParams);
                    avatarListView.setAdapter(avatarAdapter);
                    // Any avatar tap opens the following list for the activity id of the groupInfo
                    // field, read at tap time.
                    avatarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openActivityFollowing(groupInfo.getnActivityID());
                        }
                    });
                    // Opens the group detail screen with the group's id, read from the groupInfo
                    // field at tap time.
                    actDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("FragmentID", 63);
                            bundle.putSerializable("clubActivityData", groupInfo.getnId());
                            Intent intent = new Intent();
                            intent.setClass(mContext, SubActivity.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;
        }

    }

    /**
     * Runs each loop step; the 200 ms delay and the null checks let stopGalleryScroll, which nulls
     * galleryView, end the scroll.
     */
    private void scrollGallery() {
        if (galleryView == null)
            return;
        galleryView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (galleryView != null)
                    galleryView.startSmooth();
            }
        }, 200);
    }

    /**
     * Opens the awards screen with the awards object passed as a parcelable extra.
     */
    private void openAwards(AwardsInfo info) {
        Bundle value = new Bundle();
        value.putInt("FragmentID", 150);
        value.putParcelable("OBJECT_CONTENT", info);
        Intent action = new Intent(mContext, SubActivity.class).putExtras(value);
        mContext.startActivity(action);
    }

    /**
     * Shows a two-button dialog; only confirm goes on to joinGroup, and cancel does nothing.
     */
    private void confirmJoin(final int classifyId) {
        Dialog.ShowTwoBtnDialog(mContext, mContext.getString(R.string.classmate_hide_text0), mContext.getString(R.string.classmate_hide_text2),
                new Dialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        joinGroup(classifyId);
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    /**
     * Opens the edit screen with both ids under the keys defined by the edit fragment.
     */
    private void openEditActivity(int classifyId, int activityId) {
        Bundle value = new Bundle();
        value.putInt("FragmentID", 70);
        value.putInt(EditHarbinActivityFragment.CLASSIFY_ID, classifyId);
        value.putInt(EditHarbinActivityFragment.ACTIVITY_ID, activityId);
        Intent action = new Intent(mContext, SubActivity.class).putExtras(value);
        mContext.startActivity(action);
    }

    /**
     * Opens the following list for the given activity id.
     */
    private void openActivityFollowing(int activityId) {
        Bundle value = new Bundle();
        value.putInt("FragmentID", 140);
        value.putInt(ActivityFollowingFragment.ACTIVITY_ID, activityId);
        Intent action = new Intent(mContext, SubActivity.class).putExtras(value);
        mContext.startActivity(action);
    }

    /**
     * With an empty URL only the caption is updated. Otherwise the square picture area is shown,
     * the old bitmap is cleared and a resized image request is attached.
     */
    private void showPicContent(String url, String content) {
        if (!TextUtils.isEmpty(url)) {
            ViewGroup.LayoutParams layoutParams = picLayout.getLayoutParams();
            layoutParams.height = screenHeight;
            picLayout.setLayoutParams(layoutParams);
            picLayout.setBackgroundResource(R.color.bg_pic_background);
            picImage.setVisibility(View.VISIBLE);
            picImage.setImageBitmap(null);
            // The image is requested at screenWidth by screenWidth to match the square picture
            // area.
            FrescoHelper.attachController(picImage, FrescoHelper.buildResizedController(url, screenWidth, screenWidth));
            subscriptionIconView.setVisibility(View.VISIBLE);
        }
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
        contentOnlyText.setVisibility(View.GONE);
    }

    /**
     * Text-only posts hide the picture and icon, let the area wrap its content on a white
     * background, and show the text in the content-only view.
     */
    private void showTextContent(String content) {
        picImage.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = picLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        picLayout.setLayoutParams(layoutParams);
        picLayout.setBackgroundResource(R.color.white);
        subscriptionIconView.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        contentOnlyText.setVisibility(View.VISIBLE);
        contentOnlyText.setText(content);
    }

    /**
     * Passes a null path when the post has no videos, together with the saved position and a fixed
     * video code 5.
     */
    private void openVideoPlayer(Subscription subscription, long restPosition) {
        List<VideoList> videoList = subscription.getArrVideoList();
        String path = videoList == null || videoList.isEmpty() ? null : videoList.get(0).getStrVideoUrl();
        Intent intent = new Intent(mContext, ExoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", path);
        bundle.putLong("video_position", restPosition);
        bundle.putInt("video_code", 5);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * With an empty thumbnail only the caption is updated. Otherwise the player shows the
     * thumbnail and gets a listener that toggles the current holder's icon and caption.
     */
    private void showVideoContent(String staticPicture, String content) {
        if (!TextUtils.isEmpty(staticPicture)) {
            playerView.setVisibility(View.VISIBLE);
            playerView.setStaticPic(staticPicture);
            // Icon and caption are hidden while a video prepares or is ready, and shown again when
            // it ends or fails; the callbacks act on currentHolder.
            playerView.setOnPlayerListener(new MiraclePlayerView.OnPlayerListener() {
                @Override
                public void preparing() {
                    currentHolder.getView(R.id.icon_subcription_view).setVisibility
                            (View.GONE);
                    currentHolder.getView(R.id.tv_content).setVisibility(View.GONE);
                }

                @Override
                public void ready() {
                    currentHolder.getView(R.id.icon_subcription_view).setVisibility
                            (View.GONE);
                    currentHolder.getView(R.id.tv_content).setVisibility(View.GONE);
                }

                @Override
                public void ended() {
                    currentHolder.getView(R.id.icon_subcription_view).setVisibility
                            (View.VISIBLE);
                    currentHolder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                }

                @Override
                public void error() {
                    currentHolder.getView(R.id.icon_subcription_view).setVisibility
                            (View.VISIBLE);
                    currentHolder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                }
            });
            // The player is sized screenHeight by screenHeight, the same square as the picture
            // area.
            playerView.setLayoutParams(new RelativeLayout.LayoutParams(screenHeight, screenHeight));
            picImage.setVisibility(View.GONE);
            subscriptionIconView.setVisibility(View.VISIBLE);
        }
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(content);
        contentOnlyText.setVisibility(View.GONE);
    }

    /**
     * Opens the chat screen with the user's id and nickname.
     */
    private void openChat(int userId, String userName) {
        Intent action = new Intent();
        action.setClass(mContext, SubActivity.class);
        Bundle value = new Bundle();
        value.putInt("rcuserid", userId);
        value.putString("rcname", userName);
        value.putInt("FragmentID", 44);
        action.putExtras(value);
        mContext.startActivity(action);
    }

    /**
     * Sends the join request for a group and updates the card of the last group bind on success.
     */
    private void joinGroup(final int classifyId) {
        // An id of -1 sends nothing and leaves joiningGroup unchanged.
        if (classifyId == -1) return;

        // The parameters are the signed-in user id and the group id, kept in key order by the
        // TreeMap.
        TreeMap<String, Serializable> params = new TreeMap<>();

        params.put("nUserID", NetClient.getUserId());
        params.put("nClassifyID", classifyId);

        // Set before the request so taps on the join button are held off until onFinish clears it.
        joiningGroup = true;
        NetClient.postAsync(mContext, "OrgActivity.joinGroup", params, new HttpCallbackAdapter() {

            @Override
            public void onSuccess(Result<Object> result) {
                // No group card has been bound yet when addButton is null, so there are no views
                // to update.
                if (addButton == null) return;
                // The result's status is used as the new membership value, 1 meaning joined.
                int isMember = result.getnStatu();
                int memberNum = groupInfo.getnMemberCount();
                groupInfo.setnIsMember(isMember);
                if (isMember == 1) {
                    DiscoveryHeaderAvatar discoveryHeaderAvatar = new DiscoveryHeaderAvatar();
                    discoveryHeaderAvatar.setnUserID(Integer.valueOf(NetClient.getUserId()));
                    discoveryHeaderAvatar.setStrUserPhoto(MiraclePrefs.getString(mContext, R.string.NewMiracle_strPhoto));
                    boolean index = false;
                    // The current user is added at the front only when not already among the
                    // avatars, so repeat joins add no duplicate.
                    for (int i = 0; i < headerAvatars.size(); i++) {
                        if (headerAvatars.get(i).getnUserID() == Integer.valueOf(NetClient.getUserId())) {
                            index = true;
                            break;
                        }
                    }
                    if (!index) {
                        headerAvatars.add(0, discoveryHeaderAvatar);
                    }
                    // Keeps at most seven avatars by dropping the entry at index 7 after the
                    // insert.
                    if (headerAvatars.size() > 7) {
                        headerAvatars.remove(7);
                    }

                    if (membershipListener != null) {
                        membershipListener.onMembershipChanged(true);
                    }
                    // The count is raised by one locally and written back to the group before the
                    // text is rebuilt.
                    memberNum += 1;

                    addButton.setBackgroundResource(R.drawable.bg_add_group_gray);

                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_right_white_32);
                    addButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    addButton.setText(mContext.getString(R.string.joined));
                    groupInfo.setnMemberCount(memberNum);
                    peopleNumText.setText(Html.fromHtml("<p align=center>" +
                            "<font size=\"normal\" color=\"#fabc00\">" + memberNum + "</font>" +
                            "<font color=\"#5A5A5A\">" + "<br/>" + mContext.getString(R.string.following) + "</font>" +
                            "</p>"));
                    avatarAdapter.notifyDataSetChanged();
                } else {
                    // A result other than 1 posts a sync event instead of changing the card.
                    EventBus.getDefault().post(new SyncEvent());
                }
                // Exit and zoom events are posted after every successful response, whatever the
                // status.
                EventBus.getDefault().post(new ExitEvent());
                EventBus.getDefault().post(new ZoomEvent());
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(mContext, message);
            }

            @Override
            public void onFinish() {
                // Clears the pending flag so the join button works again.
                joiningGroup = false;
                super.onFinish();
            }

            @Override
            public void onError(int code, String message) {
            }
        });


    }

    /**
     * Shared handler for the share dialog's buttons. Every platform gets the same post, set by the
     * last share tap. A post without an image list is shared without an image.
     */
    @Override
    public void onClick(View v) {
        // Without a chosen post there is nothing to share and the dialog stays open.
        if (shareSubscription == null) return;
        // Uses the plain title resource, or the same resource formatted with the group name when
        // the last bound group has one.
        String extraContent = context.getString(R.string.share_group_title_text);
        if (groupInfo != null && groupInfo.getStrClassifyName() != null) {
            extraContent = String.format(context.getResources().getString(R.string.share_group_title_text), groupInfo.getStrClassifyName());
        }
        // A new share helper is made for each click.
        shareHelper = ShareApiImpl.create();
        switch (v.getId()) {
            // Each platform branch passes its own last argument, "1" to "6", to buildShareUrl;
            // some place the link in the text, others set it as the target URL.
            case R.id.tv_ins:
                // Every branch uses the post's first image URL when its image list is non-empty,
                // and null otherwise.
                shareHelper.setText(shareHelper.buildShareUrl(shareSubscription.getnType(),
                        String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "6"))
                        .setImage(shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0 ? shareSubscription.getImageList().get(0).getStrImageUrl() : null).setClassId(shareSubscription.getnType())
                        .share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                break;
            case R.id.tv_facebook:
                shareHelper.setText("#" + shareSubscription.getStrTopic() + "#").setTitle(extraContent)
                        .setImage(shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0 ? shareSubscription.getImageList().get(0).getStrImageUrl() : null)
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(mContext)), "4")).setNewsId(shareSubscription.getnNewsID()).setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.tv_weibo:

                shareHelper.setText(extraContent + shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "3"))
                        .setImage(shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0 ? shareSubscription.getImageList().get(0).getStrImageUrl() : null).setNewsId(shareSubscription.getnNewsID()).setClassId(shareSubscription.getnType()).share((Activity) mContext, SHARE_MEDIA.SINA);
                break;
            case R.id.tv_wxcircle:
                shareHelper.setText("#" + shareSubscription.getStrTopic() + "#").setTitle(extraContent).setImage(shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0 ? shareSubscription.getImageList().get(0).getStrImageUrl() : null).setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "1")).setNewsId(shareSubscription.getnNewsID()).setClassId(shareSubscription.getnType())
                        .share((Activity) mContext, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_wxfriend:

                shareHelper.setText("#" + shareSubscription.getStrTopic() + "#").setTitle(extraContent).setImage(shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0 ? shareSubscription.getImageList().get(0).getStrImageUrl() : null).setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "2"))
                        .setNewsId(shareSubscription.getnNewsID()).setClassId(shareSubscription.getnType()).share((Activity) mContext, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_twitter:

                shareHelper.setText(extraContent + shareHelper.buildShareUrl(shareSubscription.getnType(), String.valueOf(shareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "5"))
                        .setImage(shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0 ? shareSubscription.getImageList().get(0).getStrImageUrl() : null).setClassId(shareSubscription.getnType())
                        .share((Activity) context, SHARE_MEDIA.TWITTER);
                break;

        }

        // The dialog closes after any button, including ids that match no case.
        shareDialog.dismiss();
    }

    /**
     * Opens the detail screen for a post, passing the post itself as a serializable extra.
     */
    private void openSubscriptionDetail(Subscription subscription) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, SubActivity.class);
        // 动态详情
        Bundle value = new Bundle();

        value.putSerializable("subcription_detail", subscription);

        // Types 0, 1 and 2 select fragment 1, 16 and 17; any other type puts no fragment id in the
        // extras.
        switch (subscription.getnType()) {
            case 0:
                value.putInt("FragmentID", 1);
                break;
            case 1:
                value.putInt("FragmentID", 16);
                break;
            case 2:
                value.putInt("FragmentID", 17);
                break;
        }

        mIntent.putExtras(value);

        mContext.startActivity(mIntent);
    }

    public void setShowAgency(boolean showAgency) {
        this.showAgency = showAgency;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setBannerEnabled(boolean enabled) {
        this.bannerEnabled = enabled;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public void setMembershipListener(MembershipListener membershipListener) {
        this.membershipListener = membershipListener;
    }

    /**
     * Cancels every countdown held by the shared countdown manager.
     */
    public void refresh() {
        CountDownManager.getInstance().cancelAll();
    }

    /**
     * Stores a time that the next awards bind overwrites with the current time.
     */
    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    /**
     * Removes the pending scroll step and nulls the handler so a running step does not repost
     * itself, then drops the gallery reference so a step already posted by scrollGallery finds it
     * null.
     */
    public void stopGalleryScroll() {
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
            handler = null;
        }
        scrollRunnable = null;
        galleryView = null;
    }
}
