/*
 * Drives a mixed feed list in which each row is one of four kinds, chosen from the runtime class
 * of its item: a post, a banner-and-entrance row, a paged category grid, or a recommended-activity
 * row. getView inflates each kind once, caches its child views in a holder stored as the view tag,
 * and reuses that holder whenever the list hands back a recycled view. Post rows are bound by
 * bindSubscription and its media helpers, and they share one set of inline-video fields, so only
 * one row plays at a time and the public resume, pause and stop methods act on that row. Sharing
 * is split in two: a post's share area stores the post and opens a dialog, and the dialog sends
 * its button taps back to this adapter's onClick.
 */
package com.lanvinex.miracle.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lanvinex.miracle.listener.holder.CommentViewHolder;
import com.lanvinex.miracle.listener.holder.FeedViewHolder;
import com.lanvinex.miracle.model.ActivitySource;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.ClassifySet;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.Entrance;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.OrgActivityList;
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
import com.lanvinex.miracle.view.ConflictViewPager;
import com.lanvinex.miracle.view.GridViewCompatibleScrollView;
import com.lanvinex.miracle.view.MiraclePlayerView;
import com.lanvinex.miracle.view.ShareToFourDialog;
import com.lanvinex.miracle.view.ViewPagerIndicator;
import com.lanvinex.miracle.view.emoji.EmojiconTextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页中视频播放列表或列表中的点赞列表
 */
