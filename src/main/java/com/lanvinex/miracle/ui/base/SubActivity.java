/*
 * Hosts a single screen chosen by the int extra "FragmentID". onCreate inflates sub_activity, then
 * switchContent maps the ID to a SubBasicFragment, wires a presenter for a few IDs, and places the
 * fragment into R.id.sub_content. Back presses go to that fragment. The activity registers on the
 * default EventBus: a ClickEvent only marks that the stored language preference must be reapplied
 * to the base context's resources on the next onResume, and any configuration change delivered
 * here reapplies it at once. A video editor result for request AppCodes.CODE moves the first
 * thumbnail to a new storage path, deletes the editor draft and posts a TitleEvent carrying the
 * video and thumbnail paths.
 */
package com.lanvinex.miracle.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.google.common.io.Files;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.ClickEvent;
import com.lanvinex.miracle.event.TitleEvent;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.fragment.center.EditHarbinActivityFragment;
import com.lanvinex.miracle.fragment.center.MyPagerFragment;
import com.lanvinex.miracle.fragment.center.MyPagerMomentFragment;
import com.lanvinex.miracle.fragment.center.MyPagerPostCardFragment;
import com.lanvinex.miracle.fragment.center.OthersPagerFragment;
import com.lanvinex.miracle.fragment.impl.ActivityGoodsListFragment;
import com.lanvinex.miracle.fragment.impl.ActivityGroupFragment;
import com.lanvinex.miracle.fragment.impl.ActivityIntroduceFragment;
import com.lanvinex.miracle.fragment.impl.AddHarbinActivityUserFragment;
import com.lanvinex.miracle.fragment.impl.AddOrDelHarbinActivityUserFragment;
import com.lanvinex.miracle.fragment.impl.AllHarbinActivityUserFragment;
import com.lanvinex.miracle.fragment.impl.AllMessageFragment;
import com.lanvinex.miracle.fragment.impl.AlumniDetailFragment;
import com.lanvinex.miracle.fragment.impl.ArticleDetailFragment;
import com.lanvinex.miracle.fragment.impl.AttentionUserFragment;
import com.lanvinex.miracle.fragment.impl.BlackListFragment;
import com.lanvinex.miracle.fragment.impl.CampusLifeFragment;
import com.lanvinex.miracle.fragment.impl.CampusRankingFragment;
import com.lanvinex.miracle.fragment.impl.ClassmateAllArticleFragment;
import com.lanvinex.miracle.fragment.impl.ClubActListFragment;
import com.lanvinex.miracle.fragment.impl.ClubActivityDetailFragment;
import com.lanvinex.miracle.fragment.impl.CommentListFragment;
import com.lanvinex.miracle.fragment.impl.CommentMsgFragment;
import com.lanvinex.miracle.fragment.impl.CountrySelectFragment;
import com.lanvinex.miracle.fragment.impl.DimensionCodeFragment;
import com.lanvinex.miracle.fragment.impl.EditActivityAnnouncementFragment;
import com.lanvinex.miracle.fragment.impl.EditClassifyFragment;
import com.lanvinex.miracle.fragment.impl.FeedBackFragment;
import com.lanvinex.miracle.fragment.impl.FleaMarketFragment;
import com.lanvinex.miracle.fragment.impl.FleaMarketSearchFragment;
import com.lanvinex.miracle.fragment.impl.FridayChatFragment;
import com.lanvinex.miracle.fragment.impl.IndividualClubActListFragment;
import com.lanvinex.miracle.fragment.impl.IndividualFleaMarketFragment;
import com.lanvinex.miracle.fragment.impl.JobListFragment;
import com.lanvinex.miracle.fragment.impl.JobSearchFragment;
import com.lanvinex.miracle.fragment.impl.JobSearchResultFragment;
import com.lanvinex.miracle.fragment.impl.JobSpecialFragment;
import com.lanvinex.miracle.fragment.impl.LocationShowFragment;
import com.lanvinex.miracle.fragment.impl.MessageSystemFragment;
import com.lanvinex.miracle.fragment.impl.MyCommunityFragment;
import com.lanvinex.miracle.fragment.impl.MyContactFragment;
import com.lanvinex.miracle.fragment.impl.MyInvolvedFragment;
import com.lanvinex.miracle.fragment.impl.MyMessageCenterFragment;
import com.lanvinex.miracle.fragment.impl.OutStandingClassmateFragment;
import com.lanvinex.miracle.fragment.impl.OutStandingRankingFragment;
import com.lanvinex.miracle.fragment.impl.PhotoViewFragment;
import com.lanvinex.miracle.fragment.impl.PublishVideoFragment;
import com.lanvinex.miracle.fragment.impl.RewardListFragment;
import com.lanvinex.miracle.fragment.impl.SelectClassifyShowFragment;
import com.lanvinex.miracle.fragment.impl.SelectHarbinActivityUserToAddFragment;
import com.lanvinex.miracle.fragment.impl.ShakeFragment;
import com.lanvinex.miracle.fragment.impl.ShareExperienceAllCommentFragment;
import com.lanvinex.miracle.fragment.impl.ShareExperienceDetailFragment;
import com.lanvinex.miracle.fragment.impl.ShareExperienceFragment;
import com.lanvinex.miracle.fragment.impl.TalentListFragment;
import com.lanvinex.miracle.fragment.impl.TripToHarbinFragment;
import com.lanvinex.miracle.fragment.impl.UnionActivityDetailFragment;
import com.lanvinex.miracle.fragment.impl.UnionActivityListFragment;
import com.lanvinex.miracle.fragment.impl.UnionListFragment;
import com.lanvinex.miracle.fragment.impl.UnionRecordFragment;
import com.lanvinex.miracle.fragment.impl.UploadIdentityPhotoFragment;
import com.lanvinex.miracle.fragment.impl.community.ActivityFollowingFragment;
import com.lanvinex.miracle.fragment.impl.community.ClubMoudleListFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityAllUserListFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityInviteUserFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityListFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityManageFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityPageFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityPersonalRankListFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityRankFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityTransitionAffirmFragment;
import com.lanvinex.miracle.fragment.impl.community.CommunityTransitionFragment;
import com.lanvinex.miracle.fragment.impl.community.DelCommunityUserFragment;
import com.lanvinex.miracle.fragment.impl.community.MemberCheckFragment;
import com.lanvinex.miracle.fragment.impl.community.SelectUserFragment;
import com.lanvinex.miracle.fragment.impl.communityactivity.AwardsFragment;
import com.lanvinex.miracle.fragment.impl.coupon.AddCouponFragment;
import com.lanvinex.miracle.fragment.impl.coupon.CouponDetailFragment;
import com.lanvinex.miracle.fragment.impl.coupon.CouponVerificationFragment;
import com.lanvinex.miracle.fragment.impl.coupon.IndividualCouponHistoryFragment;
import com.lanvinex.miracle.fragment.impl.coupon.IndividualCouponsListFragment;
import com.lanvinex.miracle.fragment.impl.group.GroupFragment;
import com.lanvinex.miracle.fragment.impl.individual.IndividualCommunityRankFragment;
import com.lanvinex.miracle.fragment.impl.individual.IndividualGroupFragment;
import com.lanvinex.miracle.fragment.impl.message.CommunityMoudleMessageListFragment;
import com.lanvinex.miracle.fragment.impl.message.MessageMoudleFragment;
import com.lanvinex.miracle.fragment.impl.recommend.RecommendGroupFragment;
import com.lanvinex.miracle.fragment.impl.recommend.RecommendInterestingFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchActivityFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchActivityUserFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchCommunityFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchGroupFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchInviteUserFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchMomentFragment;
import com.lanvinex.miracle.fragment.impl.search.SearchUserFragment;
import com.lanvinex.miracle.config2.AppCodes;
import com.lanvinex.miracle.util.StoragePaths;
import com.lanvinex.miracle.presenter.community2.AdminInviteContract;
import com.lanvinex.miracle.presenter.community2.AdminInvitePresenterImpl;
import com.lanvinex.miracle.presenter.community2.AdminInviteModelImpl;
import com.lanvinex.miracle.presenter.community2.CommunityPresenter;
import com.lanvinex.miracle.presenter.community2.OrganizationContract;
import com.lanvinex.miracle.presenter.community2.OrganizationPresenterImpl;
import com.lanvinex.miracle.presenter.community2.OrgMemberContract;
import com.lanvinex.miracle.presenter.community2.OrgMemberModelImpl;
import com.lanvinex.miracle.presenter.community2.OrgMemberPresenterImpl;
import com.lanvinex.miracle.presenter.coupon.AddCouponContract;
import com.lanvinex.miracle.presenter.coupon.AddCouponPresenter;
import com.lanvinex.miracle.presenter.coupon.CouponDetailPresenter;
import com.lanvinex.miracle.presenter.coupon.HistoryCouponContract;
import com.lanvinex.miracle.presenter.coupon.HistoryCouponPresenter;
import com.lanvinex.miracle.presenter.coupon.MyCouponContract;
import com.lanvinex.miracle.presenter.coupon.MyCouponPresenter;
import com.lanvinex.miracle.presenter.community3.RankingContract;
import com.lanvinex.miracle.presenter.community3.RankingModelImpl;
import com.lanvinex.miracle.presenter.community3.RankingPresenterImpl;
import com.lanvinex.miracle.ui.contacts.ChooseFriendsFragment;
import com.lanvinex.miracle.ui.contacts.GroupAddingFragment;
import com.lanvinex.miracle.ui.contacts.GroupMemberFragment;
import com.lanvinex.miracle.ui.contacts.NewContactsFragment;
import com.lanvinex.miracle.ui.eggeche.ActivityDetailFragment;
import com.lanvinex.miracle.ui.eggeche.ProjectListFragment;
import com.lanvinex.miracle.ui.job.JobDetailFragment;
import com.lanvinex.miracle.ui.job.JobEnterpriseFragment;
import com.lanvinex.miracle.ui.job.JobFragment;
import com.lanvinex.miracle.ui.main.AddInfoFragment;
import com.lanvinex.miracle.ui.record.ContactsListFragment;
import com.lanvinex.miracle.ui.record.RecordActivityFragment;
import com.lanvinex.miracle.ui.record.RecordEditFragment;
import com.lanvinex.miracle.ui.record.RecordJobFragment;
import com.lanvinex.miracle.ui.record.RecordMomentFragment;
import com.lanvinex.miracle.ui.record.RecordParticipateFragment;
import com.lanvinex.miracle.ui.record.RecordPersonMomentFragment;
import com.lanvinex.miracle.ui.setting.AboutUsFragment;
import com.lanvinex.miracle.ui.setting.ModifyFragment;
import com.lanvinex.miracle.ui.setting.SettingFragment;
import com.lanvinex.miracle.ui.subscription.FleaMarketShopDetailFragment;
import com.lanvinex.miracle.ui.subscription.PicTextFragment;
import com.lanvinex.miracle.ui.subscription.PostCardFragment;
import com.lanvinex.miracle.ui.subscription.PublishFragment;
import com.lanvinex.miracle.ui.subscription.PunchCardFragment;
import com.lanvinex.miracle.ui.subscription.SubscriptionFragment;
import com.lanvinex.miracle.ui.subscription.SubscriptionTopicFragment;
import com.lanvinex.miracle.ui.subscription.UserListFragment;
import com.lanvinex.miracle.ui.subscription.VoteFragment;
import com.lanvinex.miracle.ui.subscription.select.PublishSelectFriendFragment;
import com.lanvinex.miracle.ui.subscription.select.PublishSelectGroupFragment;
import com.lanvinex.miracle.ui.subscription.select.PublishSelectTopicFragment;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.view.swipeback.SwipeBackActivity;
import com.lanvinex.miracle.view.swipeback.SwipeBackLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 根据 FragmentID 加载对应 fragment 的容器 Activity
 */
