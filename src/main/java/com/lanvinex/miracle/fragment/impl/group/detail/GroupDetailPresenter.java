/*
 * Drives a group detail screen. It keeps one mixed list of group info, share banner, awards block
 * and posts, which backs a MomentListAdapter shown through a header/footer wrapper, and it answers
 * the view's clicks, scrolls and events. initView has to run first, because it stores the context,
 * reads the launch bundle, creates the list and adapter and registers a screen-state receiver.
 * setLoadingEnable then fetches pages from "News.getNewsList": a refresh rebuilds the top rows,
 * and a load-more appends posts. Likes and group joins use their own NetClient calls.
 * setRefreshEnable tears everything down, and the destroyed flag it sets makes late list responses
 * return early.
 */
package com.lanvinex.miracle.fragment.impl.group.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.config.AppConstants;
import com.lanvinex.miracle.event.DataEvent;
import com.lanvinex.miracle.event.PositionEvent;
import com.lanvinex.miracle.event.SubscriptionEvent;
import com.lanvinex.miracle.fragment.impl.group.club.ClubActivityView;
import com.lanvinex.miracle.model.Advertisement;
import com.lanvinex.miracle.model.AwardsInfo;
import com.lanvinex.miracle.model.ClubActivity;
import com.lanvinex.miracle.model.Comment;
import com.lanvinex.miracle.model.Discovery;
import com.lanvinex.miracle.model.GroupInfo;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.Subscription;
import com.lanvinex.miracle.model.TopicContent;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.nets.ResultParser;
import com.lanvinex.miracle.share.ShareApi;
import com.lanvinex.miracle.share.ShareApiImpl;
import com.lanvinex.miracle.ui.adapter.HeaderFooterRecyclerAdapter;
import com.lanvinex.miracle.ui.adapter.MomentListAdapter;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.DensityUtil;
import com.lanvinex.miracle.util.IntegrationToast2;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ScreenStateReceiver;
import com.lanvinex.miracle.util.SharedPrefsUtil;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.util.link.UrlNavigator;
import com.lanvinex.miracle.view.ApplyMomentsDialog;
import com.lanvinex.miracle.view.DialogMomentTips;
import com.lanvinex.miracle.view.ShareToFourDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the view's presenter and as the adapter's membership listener, so isMember can be
 * changed from either side.
 */
public class GroupDetailPresenter implements IndividualGroupView, MomentListAdapter.MembershipListener{

    /**
     * The screen being driven. setRefreshEnable sets it to null, so most uses check it first.
     */
    private ClubActivityView groupView;
    /**
     * When set, a tap on the shadow view closes the menu instead of hiding the join tips. Each
     * path that closes the menu clears it.
     */
    private boolean menuOpen = false;
    /**
     * Takes setRefreshEnable's argument. When true, list responses are dropped on arrival.
     */
    private boolean destroyed = false;
    /**
     * Page number of the last list response. A load-more asks for one more than this, and a
     * refresh asks for page 1.
     */
    private int currentPage = 1;
    private int pageSize = AppConstants.PAGE_SIZE;
    /**
     * News id of the last post received, sent as nNewsID on a load-more. It stays -1 until posts
     * arrive.
     */
    private int lastNewsId = -1;

    /**
     * Read from the bundle, then replaced by the activity id in each refreshed group info.
     */
    private int activityId = -1;
    /**
     * Group introduction link from the refreshed group info. The top bar's right button opens it
     * only when it is non-empty.
     */
    private String shareUrl;
    /**
     * Group id, or -1 when the bundle had none. It keys the cache, filters the list request and
     * goes to the publish screens and the join request.
     */
    private long classifyId = -1;
    private String classifyName;
    private ShareToFourDialog shareDialog;
    /**
     * Copy of the stored guide flag. 0 means the join tips have not been shown yet.
     */
    private int guideShown = 0;

    /**
     * Bundle keys read by initView.
     */
    public static String activityIdKey = "activity_Id_Key";
    public static String classifyIdKey = "CLASSIFY_ID_KEY";
    public static String classifyNameKey = "classfy_Name_Key";
    public static String isActivityKey = "is_activity";
    public static String clubDetailKey = "CLUB_DETAIL_BEAN";
    // The same keys under the names RecommendGroupFragment uses.
    public static final String ACTIVITY_ID = "activity_Id_Key";
    public static final String GROUP_ID = "CLASSIFY_ID_KEY";
    public static final String GROUP_NAME = "classfy_Name_Key";
    public static final String CLUB_DETAIL = "CLUB_DETAIL_BEAN";
    /**
     * When true, the title shows the generic group string and the server's group name never
     * replaces it.
     */
    private boolean fromActivity = false;
    /**
     * Decides what the publish button does: members get the publish dialog, and others get the
     * join tips.
     */
    private boolean isMember = false;

    /**
     * Created on first use and reused afterwards.
     */
    private ApplyMomentsDialog applyDialog;

