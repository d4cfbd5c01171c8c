/*
 * Shows the header of a single post's detail screen: author, topic, text, photo or inline video,
 * the likers, and the like, chat, share and delete-or-report actions. onCreateView binds the views
 * through initViews, which also calls setListener to build every listener. initData then runs,
 * creates the dialogs from those listeners, reads the post or its id from the arguments, and
 * starts a News.getNews request whose result replaces the item and redraws through setView.
 * EventBus links this screen with others: PositionEvent marks a like, HeightEvent closes the
 * screen when the post is deleted, and DataEvent syncs playback with the full-screen player.
 */
package com.lanvinex.miracle.ui.subscription;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.HeightEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.model.ImageList;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.model.VideoList;
import com.lanvinex.miracle.nets.CompleteListener;
import com.lanvinex.miracle.nets.MyAsyncTask;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.base.ViewInitializer;
import com.lanvinex.miracle.ui.main.SinglePhotoViewActivity;
import com.lanvinex.miracle.ui.subscription.actions.DeleteNewsHelper;
import com.lanvinex.miracle.ui.subscription.actions.NewsReportHelper;
import com.lanvinex.miracle.util.DateTimeUtils;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.LoadingDialog;
import com.lanvinex.miracle.view.MiraclePlayerView;
import com.lanvinex.miracle.view.NormalDialog;
import com.lanvinex.miracle.view.ShareToFourDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SubscriptionHeadFragment extends SubBasicFragment implements OnClickListener, ViewInitializer {
    /**
     * Argument keys. initData reads the first, which carries a whole Subscription, or the second,
     * which carries only its news id. SUBCRIPTION_USERID is not read in this class.
     */
    public static final String SUBCRIPTION_DETAIL_ITEM = "subcription_detail";
    public static final String SUBCRIPTION_ID = "subcription_id";
    public static final String SUBCRIPTION_USERID = "subcription_userid";

    /**
     * Share builder. The share click listener replaces it with a new ShareApiImpl.create() result
     * on every click, before any setter runs.
     */
    private ShareApi share = ShareApiImpl.create();
    private TextView tvName, tvTopic, tvTime, btLike, tvContent, tvSchool, tvSameTopic, tvLikeNumber;
    private TextView btDeleteOrReport;
    private LinearLayout llytLike, llytChat, llytShareOrDelete;

    private ShareToFourDialog shareToFourDialog;
    /**
     * Static, so every instance of this fragment shares it. Each getInstance call overwrites it,
     * setListener attaches the share handler to it, and onDetach sets it back to null.
     */
    private static Button btRight;
    private SimpleDraweeView ivPic, ivSurface;
    private ImageView ivType;
    private LinearLayout llUserinfo, llLike;
    private RelativeLayout rlLike;
    private Dialog dialog;
    private LoadingDialog loadingDialog;
    private NormalDialog normalDialog;
    private RelativeLayout rlPic;

    /**
     * The post being shown. It stays null until the arguments or the first successful News.getNews
     * response supply it, so every click handler checks it first; onDetach clears it again.
     */
    private Subscription item;

    // 接收列表传过来的newID
    private int nNewID;

    private MyAsyncTask getSubcriptionTask;
    private SendLikeTask sendLikeTask;
    /**
     * URL of the picture in the media area: the first image of a photo post, or the first video's
     * thumbnail. It is only assigned when the matching list is non-empty, so a refresh with no
     * media keeps the previous value.
     */
    private String strPhoto;
    private CompleteListener onRequestListener;
    private View.OnClickListener dialogClickListener;
    private NormalDialog.OnYesClick onYesClick;

    private double nScreenWidth;
    /**
     * Height in pixels of the inline player. It equals the screen width, so the video area is
     * square: a width of 1080 gives 1080.
     */
    private int nBigHeight;
    private MiraclePlayerView mMiraclePlayerView;
    /**
     * Last known playback position. It is read from the inline player before playback moves to the
     * full-screen player, and updated from DataEvent when that player reports back.
     */
    private long playerPosition;

    /**
     * Stream URL of the first video. It is used for inline playback and is also passed to
     * ExoPlayerActivity.
     */
    private String videoUrl;

    /**
     * True when the current item has nHaveVideo == 2. In onClick it decides whether a tap on the
     * media area plays video or opens the photo viewer.
     */
    boolean isVideo = false;

    /**
     * Creates the fragment with the given arguments, which initData requires to hold
     * SUBCRIPTION_DETAIL_ITEM or SUBCRIPTION_ID. The button goes into the static field and must be
     * non-null before the view is created, because setListener attaches to it without a null
     * check.
     */
    public static SubscriptionHeadFragment getInstance(Bundle bundle, Button btRight) {
        SubscriptionHeadFragment fragment = new SubscriptionHeadFragment();
        fragment.setArguments(bundle);
        SubscriptionHeadFragment.btRight = btRight;
        return fragment;
    }

    /**
     * Handles the like notice that SendLikeTask posts after a successful like. This fragment is
     * registered too, so this is where the shown item's like status becomes 1, and a second tap on
     * like then shows the already-liked toast instead of sending again. Events for other news ids
     * are ignored.
     */
    public void onEvent(PositionEvent event) {
        if (nNewID != event.getId()) {
            return;
        }
        if (item != null) {
            item.setnUserGoodStatus(1);
        }
        // 赞
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_moment_liked);
        // setCompoundDrawables draws nothing useful without explicit bounds, so each drawable is
        // given its minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btLike.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.headview_subcription_detail, container, false);
        // initViews also runs setListener, so the listener fields are filled before initData hands
        // them to the dialogs.
        initViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData runs before the base class's onActivityCreated. It uses mContext and the views
        // bound in onCreateView.
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        loadingDialog = new LoadingDialog(mContext);
        this.tvName = (TextView) contentView.findViewById(R.id.tv_user_name);
        this.tvTopic = (TextView) contentView.findViewById(R.id.tv_topic);
        this.tvTime = (TextView) contentView.findViewById(R.id.tv_user_time);
        this.btLike = (TextView) contentView.findViewById(R.id.tv_like);
        this.btDeleteOrReport = (TextView) contentView.findViewById(R.id.tv_share_or_delete);
        this.llUserinfo = (LinearLayout) contentView.findViewById(R.id.ll_user_info);
        this.ivPic = (SimpleDraweeView) contentView.findViewById(R.id.iv_pic);
        this.ivSurface = (SimpleDraweeView) contentView.findViewById(R.id.riv_surface);
        this.ivType = (ImageView) contentView.findViewById(R.id.iv_type);
        this.tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        this.tvSchool = (TextView) contentView.findViewById(R.id.tv_user_at);
        this.tvSameTopic = (TextView) contentView.findViewById(R.id.tv_simple);
        this.tvLikeNumber = (TextView) contentView.findViewById(R.id.tv_like_number);
        this.llytLike = (LinearLayout) contentView.findViewById(R.id.llyt_like);
        this.llytChat = (LinearLayout) contentView.findViewById(R.id.llyt_chat);
        this.llytShareOrDelete = (LinearLayout) contentView.findViewById(R.id.llyt_share_or_delete);
        this.llLike = (LinearLayout) contentView.findViewById(R.id.ll_like);
        this.rlLike = (RelativeLayout) contentView.findViewById(R.id.rl_like);
        this.rlPic = (RelativeLayout) contentView.findViewById(R.id.rl_subcription_pic);
        mMiraclePlayerView = (MiraclePlayerView) contentView.findViewById(R.id.header_view_miracle_player);
        setListener();
    }

    @Override
    public void initData() {
        // Pairs with the unregister in onDetach; all three onEvent methods depend on this
        // registration.
        EventBus.getDefault().register(this);
        // setListener built dialogClickListener and onYesClick during onCreateView. Creating these
        // dialogs before that would pass them null listeners.
        shareToFourDialog = new ShareToFourDialog(mContext, dialogClickListener);
        normalDialog = new NormalDialog(mContext, onYesClick);
        Bundle arguments = getArguments();
        // A full item is drawn at once and then refreshed from the server. With only an id, the
        // screen stays empty until the response arrives. With neither, the host activity is
        // closed. getArguments() must not be null here.
        if (arguments.containsKey(SUBCRIPTION_DETAIL_ITEM)) {
            Serializable temp = getArguments().getSerializable(SUBCRIPTION_DETAIL_ITEM);
            if (temp instanceof Subscription) {
                item = (Subscription) temp;
                nNewID = item.getnNewsID();
                setView();
                // 显示完数据后,异步加载一次最新数据
                getSubcriptionTask(nNewID);
            }
        } else if (arguments.containsKey(SUBCRIPTION_ID)) {
            // 只传了newsId,需要异步加载数据
            nNewID = arguments.getInt(SUBCRIPTION_ID);
            getSubcriptionTask(nNewID);
        } else {
            // 既没有传数据也没有传newsID, 启动页面应该有错误
            getActivity().finish();
        }

        // 得到屏幕的宽度
        nScreenWidth = MiracleApp.getStoredScreenWidth();
        // 把屏幕宽度作为视频区域的高度
        nBigHeight = (int) (nScreenWidth / 1);

        // 根据屏幕尺寸 设置video播放空间的尺寸
        ViewGroup.LayoutParams VideoLayoutParams = mMiraclePlayerView.getLayoutParams();
        // The player is sized from the stored screen width cast to int, after any item has been
        // drawn: a 720-pixel-wide screen gives a 720-pixel-tall player.
        VideoLayoutParams.height = nBigHeight;
        mMiraclePlayerView.setLayoutParams(VideoLayoutParams);
    }

    /**
     * 给数据赋值
     */
    private void setView() {

        // setView runs again for each successful refresh, so it reassigns every view it touches
        // and clears the liker row before refilling it.
        if (item == null) {
            return;
        }
        int nHaveVideo = item.getnHaveVideo();

        // A value of 2 marks a video post; any other value is treated as a photo or text post.
        if (nHaveVideo == 2) {
            isVideo = true;
            mMiraclePlayerView.setVisibility(View.VISIBLE);
        } else {
            isVideo = false;
            mMiraclePlayerView.setVisibility(View.GONE);
        }

        int bgResId = 0;
        int textResId = 0;
        // The post type picks a background dot and a badge icon. Types 0, 1 and 2 each have a
        // pair; any other type leaves both resource ids at 0.
        switch (item.getnType()) {
            case 0:
                bgResId = R.drawable.point_simple_yellow;
                textResId = R.drawable.icon_pic_text;
                break;
            case 1:
                bgResId = R.drawable.point_bule;
                textResId = R.drawable.icon_vote;
                break;
            case 2:
                bgResId = R.drawable.point_pink;
                textResId = R.drawable.icon_punch_card;
                break;
        }
        ivType.setBackgroundResource(bgResId);
        ivType.setImageResource(textResId);

        String topic = item.getStrTopic();
        // Wraps the topic in hash marks unless it already contains one anywhere. "travel" becomes
        // "#travel#", "#travel" stays as it is, and an empty or null topic is left unchanged.
        if (!TextUtils.isEmpty(topic) && !topic.contains("#")) {
            topic = "#" + topic + "#";
        }
        tvTopic.setText(topic);
        tvName.setText(item.getStrNickName());
        // The first argument is the current time in whole seconds. It is compared with
        // item.getnTime() to produce the relative time label.
        tvTime.setText(DateTimeUtils.describeRelativeTime((int) (System.currentTimeMillis() / 1000), item.getnTime()));

        Drawable drawable;
        if (item.getnUserGoodStatus() == 1) {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_moment_liked);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_moment_no_like);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        btLike.setCompoundDrawables(drawable, null, null, null);

        // Ownership is decided by comparing the author id, as a string, with
        // NetClient.getUserId(). The owner gets a delete action and no chat button; anyone else
        // gets a report action and the chat button is shown.
        boolean isOtherUser = !String.valueOf(item.getnUserID()).equals(NetClient.getUserId());
        drawable = mContext.getResources().getDrawable(isOtherUser ? R.drawable.icon_report : R.drawable.icon_dele);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        btDeleteOrReport.setCompoundDrawables(drawable, null, null, null);
        btDeleteOrReport.setText(mContext.getResources().getString(isOtherUser ? R.string.report : R.string.delete));
        llytChat.setVisibility(isOtherUser ? View.VISIBLE : View.GONE);

        // Picks the media source: the first image for photo posts, or the first video's thumbnail
        // and stream URL for video posts. An empty or null list leaves strPhoto and videoUrl with
        // their earlier values.
        if (!isVideo) {
            if (item.getImageList() != null && !item.getImageList().isEmpty()) {
                strPhoto = item.getImageList().get(0).getStrImageUrl();
                mMiraclePlayerView.setVisibility(View.GONE);
            }

        } else {
            if (item.getArrVideoList() != null && !item.getArrVideoList().isEmpty()) {

                strPhoto = item.getArrVideoList().get(0).getStrThumbImage();
                mMiraclePlayerView.setVisibility(View.VISIBLE);
                videoUrl = item.getArrVideoList().get(0).getStrVideoUrl();
            }
        }

        // With no picture, both the image and the pbc view are hidden. A photo post gets a square
        // image as wide as the screen. A video post hides the image and gives the thumbnail to the
        // player as its still frame.
        if (TextUtils.isEmpty(strPhoto)) {
            ivPic.setVisibility(View.GONE);
            contentView.findViewById(R.id.pbc).setVisibility(View.GONE);
        } else {
            if (!isVideo) {
                ivPic.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MiracleApp.getStoredScreenWidth(), MiracleApp.getStoredScreenWidth());
                ivPic.setLayoutParams(params);
                FrescoHelper.loadUrl(strPhoto, ivPic);
            } else {
                ivPic.setVisibility(View.GONE);
                mMiraclePlayerView.setStaticPic(strPhoto);
            }
            contentView.findViewById(R.id.pbc).setVisibility(View.GONE);
        }
        // ivSurface shows the author's photo, which is separate from the post media.
        FrescoHelper.loadUrl(item.getStrPhoto(), ivSurface);
        tvContent.setText(item.getStrContent());
        tvSchool.setText(item.getStrAgencyName());
        tvSameTopic.setText(mContext.getResources().getString(R.string.moment_detail_same_school_topic, String.valueOf(item.getnSchoolTopidCount())));

        //点赞用户列表
        List<User> userList = new ArrayList<>();
        List<User> arrUserGoodList = item.getArrUserGoodList();
        if (null != arrUserGoodList) {
            //最多显示7个
            int j = 7;
            // Only the first seven likers get avatars: a list of 10 is cut to its first 7, and a
            // list of 5 is used whole. subList returns a view of the item's own list, and its
            // entries are then copied into the separate userList.
            if (arrUserGoodList.size() > j) {
                arrUserGoodList = arrUserGoodList.subList(0, j);
            }
            for (int i = 0; i < arrUserGoodList.size(); i++) {
                userList.add(arrUserGoodList.get(i));
            }
        }

        //判断是否有用户赞过
        if (userList.size() > 0) {
            rlLike.setVisibility(View.VISIBLE);
            llLike.removeAllViews();
            //总赞数
            int goodCount = item.getnGoodCount();
            // The displayed total is capped: 1500 likes shows "999", and 42 shows "42".
            String sGes = goodCount > 999 ? "999" : String.valueOf(goodCount);
            tvLikeNumber.setText(sGes);
            //循环添加赞过的用户头像
            for (int i = 0; i < userList.size(); i++) {

                final User user = userList.get(i);

                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_layout_text_like, null);
                SimpleDraweeView surface = (SimpleDraweeView) itemView.findViewById(R.id.riv_like_surface);
                FrescoHelper.loadResource(R.drawable.icon_surface_loading, surface);
                if (user.getStrPhoto() != null && !"".equals(user.getStrPhoto())) {
                    FrescoHelper.loadUrl(user.getStrPhoto(), surface);
                }
                // Each avatar's view id becomes its index in the row, 0 to 6.
                surface.setId(i);
                // Each tap opens that liker's profile through startUserDetail. user is final, so
                // each anonymous listener keeps its own entry.
                surface.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击头像跳转个人界面
                        startUserDetail(user.getnUserID(), user.getStrNickName());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llLike.addView(itemView, params);
            }
        } else {
            rlLike.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the user page in SubActivity with the same extras as the ll_user_info branch of
     * onClick: the user id, the nickname and fragment id 44.
     */
    private void startUserDetail(int nUserID, String nickName) {
        Intent intent = new Intent();
        intent.setClass(mContext, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("rcuserid", nUserID);
        bundle.putString("rcname", nickName);
        bundle.putInt("FragmentID", 44);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Does nothing when there is no picture URL. Otherwise it opens SinglePhotoViewActivity with
     * strPhoto under photo_view_imageurl.
     */
    private void startBrowsePhotos() {
        if (TextUtils.isEmpty(strPhoto)) {
            return;
        }
        // 查看大图
        Intent browsePhotos = new Intent(mContext, SinglePhotoViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("photo_view_imageurl", strPhoto);
        browsePhotos.putExtras(bundle);
        startActivity(browsePhotos);
    }

    /*
     * 获取动态详情接口
     */
    public void getSubcriptionTask(int nNewsID) {
        // Only one detail request is meant to run at a time: an unfinished earlier request is
        // asked to cancel before a new one starts.
        if (getSubcriptionTask != null && getSubcriptionTask.getStatus() != AsyncTask.Status.FINISHED) {
            getSubcriptionTask.cancel(true);
        }
        TreeMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("nNewsID", String.valueOf(nNewsID));
        getSubcriptionTask = new MyAsyncTask(mContext);
        getSubcriptionTask.setListener(onRequestListener);
        // Sends the encrypted call News.getNews with the news id as its only parameter. The result
        // goes to onRequestListener, which setListener must already have built.
        getSubcriptionTask.setParams(paramsMap).setRequestType(MyAsyncTask.RequestType.ENCRYPT).setMethodName("News.getNews");
        getSubcriptionTask.execute();
    }

    /**
     * Ignored until an item exists. The loading dialog stays up until SendLikeTask.onPostExecute
     * dismisses it, and cancelling the dialog cancels the task through the listener set in
     * setListener.
     */
    private void sendLike() {
        if (item == null) {
            return;
        }
        if ((sendLikeTask != null) && (sendLikeTask.getStatus() != AsyncTask.Status.FINISHED)) {
            sendLikeTask.cancel(true);
        }
        loadingDialog.show();
        sendLikeTask = new SendLikeTask();
        sendLikeTask.execute();
    }

    @Override
    public void setListener() {

        // The title-bar button opens the share dialog only once the item is known. The dialog's
        // buttons are handled by dialogClickListener.
        btRight.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                // 分享
                if (item == null) {
                    return;
                }
                shareToFourDialog.show();
            }
        });

        // Builds the share content from the current item at click time, so it always reflects the
        // latest refreshed data.
        dialogClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                share = ShareApiImpl.create();
                String imagePath = null;

                // imagePath is the first video thumbnail for video posts and the first image for
                // other posts. It stays null when the matching list is empty.
                int status = item.getnHaveVideo();
                if (status == 2) {
                    if (item.getArrVideoList() != null && item.getArrVideoList().size() > 0) {
                        imagePath = item.getArrVideoList().get(0).getStrThumbImage();
                    }
                } else {
                    if (item.getImageList() != null && item.getImageList().size() > 0) {
                        imagePath = item.getImageList().get(0).getStrImageUrl();
                    }
                }


                // Video posts get a title built around the author's nickname. Other posts use the
                // topic between hash marks, with no check for hash marks already present.
                String title;
                if (item.getnHaveVideo() == 2) {
                    title = mContext.getString(R.string.share_content1) + item.getStrNickName() + mContext.getString(R.string.share_content2);
                } else {
                    title = "#" + item.getStrTopic() + "#";
                }
                String imageContent;

                if (item.getnHaveVideo() == 2) {
                    imageContent = mContext.getString(R.string.share_text1);
                } else {
                    imageContent = mContext.getString(R.string.share_text1);
                }

                String facebook_content;

                // facebook_content is used as the text for the Instagram, Twitter and Weibo
                // buttons. Video posts send the post text followed by share_weibo; other posts
                // send share_text1.
                if (item.getnHaveVideo() == 2) {
                    facebook_content = item.getStrContent() + mContext.getString(R.string.share_weibo);
                } else {
                    facebook_content = mContext.getString(R.string.share_text1);
                }


                // Each button passes its own last argument to buildShareUrl: "5", "7", "6", "4",
                // "1" or "2". Facebook and both WeChat targets send a title, a subtitle, an image
                // and a link. Instagram, Twitter and Weibo append the link to the text instead.
                // The dialog is dismissed after any click, including ids not listed here.
                switch (v.getId()) {
                    case R.id.tv_facebook:
                        share.setText(title)
                                .setTitle(imageContent)
                                .setImage(imagePath)
                                .setTargetUrl(share.buildShareUrl(item.getnType(), String.valueOf(item.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "5"))
                                .setNewsId(item.getnNewsID()).setClassId(0).share((Activity) mContext, SHARE_MEDIA.FACEBOOK);
                        break;
                    case R.id.tv_ins:
                        share.setText(facebook_content + share.buildShareUrl(item.getnType(), String.valueOf(item.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "7"))
                                .setImage(imagePath)
                                .share((Activity) mContext, SHARE_MEDIA.INSTAGRAM);
                        break;
                    case R.id.tv_twitter:
                        share.setText(facebook_content + share.buildShareUrl(item.getnType(), String.valueOf(item.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "6"))
                                .setImage(imagePath)
                                .share((Activity) mContext, SHARE_MEDIA.TWITTER);
                        break;
                    case R.id.tv_weibo:
                        share.setText(facebook_content + share.buildShareUrl(item.getnType(), String.valueOf(item.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "4"))
                                .setImage(imagePath)
                                .setNewsId(item.getnNewsID()).setClassId(0)
                                .share((Activity) mContext, SHARE_MEDIA.SINA);
                        break;
                    case R.id.tv_wxcircle:
                        share.setText(title)
                                .setTitle(imageContent)
                                .setImage(imagePath)
                                .setTargetUrl(share.buildShareUrl(item.getnType(), String.valueOf(item.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "1"))
                                .setNewsId(item.getnNewsID()).setClassId(0).share((Activity) mContext, SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.tv_wxfriend:
                        share.setText(title)
                                .setTitle(imageContent)
                                .setImage(imagePath)
                                .setTargetUrl(share.buildShareUrl(item.getnType(), String.valueOf(item.getnNewsID()), String.valueOf(MiracleApp.getUserId(mContext)), "2"))
                                .setNewsId(item.getnNewsID()).setClassId(0).share((Activity) mContext, SHARE_MEDIA.WEIXIN);
                        break;
                }
                shareToFourDialog.dismiss();
            }
        };

        // Runs when the user accepts the delete confirmation. On success, the activity is closed
        // and a HeightEvent with this news id is posted so other screens holding this post can
        // react. This fragment also receives that event in onEvent(HeightEvent).
        onYesClick = new NormalDialog.OnYesClick() {

            @Override
            public void onClick() {
                DeleteNewsHelper helper = new DeleteNewsHelper(mContext, new DeleteNewsHelper.DeleteNewsCallback() {
                    @Override
                    public void onDeleted() {
                        // 关闭页面
                        getActivity().finish();
                        // 通知该动态已删除
                        EventBus.getDefault().post(new HeightEvent(nNewID));
                    }
                });
                helper.deleteNews(item.getnNewsID());
            }
        };

        // Backing out of the loading dialog stops the like request that is in flight.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if ((sendLikeTask != null) && (sendLikeTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    sendLikeTask.cancel(true);
                }
            }
        });

        onRequestListener = new CompleteListener() {

            @Override
            public void onComplete(Result<Object> result) {
                // Flag 1 replaces the whole item and redraws it. Flag 0 shows the server error.
                // Flag -2 shows the error and closes the screen. Any other flag is ignored.
                if (result.getnFlag() == 1) {
                    // 只把数据模型更新了,在setView()中再更新其他视图
                    item = result.getNewsData();
                    setView();
                } else if (result.getnFlag() == 0) {
                    ToastUtil.showToast(mContext, result.getStrError());
                } else if (result.getnFlag() == -2) {
                    ToastUtil.showToast(mContext, result.getStrError());
                    getActivity().finish();
                }
            }
        };

        tvTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                // Opens the topic page, fragment 14. The fragment id is set before the item check,
                // so a null item simply drops the prepared intent.
                bundle.putInt("FragmentID", 14);
                if (item == null) {
                    return;
                }
                bundle.putString("subcription_type", item.getStrTopic());// 话题名
                bundle.putInt("subcription_topic_id", item.getnTopicID());// 话题id
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        rlPic.setOnClickListener(this);

        llUserinfo.setOnClickListener(this);

        llytLike.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (item == null) {
                    return;
                }
                // A status of 0 means the current user has not liked the post; any other value
                // shows the already-liked toast. The status becomes 1 through
                // onEvent(PositionEvent) after a successful like.
                if (item.getnUserGoodStatus() == 0) {
                    // 赞
                    sendLike();
                } else {
                    // 已赞
                    ToastUtil.showToast(mContext, R.string.moment_erroe_liked);
                }
            }
        });

        llytChat.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (item == null) {
                    return;
                }
                // Opens a private chat with the author by id and nickname. setView shows this
                // button only on other users' posts.
                RongImManager manager = new RongImManager(mContext);
                manager.openPrivateChat(String.valueOf(item.getnUserID()), item.getStrNickName());
            }
        });

        llytShareOrDelete.setOnClickListener(new ClickGuardListener() {
            @Override
            public void onGuardedClick(View v) {
                if (item == null) {
                    return;
                }
                // Uses the same ownership test as setView. The owner gets a delete confirmation,
                // which leads to onYesClick; anyone else gets the report dialog.
                if (String.valueOf(item.getnUserID()).equals(NetClient.getUserId())) {
                    // 删除
                    normalDialog.show(mContext.getString(R.string.if_delete_momment));
                } else {
                    // 举报
                    dialog = com.lanvinex.miracle.view.Dialog.showReportMomentDialog(mContext, new com.lanvinex.miracle.view.Dialog.DialogReportClickListener() {

                        @Override
                        public void report(String reason) {
                            // The detail text is read from the report view held by the Dialog
                            // class, trimmed, and sent with the chosen reason. dialog is the field
                            // that was assigned when the report dialog was shown.
                            EditText etReport = (EditText) com.lanvinex.miracle.view.Dialog.getReportView().findViewById(R.id.et_report);
                            String detail = etReport.getText().toString().trim();
                            dialog.dismiss();
                            NewsReportHelper helper = new NewsReportHelper(mContext, item.getnNewsID());
                            helper.report(reason, detail);
                        }
                    });
                }
            }
        });

        tvLikeNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                // Opens the full liker list, fragment 35, for this news id.
                intent.putExtra("FragmentID", 35);
                if (item == null) {
                    return;
                }
                intent.putExtra("user_list_type", UserListFragment.USER_LIST_NEWS);
                intent.putExtra("user_list_news_id", item.getnNewsID());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_info:
                // 个人资料
                if (item == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, SubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("rcuserid", item.getnUserID());
                bundle.putString("rcname", item.getStrNickName());
                bundle.putInt("FragmentID", 44);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_subcription_pic:
                // For a video post, the first tap starts inline playback. A tap during playback
                // records the position, releases the inline player and continues in
                // ExoPlayerActivity from that point. For photo posts, a tap opens the photo
                // viewer.
                if (isVideo) {
                    Log.i("TextureViewListener", "onClick");
                    if (!mMiraclePlayerView.isPlaying()) {
                        mMiraclePlayerView.startPlayer(videoUrl);
                    } else {
                        // 获取播放时间
                        playerPosition = mMiraclePlayerView.getCurrentPosition();
                        long position = playerPosition;
                        mMiraclePlayerView.releasePlayer();
                        startVideoPlayer(position);
                        Log.i("TextureViewListener", "unlock");
                    }
                } else {
                    if (!TextUtils.isEmpty(strPhoto)) {
                        startBrowsePhotos();
                    }
                }
                break;
        }
    }

    private void startVideoPlayer(long position) {
        Intent videoIntent = new Intent(mContext,ExoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video_path",videoUrl);
        bundle.putLong("video_position",position);
        // The player screen gets code 4. onEvent(DataEvent) ignores every event whose code is not
        // 4, so the two values must stay equal.
        bundle.putInt("video_code",4);
        videoIntent.putExtras(bundle);
        mContext.startActivity(videoIntent);
    }


    /**
     * Receives the full-screen player's state when it reports back. If it was still playing, the
     * inline player moves to the reported position; otherwise the inline player is released and
     * its UI reset.
     */
    public void onEvent(DataEvent event) {
        if(event == null || event.getVideoCode() != 4){
            return;
        }
        // 判断另外一个界面是否可以播放
        if (event.isPlaying()) {
            playerPosition = event.getPosition();
            mMiraclePlayerView.setPlayerPosition(playerPosition);
        } else {
            mMiraclePlayerView.releasePlayer();
            mMiraclePlayerView.resetUi();
        }
    }

    /**
     * Closes this screen when the shown news id is reported as deleted, whether the delete came
     * from this fragment or from elsewhere.
     */
    public void onEvent(HeightEvent event) {
        if(event != null){
            if(nNewID == event.getNewsId()){
                onBackPressed();
            }
        }
    }

    /*
     * @see com.lanvinex.miracle.fragment.base.SubBasicFragment#onDetach()
     */
    @Override
    public void onDetach() {
        // Drops the view, dialog, listener and item references, cancels both tasks and unregisters
        // from EventBus. The static button is cleared here too, so getInstance must supply it
        // again before a new view is built.
        this.tvTopic = null;
        this.tvSameTopic = null;
        this.tvName = null;
        this.tvSchool = null;
        this.tvTime = null;
        this.tvContent = null;
        this.ivType = null;
        this.ivPic = null;
        this.ivSurface = null;
        this.btLike = null;
        this.btDeleteOrReport = null;
        this.dialog = null;
        this.loadingDialog = null;
        this.normalDialog = null;
        this.llUserinfo = null;
        SubscriptionHeadFragment.btRight = null;
        this.shareToFourDialog = null;
        this.share = null;
        this.strPhoto = null;
        this.item = null;
        this.onRequestListener = null;
        this.dialogClickListener = null;
        this.onYesClick = null;
        cancelTask(sendLikeTask);
        cancelTask(getSubcriptionTask);
        getSubcriptionTask = null;
        sendLikeTask = null;
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Like request. doInBackground posts News.isGood off the main thread; onPostExecute then
     * dismisses the loading dialog and handles the result on the UI thread.
     */
    private class SendLikeTask extends AsyncTask<Boolean, Void, Result<?>> {

        /*
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Result<?> doInBackground(Boolean... params) {
            return queryLikeStatus(params);
        }

        protected Result<Object> queryLikeStatus(Boolean... params) {
            // Sends the current user id, the news id and nType "1" as a signed request. The
            // varargs params are not used.
            TreeMap<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("nUserID", NetClient.getUserId());
            paramsMap.put("nNewsID", String.valueOf(item.getnNewsID()));
            paramsMap.put("nType", String.valueOf(1));
            String response = NetClient.postSignedWithParams(mContext, "News.isGood", paramsMap);
            Result<Object> result = ResultParser.parseResult(response);
            return result;
        }

        /*
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Result<?> result) {
            loadingDialog.dismiss();
            // The loading dialog is closed first, so a null parse result ends the request without
            // any message.
            if (result == null) {
                return;
            }
            handleLikeResult((Result<Object>) result);
        }

        protected void handleLikeResult(Result<Object> result) {
            // Flag 1 switches the icon to liked, posts a PositionEvent with the news id and shows
            // the integration toast. That event updates list screens and, through
            // onEvent(PositionEvent), this item's status. Flag 0 shows the error; other flags
            // change nothing visible.
            if (result.getnFlag() == 1) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_moment_liked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                btLike.setCompoundDrawables(drawable, null, null, null);
                // 列表页数据的刷新,通过广播动态刷新
                EventBus.getDefault().post(new PositionEvent(item.getnNewsID()));
                IntegrationToast2 integrationToast = new IntegrationToast2(mContext);
            integrationToast.showIntegration(1,0);
            } else if (result.getnFlag() == 0) {
                ToastUtil.showToast(mContext, result.getStrError());
            }
            super.onPostExecute(result);
        }
    }
}