public class SubActivity extends SwipeBackActivity {

    /**
     * Set from getSwipeBackLayout() in onCreate and used only there in this class, to configure
     * edge tracking and attach the swipe listener.
     */
    private SwipeBackLayout swipeLayout;
    /**
     * The fragment last committed by switchContent. It stays null when the intent has no extras or
     * the ID matches no case, and then onBackPressed has nothing to forward to. The activity never
     * resets it after a commit.
     */
    private SubBasicFragment currentFragment;

    /**
     * Raised by onEvent(ClickEvent) and cleared only at the end of applyLocale. onResume checks
     * it, so the stored language is reapplied on a resume only after such an event, not on every
     * resume. A configuration change also clears it, because that path calls applyLocale too.
     */
    private boolean localeChangePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before switchContent runs, because the fragment transaction
        // there targets the R.id.sub_content container inside this layout.
        setContentView(R.layout.sub_activity);
        // This runs before EventBus registration, so an event posted synchronously while a
        // fragment factory runs in this call is not delivered to this activity's onEvent.
        switchContent();
        // Pairs with the unregister calls in onBackPressed and onDestroy. This EventBus finds
        // subscriber methods by the onEvent naming convention, which is how onEvent(ClickEvent) at
        // the bottom of the class receives events.
        EventBus.getDefault().register(this);