    private Context context;
    /**
     * The single list shared with the adapter. It is changed in place and the adapter is notified,
     * so it must not be replaced after initView.
     */
    private List<Serializable> dataList;
    private MomentListAdapter adapter;
    /**
     * Vertical offset for the join tips. It is computed after each refresh that carries group info
     * and reused when a non-member taps publish.
     */
    private int tipsOffset = 0;
    /**
     * Stays true until the first list response. The publish button does nothing while it is true.
     */
    private boolean firstLoad = true;
    /**
     * Pauses and resumes adapter video with the screen state. It is unregistered in
     * setRefreshEnable.
     */
    private ScreenStateReceiver screenReceiver;

    private MomentListAdapter.LikeListener likeListener;
    /**
     * Built from the bundle, passed to the adapter, and read for each share target's text, image
     * and link.
     */
    private ClubActivity clubActivity;


    public GroupDetailPresenter(ClubActivityView clubActivityView) {
        this.groupView = clubActivityView;
    }

    /**
     * The dialog's two entries lead to openPicTextPublish and openVideoPublish, and both of those
     * dismiss it.
     */
    private void showApplyDialog() {
        if (applyDialog == null) {
            applyDialog = new ApplyMomentsDialog(context,
                    new ApplyMomentsDialog.ApplyDialogListener() {
                        @Override
                        public void clickApplyPicText() {
                            openPicTextPublish(0);
                        }

                        @Override
                        public void clickApplyVideo() {
                            openVideoPublish();
                        }
                    });
            applyDialog.setMarginTabHeight(false);
        }
        applyDialog.show();
    }

    /**
     * Opens the picture-and-text publisher (FragmentID 6) and passes the group id and name only
     * when a group id is known. It is reached from the apply dialog's listener, so applyDialog
     * already exists when it is dismissed here.
     */
    public void openPicTextPublish(int type) {
        if (groupView != null) {

            Bundle extras = new Bundle();
            extras.putInt("FragmentID", 6);
            if (classifyId != -1){
                extras.putLong("SINGLE_CLASSIFY_ID", classifyId);
                extras.putString("SINGLE_CLASSIFY_NAME", classifyName);
            }
            context.startActivity(
                    new Intent(context, SubActivity.class)
                            .putExtras(extras));

            groupView.closeMenu();
            menuOpen = false;
            applyDialog.dismiss();
        }
    }