public class SubscriptionFeedAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Must equal the number of distinct values getItemViewType can return (0 to 3). The list
     * recycles a convertView only between rows of the same type, so adding a row kind means
     * raising this count.
     */
    private static final int TYPE_COUNT = 4;
    private static final int TYPE_SUBSCRIPTION = 0;
    private static final int TYPE_ADVERTISEMENT = 1;
    private static final int TYPE_CLASSIFY = 2;
    private static final int TYPE_ACTIVITY = 3;

    /**
     * Receives the list position rather than a post, so the receiver has to look the item up in
     * its own copy of the list.
     */
    public interface ItemLikeListener {
        void onLikeClick(int position);
    }
    private Context context;
    private List<Serializable> items;
    private ItemLikeListener itemLikeListener;
    private LinearLayout.LayoutParams actionLayoutParams;
    private int actionItemWidth;
    private LayoutInflater inflater;
    private Subscription lastSubscription;
    /**
     * Set by a share-area click and read by onClick when a dialog button is tapped. It stays null
     * until the first share click, and until then onClick returns without sharing.
     */
    private Subscription pendingShareSubscription = null;
    private ShareToFourDialog shareDialog;
    private ShareApi shareHelper;
    /**
     * Last playback offset, taken from the inline player before a hand-off to full screen or
     * passed in through setPlaybackPosition.
     */
    private long playPosition;
    private int playingVideoId;
    private int playingPosition;
    /**
     * The holder whose player was last started inline. It is compared with each newly tapped
     * holder so that the earlier player is stopped first. The player listener attached in
     * bindVideo also writes to this holder's views.
     */
    private FeedViewHolder playingHolder = null;
    private Drawable locationIcon = null;
    private boolean topicEnabled = true;

    private boolean showAgency = true;
    private boolean showDistance = true;

    private int screenWidth = 0;
    /**
     * Full screen width, with a height of 7/16 of that width. For example, a 1080 px screen gives
     * 1080*7/16 = 472 px after integer division.
     */
    RelativeLayout.LayoutParams bannerLayoutParams;

    private boolean showBanner = false;
    private boolean showClassify = false;

    /**
     * Screen width minus 32 dp. It is used both as the fixed height of a post's media area and as
     * the square decode size of its picture. For example, 1080 px at density 3 gives 1080 - 96 =
     * 984.
     */
    private int picHeight;

    /**
     * Indexed by the post's type value, 0 to 3. bindSubscription falls back to index 1 for any
     * type outside that range, and the first two entries are the same icon.
     */
    private int[] typeIconResIds = new int[]{
            R.drawable.icon_moment_comment, R.drawable.icon_moment_comment,
            R.drawable.icon_moment_vote, R.drawable.icon_moment_punch
    };
    /**
     * Indexed the same way as typeIconResIds, one entry per post type.
     */
    private int[] jobTitleResIds = new int[]{
            R.string.publish_comment, R.string.job_pic_text,
            R.string.job_vote, R.string.job_punch_card
    };

    public SubscriptionFeedAdapter(Context context, boolean topicEnabled, List<Serializable> items, ItemLikeListener itemLikeListener) {
        init(context, topicEnabled, items, itemLikeListener);
    }

    /**
     * The context is assigned first because LayoutInflater.from and the share dialog both need it.
     * The dialog is given this adapter as its click listener, which is how dialog button taps
     * reach onClick.
     */
    private void init(Context context, boolean topicEnabled, List<Serializable> items, ItemLikeListener itemLikeListener) {
        this.context = context;
        this.items = items;
        this.topicEnabled = topicEnabled;
        this.itemLikeListener = itemLikeListener;
        this.inflater = LayoutInflater.from(context);
        screenWidth = MiracleApp.getStoredScreenWidth();
        shareDialog = new ShareToFourDialog(this.context,this);
        picHeight = MiracleApp.getStoredScreenWidth() - DensityUtil.dpToPx(this.context,32);
        // Width of each action cell: 80/450 of the screen width, multiplied before dividing. For
        // example, 1080 * 80 / 450 = 192 px.
        actionItemWidth = MiracleApp.getStoredScreenWidth()* 80 / 450;
        bannerLayoutParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth*7/16);

        locationIcon = this.context.getResources().getDrawable(R.drawable.icon_location_gray);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list itself is null. A position outside the list still throws
        // from List.get.
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Subscription, Advertisement or OrgActivityList is treated as a
        // category row, and getView then casts it to ClassifySet. Only those four item classes may
        // therefore be placed in the list.
        return items.get(position) instanceof Subscription ?TYPE_SUBSCRIPTION :
                items.get(position) instanceof Advertisement ? TYPE_ADVERTISEMENT :
                    items.get(position) instanceof OrgActivityList ? TYPE_ACTIVITY
                        : TYPE_CLASSIFY;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row type decides both which layout is inflated and which holder class is expected in
        // a recycled view's tag.
        int type = getItemViewType(position);
        View view = convertView;

        FeedViewHolder holder = null;
        BannerHolder bannerHolder = null;
        ClassifyHolder classifyHolder = null;
        CommentViewHolder holderAct = null;
        // First use of a row view: inflate the layout for its type, look up its children once, and
        // store them in a holder kept as the view tag.
        if (view == null) {
            if (type == TYPE_SUBSCRIPTION){
                view = inflater.inflate(R.layout.item_subcription, parent, false);
                holder = new FeedViewHolder();
                holder.coverImage = (SimpleDraweeView) view.findViewById(R.id.riv_surface);
                holder.player = (MiraclePlayerView) view.findViewById(R.id.miracle_player);

                holder.nickname = (TextView) view.findViewById(R.id.tv_name);
                holder.time = (TextView) view.findViewById(R.id.tv_moment_name);
                holder.title = (TextView) view.findViewById(R.id.tv_time);
                holder.summary = (TextView) view.findViewById(R.id.tv_time_self);
                holder.source = (TextView) view.findViewById(R.id.tv_like);
                holder.likeCount = (TextView) view.findViewById(R.id.tv_share);
                holder.commentCount = (TextView) view.findViewById(R.id.tv_like_number);

                holder.shareCount = (TextView) view.findViewById(R.id.tv_attention);
                holder.viewCount = (TextView) view.findViewById(R.id.tv_commentnum);

                holder.content = (EmojiconTextView) view.findViewById(R.id.tv_content);
                holder.reply = (EmojiconTextView) view.findViewById(R.id.tv_content_only_content);
                holder.topicName = (TextView) view.findViewById(R.id.tv_chat);
                holder.tagText = (TextView) view.findViewById(R.id.tv_type);
                holder.duration = (TextView) view.findViewById(R.id.tv_agency);
                holder.location = (TextView) view.findViewById(R.id.tv_distance);

                holder.avatar = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                holder.playIcon = (ImageView) view.findViewById(R.id.item_riv_sex);

                holder.headerLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
                holder.commentLayout = (LinearLayout) view.findViewById(R.id.ll_like);
                holder.overlayLayout = (RelativeLayout) view.findViewById(R.id.rl_like);
                holder.mediaContainer = (RelativeLayout) view.findViewById(R.id.rl_pic);
                holder.divider = view.findViewById(R.id.icon_subcription_view);

                // Each newly inflated post row starts with its media area at picHeight. Later,
                // bindPic sets that height again and bindText changes it to wrap its content.
                ViewGroup.LayoutParams paramp = holder.mediaContainer.getLayoutParams();
                paramp.height = picHeight;
                holder.mediaContainer.setLayoutParams(paramp);
                // Only evaluated when a row is inflated, so setShowAgency has to be called before
                // rows are first created for the change to affect their visibility.
                holder.duration.setVisibility(showAgency ? View.VISIBLE:View.GONE);

                holder.infoLayout = (LinearLayout) view.findViewById(R.id.item_sub_llyt);
                holder.footerLayout = (LinearLayout) view.findViewById(R.id.llyt_chat);
                holder.actionLayout = (LinearLayout) view.findViewById(R.id.llyt_like);
                holder.imageLayout = (LinearLayout) view.findViewById(R.id.llyt_type);
                holder.topicLayout = (LinearLayout) view.findViewById(R.id.llyt_share);
                holder.bottomLayout = (LinearLayout) view.findViewById(R.id.attention_layout);
                holder.controlLayout = (RelativeLayout) view.findViewById(R.id.recommend_rl);

                holder.tagLayout = (LinearLayout) view.findViewById(R.id.act_moment_source_llyt);
                holder.moreText = (TextView) view.findViewById(R.id.act_moment_source_tv);

                view.setTag(holder);
            }else if (type == TYPE_ADVERTISEMENT){

                view = inflater.inflate(R.layout.item_banner, parent, false);
                bannerHolder = new BannerHolder();

                bannerHolder.indicator = (ViewPagerIndicator) view.findViewById(R.id.item_sub_banner_vpi);
                bannerHolder.gridView = (GridViewCompatibleScrollView) view.findViewById(R.id.official_activity_gv);

                view.setTag(bannerHolder);
            }else if (type == TYPE_CLASSIFY){
                view = inflater.inflate(R.layout.item_classify,parent,false);
                classifyHolder = new ClassifyHolder();

                classifyHolder.indicator = (ViewPagerIndicator) view.findViewById(R.id.select_classify_vpi);
                view.setTag(classifyHolder);
            }else if (type == TYPE_ACTIVITY){
                view = inflater.inflate(R.layout.item_activity_recommend, parent, false);
                holderAct = new CommentViewHolder();
                holderAct.nameView = (TextView) view.findViewById(R.id.item_act_recommend_tv_title);
                holderAct.avatarView = (SimpleDraweeView) view.findViewById(R.id.item_act_recommend_sdv_photo);
                holderAct.timeView = (TextView) view.findViewById(R.id.item_act_recommend_tv_address);
                holderAct.contentView = (TextView) view.findViewById(R.id.item_act_recommend_tv_people);
                view.setTag(holderAct);
            }
        } else {
            if (type == TYPE_SUBSCRIPTION){
                holder = (FeedViewHolder) view.getTag();
            }else if (type == TYPE_ADVERTISEMENT){
                bannerHolder = (BannerHolder) view.getTag();
            } else if (type == TYPE_CLASSIFY){
                classifyHolder = (ClassifyHolder) view.getTag();
            } else if (type == TYPE_ACTIVITY){
                holderAct = (CommentViewHolder) view.getTag();
            }
        }

        Object info = items.get(position);

        if (type == TYPE_SUBSCRIPTION){
            final Subscription subscription = (Subscription) info;
            final FeedViewHolder feedHolder = holder;
            holder.infoLayout.setVisibility(View.VISIBLE);
            // A value of 2 marks a video post. The first video entry is read without a check, so
            // such posts must carry a non-empty video list.
            if (subscription.getnHaveVideo() == 2) {
                final String videoUrl = subscription.getArrVideoList().get(0).getStrVideoUrl();

                // The first tap plays the video inline in this row. A tap while it is playing
                // hands playback over to the full-screen player.
                holder.player.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stops whichever other row is playing, so at most one inline player runs
                        // at a time.
                        if (playingHolder != null && !playingHolder.equals(feedHolder)) {
                            stopPlayer();
                        }
                        //判断是时候播放视频
                        if (!feedHolder.player.isPlaying()) {
                            feedHolder.player.startPlayer(videoUrl);
                            // Records the row that now owns inline playback, which the public
                            // pause, resume and stop methods rely on.
                            playingHolder = feedHolder;
                            playingVideoId = subscription.getArrVideoList().get(0).getnVideoID();
                            playingPosition = position;
                        }else{
                            // 正在播放时转到全屏播放器，从当前位置继续
                            playPosition = feedHolder.player.getCurrentPosition();
                            long startPosition = playPosition;
                            feedHolder.player.releasePlayer();
                            playVideo(subscription, startPosition);
                            Log.i("TextureViewListener", "unlock");
                        }
                    }
                });
            }
            else
            {
                // Non-video posts hide the player view, so a recycled row that last showed a video
                // does not keep it visible.
                holder.player.setVisibility(View.GONE);
            }

            bindSubscription(holder, subscription, position, parent);

        }else if (type == TYPE_ADVERTISEMENT) {

                Advertisement ads = (Advertisement) info;
                ViewPager pager = bannerHolder.indicator.getViewPager();

                List<Discovery> arrDiscoverys = ads.getArrShareList();
                // The banner is filled only when banners are switched on and the post has share
                // entries. This branch never hides the indicator, so otherwise it keeps the
                // visibility from the layout or from an earlier binding.
                if (showBanner && arrDiscoverys!=null && !arrDiscoverys.isEmpty()){
                    bannerHolder.indicator.setVisibility(View.VISIBLE);
                    bannerHolder.indicator.setInLayoutParam(bannerLayoutParams);
                    bannerHolder.indicator.enableAutoScroll(true);
                    HeadViewPagerAdapter adapter = new HeadViewPagerAdapter(context, arrDiscoverys);
                    pager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Keeping every banner page alive means auto-scrolling through them does not
                    // rebuild pages that are off screen.
                    pager.setOffscreenPageLimit(ads.getArrShareList().size());
                    bannerHolder.indicator.updateIndicator();

            }

            List<Entrance> entrances = ads.getArrEntrance();
            // The entrance grid is filled only when this row sits at position 0 in the list.
            if ( entrances!=null&&position == 0){
                EntranceAdapter mEntranceAdapter = new EntranceAdapter(context, entrances);
                bannerHolder.gridView.setAdapter(mEntranceAdapter);
            }
        }else if(type ==TYPE_CLASSIFY){

            ViewPagerIndicator indicator = classifyHolder.indicator;
            indicator.enableAutoScroll(true);
            final List<Classify> classifies = ((ClassifySet) info).getGoodClassifyListd();

            // The lookup runs on a background executor and writes translated names into the same
            // Classify objects. The pager below is built at once from those objects, so names read
            // before the loop reaches them are the stored ones.
            translateClassifies(classifies, new ClassifyTranslateCallback() {
                @Override
                public void onDone() {
                }
            });

                // When the switch is off or the list is null or empty, this branch leaves the
                // indicator's visibility as the layout or an earlier binding set it.
                if (showClassify && classifies !=null && !classifies.isEmpty()){

                    classifyHolder.indicator.setVisibility(View.VISIBLE);

                    // 每页8个分类
                    List<List<Classify>> fragmentList = new ArrayList<>();
                    // Page count is size/8 rounded up. For example, 19 categories give 2 + 1 = 3
                    // pages, sliced below as [0,8), [8,16) and [16,19).
                    final int classifySize = classifies.size() / 8 + ((classifies.size() % 8 == 0) ? 0 : 1);
                    for (int i = 0; i < classifySize; i++) {
                        int toVisibilityIdx = (i + 1) * 8;
                        // Clamps the last page so subList never reads past the end of the list.
                        if (toVisibilityIdx > classifies.size())
                            toVisibilityIdx = classifies.size();
                        // subList returns views backed by the original list, so the pages show the
                        // same Classify objects that the translation task updates.
                        fragmentList.add(classifies.subList(i * 8, toVisibilityIdx));
                    }

                    ConflictViewPager pager2 = (ConflictViewPager) indicator.getViewPager();
                    pager2.setIsNeedToMeasure(true);


                    ClassifyViewPagerGridAdapter adapter = new ClassifyViewPagerGridAdapter(context,fragmentList);
                    pager2.setAdapter(adapter);
                    indicator.updateIndicator();

                    pager2.getAdapter().notifyDataSetChanged();
                    pager2.setCurrentItem(0);
                    // Keeps every category page alive, in the same way as the banner pager above.
                    pager2.setOffscreenPageLimit(fragmentList.size());

                }

        }
        else if (type == TYPE_ACTIVITY) {
            bindActivity(holderAct, info);
        }

         return view;
    }

    /**
     * Leaves the row's old contents in place when the item is not an OrgActivityList or has no
     * activity info. Null name and address are shown as empty text, and the attention count is
     * shown as a plain number.
     */
    private void bindActivity(CommentViewHolder holder, Object info) {
        OrgActivityList activity = null;
        try {
            activity = (OrgActivityList) info;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        ClubActivity clubActivity = activity.getOrgActInfo();
        if (clubActivity == null) return;

        holder.nameView.setText(clubActivity.getStrName() == null ? "" : clubActivity.getStrName());
        FrescoHelper.attachController(holder.avatarView, FrescoHelper.buildController(clubActivity.getStrPhoto()));
        holder.timeView.setText(clubActivity.getStrAddress() == null ? "" :clubActivity.getStrAddress());
        holder.contentView.setText(String.valueOf(clubActivity.getnAttrention()));

    }

    /**
     * Binds every part of a post row. Because rows are recycled, each view whose state depends on
     * the post has to be set in every branch, otherwise it keeps the previous post's state.
     */
    private void bindSubscription(final FeedViewHolder holder, final Subscription subscription, final int position, ViewGroup parent) {

        // One LayoutParams object, taken from actionLayout, is given to all four action cells, so
        // they share the same width and the same object.
        actionLayoutParams = (LinearLayout.LayoutParams) holder.actionLayout.getLayoutParams();
        actionLayoutParams.width = actionItemWidth;

        holder.actionLayout.setLayoutParams(actionLayoutParams);
        holder.footerLayout.setLayoutParams(actionLayoutParams);
        holder.imageLayout.setLayoutParams(actionLayoutParams);
        holder.topicLayout.setLayoutParams(actionLayoutParams);

        // The official badge is shown only when the post's official flag is 1.
        holder.controlLayout.setVisibility(subscription.getnIsOfficial()==1?View.VISIBLE:View.GONE);


        Drawable rightIcon=null;

        holder.bottomLayout.setVisibility(View.VISIBLE);

        //1.表示已经关注，显示背景
        if (subscription.getnUserFollowStatus() == 1){

            int hLayout = DensityUtil.dpToPx(context, 5);
            int vLayout = DensityUtil.dpToPx(context, 13);
            holder.bottomLayout.setPadding(hLayout,vLayout,hLayout,vLayout);
            holder.shareCount.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
            holder.shareCount.setText(context.getResources().getString(R.string.info_attention_no));
            holder.shareCount.setClickable(false);
            holder.shareCount.setBackground(context.getResources().getDrawable(R.drawable.bg_gray_no_line_corner));
            rightIcon = context.getResources().getDrawable(R.drawable.icon_moment_added_gray);
            holder.summary.setVisibility(View.GONE);

        }else {
            //是自己，则取消关注和背景
            if (String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId())){
                holder.bottomLayout.setVisibility(View.INVISIBLE);
                holder.summary.setVisibility(View.VISIBLE);

                holder.summary.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
            }else{

                // Any other author gets the white, clickable follow button with its add icon.
                holder.bottomLayout.setBackgroundDrawable(null);

                int hlayout = DensityUtil.dpToPx(context, 5);
                int vlayout = DensityUtil.dpToPx(context, 13);
                holder.bottomLayout.setPadding(hlayout, vlayout, hlayout, vlayout);

                holder.shareCount.setBackground(context.getResources().getDrawable(R.drawable.selector_add_group));
                holder.shareCount.setClickable(true);
                holder.shareCount.setTextColor(context.getResources().getColor(R.color.white));
                holder.shareCount.setText(context.getResources().getString(R.string.moment_attention));
                holder.title.setTextColor(context.getResources().getColor(R.color.text_moment_gray));
                holder.summary.setVisibility(View.GONE);

                rightIcon = context.getResources().getDrawable(R.drawable.icon_add_white_32);
            }
        }

        // Puts the icon chosen above on the button's left side. A null icon clears one left over
        // from a recycled row.
        holder.shareCount.setCompoundDrawablesWithIntrinsicBounds(rightIcon, null, null, null);


        final String typeTag = subscription.getStrTopic();
        holder.time.setText(TextUtils.isEmpty(typeTag) ? "" : typeTag);
        holder.time.setVisibility(TextUtils.isEmpty(typeTag) ? View.GONE : View.VISIBLE);
        // When topicEnabled is false the topic label is disabled, so the click listener bound to
        // it near the end of this method does not fire.
        holder.time.setEnabled(topicEnabled);

        List<ActivitySource> mActivitySources =  subscription.getActivitySource();

        // When the post has activity sources, the first source's category name is shown and the
        // topic label is hidden, so the activity tag takes the topic's place.
        if (mActivitySources==null || mActivitySources.size()==0){
            holder.tagLayout.setVisibility(View.GONE);
        }else{
            holder.tagLayout.setVisibility(View.VISIBLE);
            if (mActivitySources.size()>0)
                holder.moreText.setText(mActivitySources.get(0).getStrClassifyName());

            holder.time.setVisibility(View.GONE);

        }

        String nickname = subscription.getStrNickName();
        holder.nickname.setText(nickname);

        holder.likeCount.setVisibility(View.VISIBLE);

        holder.topicLayout.setVisibility(View.VISIBLE);
        holder.topicName.setVisibility(View.GONE);
        holder.footerLayout.setVisibility(View.GONE);

        // Local posts show a fixed string in place of the agency name. The text is only set while
        // the agency field is switched on.
        if (showAgency) {
            if (subscription.isLocal()) {
                holder.duration.setText(context.getString(R.string.video_can_not_be_checked_without_myself));
            } else {
                holder.duration.setText(subscription.getStrAgencyName());
            }
        }

        int distance = subscription.getnDistance();
        // A distance of 0 hides the field, as does switching distance off.
        if ((distance != 0) && showDistance) {
            holder.location.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            if (distance < 1000) {
                sb.append(distance);
                sb.append("");
            } else {
                // Values from 1000 up are divided by 1000 and rounded half-up to one decimal. For
                // example, 1250 gives 1.25, which rounds to 1.3, and 1049 gives 1.049, which
                // rounds to 1.0. Going through BigDecimal.valueOf rounds the decimal form of the
                // double.
                double distan = (double) subscription.getnDistance() / 1000;
                BigDecimal b1 = BigDecimal.valueOf(distan);
                double f2 = b1.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                sb.append(f2);
                sb.append("");
            }
            holder.location.setText(sb);
        } else {
            holder.location.setVisibility(View.GONE);
        }
        // Gender 1 and gender 2 each get an icon on the right of the name. Any other value clears
        // the icon so it does not carry over from a recycled row.
        if (subscription.getnGender() == 1) {
            Drawable boysIcon = context.getResources().getDrawable(
                    R.drawable.ic_man);
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, boysIcon, null);
        } else if (subscription.getnGender() == 2) {
            Drawable galsIcon = context.getResources().getDrawable(
                    R.drawable.ic_girl);
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, galsIcon, null);
        } else {
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Current Unix time in whole seconds, truncated to int. It is shared by the two
        // relative-time labels below so both show the same text.
        int nowTime = (int) (System.currentTimeMillis() / 1000);
        holder.title.setText(DateTimeUtils.describeRelativeTime(nowTime, subscription.getnTime()));
        holder.summary.setText(DateTimeUtils.describeRelativeTime(nowTime, subscription.getnTime()));


        // 获取是否赞了本帖子，显示状态
        Drawable likeDrawable = context.getResources().getDrawable(subscription.getnUserGoodStatus() == 1 ?
                R.drawable.icon_moment_liked : R.drawable.icon_moment_no_like);
        // setCompoundDrawables uses the drawable's own bounds without changing them, so the bounds
        // are set here first. Without them the icon would be drawn with zero size.
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        holder.source.setCompoundDrawables(likeDrawable, null, null, null);

        int goodCount = subscription.getnGoodCount();

        // Counts above 999 become empty text. For example, 1000 gives "". The like label also goes
        // blank at 0, while the tappable count next to it shows "0".
        String goodCountText = goodCount > 999 ? "" : String.valueOf(goodCount);

        if (goodCount > 0)
            holder.source.setText(goodCountText);
        else
            holder.source.setText("");

        holder.commentCount.setText(goodCountText);

        // Post types 0 to 3 pick their own icon and any other type uses index 1. For example, type
        // 5 gets typeIconResIds[1].
        Drawable typeTagDrawable = context
                .getResources()
                .getDrawable(
                        typeIconResIds[subscription.getnType() <= 3 && subscription.getnType() >= 0 ? subscription
                                .getnType() : 1]);


        if (typeTagDrawable != null) {
            typeTagDrawable.setBounds(0, 0, typeTagDrawable.getMinimumWidth(),
                    typeTagDrawable.getMinimumHeight());
        }

        // A comment count of zero shows no number next to the type icon.
        if (subscription.getnCommentCount() > 0)
            holder.tagText.setText(subscription.getnCommentCount() + "");
        else
            holder.tagText.setText("");

        holder.tagText.setCompoundDrawables(typeTagDrawable, null, null, null);


        final List<ImageList> imageLists = subscription.getImageList();
        // An image list takes priority over a video: a post that has both is bound as a picture.
        // Posts with neither are bound as text only.
        boolean isImageListEmpty = imageLists == null || imageLists.isEmpty();

        /* 绑定图片 */
        if (!isImageListEmpty)
            bindPic(imageLists.get(0).getStrImageUrl(), subscription.getStrContent(), holder);
        else if (subscription.getnHaveVideo() == 2) {
            List<VideoList> videoLists = subscription.getArrVideoList();
            // Reads the first video's thumbnail. The video flag is taken to mean the list is not
            // empty.
            String surface = videoLists.get(0)
                    .getStrThumbImage();
            Logger.debug("data","ThumbImage()"+videoLists.get(0).getStrThumbImage());
            bindVideo(surface, subscription.getStrContent(), holder);
        } else
            bindText(subscription.getStrContent(), holder);

        // A post with a link opens that link. Any other post opens its detail screen with a
        // transition from the tapped view.
        holder.mediaContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = subscription.getStrUrl();
                if (!TextUtils.isEmpty(url)) {
                    UrlNavigator.navigate(context, url);
                } else {
                    openDetail(subscription, v);
                }
            }
        });


        // The author's photo goes into coverImage, and a tap on it (bound below for non-local
        // posts) opens the author's profile.
        FrescoHelper.loadUrl(subscription.getStrPhoto(), holder.coverImage);

        /* 绑定点赞 */
        List<User> goodUserLists = new ArrayList<User>();

        // Copies at most the first 7 users who liked the post. For example, a list of 12 yields 7
        // avatars.
        List<User> userGoodList = subscription.getArrUserGoodList();
        if (userGoodList != null ) {
            int size = userGoodList.size() > 7 ? 7:userGoodList.size();
           for(int i = 0;i< size;i++)
                goodUserLists.add(userGoodList.get(i));
        }

        if (goodUserLists.size() > 0) {
            holder.overlayLayout.setVisibility(View.VISIBLE);
            // Old avatars are removed before new ones are added, because a recycled row still
            // holds the previous post's avatars.
            holder.commentLayout.removeAllViews();
            for (int i = 0; i < goodUserLists.size(); i++) {
                if (i == 8)
                    break;
                final User user = goodUserLists.get(i);
                View linearLayout = null;
                linearLayout = inflater
                        .inflate(R.layout.item_layout_text_like, parent, false);
                SimpleDraweeView portrait = (SimpleDraweeView) linearLayout
                        .findViewById(R.id.riv_like_surface);

                // A loading placeholder is shown first. It is replaced by the user's photo,
                // decoded at 31 dp square, only when the user has a non-empty photo URL.
                FrescoHelper.loadResource(R.drawable.icon_surface_loading,portrait);
                if (user.getStrPhoto() != null && !"".equals(user.getStrPhoto())) {
                    FrescoHelper.attachController(portrait, FrescoHelper.buildResizedController(
                            user.getStrPhoto(),
                            DensityUtil.dpToPx(context, 31), DensityUtil.dpToPx(context, 31)));
                }

                // Each avatar gets its index as its view id, which is unique only within this row.
                portrait.setId(i);
                portrait.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(user.getnUserID(), user.getStrNickName());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                holder.commentLayout.addView(linearLayout, params);
            }
        }else
            holder.overlayLayout.setVisibility(View.GONE);

        // The comment-count line appears only when there is at least one comment. Its text comes
        // from a format string that takes the count.
        holder.viewCount.setVisibility(subscription.getnCommentCount()>0?View.VISIBLE:View.GONE);
        holder.viewCount.setText(context.getResources().getString(R.string.moment_comment_num, String.valueOf(subscription.getnCommentCount())));


        /* 绑定评论 */
        List<Comment> commentArrayList = new ArrayList<>();
        List<Comment> commentLists = subscription.getArrCommentList();
        
        String reply = context.getResources().getString(R.string.moment_reply);
        
        // Cleared on every bind, even when the post has no comments, so a recycled row never shows
        // the previous post's comments.
        holder.headerLayout.removeAllViews();
        if (commentLists != null) {

            // At most the first 3 comments are shown under the post.
            int size = commentLists.size() > 3 ? 3 :commentLists.size();
            for(int i=0;i<size;i++){
            	commentArrayList.add(commentLists.get(i));
            }
        }


        if (commentArrayList.size() > 0) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < commentArrayList.size(); i++) {
                View comLayout = inflater
                        .inflate(R.layout.item_layout_text_comment, parent, false);
                TextView tv_comment = (TextView) comLayout.findViewById(R.id.tv_comment);
                Comment mComment = commentArrayList.get(i);
                StringBuilder builder = new StringBuilder();
                // Builds the text "nick: content", or, for a reply with a reply-to name, nick
                // followed by the reply word, the reply-to name, a colon and the content.
                builder.append(mComment.getStrNickName());

                if (mComment.getnIsReply() == 1 && !TextUtils.isEmpty(mComment.getStrReplyNickName())) {
                    builder.append(reply);
                    builder.append(mComment.getStrReplyNickName());

                }
                builder.append(": ");
                builder.append(mComment.getStrContent());


                ForegroundColorSpan blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_title));
                ForegroundColorSpan himLayout_replySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_top_slide));


                SpannableStringBuilder textSp = new SpannableStringBuilder(builder.toString());

                StringBuilder textBuilder = new StringBuilder(textSp.toString());
                String subString = textBuilder.toString();
                String replyNick = mComment.getStrReplyNickName();
                String nick = mComment.getStrNickName();

                // End of the dark span: just past the colon after the last name. For example, nick
                // "Ann" with content "hi" gives "Ann: hi", and the end is 0 + 3 + 1 = 4, covering
                // "Ann:". For a reply, the end is measured from the reply-to name, so both names
                // and the reply word are darkened.
                int strLength  = 0;
                if (mComment.getnIsReply() != 1 || TextUtils.isEmpty(replyNick))
                    strLength = subString.indexOf(nick)+nick.length()+1;
                else
                    strLength =subString.indexOf(replyNick)+replyNick.length()+1;


                textSp.setSpan(blackSpan,
                        subString.indexOf(nick),
                        strLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The reply word gets its own colour on top of the dark span. indexOf searches the
                // whole line, so the first place the word appears is the one coloured.
                if (subString.indexOf(reply) > -1) {
                    textSp.setSpan(himLayout_replySpan,
                            subString.indexOf(reply),
                            subString.indexOf(reply) + reply.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tv_comment.setText(textSp);
                holder.headerLayout.addView(comLayout);
            }
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        // Only non-local posts get working action handlers. Local posts have the same cells made
        // non-clickable and given transparent backgrounds.
        if (!subscription.isLocal()) {
            holder.imageLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops the row that is playing inline before leaving for the detail screen.
                    // playingHolder itself is kept.
                    if (playingHolder != null) {
                        playingHolder.player.stopPlayer();
                    }

                    openDetail(subscription, v);
                }
            });

            /* 绑定点赞的点击事件 */
            holder.actionLayout.setOnClickListener(new ClickGuardListener() {

                @Override
                public void onGuardedClick(View v) {
                    // Passes the row position to the listener. The like state shown in this row
                    // only changes when the list is bound again.
                    if (itemLikeListener != null)
                        itemLikeListener.onLikeClick(position);
                }
            });
            holder.coverImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(subscription.getnUserID(), subscription.getStrNickName());
                }
            });

            /* 绑定转发的点击事件 */
            holder.topicLayout.setOnClickListener(new ClickGuardListener() {

                @Override
                public void onGuardedClick(View v) {
                    // The post has to be stored before the dialog opens, because the dialog's
                    // button taps reach onClick, which reads only this field.
                    pendingShareSubscription = subscription;
                    shareDialog.show();
                }
            });



            /*点赞数，打开点赞用户列表*/
            holder.commentCount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the like list for this post as fragment id 35 inside SubActivity,
                    // keyed by the post's news id.
                    Intent intent = new Intent();
                    intent.setClass(context, SubActivity.class);
                    intent.putExtra("FragmentID", 35);
                    intent.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
                    intent.putExtra("user_list_news_id", subscription.getnNewsID());
                    context.startActivity(intent);
                }
            });

             holder.footerLayout.setOnClickListener(new ClickGuardListener() {
                @Override
                public void onGuardedClick(View v) {
                }
            });
        } else {
            holder.actionLayout.setClickable(false);
            holder.coverImage.setClickable(false);
            holder.topicLayout.setClickable(false);

            holder.commentCount.setClickable(false);
            holder.footerLayout.setClickable(false);
            holder.imageLayout.setClickable(false);

            holder.actionLayout.setBackgroundResource(R.color.tran);
            holder.imageLayout.setBackgroundResource(R.color.tran);
            holder.footerLayout.setBackgroundResource(R.color.tran);

            holder.topicLayout.setBackgroundResource(R.color.tran);
        }


        // Opens the topic's post list with the topic name and id. This is bound for local posts
        // too and is held back only by the enabled state set earlier.
        holder.time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tempIntent = new Intent(context, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 14);
                bundle.putString("subcription_type", subscription.getStrTopic());
                bundle.putInt("subcription_topic_id", subscription.getnTopicID());
                tempIntent.putExtras(bundle);
                context.startActivity(tempIntent);
            }
        });

        // 关注按钮
        holder.shareCount.setOnClickListener(new ClickGuardListener() {

            @Override
            public void onGuardedClick(View v) {
                // Sends a follow request for one's own post or for an author not yet followed.
                // When the author is already followed, a click does nothing. The row's button is
                // not updated here.
                if(String.valueOf(subscription.getnUserID()).equals(NetClient.getUserId()) || subscription.getnUserFollowStatus() != 1){
                    User user = new User(subscription.getnUserID(), subscription.getStrNickName(), subscription.getStrPhoto());
                    user.setnUserFollowStatus(subscription.getnUserFollowStatus());
                    new FollowUserHelper(context,subscription.getnNewsID(), user, null).requestFollow();
                }
            }
        });

        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("FragmentID", 105);
                Logger.debug("-------->",""+subscription.getActivitySource().size());
                // Uses the first activity source's category id. The tag can only be tapped while
                // it is visible, and it is visible only when that list is non-empty.
                bundle.putLong(GroupDetailPresenter.classifyIdKey, subscription.getActivitySource().get(0).getnClassifyID());
                Intent intent = new Intent();
                intent.setClass(context,SubActivity.class);
                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });
    }

    /**
     *  获取gridview显示行数
     *  size 数据的大小
     */
    public int getRowCount(int size) {

        // Row count for a four-column grid, which is size/4 rounded up. For example, 9 items give
        // 3 rows, 8 give 2, and 0 give 0.
        int per_row_count = 4;
        int row_count;
        if (size % per_row_count != 0) {
            row_count = size / per_row_count + 1;
        } else {
            row_count = size / per_row_count;
        }
        return row_count;
    }

    /**
     *  设置GridView的高度
     */
    public void setGridHeight(int size,GridView gridView){
        int row_height=0;
        row_height = getRowCount(size);
        // The grid must sit inside a LinearLayout, otherwise this cast throws.
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) gridView.getLayoutParams();
        // Each row is as tall as one column is wide: (screen width - 16 dp)/4, divided before
        // multiplying by the rows. For example, 1080 px at density 3 gives (1080 - 48)/4 = 258,
        // and 3 rows make 774 px.
        lp.height = (MiracleApp.getStoredScreenWidth()-DensityUtil.dpToPx(context,16))/4 * row_height;
        gridView.setLayoutParams(lp);
    }

    /**
     * Opens the profile screen as fragment id 44, passing the user id and nickname under the keys
     * that screen reads.
     */
    private void openUserProfile(int id, String name) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", id);
        bundle.putString("rcname", name);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     *
     * @param url 图片地址
     * @param text 内容
     * @param holder holder
     */
    private void bindPic(String url, String text, FeedViewHolder holder) {
        // Size, background and image load are applied only when there is a URL. The caption is
        // always shown in content and the text-only reply view is hidden.
        if (!TextUtils.isEmpty(url)) {

            ViewGroup.LayoutParams paramp = holder.mediaContainer.getLayoutParams();
            paramp.height = picHeight;
            holder.mediaContainer.setLayoutParams(paramp);
            holder.mediaContainer.setBackgroundResource(R.color.bg_pic_background);

            holder.avatar.setVisibility(View.VISIBLE);

            // Clears the bitmap left by a recycled row before the new controller loads, so the old
            // picture does not flash.
            holder.avatar.setImageBitmap(null);

            // Decodes the picture at picHeight by picHeight, matching the square media area.
            FrescoHelper.attachController(holder.avatar, FrescoHelper.buildResizedController(url, picHeight, picHeight));

            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(text);
        holder.reply.setVisibility(View.GONE);
    }

    private void bindVideo(String url,String text, FeedViewHolder holder) {

        if (!TextUtils.isEmpty(url)) {
            // The listener below writes to playingHolder, the row started by the last tap, not to
            // the holder passed in. It hides the caption and divider while loading and playing,
            // and shows them again on end or error.
            holder.player.setStaticPic(url);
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
            // The player is a square as wide as the screen.
            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            holder.player.setLayoutParams(playerParams);
        }
        holder.player.setVisibility(View.VISIBLE);
        holder.avatar.setVisibility(View.GONE);
        holder.content.setVisibility(View.VISIBLE);
        holder.content.setText(text);
        holder.divider.setVisibility(View.VISIBLE);
        holder.reply.setVisibility(View.GONE);

    }

    /**
     * Text-only posts put their text in the reply view, shrink the media area to wrap it, and use
     * a white background, hiding the picture, divider and caption.
     */
    private void bindText(String text, FeedViewHolder holder) {
        holder.avatar.setVisibility(View.GONE);

        ViewGroup.LayoutParams paramText = holder.mediaContainer.getLayoutParams();
        paramText.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.mediaContainer.setLayoutParams(paramText);
        holder.mediaContainer.setBackgroundResource(R.color.white);

        holder.divider.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.reply.setVisibility(View.VISIBLE);
        holder.reply.setText(text);
    }

    /**
     * Handles the share dialog's buttons. It takes the picture from the first video thumbnail for
     * video posts, or the first image otherwise, then builds text, title and target URL for the
     * chosen button. The dialog is dismissed after any tap, known or not. The context is cast to
     * Activity here, so the adapter must be created with an Activity.
     */
    @Override
    public void onClick(View v) {
        if (pendingShareSubscription == null)
            return;

        String image = null;
        String content;
        String appName;

        // A new share helper is created for each tap, so settings from an earlier share are not
        // carried over.
        shareHelper = ShareApiImpl.create();
        if(pendingShareSubscription.getnHaveVideo() ==2){
            if (pendingShareSubscription.getArrVideoList() != null && pendingShareSubscription.getArrVideoList().size() > 0)
                image = pendingShareSubscription.getArrVideoList().get(0).getStrThumbImage();
        }else{
            if (pendingShareSubscription.getImageList() != null && pendingShareSubscription.getImageList().size() > 0)
                image = pendingShareSubscription.getImageList().get(0).getStrImageUrl();
        }

        // Video posts use a template wrapped around the author's nickname. All other posts share
        // their topic wrapped in hash marks.
        if (pendingShareSubscription.getnHaveVideo() == 2)
            content = context.getString(R.string.share_content1) + pendingShareSubscription.getStrNickName() + context.getString(R.string.share_content2);
        else
            content ="#"+pendingShareSubscription.getStrTopic() + "#";


        if (pendingShareSubscription.getnHaveVideo() == 2)
            appName = context.getString(R.string.share_text1);
        else
            appName = context.getString(R.string.share_text1);

        String sinaText ;

        // Text for the targets that take the link inside the body: a video post's own content plus
        // a suffix, or a fixed string for other posts.
        if (pendingShareSubscription.getnHaveVideo() == 2)
            sinaText = pendingShareSubscription.getStrContent()+context.getString(R.string.share_weibo);
        else {
            sinaText = context.getString(R.string.share_text1);
        }


        // Each button gets a share URL built from the post type, news id, current user id and a
        // different code string. Some targets take the URL as a separate field and others append
        // it to the text.
        switch (v.getId()) {
            case R.id.tv_wxfriend:
                shareHelper.setText(content)
                        .setTitle(appName)
                        .setImage(image)
                        .setTargetUrl(shareHelper.buildShareUrl(pendingShareSubscription.getnType(), String.valueOf(pendingShareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "2"))
                        .setNewsId(pendingShareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_wxcircle:
                shareHelper.setText(content)
                        .setTitle(appName)
                        .setImage(image)
                        .setTargetUrl(shareHelper.buildShareUrl(pendingShareSubscription.getnType(), String.valueOf(pendingShareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "1"))
                        .setNewsId(pendingShareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.tv_weibo:
                shareHelper.setText(sinaText + shareHelper.buildShareUrl(pendingShareSubscription.getnType(), String.valueOf(pendingShareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "3"))
                        .setImage(image)
                        .setNewsId(pendingShareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.SINA);
                break;

            case R.id.tv_facebook:
                shareHelper.setText("#"+pendingShareSubscription.getStrTopic() +"#")
                        .setTitle(context.getString(R.string.share_text1))
                        .setImage(image)
                        .setTargetUrl(shareHelper.buildShareUrl(pendingShareSubscription.getnType(), String.valueOf(pendingShareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "4"))
                        .setNewsId(pendingShareSubscription.getnNewsID())
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.FACEBOOK);
                break;
            case R.id.tv_ins:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(pendingShareSubscription.getnType(), String.valueOf(pendingShareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "6"))
                        .setImage(image)
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                break;
            case R.id.tv_twitter:
                shareHelper.setText(context.getString(R.string.share_text1) + shareHelper.buildShareUrl(pendingShareSubscription.getnType(), String.valueOf(pendingShareSubscription.getnNewsID()), String.valueOf(MiracleApp.getUserId(context)), "5"))
                        .setImage(image)
                        .setClassId(0)
                        .share((Activity) context, SHARE_MEDIA.TWITTER);
                break;

            default:
                break;
        }
        shareDialog.dismiss();
    }


    /**
     * Chooses the detail fragment from the post type: 0 gives 1, 1 gives 16, and 2 gives 17. Other
     * types put no fragment id in the bundle. The full post travels as a Serializable extra.
     */
    private void openDetail(Subscription subscription, View v) {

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
        // Casts the context to Activity for the shared-element style transition from the tapped
        // view.
        ActivityTransition.startWithTransition((Activity) context, intent, v, R.color.white);
    }

    /**
     * The category row needs only its paging indicator, which also holds the ViewPager.
     */
    private static class ClassifyHolder{
        ViewPagerIndicator indicator;
    }

    /**
     * The banner row holds the banner indicator and the entrance grid below it.
     */
    private static class BannerHolder{
        ViewPagerIndicator indicator;
        GridViewCompatibleScrollView gridView;

    }

    /**
     * 语言翻译
     */
    private void translateClassifies(final List<Classify> classifies,final ClassifyTranslateCallback callback) {
        // With a null list, nothing is scheduled and the callback is not called.
        if (classifies == null) return;
        FileUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A stored language of 0 is treated as language 1.
                int languageType = MiraclePrefs.getInt(context,R.string.language);

                if ( languageType == 0) languageType = 1;

                int size = classifies.size();
                Logger.debug(getClass().getSimpleName(), "classify size =" + size);
                // For each category, the local database is queried by link, table name and
                // language id. A failed query counts as no match, and the first match's non-empty
                // name replaces the category's name in place.
                for (int index = 0;index<size;index++) {
                    List<LanguageRecord> records = new ArrayList<>();

                    try {
                        records = DaoMasterManager.getInstance().getDaoSession().getLanguageRecordDao()
                                .queryBuilder()
                                .where(LanguageRecordDao.Properties.link.eq(classifies.get(index).getLink()))
                                .where(LanguageRecordDao.Properties.tableName.eq(classifies.get(index).getTable_name()))
                                .where(LanguageRecordDao.Properties.languageId.eq(languageType)).list();
                    } catch (Exception e) {
                        records = new ArrayList<>();
                    }
                    String temp = "";
                    if (records.size() > 0)
                        temp = records.get(0).getName();
                    if (!TextUtils.isEmpty(temp))
                        classifies.get(index).setName(temp);
                }
                if (classifies != null)
                    Logger.debug(getClass().getSimpleName(), "final classify size =" + classifies.size());

                // Called from inside the executor's task once every category has been looked up.
                callback.onDone();
            }
        });
    }

    public interface ClassifyTranslateCallback{
        void onDone();
    }


    /**
     * Starts the full-screen player with the first video's URL and a start offset. The URL stays
     * null when the post has no videos.
     */
    private void playVideo(Subscription subscription, long position) {
        String videoUrl = null;
        List<VideoList> videoLists = subscription.getArrVideoList();
        if (videoLists != null && !videoLists.isEmpty())
            videoUrl = videoLists.get(0).getStrVideoUrl();
        Intent finalVideo = null;

            finalVideo = new Intent(context, ExoPlayerActivity.class);
            //将播放所需信息放到Bundle中,并传给Intent
            Bundle bundle = new Bundle();
            bundle.putString("video_path", videoUrl);
            bundle.putLong("video_position", position);
            bundle.putInt("video_code", 0);

            finalVideo.putExtras(bundle);

        // 启动播放器
            context.startActivity(finalVideo);

    }

    /**
     * Position of the last row whose video was started inline. It is not reset when playback
     * stops.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }




    /**
     * True only while a row that owns inline playback reports that its player is playing.
     */
    public boolean isVideoPlaying(){
        return playingHolder!=null && playingHolder.player!=null && playingHolder.player.isPlaying();
    }

    public void resumePlayer() {
        if (playingHolder != null) {
            playingHolder.player.continuePlayer();
        }
    }

    public void pausePlayer() {
        if (playingHolder != null) {
            playingHolder.player.pausePlayer();
        }
    }

    /**
     * Releases the inline player, resets its view and shows the caption and divider again.
     * playingHolder is kept, so later pause and resume calls still target this row.
     */
    public void stopPlayer() {
        if (playingHolder != null) {

            playingHolder.player.releasePlayer();
            playingHolder.player.resetUi();
            playingHolder.divider.setVisibility(View.VISIBLE);
            playingHolder.content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the offset and, when a row owns inline playback, seeks its player to that offset.
     */
    public void setPlaybackPosition(long pos) {
        playPosition = pos;
        if (playingHolder != null) {
            playingHolder.player.setPlayerPosition(pos);
        }
    }

    public void setShowAgency(boolean showAgency) {
        this.showAgency = showAgency;
    }

    /**
     * Read on every bind, so it takes effect on rows bound after the change, for example after
     * notifyDataSetChanged.
     */
    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * Read each time a banner row is bound. Turning it off does not hide banners that are already
     * shown.
     */
    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    /**
     * Read each time a category row is bound. Turning it off does not hide a category pager that
     * is already shown.
     */
    public void setShowClassify(boolean showClassify) {
        this.showClassify = showClassify;
    }

}
