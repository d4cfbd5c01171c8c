/*
 * Feeds a list widget with a mixed list of Subscription posts and Advertisement banners.
 * getItemViewType picks a row type from the item's class, and getView inflates that type's layout
 * once, keeps its child views in a holder set as the row's tag, then binds the item on every call.
 * A post row shows follow state, topic, distance, gender, relative time, up to seven likers and up
 * to three comments. Its clicks start SubActivity screens, send a follow request or pass the row
 * position to the OnLikeClickListener. The share button stores its post in shareSubscription and
 * shows a ShareToFourDialog that was given this adapter as its click handler, so the dialog's
 * buttons reach onClick, which shares that post and closes the dialog. Sizes come from the stored
 * screen width in init, which only the four-argument constructor runs and which needs an Activity
 * as its context.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.click.ClickGuardListener;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.ui.subscription.actions.FollowUserHelper;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.HorizontalListView;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only so it can be handed to ShareToFourDialog as the handler for the
 * dialog's buttons; onClick tells the buttons apart by view id.
 */
public class SubscriptionAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Used to inflate rows, read resources and start activities; init and onClick cast it to
     * Activity, so a non-Activity context throws ClassCastException.
     */
    private Context context;
    /**
     * The caller's list is stored by reference, not copied, so rows reflect the caller's later
     * changes once the widget rebinds. Only Subscription and Advertisement elements can be bound.
     */
    private List<Serializable> items;
    /**
     * Created once in init with this adapter as its listener and reused for every share; it is
     * shown by a row's share button and dismissed at the end of onClick.
     */
    private ShareToFourDialog shareDialog;
    private LayoutInflater inflater;

    /**
     * Row type ids returned by getItemViewType. Only 0 and 1 are ever returned, and every returned
     * value must stay below getViewTypeCount's 3.
     */
    private static final int VIEW_TYPE_SUBSCRIPTION = 0;
    private static final int VIEW_TYPE_BANNER = 1;
    private static final int VIEW_TYPE_RESERVED_2 = 2;
    private static final int VIEW_TYPE_RESERVED_3 = 3;

    /**
     * 圈子是否可以点击
     */
    private boolean topicEnabled = true;

    RelativeLayout.LayoutParams coverLayoutParams;
    /**
     * One instance, built in init, is applied to every banner row; getView rewrites its topMargin
     * before each setLayoutParams call.
     */
    LinearLayout.LayoutParams bannerLayoutParams;

    /**
     * Height in pixels of a post's picture area: the screen width minus 35, so a 1080-pixel-wide
     * screen gives 1045. It is set again each time a picture is shown, because the no-picture case
     * switches the same layout params to WRAP_CONTENT.
     */
    private int picHeight;
    private OnLikeClickListener listener;
    private ShareApi shareHelper;
    private boolean showAgency = true;
    private boolean showDistance = true;

    /**
     * Stays 0 until init runs, so every size derived from it is 0 when the no-argument constructor
     * is used.
     */
    private int screenWidth = 0;
    /**
     * Banner row height in pixels: 35% of the screen width times 2/3, in double arithmetic; 1080
     * gives 252.
     */
    private double bannerHeight = 0;

    private boolean showBanner = false;
    private boolean showExtra = false;
    /**
     * Top margin given only to a banner at list position 0: 3% of the screen width, so 1080 gives
     * 32.4, truncated to 32 when applied.
     */
    private double bannerTopMargin;
    
    /**
     * Label per post type, indexed directly by getnType(): types 0 to 3 pick one of the four
     * entries, and any other type throws ArrayIndexOutOfBoundsException in getView.
     */
    private int[] typeLabelIds = new int[]{
            R.string.publish_comment, R.string.job_pic_text, R.string.job_vote, R.string.job_punch_card
    };
    
    /**
     * Icon per post type, indexed like typeLabelIds, so both arrays must keep the same length and
     * order; types 0 and 1 share one icon.
     */
    private int[] typeIconIds = new int[]{
    		R.drawable.icon_moment_comment, R.drawable.icon_moment_comment, R.drawable.icon_moment_vote, R.drawable.icon_moment_punch
    };

    /**
     * Leaves context, items, inflater and the dialog unset; getCount returns 0 while items is
     * null.
     */
    public SubscriptionAdapter() {
        super();
    }

    public SubscriptionAdapter(Context context, boolean topicEnabled, List<Serializable> items,
            OnLikeClickListener listener) {
        super();
        init(context, topicEnabled, items, listener);
    }

    /**
     * Stores the inputs and derives every pixel size from the screen width once, so rows bound
     * later don't recompute them (except bannerTopMargin, which getView recomputes).
     */
    private void init(Context context, boolean topicEnabled, List<Serializable> items,
            OnLikeClickListener listener) {
        this.context = context;
        this.items = items;
        this.topicEnabled = topicEnabled;
        this.listener = listener;

        // The inflater is reused for row layouts, like-avatar cells and comment lines in getView.
        this.inflater = LayoutInflater.from(context);

        MiracleApp mapp = (MiracleApp) ((Activity) this.context).getApplication();
        // screenWidth is taken from MiracleApp.getStoredScreenWidth(). All sizes below are derived from
        // it.
        screenWidth = MiracleApp.getStoredScreenWidth();

        // Passing this adapter as the dialog's listener is what routes the dialog's share buttons
        // into onClick.
        shareDialog = new ShareToFourDialog(this.context, this);
        picHeight = (int) (screenWidth - (double) 35);
        // Screen-wide cover params at half the width in height; 1080 gives 1080 by 540.
        coverLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 1 / 2);

        // The cast to double comes first, so the fractions are kept until the final int cast in
        // the layout params.
        bannerHeight = (double) screenWidth * 35 / 100 * 2 / 3;
        bannerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) bannerHeight);
        bannerTopMargin = (double) screenWidth * 3 / 100;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget draws no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; with a list, an out-of-range position throws from
        // List.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Child views of a post row, found once when the row is inflated and reused whenever the
     * widget hands the row back for another position.
     */
    private static class SubscriptionHolder {
        LinearLayout itemLayout;
        ImageView sexIcon;
        TextView topicText, nameText, timeText, selfTimeText,
                chatText, shareText, likeText, commentCountText, likeCountText, agencyText,
                distanceText, attentionText, typeText;
        EmojiconTextView contentText, contentOnlyText;
        LinearLayout commentsLayout, chatLayout, typeLayout, likeLayout, shareLayout,
        	likeUsersLayout, attentionLayout;
        SimpleDraweeView avatar;
        SimpleDraweeView picImage;
        View coverView;
        RelativeLayout likeUsersContainer;
        RelativeLayout picLayout;
    }

    /**
     * Holds the horizontal card list of a banner row.
     */
    private static class BannerHolder {
        HorizontalListView bannerList;
    }

    private static class EmptyHolder {

    }

    @Override
    public int getViewTypeCount() {
        // The widget keeps one recycled-view pool per type and needs every getItemViewType value
        // in the range 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither Subscription nor Advertisement also gets type 0, and getView
        // then casts it to Subscription, which throws ClassCastException.
        int viewType = VIEW_TYPE_SUBSCRIPTION;
        Object item = items.get(position);

        if (item instanceof Subscription) {
            viewType = VIEW_TYPE_SUBSCRIPTION;
        } else if (item instanceof Advertisement) {
            viewType = VIEW_TYPE_BANNER;
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The type decides both which holder is created or read back and which binding branch runs
        // below.
        int viewType = getItemViewType(position);
        SubscriptionHolder subscriptionHolder = null;
        BannerHolder bannerHolder = null;

        // Inflate a new view with holder
        if (convertView == null) {
            // On first use the layout for the type is inflated and its holder is tagged on it.
            // Types 2 and 3 inflate nothing, so view stays null for them here.
            switch (viewType) {
                case VIEW_TYPE_SUBSCRIPTION:
                    view = inflater.inflate(R.layout.item_subcription, parent, false);
                    subscriptionHolder = new SubscriptionHolder();
                    // 头像
                    subscriptionHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.riv_surface);
                    subscriptionHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
                    subscriptionHolder.topicText = (TextView) view.findViewById(R.id.tv_moment_name);
                    subscriptionHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
                    subscriptionHolder.selfTimeText = (TextView) view.findViewById(R.id.tv_time_self);
                    subscriptionHolder.likeText = (TextView) view.findViewById(R.id.tv_like);
                    subscriptionHolder.shareText = (TextView) view.findViewById(R.id.tv_share);
                    subscriptionHolder.likeCountText = (TextView) view.findViewById(R.id.tv_like_number);
                    subscriptionHolder.attentionText = (TextView) view.findViewById(R.id.tv_attention);
                    subscriptionHolder.commentCountText = (TextView) view.findViewById(R.id.tv_commentnum);
                    subscriptionHolder.contentText = (EmojiconTextView) view.findViewById(R.id.tv_content);
                    subscriptionHolder.contentOnlyText = (EmojiconTextView) view.findViewById(R.id.tv_content_only_content);
                    subscriptionHolder.chatText = (TextView) view.findViewById(R.id.tv_chat);
                    subscriptionHolder.typeText = (TextView) view.findViewById(R.id.tv_type);
                    subscriptionHolder.agencyText = (TextView) view.findViewById(R.id.tv_agency);
                    subscriptionHolder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
                    subscriptionHolder.picImage = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                    subscriptionHolder.sexIcon = (ImageView) view.findViewById(R.id.item_riv_sex);
                    subscriptionHolder.commentsLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
                    subscriptionHolder.likeUsersLayout = (LinearLayout) view.findViewById(R.id.ll_like);
                    subscriptionHolder.likeUsersContainer = (RelativeLayout) view.findViewById(R.id.rl_like);
                    subscriptionHolder.picLayout = (RelativeLayout) view.findViewById(R.id.rl_pic);
                    subscriptionHolder.coverView = view.findViewById(R.id.icon_subcription_view);
                    // Fixes the picture area's height at inflation; binding sets it again because
                    // the no-picture branch can change it on a recycled row.
                    ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) subscriptionHolder.picLayout
                            .getLayoutParams();
                    layoutParams.height = picHeight;
                    subscriptionHolder.picLayout.setLayoutParams(layoutParams);
                    // Agency visibility is set only when a row is inflated, so setShowAgency
                    // changes the visibility of new rows only; binding just decides whether the
                    // text is refreshed.
                    subscriptionHolder.agencyText.setVisibility(showAgency ? View.VISIBLE : View.GONE);
                    subscriptionHolder.itemLayout = (LinearLayout) view.findViewById(R.id.item_sub_llyt);
                    subscriptionHolder.chatLayout = (LinearLayout) view.findViewById(R.id.llyt_chat);
                    subscriptionHolder.likeLayout = (LinearLayout) view.findViewById(R.id.llyt_like);
                    subscriptionHolder.typeLayout = (LinearLayout) view.findViewById(R.id.llyt_type);
                    subscriptionHolder.shareLayout = (LinearLayout) view.findViewById(R.id.llyt_share);
                    subscriptionHolder.attentionLayout = (LinearLayout) view.findViewById(R.id.attention_layout);
                    // The tag is what the reuse branch below casts back, so its class must match
                    // the row type.
                    view.setTag(subscriptionHolder);
                    break;
                case VIEW_TYPE_BANNER:
                    view = inflater.inflate(R.layout.head_trip_to_harbin_banner, parent, false);
                    bannerHolder = new BannerHolder();
                    bannerHolder.bannerList = (HorizontalListView) view
                            .findViewById(R.id.head_trip_to_harbin_hllv_banner);
                    view.setTag(bannerHolder);
                    break;
                case VIEW_TYPE_RESERVED_2:
                    view = convertView;
                    break;
                case VIEW_TYPE_RESERVED_3:
                    view = convertView;
                    break;
                default:
                    view = convertView;
                    break;

            }
        }
        // Or just reuse former view and holder
        else {
            // Reusing convertView assumes the widget only passes back a row of the same type,
            // which holds as long as getItemViewType and getViewTypeCount agree.
            view = convertView;
            switch (viewType) {
                case VIEW_TYPE_SUBSCRIPTION:
                    subscriptionHolder = (SubscriptionHolder) view.getTag();
                    break;
                case VIEW_TYPE_BANNER:
                    bannerHolder = (BannerHolder) view.getTag();
                    break;
                case VIEW_TYPE_RESERVED_2:
                    break;
                case VIEW_TYPE_RESERVED_3:
                    break;
                default:
                    break;
            }
        }
        // Read again by position after the holder is ready; the cast in each case below relies on
        // getItemViewType having classified this same item.
        Object object = items.get(position);
        switch (viewType) {
            case VIEW_TYPE_SUBSCRIPTION:
                final Subscription subscription = (Subscription) object;
                Drawable rightIcon = null;
                // Every visual property below is set in each branch, because a recycled row still
                // carries the state of the post it last showed.
                subscriptionHolder.itemLayout.setVisibility(View.VISIBLE);

                // Three styles: an author the user follows (status 1), the user's own post, and
                // anyone else. Status 1 is checked first, so it wins even on the user's own post.
                subscriptionHolder.attentionLayout.setVisibility(View.VISIBLE);
                if (subscription.getnUserFollowStatus() == 1) {
                    subscriptionHolder.attentionLayout
                            .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.attention_bg));
                    subscriptionHolder.attentionText.setTextColor(context.getResources().getColor(R.color.white));
                    subscriptionHolder.attentionText.setText(context.getResources().getString(R.string.info_attention_no));
                    subscriptionHolder.timeText.setTextColor(context.getResources().getColor(R.color.white));
                    subscriptionHolder.selfTimeText.setVisibility(View.GONE);
                    rightIcon = context.getResources().getDrawable(R.drawable.icon_moment_added_white);
                } else if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())) {
                	// INVISIBLE keeps the follow button's space in the layout, and selfTimeText
                	// replaces timeText for the user's own posts.
                	subscriptionHolder.attentionLayout.setVisibility(View.INVISIBLE);
                	subscriptionHolder.selfTimeText.setVisibility(View.VISIBLE);
                	subscriptionHolder.selfTimeText.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
                } else {
                    // Clears the followed background and sets 5 dp side and 13 dp top and bottom
                    // padding so the unfollowed button has its own spacing.
                    subscriptionHolder.attentionLayout.setBackgroundDrawable(null);
                    int paddingHorizontal = DensityUtil.dipToPx(context, 5);
                    int paddingVertical = DensityUtil.dipToPx(context, 13);
                    subscriptionHolder.attentionLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                    subscriptionHolder.attentionText.setTextColor(context.getResources().getColor(R.color.white));
                    subscriptionHolder.attentionText.setText(context.getResources().getString(R.string.moment_attention));
                    subscriptionHolder.timeText.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
                    subscriptionHolder.selfTimeText.setVisibility(View.GONE);
                    rightIcon = context.getResources().getDrawable(R.drawable.icon_add_white_32);
                }
                // rightIcon stays null on the own-post branch, which removes the icon a recycled
                // row may still show.
                subscriptionHolder.attentionText.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);

                // An empty or null topic hides the topic text and blanks it, so no stale topic
                // shows through on reuse.
                String strTopic = subscription.getStrTopic();
                subscriptionHolder.topicText.setText(TextUtils.isEmpty(strTopic) ? "" : strTopic);
                subscriptionHolder.topicText.setVisibility(TextUtils.isEmpty(strTopic) ? View.GONE : View.VISIBLE);
                // With topicEnabled false the text is disabled, and Android does not call a
                // disabled view's click listener, so the topic screen set below cannot be opened.
                subscriptionHolder.topicText.setEnabled(topicEnabled);

                subscriptionHolder.nameText.setText(subscription.getStrNickName());

                // Chat is shown only for type 0 posts by another user; the text and its layout use
                // the same condition.
                subscriptionHolder.chatText.setVisibility(subscription.getnType() == 0
                        && !String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ? View.VISIBLE : View.GONE);
                subscriptionHolder.chatLayout.setVisibility(subscription.getnType() == 0
                        && !String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) ? View.VISIBLE : View.GONE);
                // When agency display is off, the text is left as it is; its visibility was
                // already set to GONE at inflation.
                if (showAgency) {
                    subscriptionHolder.agencyText.setText(subscription.getStrAgencyName());
                }

                int nDistance = subscription.getnDistance();
                // A distance of 0 is treated as unknown and hidden, as is every distance when
                // showDistance is false.
                if (nDistance != 0 && showDistance) {
                    subscriptionHolder.distanceText.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    // Below 1000 the value is shown in whole metres, so 850 gives "850m".
                    if (nDistance < 1000) {
                        sb.append(nDistance);
                        sb.append("m");
                    } else {
                        // From 1000 m up the distance is shown in km, rounded half-up to one
                        // decimal. 1234 gives 1.2km and 1000 gives 1.0km. BigDecimal.valueOf
                        // takes the double's shortest decimal form, so 1150 gives 1.15 and rounds
                        // to 1.2km.
                        double d = (double) subscription.getnDistance() / 1000;
                        BigDecimal bg = BigDecimal.valueOf(d);
                        // 四舍五入为小数点后一位
                        d = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                        sb.append(d);
                        sb.append("km");
                    }

                    subscriptionHolder.distanceText.setText(sb);
                } else {
                    subscriptionHolder.distanceText.setVisibility(View.GONE);
                }

                // Gender 1 and 2 pick an icon; any other value leaves null, which clears the icon
                // beside the name.
                Drawable sexDrawable = null;

                if (subscription.getnGender() == 1) {
                    sexDrawable = context.getResources().getDrawable(R.drawable.ic_man);
                } else if (subscription.getnGender() == 2) {
                    sexDrawable = context.getResources().getDrawable(R.drawable.ic_girl);
                }

                subscriptionHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, sexDrawable,
                        null);

                // Current time in whole seconds since the epoch, cut to int, and passed with
                // getnTime() to DateTimeUtils.describeRelativeTime.
                int now = (int) (System.currentTimeMillis() / 1000);

                subscriptionHolder.timeText.setText(DateTimeUtils.describeRelativeTime(now,
                        subscription.getnTime()));
                // Both time views get the same text; the follow-state branch above decides which
                // one is visible.
                subscriptionHolder.selfTimeText.setText(DateTimeUtils.describeRelativeTime(now,
                		subscription.getnTime()));

                // Liked status 1 picks the filled icon, and any other value picks the empty one.
                Drawable d = context.getResources().getDrawable(
                        subscription.getnUserGoodStatus() == 1 ? R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
                // setCompoundDrawables draws nothing without bounds, so the intrinsic minimum size
                // is set first.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                subscriptionHolder.likeText.setCompoundDrawables(d, null, null, null);
                int nGoodCount = subscription.getnGoodCount();
                // Counts above 999 are capped in the text, so 1500 shows "999".
                String goodCountStr = nGoodCount > 999 ? "999" : String.valueOf(nGoodCount);
                subscriptionHolder.likeCountText.setText(goodCountStr);

                // Indexes both per-type arrays by getnType(), so this line throws for a type
                // outside 0 to 3.
                subscriptionHolder.typeText.setText(typeLabelIds[subscription.getnType()]);
                Drawable dType = context.getResources().getDrawable(typeIconIds[subscription.getnType()]);
                dType.setBounds(0, 0, dType.getMinimumWidth(), dType.getMinimumHeight());
                subscriptionHolder.typeText.setCompoundDrawables(dType, null, null, null);
                // Tapping the type label opens the post's detail screen, picked by type in
                // openSubscriptionDetail.
                subscriptionHolder.typeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSubscriptionDetail(subscription);
                    }
                });

                // Only the first image is shown. A post with images whose first URL is empty gets
                // no picture but keeps the text position used for picture posts.
                if (subscription.getImageList() != null && subscription.getImageList().size() > 0) {
                    String sPicUrl = subscription.getImageList().get(0).getStrImageUrl();

                    // An empty first URL takes the no-picture layout, with height WRAP_CONTENT and
                    // a white background.
                    if (!TextUtils.isEmpty(sPicUrl)) {
                    	ViewGroup.LayoutParams layoutParams1 = (ViewGroup.LayoutParams) subscriptionHolder.picLayout
                                .getLayoutParams();
                        layoutParams1.height = picHeight;
                        subscriptionHolder.picLayout.setLayoutParams(layoutParams1);

                        // 调整布局
                        subscriptionHolder.picLayout.setBackgroundResource(R.color.bg_pic_background);
                        subscriptionHolder.picImage.setVisibility(View.VISIBLE);

                        // Clears the previous post's picture on a recycled row before FrescoHelper
                        // loads the new URL.
                        subscriptionHolder.picImage.setImageBitmap(null);
                        FrescoHelper.loadUrl(sPicUrl, subscriptionHolder.picImage);
                        // The cover view is shown only over a loaded picture and hidden otherwise.
                        subscriptionHolder.coverView.setVisibility(View.VISIBLE);

                    } else {
                        // Hides the picture and lets the area shrink to its content, undoing the
                        // fixed picHeight a recycled row may carry.
                        subscriptionHolder.picImage.setVisibility(View.GONE);
                        ViewGroup.LayoutParams emptyPicParams = subscriptionHolder.picLayout.getLayoutParams();
                        emptyPicParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        subscriptionHolder.picLayout.setLayoutParams(emptyPicParams);
                        subscriptionHolder.picLayout.setBackgroundResource(R.color.white);
                        subscriptionHolder.coverView.setVisibility(View.GONE);
                    }
                    
                    // 说说
                    subscriptionHolder.contentText.setVisibility(View.VISIBLE);
                    // With images, the text goes in contentText and the text-only view is hidden;
                    // the else branch does the reverse.
                    subscriptionHolder.contentText.setText(subscription.getStrContent());

                    subscriptionHolder.contentOnlyText.setVisibility(View.GONE);
                } else {

                    // 如果没有图片的情况下，调整布局
                    subscriptionHolder.picImage.setVisibility(View.GONE);
                    // Without any image the area shrinks to its content, the cover is hidden and
                    // the text moves to contentOnlyText.
                    ViewGroup.LayoutParams layoutParams1 = (ViewGroup.LayoutParams) subscriptionHolder.picLayout
                            .getLayoutParams();
                    layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    subscriptionHolder.picLayout.setLayoutParams(layoutParams1);

                    // 调整布局
                    subscriptionHolder.picLayout.setBackgroundResource(R.color.white);
                    subscriptionHolder.coverView.setVisibility(View.GONE);
                    subscriptionHolder.contentText.setVisibility(View.GONE);

                    // 说说
                    subscriptionHolder.contentOnlyText.setVisibility(View.VISIBLE);
                    subscriptionHolder.contentOnlyText.setText(subscription.getStrContent());

                }

                // 有链接时打开链接，否则进入详情
                subscriptionHolder.picLayout.setOnClickListener(new OnClickListener() {

                    // The URL is read when the tap happens, from the post captured for this
                    // binding, so each rebinding replaces the listener with one for the new post.
                    @Override
                    public void onClick(View v) {
                        String strUrl = subscription.getStrUrl();
                        Logger.info("SubscriptionFragment", "" + strUrl);
                        if (!TextUtils.isEmpty(strUrl)) {
                            UrlNavigator.navigate(SubscriptionAdapter.this.context, strUrl);
                        } else {
                            openSubscriptionDetail(subscription);
                        }
                    }
                });

                // The avatar is loaded on every bind, so a recycled row always shows the current
                // author.
                FrescoHelper.loadUrl(subscription.getStrPhoto(), subscriptionHolder.avatar);
                // 点赞列表

                List<User> likes = new ArrayList<>();

                // Copies at most the first seven likers; ten likers give seven avatars, and a null
                // list gives none.
                List<User> likeUsers = subscription.getArrUserGoodList();
                if (likeUsers != null) {
                    int likeNum = likeUsers.size() > 7 ? 7 : likeUsers.size();
                    for (int i = 0; i < likeNum; i++) {
                        likes.add(likeUsers.get(i));
                    }
                }
                // likes is never null here, so only its size decides whether the like strip is
                // shown.
                if (likes != null && likes.size() > 0) {

                    subscriptionHolder.likeUsersContainer.setVisibility(View.VISIBLE);
                    // Removes the avatar cells of the previously bound post before adding new
                    // ones.
                    subscriptionHolder.likeUsersLayout.removeAllViews();

                    for (int m = 0; m < likes.size(); m++) {
                        final User userBean = likes.get(m);
                        View rowLayout = inflater.inflate(R.layout.item_layout_text_like,
                                parent, false);

                        SimpleDraweeView item_riv_like = (SimpleDraweeView) rowLayout
                                .findViewById(R.id.riv_like_surface);

                        // Shows a placeholder first; a null or empty photo URL keeps the
                        // placeholder, because no load is started.
                        item_riv_like.setImageResource(R.drawable.icon_surface_loading);
                        if (userBean.getStrPhoto() != null && !"".equals(userBean.getStrPhoto())) {

                            FrescoHelper.loadUrl(userBean.getStrPhoto(), item_riv_like);
                        }

                        // Each avatar cell gets its index, 0 to 6, as its view id within this row.
                        item_riv_like.setId(m);
                        item_riv_like.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                openUserProfile(userBean.getnUserID(), userBean.getStrNickName());
                            }
                        });

                        // Each avatar cell is added at its natural size, in liker order.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        subscriptionHolder.likeUsersLayout.addView(rowLayout, params);
                    }

                } else {

                    subscriptionHolder.likeUsersContainer.setVisibility(View.GONE);
                }

                // 评论列表
                subscriptionHolder.commentCountText.setVisibility(subscription.getnCommentCount() > 0 ? View.VISIBLE : View.GONE);
                // The count text is filled even when zero, but it is only visible for counts above
                // 0.
                subscriptionHolder.commentCountText.setText(context.getResources().getString(
                        R.string.moment_comment_num, String.valueOf(subscription.getnCommentCount())));

                // Holds at most the first three comments; a null comment list leaves it empty and
                // hides the comments area.
                List<Comment> listHot = new ArrayList<>();
                List<Comment> commentList = subscription.getArrCommentList();
                String replyStr = context.getResources().getString(R.string.moment_reply);

                // Clears the lines of the previously bound post on every bind, whether or not this
                // post has comments.
                subscriptionHolder.commentsLayout.removeAllViews();

                if (commentList != null) {
                    int commentNum = commentList.size() > 3 ? 3 : commentList.size();
                    for (int i = 0; i < commentNum; i++) {
                        listHot.add(commentList.get(i));
                    }
                }

                // Each comment becomes one inflated line of the form nickname, then optionally
                // replyStr and the reply nickname, then ": " and the text.
                if (listHot.size() > 0) {
                    subscriptionHolder.commentsLayout.setVisibility(View.VISIBLE);

                    for (int j = 0; j < listHot.size(); j++) {
                        View rowLayout = inflater.inflate(R.layout.item_layout_text_comment,
                                parent, false);

                        TextView item_tv_hotcmt = (TextView) rowLayout.findViewById(R.id.tv_comment);
                        Comment item = listHot.get(j);
                        StringBuilder sb = new StringBuilder();
                        sb.append(item.getStrNickName());

                        // The reply part is added only for a reply flag of 1 with a non-empty
                        // reply nickname.
                        if (item.getnIsReply() == 1 && !TextUtils.isEmpty(item.getStrReplyNickName())) {
                            sb.append(replyStr);
                            sb.append(item.getStrReplyNickName());
                        }
                        sb.append(": ");
                        sb.append(item.getStrContent());

                        String str = sb.toString();

                        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_title));
                        ForegroundColorSpan span2 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_slide));
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(str);

                        String strOld = sb.toString();
                        // The reply nickname is used for the span end only when it is non-empty,
                        // which matches the condition under which it was appended.
                        String strTemp = item.getnIsReply() == 1 ? item.getStrReplyNickName() : null;
                        String strUser = item.getStrNickName();
                        // End of the highlighted name part: the end of the last name plus one
                        // character for the colon. Without a reply, "Ann: hi" gives 0 + 3 + 1 = 4,
                        // so "Ann:" is coloured; with a 3-character replyStr and reply name "Bo",
                        // "Bo" starts at 6 and the end is 9.
                        int num = TextUtils.isEmpty(strTemp) ? strOld.indexOf(strUser) + strUser.length() + 1 : strOld.indexOf(strTemp) + strTemp.length() + 1;

                        // The span starts at the first occurrence of the nickname, which is 0
                        // because the line begins with it.
                        spanBuilder.setSpan(span1, strOld.indexOf(strUser), num, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // replyStr is recoloured with the second colour only when it occurs in the
                        // line, which happens only for replies.
                        if (strOld.indexOf(replyStr) > -1) {
                            spanBuilder.setSpan(span2, strOld.indexOf(replyStr), strOld.indexOf(replyStr) + replyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        item_tv_hotcmt.setText(spanBuilder);

                        subscriptionHolder.commentsLayout.addView(rowLayout);
                    }
                } else {
                    subscriptionHolder.commentsLayout.setVisibility(View.GONE);
                }
                // 点赞
                subscriptionHolder.likeLayout.setOnClickListener(new ClickGuardListener() {

                    // The adapter does not change like state itself; it passes the row position to
                    // the listener, if one was given, to look the item up and update it.
                    @Override
                    public void onGuardedClick(View v) {
                        if (listener != null) {
                            listener.onLikeClick(position);
                        }
                    }
                });

                // 头像
                subscriptionHolder.avatar.setOnClickListener(new OnClickListener() {

                    // Opens the author's profile with the author's id and nickname.
                    @Override
                    public void onClick(View v) {
                        openUserProfile(subscription.getnUserID(), subscription.getStrNickName());

                    }
                });

                // Opens SubActivity with FragmentID 14 and the post's topic name and topic id, and
                // runs only while the topic text is enabled.
                subscriptionHolder.topicText.setOnClickListener(new OnClickListener() {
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

                // The dialog is shared by all rows, so this handler records which post to share;
                // onClick reads shareSubscription, so the last row whose share button was tapped
                // is the one shared.
                subscriptionHolder.shareLayout.setOnClickListener(new ClickGuardListener() {

                    @Override
                    public void onGuardedClick(View v) {
                        shareSubscription = subscription;
                        shareDialog.show();
                    }
                });

                // Tapping the like count opens the user list screen (FragmentID 35) of type
                // USER_LIST_NEWS for this post's news id.
                subscriptionHolder.likeCountText.setOnClickListener(new OnClickListener() {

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

                subscriptionHolder.attentionText.setOnClickListener(new ClickGuardListener() {

                    @Override
                    public void onGuardedClick(View v) {

                        // A follow request is sent for the user's own post or for an author not
                        // followed (status other than 1); on a followed author's post the tap does
                        // nothing.
                        if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())
                                || subscription.getnUserFollowStatus() != 1) {
                            User userFollow = new User(subscription.getnUserID(), subscription.getStrNickName(), subscription.getStrPhoto());
                            userFollow.setnUserFollowStatus(subscription.getnUserFollowStatus());

                            FollowUserHelper helper = new FollowUserHelper(context, subscription.getnNewsID(), userFollow, null);
                            helper.requestFollow();
                        }
                    }
                });

                subscriptionHolder.chatLayout.setOnClickListener(new ClickGuardListener() {

                    @Override
                    public void onGuardedClick(View v) {
                    }
                });

                break;
            case VIEW_TYPE_BANNER:
                // Banner rows are hidden unless showBanner is true and the advertisement has a
                // non-empty share list.
                final Advertisement advertisement = (Advertisement) object;
                List<Discovery> shareList = advertisement.getArrShareList();
                bannerHolder.bannerList.setVisibility(View.GONE);
                if (showBanner) {
                    if (shareList != null && !shareList.isEmpty()) {
                        bannerHolder.bannerList.setVisibility(View.VISIBLE);
                        // Recomputed here with the same formula as in init, from the current
                        // screenWidth.
                        bannerTopMargin = (double) screenWidth * 3 / 100;
                        // Only a banner at list position 0 gets the top margin; the shared params
                        // are reset to 0 for banners elsewhere.
                        if (position == 0) {
                            bannerLayoutParams.topMargin = (int) bannerTopMargin;
                        } else {
                            bannerLayoutParams.topMargin = 0;
                        }
                        bannerHolder.bannerList.setLayoutParams(bannerLayoutParams);
                        // A new card adapter and item listener are set on each bind, so a recycled
                        // banner row shows the current advertisement's cards.
                        DiscoveryCardAdapter discoveryCardAdapter = new DiscoveryCardAdapter(context, shareList, R.layout.hlistitem_trip_to_harbin);
                        bannerHolder.bannerList.setAdapter(discoveryCardAdapter);
                        bannerHolder.bannerList
                                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                                    // This position is the card's index in shareList and shadows
                                    // getView's row position.
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // Only cards with a non-empty share URL navigate; other
                                        // taps do nothing.
                                        if (shareList != null && !TextUtils.isEmpty(shareList.get(position)
                                                .getStrShareUrl())) {
                                            UrlNavigator.navigate(context, shareList.get(position).getStrShareUrl());

                                            Logger.debug("data", "sUrl = " + shareList.get(position)
                                                    .getStrShareUrl());

                                        }
                                    }
                                });
                    }
                }

                break;
            case VIEW_TYPE_RESERVED_2:
                break;
            case VIEW_TYPE_RESERVED_3:
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Number of four-column rows for the given item count, rounded up: 9 gives 3, 8 gives 2 and 0
     * gives 0.
     */
    public int getRowCount(int length) {
        return length % 4 != 0 ? length / 4 + 1 : length / 4;
    }

    /**
     * Sets a GridView's height to fit four square columns over the computed rows; the view must
     * sit in a LinearLayout, because its params are cast to LinearLayout.LayoutParams.
     */
    public void setGridHeight(int length, GridView view) {
        int rows = getRowCount(length);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        MiracleApp mapp = (MiracleApp) context.getApplicationContext();
        // Screen width less 16 dp, split into four columns with integer division, times the row
        // count. If 16 dp gives 48 px on a 1080 screen, 3 rows give 258 * 3 = 774.
        params.height = (MiracleApp.getStoredScreenWidth() - DensityUtil.dipToPx(context, 16)) / 4 * rows;
        view.setLayoutParams(params);
    }

    /**
     * The post picked by the last share button tap, read by onClick; it stays null until a share
     * button is tapped.
     */
    private Subscription shareSubscription;

    @Override
    public void onClick(View v) {

        // With no post picked, the click returns before the dismiss call, so the dialog stays
        // open.
        if (shareSubscription == null) {
            return;
        }

        // A new share helper is built for each click; its setters are chained and end with share
        // on the Activity context.
        shareHelper = ShareApiImpl.create();
        // The first image URL is shared when there is one, and null otherwise.
        String image = shareSubscription.getImageList() != null && shareSubscription.getImageList().size() > 0
                ? shareSubscription.getImageList().get(0).getStrImageUrl() : null;

        // Each button id picks one SHARE_MEDIA target and passes a different last argument to
        // buildShareUrl. Three cases (tv_wxcircle, tv_wxfriend, tv_facebook) share the "#topic#"
        // text with a title and target URL; three others (tv_twitter, tv_ins, tv_weibo) append the
        // built URL to the share text instead.
        switch (v.getId()) {

            case R.id.tv_wxcircle:
                shareHelper
                        .setText("#" + shareSubscription.getStrTopic() + "#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(image)
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(),
                                String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "1"))
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0).share((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);

                break;
            case R.id.tv_wxfriend:

                shareHelper
                        .setText("#" + shareSubscription.getStrTopic() + "#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(image)
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(),
                                String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "2"))
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0).share((Activity) context, SHARE_MEDIA.WEIXIN);

                break;
            case R.id.tv_twitter:

                shareHelper
                        .setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(
                                shareSubscription.getnType(),
                                String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "5"))
                        .setImage(image)
                        .setClassId(0).share((Activity) context, SHARE_MEDIA.TWITTER);

                break;
            case R.id.tv_facebook:

                shareHelper
                        .setText("#" + shareSubscription.getStrTopic() + "#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(image)
                        .setTargetUrl(shareHelper.buildShareUrl(shareSubscription.getnType(),
                                String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "4"))
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0).share((Activity) context, SHARE_MEDIA.FACEBOOK);


                break;
            case R.id.tv_ins:

                shareHelper
                        .setText(context.getString(R.string.share_text1)
                        + shareHelper.buildShareUrl(shareSubscription.getnType(),
                                String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)),
                                "6"))
                        .setImage(image)
                        .setClassId(0).share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                break;
            case R.id.tv_weibo:

                shareHelper
                        .setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(
                                shareSubscription.getnType(),
                                String.valueOf(shareSubscription.getnNewsID()),
                                String.valueOf(MiracleApp.getUserId(context)), "3"))
                        .setImage(image)
                        .setNewsId(shareSubscription.getnNewsID())
                        .setClassId(0).share((Activity) context, SHARE_MEDIA.SINA);
                break;
        }


        // Reached for every id, including ones that match no case, so any click with a post picked
        // closes the dialog.
        shareDialog.dismiss();
    }

    /**
     * Opens the profile screen (FragmentID 44) with the user id and name.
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
     * The whole post is put in the bundle as a Serializable under "subcription_detail", and the
     * target screen is picked by post type.
     */
    private void openSubscriptionDetail(Subscription subscription) {

        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("subcription_detail", subscription);

        // Types 0, 1 and 2 map to FragmentID 1, 16 and 17; any other type leaves FragmentID out of
        // the bundle.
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
     * Receives the adapter position of the row whose like button was tapped; the implementer looks
     * up the item and updates its like state.
     */
    public interface OnLikeClickListener {
        void onLikeClick(int position);
    }

    /**
     * 是否显示代理
     */
    public void setShowAgency(boolean showAgency) {
        // Read when rows are bound and, for visibility, only when a row is inflated.
        this.showAgency = showAgency;
    }

    /**
     * Read each time a post row is bound, so the change shows on rows bound afterwards.
     */
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * 是否显示广告
     */
    public void setShowBanner(boolean showBanner) {
        // Read each time a banner row is bound; while it is false, every banner row stays hidden.
        this.showBanner = showBanner;
    }

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

}