    /**
     * Works like openPicTextPublish but opens the video publisher (FragmentID 100).
     */
    public void openVideoPublish() {
        if (groupView != null) {
            Intent intent = new Intent(context, SubActivity.class);
            Bundle bundle = new Bundle();

            if (classifyId != -1){
                bundle.putLong("SINGLE_CLASSIFY_ID", classifyId);
                bundle.putString("SINGLE_CLASSIFY_NAME", classifyName);
            }

            bundle.putInt("FragmentID",100);
            intent.putExtras(bundle);
            context.startActivity(intent);
            groupView.closeMenu();
            menuOpen = false;
            applyDialog.dismiss();
        }
    }
    /**
     * Must run before any other call, since it sets the context the other methods use. dataList is
     * created only inside the non-null bundle branch, so a null bundle leaves the list and the
     * adapter's data null. The adapter is built after the bundle is parsed because it needs both
     * the list and clubActivity.
     */
    @Override
    public void initView(Context context, Bundle bundle) {
        this.context = context;
        if (bundle!=null){

            // Missing keys fall back to -1, an empty name and false.
            this.classifyId = bundle.containsKey(classifyIdKey) ? bundle.getLong(classifyIdKey) : -1;
            this.classifyName = bundle.containsKey(classifyNameKey) ? bundle.getString(classifyNameKey) : "";
            this.activityId = bundle.containsKey(activityIdKey) ? bundle.getInt(activityIdKey) : -1;
            this.fromActivity = bundle.containsKey(isActivityKey) && bundle.getBoolean(isActivityKey);
            // The club detail entry may be a full ClubActivity or just its id as an Integer. An id
            // yields a ClubActivity that carries only that id, and any other value leaves
            // clubActivity null.
            Serializable serializableObject = bundle.getSerializable(clubDetailKey);
            if (serializableObject!=null&&bundle.containsKey(clubDetailKey)){

            }
            //解析返回的Bean类型
            if (serializableObject instanceof ClubActivity){
                this.clubActivity = (ClubActivity) serializableObject;
            }else if (serializableObject instanceof Integer){
                int clubActivityId = (int) serializableObject;
                clubActivity = new ClubActivity();
                clubActivity.setnId(clubActivityId);
            }
            dataList = new ArrayList<>();
        }
        // Only posts can be liked, and only while the user has not liked them yet (nUserGoodStatus
        // 0). A repeated tap shows the already-liked toast instead of sending a request.
        likeListener = new MomentListAdapter.LikeListener() {

            @Override
            public void onLikeClick(int position) {
                if (dataList.get(position) instanceof Subscription) {
                    if (((Subscription) dataList.get(position)).getnUserGoodStatus() == 0)
                        likeSubscription(true, position);
                    else
                        ToastUtil.showToastById(context, R.string.moment_erroe_liked);
                }
            }
        };

        // Maps the adapter's view-type keys 0 to 3 to their row layouts.
        Map<Integer, Integer> layoutRes = new HashMap<>();
        layoutRes.put(0, R.layout.item_subcription);
        layoutRes.put(1, R.layout.item_group_banner);
        layoutRes.put(2, R.layout.item_zone);
        layoutRes.put(3,R.layout.item_awards_act);

        this.adapter = new MomentListAdapter(context, dataList, layoutRes, clubActivity);
        adapter.setup(true, likeListener);
        adapter.setBannerEnabled(true);
        adapter.setMembershipListener(this);
        // The view receives the wrapper rather than the adapter itself, so header and footer rows
        // can surround the list.
        if (groupView != null) {
            wrapperAdapter = new HeaderFooterRecyclerAdapter(adapter);
            groupView.setAdapter(wrapperAdapter);

            //设置标题栏
            if (fromActivity)
                groupView.showTopTitle(context.getString(R.string.group));
            else if (!TextUtils.isEmpty(classifyName)) {
                groupView.showTopTitle(classifyName);
            }

            // Load-more stays off until a response reports further pages.
            groupView.onLoadDataEnable(false);
        }

        // Reads the persisted guide flag so the automatic join tips appear only once across
        // launches.
        guideShown = MiraclePrefs.getInt(context, R.string.group_detail_list_guide);

        // Screen off pauses the playing video, and user present (after unlock) resumes it.
        screenReceiver = new ScreenStateReceiver(context);
        screenReceiver.setScreenListener(new ScreenStateReceiver.ScreenListener() {
            @Override
            public void onUserPresent() {
                if (adapter != null)
                    adapter.resumeVideo();
            }

            @Override
            public void onScreenOn() {
                Log.e("onScreenOn", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                if (adapter != null)
                    adapter.pauseVideo();
            }
        });
    }

    /**
     * 获取缓存数据
     */
    private void restoreCache(){
        // Rebuilds the list from the last saved first-page response. It is stored under the cache
        // string plus the group id, the same key saveCache writes, and nothing happens when no
        // cache exists.
        String cacheDate = SharedPrefsUtil.getString(context, context.getString(R.string.moment_custom_cache) + classifyId);
        if (!TextUtils.isEmpty(cacheDate)) {
            Result<Object> result = ResultParser.parseResult(cacheDate);
            List<Serializable> items = new ArrayList<>();
            List<Subscription> cacheItems = result.getNewsList();

            if (!cacheItems.isEmpty()) {
                items.addAll(cacheItems);
                // Keeps lastNewsId in step so that a load-more after a restore continues after the
                // cached posts.
                lastNewsId = cacheItems.get(cacheItems.size() - 1).getnNewsID();
            }

            // The banner counts only when its share list is non-empty. Otherwise adShareIndex
            // stays -1 and nothing is inserted.
            int adShareIndex = -1;
            Advertisement adShareDate = result.getArrShareList();
            if (adShareDate != null) {
                List<Discovery> arrShareList = adShareDate.getArrShareList();
                if (arrShareList != null && !arrShareList.isEmpty()) {
                    adShareIndex = adShareDate.getnPosition();
                }
            }
            //获取数据插入位置
            if (adShareIndex >= 0) {
                // The position is one-based. nPosition 3 with 10 posts inserts at index 2, while
                // 0, or 10 and above, appends at the end.
                if (adShareIndex < items.size() && adShareIndex >= 1) {
                    items.add(adShareIndex - 1, adShareDate);
                } else {
                    items.add(adShareDate);
                }
            }

            //装入数据
            if (items != null) {
                // contains relies on the items' equals, so an entry already in the list is skipped
                // rather than added twice.
                for (Serializable item : items) {
                    if (!dataList.contains(item))
                        dataList.add(item);
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * true loads the next page, and false reloads page 1 and rebuilds the top rows.
     */
    @Override
    public void setLoadingEnable(boolean enable) {
        final boolean loadMore = enable;

        TreeMap<String, Serializable> params = new TreeMap<>();
        // Example: after page 2 a load-more requests 3, and a refresh requests 1.
        params.put("nPage", loadMore ? String.valueOf(1 + currentPage) : String.valueOf(1));
        params.put("nPageSize", String.valueOf(pageSize));
        params.put("nUserID", NetClient.getUserId());
        if (classifyId != -1) {
            params.put("nClassifyID", classifyId);
        }
        // Only a load-more sends the last news id, which anchors the next page.
        if (loadMore) params.put("nNewsID", String.valueOf(lastNewsId));

        NetClient.postAsync(context, "News.getNewsList", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                // A torn-down presenter drops the response, so it never touches the released
                // adapter.
                if (destroyed) {
                    return;
                }
                // Unlocks the publish button.
                firstLoad = false;
                if (!loadMore) {
                    // A refresh always loads page 1, so currentPage is reset before the cache is
                    // written. The old list is cleared only after the response has arrived, so the
                    // screen is never empty while waiting.
                    currentPage = 1;
                    saveCache(ResultParser.toJson(result));
                    dataList.clear();
                }

                List<Serializable> items = new ArrayList<>();
                // Posts are added first and the top rows are inserted ahead of them below, so
                // posts follow the top rows. The last post's id becomes the next load-more anchor.
                List<Subscription> cacheItems = result.getNewsList();

                if (!cacheItems.isEmpty()) {
                    items.addAll(cacheItems);
                    lastNewsId = cacheItems.get(cacheItems.size() - 1).getnNewsID();
                }

                // On a refresh with a non-empty share list, the banner becomes the first item.
                int adShareIndex = -1;
                Advertisement adShareDate = result.getArrShareList();
                if (adShareDate != null) {
                    List<Discovery> arrShareList = adShareDate.getArrShareList();
                    if (arrShareList != null && !arrShareList.isEmpty()) {
                        adShareIndex = adShareDate.getnPosition();
                        adShareIndex = 0;
                    }
                }

                if (!loadMore && adShareIndex >= 0)
                    items.add(0, adShareDate);

                // Group info is applied only on a refresh.
                GroupInfo groupInfo = result.getArrGroupInfo();
                if (!loadMore && groupInfo != null) {
                    //顶部栏
                    shareUrl = groupInfo.getStrUrl();
                    // An empty link hides the introduction button. View.INVISIBLE keeps its space
                    // in the bar.
                    if (TextUtils.isEmpty(shareUrl)) {
                        groupView.showTopIntroduce(View.INVISIBLE);
                    } else {
                        groupView.showTopIntroduce(View.VISIBLE);
                    }

                    // The server's group name fills the title only when the bundle gave none and
                    // the screen was not opened from an activity.
                    if (!fromActivity && TextUtils.isEmpty(classifyName)) {
                        classifyName = groupInfo.getStrClassifyName();
                        groupView.showTopTitle(TextUtils.isEmpty(classifyName) ? "" : classifyName);
                    }
                    activityId = groupInfo.getnActivityID();

                    // A banner at index 0 pushes group info to index 1. Without a banner, group
                    // info goes first.
                    if (adShareDate != null && adShareDate.getArrShareList() != null && adShareDate.getArrShareList().size() > 0) {
                        items.add(1, groupInfo);
                    } else {
                        items.add(0, groupInfo);
                    }

                    // nIsMember 0 shows a clickable follow button, and any other value shows the
                    // gray joined state. This matches updateFocusButton.
                    if (groupInfo.getnIsMember() == 0){
                        groupView.setFocusTvText(context.getResources().getString(R.string.user_list_attention));
                        groupView.setFocusTvClickable(true);
                        groupView.setFocusTvBackground(R.drawable.bg_main_color_focus);
                        isMember = false;
                    }else {
                        groupView.setFocusTvText(context.getResources().getString(R.string.info_attention_no));
                        groupView.setFocusTvBackground(R.drawable.bg_gray_focus);
                        isMember = true;
                    }
                    groupView.setClubActivityInfo(groupInfo);
                }
                //聚合活动页顶部模块
                List awardsInfo = result.getArrAwardsTopicList();
                // The awards block's content list is built here and attached to the first awards
                // entry.
                List<TopicContent> mArrContent = new ArrayList<>();
                TopicContent topicContent = new TopicContent();
                topicContent.setnHeight(400);
                topicContent.setnWidth(400);
                topicContent.setStrType("img");
                topicContent.setStrValue("https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=3353089506,3301913238&fm=116&gp=0.jpg");
                TopicContent topicContent1 = new TopicContent();
                topicContent1.setStrType("text");
                topicContent1.setStrValue("一等奖");

                TopicContent topicContent2 = new TopicContent();
                topicContent2.setnHeight(1200);
                topicContent2.setnWidth(1200);
                topicContent2.setStrType("img");
                topicContent2.setStrValue("http://img.mp.itc.cn/upload/20160818/235dfa7c588a46d6a3b0e933e535f1d5_th.jpg");
                TopicContent topicContent3 = new TopicContent();
                topicContent3.setStrType("text");
                topicContent3.setStrValue("二等奖");

                TopicContent topicContent4 = new TopicContent();
                topicContent4.setStrType("text");
                topicContent4.setStrValue("本次活动是的范德斯蒂芬斯蒂芬是否是对方让哥哥的非官方大哥大法官和人格和肉体和人体后让它恢复规划人挺好用任何人员和人员和人员让她跟明哥哥听歌听歌");
                mArrContent.add(topicContent);
                mArrContent.add(topicContent1);
                mArrContent.add(topicContent2);
                mArrContent.add(topicContent3);
                mArrContent.add(topicContent4);
                if (awardsInfo != null && awardsInfo.size() > 0) {
                    ((AwardsInfo) awardsInfo.get(0)).setArrContent(mArrContent);
                }
                // On a refresh, the first awards entry goes at index 1, right after the row at
                // index 0. add(1, …) needs at least one item already in items.
                if (!loadMore&&awardsInfo!=null&&awardsInfo!=null&&awardsInfo.size()>0){
                    items.add(1,(Serializable) awardsInfo.get(0));
                }

                // Entries already shown are skipped by equals, so a load-more that overlaps the
                // previous page adds no duplicates.
                for (Serializable item : items) {
                    if (!dataList.contains(item))
                        dataList.add(item);
                }

                // Example: current page 2 of max 5 keeps load-more on, and page 5 of 5 turns it
                // off.
                currentPage = result.getnCurPage();
                if (groupView != null)
                    groupView.onLoadDataEnable(currentPage < result.getnMaxPage());
                if (adapter != null) adapter.notifyDataSetChanged();


                // The tips' height depends on whether the share banner row sits above them.
                if (!loadMore && groupInfo != null) {
                    if (adShareDate != null && adShareDate.getArrShareList() != null && adShareDate.getArrShareList().size() > 0) {
                        // The tips sit lower when the share banner is present: screen width × 40 /
                        // 100 plus 126 dp in pixels. For example, a width of 720 adds 288 px.
                        // Without the banner the offset is 116 dp.
                        tipsOffset = (int) (MiracleApp.getStoredScreenWidth() * 40 / 100. + DensityUtil.dip2px(context, 126));
                        // The flag is saved as 1 both in preferences and in the field, so the
                        // automatic tips appear once. After that they only come from the publish
                        // button.
                        if (guideShown == 0) {
                            groupView.showJoinGroupTips(true, tipsOffset);
                            MiraclePrefs.putInt(context, R.string.group_detail_list_guide, 1);
                            guideShown = 1;
                        }
                    } else {
                        tipsOffset = DensityUtil.dip2px(context, 116);
                        if (guideShown == 0) {
                            groupView.showJoinGroupTips(true, tipsOffset);
                            MiraclePrefs.putInt(context, R.string.group_detail_list_guide, 1);
                            guideShown = 1;
                        }
                    }
                }

            }

            // Shows the server's message and leaves the list as it was.
            @Override
            public void onFailure(String message) {
                ToastUtil.showToast(context, message);
            }

            // Ends the pull-to-refresh indicator unless the presenter was torn down.
            @Override
            public void onFinish() {
                super.onFinish();
                if (destroyed) {
                    return;
                }

                if (groupView != null) {
                    groupView.onRefreshComplete();
                }
            }

            @Override
            public void onError(int errorNo, String message) {
            }
        });
    }

    /**
     * Only first-page responses are saved, so the cache holds the top of the list. The key matches
     * the one restoreCache reads.
     */
    private void saveCache(String json) {
        if (currentPage != 1) return;
        String key = context.getString(R.string.moment_custom_cache) + classifyId;
        SharedPrefsUtil.putString(context, key, json);
    }

    /**
     * Only clicks from the group list are handled.
     */
    @Override
    public void onListItemSelect(AdapterView<?> adapter, View view, int position, long id) {
        // A ListView counts its headers in the position, so they are subtracted to index dataList.
        // Other adapter views pass the position unchanged.
        if (adapter instanceof ListView) {
            position -= ((ListView) adapter).getHeaderViewsCount();
        }
        switch (adapter.getId()) {
            case R.id.frag_group_lv:
                // Before leaving for the detail screen, the image memory cache is cleared and the
                // playing video is released. Rows that are not posts do nothing.
                FrescoHelper.clearMemoryCache();
                if (dataList.get(position) instanceof Subscription) {

                    if (this.adapter != null)
                        this.adapter.releaseVideo();
                    openSubscriptionDetail((Subscription) dataList.get(position));
                }
                break;
        }
    }

    /**
     * 打开动态详情
     */
    private void openSubscriptionDetail(Subscription subscription) {
        // Post types 0, 1 and 2 open FragmentID 1, 16 and 17. Any other type sends the post with
        // no FragmentID.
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
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Dispatches by view id.
     */
    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {
            // The top bar's right button opens the group introduction link.
            case R.id.ibt_top_bar_right:
                if (!TextUtils.isEmpty(shareUrl))
                    UrlNavigator.navigate(context, shareUrl);
                break;
            // A shadow tap closes the menu if it is open and otherwise hides the join tips.
            case R.id.v_shadow:
                if (groupView != null) {
                    if (menuOpen == false) {
                        groupView.showJoinGroupTips(false, 0);
                    } else {
                        groupView.closeMenu();
                        menuOpen = false;
                    }
                }
                break;
            case R.id.ibt_top_bar_back:
                //返回
                if (groupView != null)
                    groupView.onBack();
                break;
            // The follow button sends the join request only when the group id is known.
            case R.id.frag_act_attrention:
                //关注
                if (classifyId != -1)
                    joinGroup(classifyId);
                break;
            // The publish button is ignored until the first response. A member who passed
            // isIntegrityPassed gets the publish dialog, a member who has not gets the tips
            // dialog, and a non-member sees the join tips at tipsOffset.
            case R.id.frag_group_flb_publish:
                //打开菜单
                if (!firstLoad) {
                    if (isMember) {
                        if (!MiracleApp.isIntegrityPassed(v.getContext().getApplicationContext()))
                            DialogMomentTips.showDialog(v.getContext());
                        else
                            showApplyDialog();
                    } else
                        groupView.showJoinGroupTips(true, tipsOffset);
                }
                break;
            // Tapping the tips hides them.
            case R.id.frag_group_rlyt_tips:
                if (groupView != null)
                    groupView.showJoinGroupTips(false, 0);
                break;
            // Starts the same screens as openPicTextPublish and openVideoPublish, but from the
            // menu rows and without touching the apply dialog.
            case R.id.ll_pic_text:
                //图文
                if (groupView != null){
                    Bundle extras = new Bundle();
                    extras.putInt("FragmentID", 6);
                    if (classifyId != -1){
                        extras.putLong("SINGLE_CLASSIFY_ID", classifyId);
                        extras.putString("SINGLE_CLASSIFY_NAME", classifyName);
                    }
                    context.startActivity(
                            new Intent(context, SubActivity.class)
                                    .putExtras(extras));

                    groupView.closeMenu();
                    menuOpen = false;
                }
                break;
            case R.id.ll_video:
                if (groupView != null) {
                    Intent intent = new Intent(context, SubActivity.class);
                    Bundle bundle = new Bundle();
                    if (classifyId != -1){
                        bundle.putLong("SINGLE_CLASSIFY_ID", classifyId);
                        bundle.putString("SINGLE_CLASSIFY_NAME", classifyName);
                    }
                    bundle.putInt("FragmentID",100);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    groupView.closeMenu();
                    menuOpen = false;
                }
                break;
        }
    }

    /**
     * Shows the share dialog, creating it once with the share click listener.
     */
    @Override
    public void releaseView() {
        if (shareDialog == null)
            shareDialog = new ShareToFourDialog(context, shareClickListener);
        shareDialog.show();
    }

    /**
     * Tears down the screen: it refreshes and drops the adapter after releasing its video and
     * gallery scroll, unregisters the screen receiver and drops the view. Only a true argument
     * marks the presenter destroyed. The like and join callbacks check groupView themselves.
     */
    @Override
    public void setRefreshEnable(boolean enable) {
        if (adapter != null) {
            adapter.refresh();
            adapter.releaseVideo();
            adapter.stopGalleryScroll();
            adapter = null;
        }

        if (screenReceiver != null) {
            screenReceiver.unregister();
            screenReceiver = null;
        }
        groupView = null;
        menuOpen = false;
        destroyed = enable;
    }

    /**
     * List position of the post being liked. likeSubscription sets it and sendLikeRequest reads
     * it.
     */
    private int pendingPosition;

    /**
     * 点赞
     */
    private void likeSubscription(final boolean isLike, int position) {
        // The news id is read when the request is sent, so the success callback does not depend
        // on the list position when the response arrives.
        this.pendingPosition = position;

        // Re-checks the type so the cast in sendLikeRequest holds. The loading dialog stays up
        // until the request finishes.
        if (dataList.get(pendingPosition) instanceof Subscription) {
            if (groupView != null)
                groupView.showLoadingDialog();
            sendLikeRequest(isLike);
        }
    }

    private void sendLikeRequest(final boolean isLike) {
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", NetClient.getUserId());
        final int newsId = ((Subscription) dataList.get(pendingPosition)).getnNewsID();
        params.put("nNewsID", String.valueOf(newsId));
        // nType "1" likes and "0" unlikes.
        params.put("nType", String.valueOf(isLike ? "1" : "0"));

        NetClient.postAsync(this.context, "News.isGood", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> obj) {
                // Success does not change the list. It broadcasts the news id on the event bus and
                // shows the IntegrationToast2 message, and onNewsLiked is the method that applies
                // a like to a post.
                EventBus.getDefault().post(
                        new PositionEvent(
                                newsId));
                new IntegrationToast2(context).showIntegration(1, 0);
            }

            @Override
            public void onFailure(String ret) {
                ToastUtil.showToast(context, ret);
            }

            @Override
            public void onError(int errorNo, String strMsg) {

            }

            // Dismisses the loading dialog once the request ends, if the view still exists.
            @Override
            public void onFinish() {
                if (groupView != null)
                    groupView.dismissLoadingDialog();

                super.onFinish();
            }
        });
    }

    /**
     * Releases the video once scrolling stops with the playing row off screen. Example: with rows
     * 3 to 7 visible, a playing row 9 is released and a playing row 5 keeps playing.
     */
    @Override
    public void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int playPosition = adapter.getPlayingPosition();
            if ((playPosition > view.getLastVisiblePosition())
                    || (playPosition < view.getFirstVisiblePosition())) {
                adapter.releaseVideo();
            }
        }
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void showAdEvent(DataEvent adDataEvent) {
        // A playing event moves playback to the event's position. Any other releases the video.
        if (adDataEvent.isPlaying()) {
            if (null != adapter)
                adapter.setPlayPosition(adDataEvent.getPosition());
        } else {
            if (null != adapter)
                adapter.releaseVideo();
        }
    }