        swipeLayout = getSwipeBackLayout();
        swipeLayout.setEdgeTrackingEnabled(1);
        // All three listener callbacks are empty, so this activity reacts to none of the
        // scroll-state, edge-touch or over-threshold notifications. Any swipe-back behaviour comes
        // from SwipeBackLayout itself.
        swipeLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {
            }

        });
    }

    @Override
    public void onResume() {
        // The language is reapplied only when a ClickEvent has arrived since the last apply. It is
        // done before super.onResume is called, so the base resources already hold the chosen
        // locale when the superclass resume work runs.
        if (localeChangePending) {
            applyLocale();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs for every configuration change delivered to this activity, so the locale in the new
        // configuration is overwritten by the stored preference. For example, a stored 1 keeps
        // Simplified Chinese even after the system language changes. This call also clears
        // localeChangePending.
        applyLocale();
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
    }

    /**
     * Reads the language preference stored under the R.string.language key and writes the matching
     * locale into the base context's resources. A stored 1 gives Locale.SIMPLIFIED_CHINESE, 2
     * gives Locale.ENGLISH and 3 gives Locale.TAIWAN. A 0 or any other value falls back to
     * Locale.getDefault(). Example: a stored 2 sets config.locale to ENGLISH, and
     * updateConfiguration applies that with the current display metrics. The suppression covers
     * the deprecated locale field and updateConfiguration call.
     */
    @SuppressWarnings("deprecation")
    private void applyLocale() {
        // The key is given as a resource ID. What MiraclePrefs returns when nothing is stored is
        // decided there; any result other than 1, 2 or 3 lands on the default locale.
        int status = MiraclePrefs.getInt(this, R.string.language);
        Resources res = getBaseContext().getResources();

        // The Configuration returned here is modified in place through its locale field and then
        // passed back to updateConfiguration, so no separate copy is built.
        Configuration config = res.getConfiguration();
        // Display metrics are read only because updateConfiguration takes them together with the
        // configuration; they are passed back unchanged.
        android.util.DisplayMetrics dm = res.getDisplayMetrics();

        switch (status) {
            case 0:
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                config.locale = Locale.ENGLISH;
                break;
            case 3:
                config.locale = Locale.TAIWAN;
                break;
            default:
                config.locale = Locale.getDefault();
        }

        // Only the base context's resources are updated. Views that are already inflated keep the
        // text they were given, so the new language shows in resources loaded after this call.
        getBaseContext().getResources().updateConfiguration(config, dm);
        // Cleared here rather than in onResume, so both the onResume path and the
        // configuration-change path end with no change pending.
        localeChangePending = false;
    }

    /**
     * Reads the "FragmentID" extra and builds the matching fragment through its static factory.
     * Every factory receives the whole extras bundle, so each fragment reads its own arguments
     * from it. Without extras the method returns before touching the fragment manager. An ID that
     * matches no case leaves fragment null, so no transaction runs and currentFragment keeps its
     * earlier value. Examples are 0, 25, 47 or 141.
     */
    public void switchContent() {
        // getExtras returns null when the intent carries no extras, which is why the early return
        // must come before getInt.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // A bundle that lacks this key yields 0 from getInt. No case matches 0, so the activity
        // then shows an empty container.
        int fragmentID = bundle.getInt("FragmentID");
        Log.i("", "startswitchContent");
        SubBasicFragment fragment = null;
        // Cases are matched by value, so their order inside the switch does not matter. For
        // example, 225 sits between 113 and 114 without affecting either.
        switch (fragmentID) {

            //九宫格
            case 1:
                fragment = PicTextFragment.getInstance(bundle);

                break;
            //添加信息
            case 2:
                fragment = AddInfoFragment.getInstance(bundle);
                break;
            //记录编辑
            case 3:
                fragment = RecordEditFragment.getInstance(bundle);
                break;
            //通讯录
            case 4:
                fragment = ContactsListFragment.getInstance(bundle);
                break;
            //关于我们
            case 5:
                fragment = AboutUsFragment.getInstance(bundle);
                break;
            //发布
            case 6:
                fragment = PublishFragment.getInstance(bundle);
                break;
            //群成员
            case 7:
                fragment = GroupMemberFragment.getInstance(bundle);
                break;
            //群添加
            case 8:
                fragment = GroupAddingFragment.getInstance(bundle);
                break;
            //新联系人
            case 9:
                fragment = NewContactsFragment.getInstance(bundle);
                break;
            //发布页面选择群组
            case 10:
                fragment = PublishSelectGroupFragment.getInstance(bundle);
                break;
            //新选择联系人
            case 11:
                // The local b3 is only an intermediate. The result is the same as assigning the
                // factory call to fragment directly.
                ChooseFriendsFragment b3 = ChooseFriendsFragment.getInstance(bundle);
                fragment = b3;
                break;
            case 12:
                break;


            //发布页面选择好友
            case 13:
                fragment = PublishSelectFriendFragment.getInstance(bundle);
                break;
            //订阅模块话题搜索页面
            case 14:
                fragment = SubscriptionTopicFragment.getInstance(bundle);
                break;
            //订阅模块话题选择页面
            case 15:
                fragment = PublishSelectTopicFragment.getInstance(bundle);
                break;
            //投票父界面
            case 16:
                fragment = VoteFragment.getInstance(bundle);
                break;
            //打卡
            case 17:
                fragment = PunchCardFragment.getInstance(bundle);
                break;
            //通告
            case 18:
                fragment = ActivityDetailFragment.getInstance(bundle);
                break;
            //拼车
            case 19:
                fragment = ProjectListFragment.getInstance(bundle);
                break;
            //记录时刻
            case 20:
                fragment = RecordMomentFragment.getInstance(bundle);
                break;
            //记录参与活动
            case 21:
                fragment = RecordParticipateFragment.getInstance(bundle);
                break;
            //记录我的岗位
            case 22:
                fragment = RecordJobFragment.getInstance(bundle);
                break;
            //记录活动
            case 23:
                fragment = RecordActivityFragment.getInstance(bundle);
                break;
            //系统消息
            case 24:
                fragment = MessageSystemFragment.getInstance(bundle);
                break;

            //我参与的
            case 26:
                fragment = MyInvolvedFragment.getInstance(bundle);
                break;
            //设置
            case 27:
                fragment = SettingFragment.getInstance(bundle);
                break;
            //创业通告
            case 28:
                fragment = UnionActivityDetailFragment.getInstance(bundle);
                break;
            //合作列表
            case 29:
                fragment = UnionListFragment.getInstance(bundle);
                break;
            //合作详情
            case 30:
                fragment = UnionRecordFragment.getInstance(bundle);
                break;
            //职位详情
            case 31:
                fragment = JobDetailFragment.newInstance(bundle);
                break;
            //职位列表
            case 32:
                fragment = JobListFragment.newInstance(bundle);
                break;
            //修改头像
            case 33:
                fragment = ModifyFragment.getInstance(bundle);
                break;
            //明信片详情
            case 34:
                fragment = PostCardFragment.getInstance(bundle);
                break;
            //点赞、评论、阅读的用户列表
            case 35:
                fragment = UserListFragment.getInstance(bundle);
                break;
            //职位订阅
            case 36:
                fragment = JobFragment.newInstance(bundle);
                break;
            //创业活动列表
            case 37:
                fragment = UnionActivityListFragment.getInstance(bundle);
                break;
            //记录个人动态
            case 38:
                fragment = RecordPersonMomentFragment.getInstance(bundle);
                break;
            //活动发布者
            case 39:
                fragment = TalentListFragment.getInstance(bundle);
                break;
            //活动展示个人地理位置
            case 40:
                fragment = LocationShowFragment.getInstance(bundle);
                break;
            //职位搜索
            case 41:
                fragment = JobSearchFragment.newInstance(bundle);
                break;
            //企业详情
            case 42:
                fragment = JobEnterpriseFragment.newInstance(bundle);
                break;
            //我拥有的，展示添加人自定义标签
            case 43:
                fragment = MyPagerFragment.getInstance(bundle);
                break;
            //我没有的，展示添加人自定义标签
            case 44:
                fragment = OthersPagerFragment.getInstance(bundle);
                break;
            //发布人
            case 45:
                break;
            //职位搜索结果
            case 46:
                fragment = JobSearchResultFragment.newInstance(bundle);
                break;
            //职位专题
            case 48:
                fragment = JobSpecialFragment.newInstance(bundle);
                break;
            //摇一摇
            case 49:
                fragment = ShakeFragment.getInstance(bundle);
                break;
            //二手市场搜索
            case 50:
                fragment = FleaMarketSearchFragment.getInstance(bundle);
                break;
            //照片查看
            case 51:
                fragment = PhotoViewFragment.getInstance(bundle);
                break;
            //二手市场商铺详情
            case 52:
                fragment = FleaMarketShopDetailFragment.getInstance(bundle);
                break;
            case 53: //二手信息
                fragment = FleaMarketFragment.getInstance(bundle);
                break;
            case 56: //活动商品
                fragment = ActivityGoodsListFragment.getInstance(bundle);
                break;
            /***********************
             * 搜索界面
             ************************************/
            case 57: //搜索
                fragment = SearchFragment.getInstance(bundle);
                break;
            //草稿箱编辑
            case 58:
                fragment = EditClassifyFragment.getInstance(bundle);
                break;
            //假点赞界面
            case 59:
                // The only case built with a constructor rather than a static factory. The bundle
                // and the flag true go straight to SubscriptionFragment.
                fragment = new SubscriptionFragment(bundle, true);
                break;
            //案例编辑界面，分类界面
            case 60:
                fragment = SelectClassifyShowFragment.getInstance(bundle);
                break;
            //国家选择界面
            case 61:
                fragment = CountrySelectFragment.getInstance(bundle);
                break;
            //社团活动列表
            case 62:
                fragment = ClubActListFragment.getInstance(bundle);
                break;
            //社团活动详情
            case 63:
                fragment = ClubActivityDetailFragment.getInstance(bundle);
                break;
            //打赏列表
            case 64:
                fragment = RewardListFragment.getInstance(bundle);
                break;
            //帖子
            case 65:
                // IDs 34 and 65 both build PostCardFragment from the bundle. Anything that makes
                // the two screens differ has to come from the bundle contents.
                fragment = PostCardFragment.getInstance(bundle);
                break;
            //星期五下午的演讲
            case 66:
                fragment = FridayChatFragment.getInstance(bundle);
                break;
            //哈尔滨大学生创业之旅
            case 67:
                fragment = TripToHarbinFragment.getInstance(bundle);
                break;
            //哈尔滨大学生创业活动编辑
            case 68:
                // The fully qualified name refers to the same EditActivityAnnouncementFragment
                // class already imported above, so this is an ordinary factory call.
                fragment = com.lanvinex.miracle.fragment.impl.EditActivityAnnouncementFragment.getInstance(bundle);
                break;
            //哈尔滨大学生创业活动用户界面
            case 70:
                fragment = EditHarbinActivityFragment.getInstance(bundle);
                break;
            case 71:
                fragment = AllHarbinActivityUserFragment.getInstance(bundle);
                break;
            case 72:
                fragment = SelectHarbinActivityUserToAddFragment.getInstance(bundle);
                break;
            case 73:
                fragment = AddOrDelHarbinActivityUserFragment.getInstance(bundle);
                break;
            case 74:
                fragment = SearchActivityUserFragment.getInstance(bundle);
                break;
            case 75:
                fragment = AddHarbinActivityUserFragment.getInstance(bundle);
                break;
            case 76:
                fragment = DimensionCodeFragment.getInstance(bundle);
                break;
            //活动编辑群界面
            case 80:
                fragment = ActivityGroupFragment.getInstance(bundle);
                break;
            case 81:
                fragment = ActivityIntroduceFragment.getInstance(bundle);
                break;
            //联系人
            case 82:
                fragment = MyContactFragment.getInstance(bundle);
                break;
            //动态
            case 83:
                // The second factory argument is null here, and also for MyPagerPostCardFragment
                // under ID 84.
                fragment = MyPagerMomentFragment.getInstance(bundle, null);
                break;
            //明信片
            case 84:
                fragment = MyPagerPostCardFragment.getInstance(bundle, null);
                break;
            //校友俘获详情页
            case 85:
                fragment = AlumniDetailFragment.getInstance(bundle);
                break;
            //校友排行
            case 86:
                fragment = CampusRankingFragment.getInstance(bundle);
                break;
            //校园生活
            case 87:
                fragment = CampusLifeFragment.getInstance(bundle);
                break;
            //社团动态
            case 90:
                fragment = IndividualClubActListFragment.getInstance(bundle);
                break;
            case 91:
                fragment = IndividualFleaMarketFragment.getInstance(bundle);
                break;
            case 92:
                fragment = ClassmateAllArticleFragment.getInstance(bundle);
                break;
            case 93:
                fragment = OutStandingClassmateFragment.getInstance(bundle);
                break;
            case 94:
                fragment = ShareExperienceFragment.getInstance(bundle);
                break;
            case 95:
                fragment = ShareExperienceDetailFragment.getInstance(bundle);
                break;
            case 96:
                fragment = ShareExperienceAllCommentFragment.getInstance(bundle);
                break;
            case 97:
                fragment = OutStandingRankingFragment.getInstance(bundle);
                break;
            case 98:
                fragment = ArticleDetailFragment.getInstance(bundle);
                break;
            case 99:
                fragment = UploadIdentityPhotoFragment.getInstance(bundle);
                break;
            case 100:
                fragment = PublishVideoFragment.getInstance(bundle);
                break;
            //搜索界面
            case 101:
                fragment = SearchUserFragment.getInstance(bundle);
                break;
            case 102:
                fragment = SearchMomentFragment.getInstance(bundle);
                break;
            case 103:
                fragment = SearchActivityFragment.getInstance(bundle);
                break;
            case 104:
                fragment = SearchGroupFragment.getInstance(bundle);
                break;
            case 105:
                fragment = GroupFragment.getInstance(bundle);
                break;
            case 106:
                fragment = IndividualGroupFragment.getInstance(bundle);
                break;
            case 107:
                fragment = MyMessageCenterFragment.getInstance(bundle);
                break;
            case 108:  //大社区
                fragment = CommunityListFragment.getInstance(bundle);
                break;
            case 109:
                fragment = CommentListFragment.getInstance(bundle);
                break;
            case 110: //推荐的组织
                fragment = RecommendGroupFragment.getInstance(bundle);
                break;
            case 111: //发现有趣的人
                fragment = RecommendInterestingFragment.getInstance(bundle);
                break;
            case 112: //反馈
                fragment = FeedBackFragment.getInstance(bundle);
                break;
            case 113: //我的关注
                fragment = AttentionUserFragment.newInstance(bundle);
                break;
            case 225:
                fragment = CommentMsgFragment.getInstance(bundle);
                break;
            case 114://发布优惠券界面
                fragment = AddCouponFragment.getInstance(bundle);
                // The presenter is constructed with the fragment as its view, and the activity
                // keeps no reference to it. The cast requires the object returned by
                // AddCouponFragment.getInstance to implement
                // AddCouponContract.AddCouponContractView.
                new AddCouponPresenter((AddCouponContract.AddCouponContractView) fragment);
                break;
            case 115: //优惠券界面
                fragment = IndividualCouponsListFragment.getInstance(bundle);
                // Same wiring as ID 114. The fragment from IndividualCouponsListFragment must
                // implement MyCouponContract.MyCouponContractView for the cast to succeed.
                new MyCouponPresenter((MyCouponContract.MyCouponContractView) fragment);
                break;
            case 116://查看优惠券详情界面
                fragment = CouponDetailFragment.getInstance(bundle);
                // Unlike the neighbouring coupon cases, the cast here is to the concrete
                // CouponDetailFragment class rather than to a view interface.
                new CouponDetailPresenter((CouponDetailFragment) fragment);
                break;
            case 117://优惠券核销记录
                fragment = CouponVerificationFragment.getInstance(bundle);
                break;
            case 118://优惠券历史记录
                fragment = IndividualCouponHistoryFragment.getInstance(bundle);
                // The fragment must implement HistoryCouponContract.HistoryCouponContractView. The
                // presenter is created and not stored, like the other coupon cases.
                new HistoryCouponPresenter((HistoryCouponContract.HistoryCouponContractView) fragment);
                break;
            case 119:
                fragment = ClubMoudleListFragment.getInstance(bundle);
                break;
            case 120:
                fragment = CommunityAllUserListFragment.getInstance(bundle);
                break;
            case 121:
                fragment = CommunityInviteUserFragment.getInstance(bundle);
                break;
            case 122:
                fragment = DelCommunityUserFragment.getInstance(bundle);
                break;
            case 123:
                fragment = CommunityMoudleMessageListFragment.getInstance(bundle);
                break;
            case 124: //大社区分页面消息列表系统消息列表
                fragment = MessageMoudleFragment.getInstance(bundle);
                break;
            // IDs 26 and 125 both open MyInvolvedFragment with the same bundle, so a caller
            // reaches the same screen with either value.
            case 125: //我参与的
                fragment = MyInvolvedFragment.getInstance(bundle);
                break;
            case 126: //所有的消息列表
                fragment = AllMessageFragment.newInstance(bundle);
                break;
            case 127:
                fragment = CommunityTransitionAffirmFragment.getInstance(bundle);
                break;
            case 128:
                fragment = MyCommunityFragment.getInstance(bundle);
                break;
            case 129:
                fragment = SearchInviteUserFragment.getInstance(bundle);
                break;

            case 130: //大社区二级组织首页
                fragment = CommunityPageFragment.getInstance(bundle);
                // Two objects are nested. CommunityPresenter receives the fragment cast to
                // OrganizationContract.OrganizationView and is then passed to
                // OrganizationPresenterImpl. Neither is stored in this activity.
                new OrganizationPresenterImpl(new CommunityPresenter((OrganizationContract.OrganizationView) fragment));
                break;

            case 131: //社区排行榜
                fragment = CommunityRankFragment.getInstance(bundle);
                break;

            case 132: //个人社区排行榜
                fragment = IndividualCommunityRankFragment.getInstance(bundle);
                // The nesting is the other way round from ID 130. The fragment, cast to
                // RankingContract.RankingView, goes to RankingPresenterImpl, and that presenter
                // goes into RankingModelImpl.
                new RankingModelImpl(new RankingPresenterImpl((RankingContract.RankingView) fragment));
                break;

            case 133: //社团/机构管理员管理
                fragment = CommunityManageFragment.getInstance(bundle);
                break;
            case 134: //社团管理员变更
                fragment = CommunityTransitionFragment.getInstance(bundle);
                // Same shape as ID 132. The fragment must implement
                // AdminInviteContract.AdminInviteView, and the presenter is wrapped by
                // AdminInviteModelImpl.
                new AdminInviteModelImpl(new AdminInvitePresenterImpl((AdminInviteContract.AdminInviteView) fragment));
                break;

            case 135: //社团/机构 添加成员
                fragment = SelectUserFragment.getInstance(bundle);
                // Same shape again. The fragment from SelectUserFragment must implement
                // OrgMemberContract.OrgMemberView, and OrgMemberModelImpl wraps the presenter.
                new OrgMemberModelImpl(new OrgMemberPresenterImpl((OrgMemberContract.OrgMemberView) fragment));
                break;
            case 136: //个人社区排行
                fragment = CommunityPersonalRankListFragment.getInstance(bundle);
                break;

            case 137://资格认证
                fragment = MemberCheckFragment.getInstance(bundle);
                break;

            case 138://社团搜索界面
                fragment = SearchCommunityFragment.getInstance(bundle);
                break;
            case 139://黑名单
                fragment = BlackListFragment.getInstance(bundle);
                break;
            case 140://全部报名
                fragment = ActivityFollowingFragment.getInstance(bundle);
                break;
            case 150:
                fragment = AwardsFragment.newInstance(bundle);
                break;
        }
        // Only a built fragment is committed. replace removes whatever fragment already occupies
        // sub_content, so a later call with other extras swaps the screen. commit only schedules
        // the transaction, while currentFragment is updated immediately.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.sub_content, fragment).commit();
            currentFragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the current fragment when one exists. super.onBackPressed is not
        // called in this method, so the activity does not close here unless the fragment's own
        // handling does so.
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
        // From here on, ClickEvents no longer reach onEvent, so a language change posted after a
        // back press is not picked up by this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from holding this activity as a
        // subscriber once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request AppCodes.CODE are handled here. Any other request code, or a
        // result code other than OK or CANCELED, goes straight to the super call.
        if (resultCode == RESULT_OK && requestCode == AppCodes.CODE) {
            Logger.debug("data", "视频路径:" + "sub2222");
            // The editor's result intent is wrapped so the video path and the array of thumbnail
            // paths can be read from it.
            com.duanqu.qupai.editor.EditorResult result = new com.duanqu.qupai.editor.EditorResult(data);
            String videoPath = result.getPath();
            String[] images = result.getThumbnail();
            // images[0] is read here and again below, so the result must carry at least one
            // thumbnail; an empty array throws ArrayIndexOutOfBoundsException before anything is
            // moved.
            Logger.debug("data", "视频路径:" + videoPath + "图片路径:" + images[0]);
            StoragePaths.newVideoPath();
            String savedImagePath = StoragePaths.newImagePath();
            try {
                // The thumbnail is moved to a fresh path from StoragePaths before the draft is
                // deleted, and the posted event points at the moved file.
                Files.move(new File(images[0]), new File(savedImagePath));
                Logger.debug("data", "moveImagePath:"+savedImagePath);
            } catch (IOException e) {
                Logger.debug("data","e="+e.getMessage());
                e.printStackTrace();
                // Returning here skips deleting the draft, posting the TitleEvent and the super
                // call at the end, so fragments never see this result when the thumbnail move
                // fails.
                return;
            }
            // A draft manager is created for this result only, to delete the draft described by
            // data. This happens after the thumbnail has been moved out, so the moved file
            // survives the deletion.
            com.duanqu.qupai.android.app.QupaiDraftManager mDraftService = new com.duanqu.qupai.android.app.QupaiDraftManager();
            mDraftService.deleteDraft(data);
            // Subscribers get the path the recorder returned for the video, but the moved path
            // for the thumbnail.
            EventBus.getDefault().post(new TitleEvent(videoPath, savedImagePath));
        } else if (resultCode == RESULT_CANCELED && requestCode == AppCodes.CODE) {
            // A cancelled editor closes this host activity as well. super.onActivityResult still
            // runs afterwards, because finish only requests the close.
            finish();
        }
        // Reached on the success path and for every other result. The FragmentActivity superclass
        // uses this call to forward results to fragments for requests they started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unused")
    public void onEvent(ClickEvent event) {
        // A non-null ClickEvent only marks that the language must be reapplied; no data from the
        // event is used. The flag is never cleared here, only by applyLocale, so several clicks
        // before a resume still cause a single reapply.
        localeChangePending = (event != null);
    }

}