    /**
     * Example: with a banner, group info and awards at 0 to 2, the new post goes in at index 3.
     * With no post in the list, it is appended.
     */
    @Override
    public void showGroupEvent(SubscriptionEvent subscriptionEvent) {
        // The new post goes right below the top rows built on a refresh, ahead of the first post.
        int index = 0;
        while (index < dataList.size() && !(dataList.get(index) instanceof Subscription)) index++;
        dataList.add(index, subscriptionEvent.getSubscription());
        adapter.notifyDataSetChanged();
    }


    /**
     * Uses the application context for the request and toasts. The server's nStatu decides the
     * follow button's new state, and its tips text is shown.
     */
    private void joinGroup(long classifyId) {
        if (groupView != null)
            groupView.showLoadingDialog();
        TreeMap<String, Serializable> params = new TreeMap<>();
        params.put("nUserID", String.valueOf(NetClient.getUserId()));
        params.put("nClassifyID", classifyId);

        NetClient.postAsync(context.getApplicationContext(), "OrgActivity.joinGroup", params, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> object) {
                updateFocusButton(object.getnStatu());
                ToastUtil.showTipsToast(context.getApplicationContext(), object.getStrTips());
            }

            @Override
            public void onFailure(String ret) {
                ToastUtil.showToast(context.getApplicationContext(), ret);
            }

            @Override
            public void onError(int errorNo, String strMsg) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (groupView != null){
                    groupView.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Applies a like to the first post with this id: the count rises by one, the liked status is
     * set, nNewsStatus becomes 2 and the current user from preferences goes at the head of the
     * likers list. An id of 0 or an empty list is ignored, and no match changes nothing.
     */
    public void onNewsLiked(int nNewsID) {

        if (nNewsID == 0 || dataList == null || dataList.size() <= 0) return;
        for (Serializable serializable : dataList) {
            if (serializable instanceof Subscription) {
                Subscription newsListInfo = (Subscription) serializable;
                if (newsListInfo.getnNewsID() != nNewsID) continue;

                // Example: a count of 7 becomes 8.
                newsListInfo.setnGoodCount(newsListInfo.getnGoodCount() + 1);
                newsListInfo.setnUserGoodStatus(1);
                newsListInfo.setnNewsStatus(2);

                /**填充点赞图标列表数据*/
                User user = new User(
                        MiraclePrefs.getInt(context, R.string.NewMiracle_nUserID),
                        MiraclePrefs.getString(context, R.string.NewMiracle_strNickName),
                        MiraclePrefs.getString(context, R.string.NewMiracle_strPhoto));

                // A null likers list is replaced by a new one so the user can be added.
                List<User> list = newsListInfo.getArrUserGoodList();
                if (list == null) list = new ArrayList<>();
                list.add(0, user);
                newsListInfo.setArrUserGoodList(list);
                break;
            }
        }

        if (adapter != null) adapter.notifyDataSetChanged();
    }
    /**
     * State 0 shows the clickable follow state and clears isMember. Any other state shows the gray
     * joined state and sets it. With no view, isMember is left unchanged.
     */
    public void updateFocusButton(int state) {
        if (state == 0) {
            //改变按钮为关注状态
            if (groupView != null) {
                groupView.setFocusTvText(context.getResources().getString(R.string.user_list_attention));
                groupView.setFocusTvClickable(true);
                groupView.setFocusTvBackground(R.drawable.bg_main_color_focus);
                isMember = false;
            }
        } else {
            if (groupView != null) {
                groupView.setFocusTvText(context.getResources().getString(R.string.info_attention_no));
                groupView.setFocusTvBackground(R.drawable.bg_gray_focus);
                isMember = true;
            }
        }
    }

    /**
     * Removes the first post with this id. An id of 0 or an empty list does nothing.
     */
    public void removeNews(int nNewsID) {
        if (nNewsID == 0 || dataList == null || dataList.size() <= 0)
            return;
        for (Serializable serializable : dataList) {
            if (serializable instanceof Subscription &&
                    ((Subscription) serializable).getnNewsID() == nNewsID) {
                // The loop stops right after the removal, because continuing a for-each over a
                // list changed this way would throw ConcurrentModificationException.
                dataList.remove(serializable);
                break;
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Copies the user's follow status to every post by that user. Objects other than User are
     * ignored.
     */
    public void onUserFollowChanged(int nNewsId, Serializable obj) {
        if (obj instanceof User) {
            User bean = (User) obj;
            for (Serializable item : dataList) {
                if (item instanceof Subscription && ((Subscription) item).getnUserID() == bean.getnUserID()) {
                    ((Subscription) item).setnUserFollowStatus(((User) obj).getnUserFollowStatus());
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds or removes a comment on the first post with the given id. Objects other than Comment,
     * and an id of 0, are ignored.
     */
    public void onCommentChanged(int nNewsID, Serializable obj) {
        if (obj instanceof Comment) {
            if (nNewsID == 0) return;

            Comment comment = (Comment) obj;
            for (Serializable item : dataList) {
                if (item instanceof Subscription && ((Subscription) item).getnNewsID() == nNewsID) {
                    List<Comment> commentList = ((Subscription) item).getArrCommentList();

                    // A new comment goes at the head of the list and the count rises by one.
                    if (!comment.isDelete()) {
                        if (commentList == null) commentList = new ArrayList<>();
                        commentList.add(0, comment);
                        ((Subscription) item).setArrCommentList(commentList);
                        ((Subscription) item).setnCommentCount(((Subscription) item).getnCommentCount() + 1);
                    } else {
                        // A deletion removes the comment with the same comment id and lowers the
                        // count, never below 0, so a count of 0 stays 0.
                        if (commentList != null) {
                            for (Comment comment_old : commentList) {
                                if (comment_old.getnCommentID() == comment.getnCommentID()) {
                                    ((Subscription) item).getArrCommentList().remove(comment_old);
                                    int commentCount = ((Subscription) item).getnCommentCount() - 1;
                                    ((Subscription) item).setnCommentCount(commentCount <= 0 ? 0 : commentCount);
                                    // Stopping right after the removal avoids
                                    // ConcurrentModificationException in the for-each.
                                    break;
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Called by the adapter when membership changes from a row, which keeps the publish button's
     * behaviour in step.
     */
    @Override
    public void onMembershipChanged(boolean isMember) {
        this.isMember = isMember;
    }

    /**
     * 分享
     */
    private ShareApi shareHelper = ShareApiImpl.create();
    private HeaderFooterRecyclerAdapter wrapperAdapter;

    private View.OnClickListener shareClickListener = new ShareClickListener();

    /**
     * The title uses the share string formatted with the club name when that name is known. Each
     * target builds its link with buildShareUrl(4, club id, user id, code), and the last argument
     * differs per target. Some targets set a title and target link, while others put the title and
     * link into the text.
     */
    private class ShareClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String title = context.getString(R.string.share_title_text);
            if (clubActivity!=null&&clubActivity.getStrName()!=null){
                title = String.format(context.getResources().getString(R.string.share_title_text),clubActivity.getStrName());
            }

            switch (v.getId()) {
                case R.id.tv_wxcircle:
                    shareHelper.setText("#" + clubActivity.getStrDetails() + "#")
                            .setTitle(title)
                            .setImage(clubActivity.getStrImg())
                            .setTargetUrl(shareHelper.buildShareUrl(4, String.valueOf(clubActivity.getnId()),
                                    String.valueOf(MiracleApp.getUserId(context)), "1"))
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)
                            .share((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;

                case R.id.tv_wxfriend:
                    shareHelper.setText("#" + clubActivity.getStrDetails() + "#")
                            .setTitle(title)
                            .setImage(clubActivity.getStrImg())
                            .setTargetUrl(shareHelper.buildShareUrl(4, String.valueOf(clubActivity.getnId()),
                                    String.valueOf(MiracleApp.getUserId(context)), "2"))
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)
                            .share((Activity) context, SHARE_MEDIA.WEIXIN);
                    break;

                case R.id.tv_weibo:
                    // Here the link is appended to the text instead of being set as a target URL.
                    shareHelper.setText(title + shareHelper.buildShareUrl(4, String.valueOf(clubActivity.getnId()),
                            String.valueOf(MiracleApp.getUserId(context)), "3"))
                            .setImage(clubActivity.getStrImg())
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)
                            .share((Activity) context, SHARE_MEDIA.SINA);
                    break;
                case R.id.tv_facebook:

                    shareHelper.setText("#" + clubActivity.getStrDetails() + "#")
                            .setTitle(title)
                            .setImage(clubActivity.getStrImg())
                            .setTargetUrl(shareHelper.buildShareUrl(4, String.valueOf(clubActivity.getnId()),
                                    String.valueOf(MiracleApp.getUserId(context)), "4"))
                            .setNewsId(clubActivity.getnId())
                            .setClassId(4)
                            .share((Activity) context, SHARE_MEDIA.FACEBOOK);
                    break;
                case R.id.tv_ins:
                    shareHelper.setText(title + shareHelper.buildShareUrl(4, String.valueOf(clubActivity.getnId()),
                            String.valueOf(MiracleApp.getUserId(context)), "6"))
                            .setImage(clubActivity.getStrImg())
                            .setClassId(4)
                            .share((Activity) context, SHARE_MEDIA.INSTAGRAM);
                    break;

                case R.id.tv_twitter:
                    shareHelper.setText(title + shareHelper.buildShareUrl(4, String.valueOf(clubActivity.getnId()),
                            String.valueOf(MiracleApp.getUserId(context)), "5"))
                            .setImage(clubActivity.getStrImg())
                            .setClassId(4)
                            .share((Activity) context, SHARE_MEDIA.TWITTER);
                    break;
            }

            // Runs after every tap, including ids not handled above.
            shareDialog.dismiss();
        }
    }

}
