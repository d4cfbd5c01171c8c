/*
 * Carries a server reply of any kind as a serializable bag of optional slots: typed lists, single
 * detail objects, paging counters, flags and status or error text, each field reached through a
 * get and set pair. Only getnIsPass computes anything, parsing its stored text into an int.
 * Accessor names, with their arr, str and n prefixes, differ from the field names and do not
 * reliably match the stored type. Two getters also read fields that other getters already expose.
 * Unset fields keep Java defaults, null for objects and lists and 0 for numbers, and the type
 * parameter only shapes resultList and entity.
 */
package com.lanvinex.miracle.model;

import com.lanvinex.miracle.sql.model.Classify;

import java.io.Serializable;
import java.util.List;

/**
 * T is used only by the resultList and entity slots, and every other slot has a fixed type, so one
 * instance can carry any mix of them at once. Java serialization writes each non-static,
 * non-transient field, so any non-null list element or entity placed here must itself be
 * serializable for writing to succeed.
 */
public class Result<T> implements Serializable {

    /**
     * Pins the serialized form, so instances written before fields are added can still be read
     * back. The static getSerialVersionUID returns its own copy of this literal instead of reading
     * the field, so the two must be edited together.
     */
    private static final long serialVersionUID = -361939727345278835L;
    /**
     * Read through getNewList. It is kept apart from newsList (getArrNewsList), sameSchool and
     * newsItems (getNewsList), which all hold Subscription items too.
     */
    private List<Subscription> newList;
    private List<Topic> topicList;
    /**
     * Exposed as getArrUserGroup, a singular name, although the field holds a list of Group.
     */
    private List<Group> userGroups;
    /**
     * GroupMember list behind getFriendsList. The similarly named friendsLists holds User objects
     * and is reached through getGetFriendsLists instead.
     */
    private List<GroupMember> friendsList;
    /**
     * Filled and read through setVoteUserList and getVoteUserList, which sit apart from each other
     * in the class body.
     */
    private List<GroupMember> voteUsers;
    /**
     * getCommentList returns this list, whereas getArrCommentList returns shopComments, which has
     * a different element type.
     */
    private List<Comment> comments;// 评论
    private List<Comment> orgComments;// 社团帖子评论
    /**
     * Holds Comment objects, so each reward entry has the same type as a comment. It is reached
     * through getArrRewardList.
     */
    private List<Comment> rewardList;// 打赏
    private List<MessageData> msgList;// 消息列表
    /**
     * The accessors are spelled getPuchCardRcordList and setPuchCardRcordList. Renaming either one
     * changes the property name that any name-based reader sees.
     */
    private List<PunchCard> punchCardRecords;
    private List<Vote> voteOptions;
    /**
     * A list of Job. The single Job slots position, jobInfo and job are three further fields with
     * their own accessors, and no code here links them to this list.
     */
    private List<Job> jobList;
    private List<Job> userJobs;// 兼职投递
    private List<JobSearch> searchList;// 搜索列表
    /**
     * Reached through getUserMonentList and setUserMonentList, with the names spelled exactly that
     * way.
     */
    private List<Moments> userMoments;// 用户动态列表
    private List<PostCard> postCards;// 明信片列表
    private List<Wishes> wishes;// 心愿列表
    /**
     * Read by getArrUserGoodList. setArrUserRelationList takes a parameter named arrUserGoodList,
     * but it writes userRelations, not this field.
     */
    private List<User> userGoodList; // 点赞人
    private List<User> userRelations;
    /**
     * Behind getRegUserList and setRegUserList, which carry no arr prefix, unlike most list
     * accessors here.
     */
    private List<User> regUsers;
    private List<User> userDataList;
    private List<User> activityUsers;
    /**
     * User list read through getGetFriendsLists. Under JavaBeans naming, the doubled get prefix
     * makes the property name getFriendsLists.
     */
    private List<User> friendsLists;
    /**
     * Returned by getArrAdList. adDiscoveries is returned by getArrADList, and the two accessor
     * names differ only in letter case, so a case-insensitive lookup cannot tell them apart.
     */
    private List<JobHeadData> adList;
    /**
     * Behind getArrTopicList. The Topic list topicList is behind getTopicList, and the single
     * SpecialTopic topic is behind getArrTopic.
     */
    private List<SpecialTopic> specialTopicList; //专题列表
    private List<ActivityGoods> userPrizes;
    /**
     * Plain int read by getnFlag. It stays 0 when the reply never sets it, so a stored 0 cannot be
     * told apart from an absent value.
     */
    private int flag;
    /**
     * ShareExperience list behind getArrDiscussionTopicList. hotSubjects holds the same element
     * type under getArrHotSubject, and the two are filled independently.
     */
    private List<ShareExperience> discussionTopics;
    private List<ClassmateModule> cateList;
    /**
     * List behind getArrOutstandingList. outstandingDetail holds one OutStandingClassmate and is
     * reached through getArrOutstandingDetail.
     */
    private List<OutStandingClassmate>  outstandingList;
    private OutStandingClassmate outstandingDetail;
    /**
     * CampusRankingModel list, exposed as getArrAgentList.
     */
    private List<CampusRankingModel> agentList;
    private List<ShareExperienceTopic> hotSubjectList;
    private List<ShareExperience> hotSubjects;
    /**
     * Returned by getArrData, which is unrelated to getData; getData returns the Data field.
     */
    private SearchResult searchData;
    /**
     * One of four Classify lists, alongside groups, goodClassifies and goodClassifyItems. Each has
     * its own accessor pair, so the setter a writer uses decides which list a reader finds filled.
     */
    private List<Classify> classifyList;
    /**
     * Read by getnIsRecommend. isRecommend is a different int read by getIsRecommend, so setting
     * one leaves the other at 0.
     */
    private int recommendStatus;
    /**
     * A single Advertisement, exposed through getArrShareList despite the list-like name. The
     * Discovery list shareList uses getArrShareListt, with a doubled t.
     */
    private Advertisement shareAd;
    private List<GuideImage> guideImages;
    /**
     * Read by getArrActivityInfo. unionActivity uses getArrActivity, and the list unionActivities
     * uses getArrActivityList; these are three independent slots of the same element type.
     */
    private UnionActivity unionActivityInfo;
    /**
     * Reached through both getArrOrganizationInfo and getOrganization, so a value written by
     * setArrOrganizationInfo shows up under both getters.
     */
    private Organization organizationInfo;
    private int type;
    private UnionActivity unionActivity;
    /**
     * Single User behind getArrUser. getUser returns loginResult, an InsLoginResult, not this
     * field.
     */
    private User currentUser;
    /**
     * position, jobInfo and job are read by getArrPosition, getArrJobInfo and getArrJob. Each is
     * independent, so filling one leaves the others null.
     */
    private Job position;
    private EnterpriseSummary companyInfo;
    private Job jobInfo;
    private SpecialTopic topic;
    private Job job;
    /**
     * Raw text read by getStrJsonResult. Nothing in this class parses it or fills other fields
     * from it.
     */
    private String jsonResult;
    /**
     * Both lists share the ArrUserRankList element type and are read by getArrUserRankList and
     * getArrFanRankList.
     */
    private List<ArrUserRankList>  userRankList,fanRankList;
    private List<DiscoveryFuntion> functionList;
    private List<ActivityGoods> activityPrizes;
    private List<Contacts> contactList; // 联系人列表
    /**
     * setStrBackPhotoUrl names its parameter strPhotoUrl, yet it writes backPhotoUrl, so the two
     * URLs stay independent of each other.
     */
    private String photoUrl,backPhotoUrl;
    /**
     * Both counters start at 0 and are never derived from userGoodList. They hold whatever
     * getnNoGoodCount's and getnGoodCount's setters were given.
     */
    private int noGoodCount,goodCount; // 点赞
    /**
     * Read by getnGoodID. No code here ties it to goodCount or to userGoodList.
     */
    private int goodId;
    private String commentImageUrl; //评论添加的图片
    /**
     * The accessors are getnCommentID, getnCount, getnIsVote and getnGroupid. The groupId getter
     * spells id in lower case, unlike getnCommentID, and property names follow that spelling.
     */
    private int commentId,count,isVote,groupId;
    private List<Request> requests;
    private Subscription newsData; //新闻详情
    private List<Project> projects;
    /**
     * ActivityData list behind getActivityList. clubActivities (getActivities) and unionActivities
     * (getArrActivityList) are separate lists of other element types.
     */
    private List<ActivityData> activities;
    private List<UnionActivity> unionActivities;
    /**
     * Community list behind getArrOrganizationList. organizationList, another Community list, is
     * behind getArrOrgList.
     */
    private List<Community> organizations;
    /**
     * Discovery lists read by getArrShareListt, getArrBannerList and getArrADList, in that order.
     */
    private List<Discovery> shareList,bannerList,adDiscoveries;
    private ShareExperienceTopic topicDetail;
    /**
     * Four ShareExperienceComment lists. latestCommentList and latestComments are separate fields,
     * read by getArrLatestCommentList and getArrLatestComment.
     */
    private List<ShareExperienceComment> commentDetails,hotComments,latestCommentList,latestComments;
    /**
     * RecommendInteresting list, exposed as getArrTypeList.
     */
    private List<RecommendInteresting> typeList;
    private List<Entrance> entrances;
    private List<User> focusUsers;
    /**
     * newsList is read by getArrNewsList, while getNewsList and setNewsList reach newsItems. For
     * example, a list passed to setArrNewsList is still null when read back through getNewsList.
     */
    private List<Subscription> newsList,sameSchool;
    private List<User> userList;
    /**
     * Both are RecommendGroupList wrappers, read by getArrMyGroups and getArrRecommendGroups.
     */
    private RecommendGroupList myGroups,recommendGroups;
    private GroupInfo groupInfo;
    /**
     * Read by getArrGoodClassifyList, whose setter calls its parameter hotActList. This is not the
     * ClassifySet behind getGoodClassifyList.
     */
    private List<Classify> goodClassifies;
    /**
     * ClubActivity list behind getArrHotAct and setArrHotAct.
     */
    private List<ClubActivity> hotActivities;
    /**
     * A Classify list, not a Group list, exposed through getArrGroups. userGroups is the Group
     * list.
     */
    private List<Classify> groups;
    /**
     * A single GoodActivityList wrapper; its setter names the parameter arrHotAct.
     */
    private GoodActivityList goodActivities;
    private AllGroups allGroups;
    private List<AwardsInfo> awardsTopics;
    private List<CouponList> coupons;
    /**
     * UserListData wrappers read by getArrRecommendUserList, getArrSameSchoolList,
     * getArrFriendFollow and getArrHotUser.
     */
    private  UserListData recommendUserList,sameSchoolUserList,friendFollow,hotUser;
    /**
     * Plain User lists whose getters add a trailing s to the wrapper names above, for example
     * getArrHotUsers against getArrHotUser. No code here copies between a wrapper and its list.
     */
    private List<User> recommendUsers,sameSchoolUsers,friendFollowUsers,hotUsers;
    /**
     * Returned by getUser and set by setUser, so the bean property called user holds an
     * InsLoginResult.
     */
    private InsLoginResult loginResult;
    private List<CommunityRanking> rankingList;
    /**
     * ShopComment list read by getArrCommentList.
     */
    private  List<ShopComment> shopComments;
    /**
     * One FleaMarketList, behind getSecData. fleaList and myFleaList hold lists of that same type
     * and are filled on their own.
     */
    private FleaMarketList secData;
    private List<FleaMarketList> fleaList,myFleaList;
    /**
     * Read by getnISJoin, with a capital S in the accessor name.
     */
    private int joinStatus;
    /**
     * Read by getnRemainJoinCount and getnRemainPrizeCount. Nothing here decrements or checks
     * these counts.
     */
    private int remainJoinCount;
    private int remainPrizeCount;
    /**
     * Exposed as getArrShopActivity and setArrShopActivity, so the accessor name says shop where
     * the field says shake.
     */
    private ShakeActivityInfo shakeActivity;
    /**
     * Defaults to the text "-1", so getnIsPass returns -1 until setnIsPass stores something else.
     */
    private String isPass = "-1"; // 以字符串保存, 读取时转为整数
    /**
     * Three independent strings read by getStrStudentPhotoUrl, getStrSuccessUrl and getStrHint.
     */
    private String studentPhotoUrl, successUrl,hint;
    /**
     * ShakeGoodsInfo list exposed as getArrGoods.
     */
    private List<ShakeGoodsInfo> shakeGoods;
    /**
     * Read by getnPrizeNo. It reads 0 both when unset and when the setter stores 0.
     */
    private int prizeNo; //抽奖结果
    /**
     * The ClassifySet behind getGoodClassifyList and setGoodClassifyList. Unlike
     * getArrGoodClassifyList, these lack the arr prefix and return a wrapper rather than a list.
     */
    private ClassifySet goodClassifySet;
    /**
     * Reached through getGoodClassifyListt, with a doubled t.
     */
    private List<Classify> goodClassifyItems;
    private String uploadToken;//上传token
    private List<ActPushTips> pushTips;//推送列表
    /**
     * Behind getActivities. clubActivity, a single item of the same type, is behind getActivity.
     */
    private List<ClubActivity> clubActivities;
    private ClubActivity clubActivity;
    private Comment comment;
    /**
     * LanguageSyncData read by getArrSyncData.
     */
    private LanguageSyncData syncData;
    /**
     * String list behind getArrHotSearchList.
     */
    private List<String> hotSearches;
    /**
     * fixData and cacheData are read by getArrFixData and getArrCacheData. cacheData holds one
     * OptionItem, not a list.
     */
    private FixData fixData;
    private OptionItem cacheData;
    /**
     * Two RecommendUser lists, read by getArrRecommendList and getArrSchoolList.
     */
    private List<RecommendUser> recommendList;
    private List<RecommendUser> schoolList;
    /**
     * Behind getArrRecommendedList, not getArrRecommendList; that one returns recommendList.
     */
    private List<Community> recommendedOrganizations;
    /**
     * ClubActivity list behind getOrgActList. orgActivityList, a list of OrgActivityList, is
     * behind getArrOrgActivityList.
     */
    private List<ClubActivity> orgActivities;
    /**
     * One Community object, despite the arr prefix on getArrOrganizationData.
     */
    private  Community organizationData;
    /**
     * User list exposed as getArrOrganizationMemberList.
     */
    private List<User> organizationMembers;
    /**
     * Four independent ints, read by getnIsAdmin, getnIsMember, getnFollowStatus and
     * getnApplyStatus. isFollow is a fifth, separate flag.
     */
    private int isAdmin,isMember,followStatus,applyStatus;
    private List<Community> organizationRankingList;
    /**
     * MsgCommunity lists. memberStatusList is read by getArrSetMemberStatusList, which has Set
     * inside the getter name.
     */
    private List<MsgCommunity> orgMessages,memberStatusList;
    /**
     * CommunityPersonalRanking list behind getArrContribution.
     */
    private List<CommunityPersonalRanking> contributions;
    /**
     * A MsgCommunity object, even though its getter is getStrCommunityMsg; the str prefix does not
     * mean a String here.
     */
    private MsgCommunity communityMsg;
    /**
     * organizationList is read by getArrOrgList, and organizationRecommendList by
     * getArrOrganizationRecommendList.
     */
    private List<Community> organizationList,organizationRecommendList;
    /**
     * Read by getnIsFollow, and separate from followStatus.
     */
    private  int isFollow;
    private List<OrgActivityList> orgActivityList;
    private String error;// 错误信息
    /**
     * Paging numbers read by getnCurPage, getnMaxPage and getnTotal. The class never checks their
     * relation, so a reply with curPage 3 and maxPage 2 keeps both values as given.
     */
    private int curPage, maxPage, total;
    /**
     * Read and written through getnID and setnID.
     */
    private int itemId; // 数据id
    /**
     * result is read by both getStrResult and getText, so both return the same String. tips is
     * read by getStrTips.
     */
    private String tips,result;
    /**
     * A long, unlike the int counters, reached through getnTime.
     */
    private long time;
    /**
     * Exposed through getStrUrl and setStrUrl, so the property name is strUrl, not url.
     */
    private String url;
    /**
     * Read by getnMoney as a whole int. The class does no unit conversion.
     */
    private int  money;
    private int topicCommentCount; // 帖子的评论数
    /**
     * A second paging set, read by getnCurPageSchool, getnMaxPageSchool and getnTotalSchool, and
     * independent of curPage, maxPage and total.
     */
    private int curPageSchool, maxPageSchool, totalSchool;
    /**
     * Read by getIsRecommend. It is separate from recommendStatus, which getnIsRecommend returns.
     */
    private int isRecommend;
    /**
     * Read by getIsNewInFrom, without the n prefix.
     */
    private int isNewInFrom;
    /**
     * statu (getnStatu) and status (getnStatus) are two ints whose getters differ by one letter.
     * Setting one never touches the other.
     */
    private int statu;
    private int status;
    /**
     * Read by getStrMsg, and separate from error (getStrError) and tips.
     */
    private String msg;
    /**
     * Read by getnErrorID; it defaults to 0 when unset.
     */
    private int errorId; // 错误码
    /**
     * Returned by getData; getArrData returns searchData instead.
     */
    private Data data;
    private ActivityInfo newsActivityInfo; //新闻活动详情
    /**
     * Behind getContactsList. contactList, the other Contacts list, is behind getArrContactList.
     */
    private List<Contacts> contactsList;
    /**
     * Behind getNewsList and setNewsList, not behind getArrNewsList.
     */
    private List<Subscription> newsItems;
    public String getStrUrl() {
        return url;
    }

    public void setStrUrl(String strUrl) {
        this.url = strUrl;
    }

    public int getIsNewInFrom() {
        return isNewInFrom;
    }

    public void setIsNewInFrom(int isNewInFrom) {
        this.isNewInFrom = isNewInFrom;
    }

    /**
     * Returns status, not statu; getnStatu reads the other field.
     */
    public int getnStatus() {
        return status;
    }

    public void setnStatus(int status) {
        this.status = status;
    }

    public ActivityInfo getNewsActivityInfo() {
        return newsActivityInfo;
    }

    public void setNewsActivityInfo(ActivityInfo newsActivityInfo) {
        this.newsActivityInfo = newsActivityInfo;
    }

    public OptionItem getArrCacheData() {
        return cacheData;
    }

    public void setArrCacheData(OptionItem cacheData) {
        this.cacheData = cacheData;
    }

    public FixData getArrFixData() {
        return fixData;
    }

    public void setArrFixData(FixData fixData) {
        this.fixData = fixData;
    }

    public List<AwardsInfo> getArrAwardsTopicList() {
        return awardsTopics;
    }

    public void setArrAwardsTopicList(List<AwardsInfo> awardsTopics) {
        this.awardsTopics = awardsTopics;
    }

    public AllGroups getArrAllGroups() {
        return allGroups;
    }

    public void setArrAllGroups(AllGroups allGroups) {
        this.allGroups = allGroups;
    }

    public List<CouponList> getArrCouponList() {
        return coupons;
    }

    public void setArrCouponList(List<CouponList> coupons) {
        this.coupons = coupons;
    }

    /**
     * Returns the InsLoginResult held in loginResult, not a User; getArrUser returns the User.
     */
    public InsLoginResult getUser() {
        return loginResult;
    }

    public void setUser(InsLoginResult user) {
        this.loginResult = user;
    }

    public List<OrgActivityList> getArrOrgActivityList() {
        return orgActivityList;
    }

    public void setArrOrgActivityList(List<OrgActivityList> arrOrgActivityList) {
        this.orgActivityList = arrOrgActivityList;
    }

    public int getnIsMember() {
        return isMember;
    }

    public void setnIsMember(int isMember) {
        this.isMember = isMember;
    }

    public List<Community> getArrOrgList() {
        return organizationList;
    }

    public void setArrOrgList(List<Community> arrOrgList) {
        this.organizationList = arrOrgList;
    }

    public MsgCommunity getStrCommunityMsg() {
        return communityMsg;
    }

    public void setStrCommunityMsg(MsgCommunity strCommunityMsg) {
        this.communityMsg = strCommunityMsg;
    }

    public int getnFollowStatus() {
        return followStatus;
    }

    public void setnFollowStatus(int nFollowStatus) {
        this.followStatus = nFollowStatus;
    }

    public int getnApplyStatus() {
        return applyStatus;
    }

    public void setnApplyStatus(int nApplyStatus) {
        this.applyStatus = nApplyStatus;
    }

    public List<ClubActivity> getOrgActList() {
        return orgActivities;
    }

    public void setOrgActList(List<ClubActivity> orgActList) {
        this.orgActivities = orgActList;
    }

    public List<Community> getArrOrganizationRankingList() {
        return organizationRankingList;
    }

    public void setArrOrganizationRankingList(List<Community> arrOrganizationRankingList) {
        this.organizationRankingList = arrOrganizationRankingList;
    }

    public List<User> getArrOrganizationMemberList() {
        return organizationMembers;
    }

    public void setArrOrganizationMemberList(List<User> arrOrganizationMemberList) {
        this.organizationMembers = arrOrganizationMemberList;
    }

    public Community getArrOrganizationData() {
        return organizationData;
    }

    public void setArrOrganizationData(Community arrOrganizationData) {
        this.organizationData = arrOrganizationData;
    }

    public List<Community> getArrOrganizationList() {
        return organizations;
    }

    public void setArrOrganizationList(List<Community> arrOrganizationList) {
        this.organizations = arrOrganizationList;
    }

    public List<CommunityRanking> getArrRankingList() {
        return rankingList;
    }

    public void setArrRankingList(List<CommunityRanking> arrRankingList) {
        this.rankingList = arrRankingList;
    }

    public  List<Community> getArrRecommendedList() {
        return recommendedOrganizations;
    }

    public void setArrRecommendedList(List<Community> arrRecommendedList) {
        this.recommendedOrganizations = arrRecommendedList;
    }

    /**
     * Returns recommendStatus. The int returned by getIsRecommend comes from the separate
     * isRecommend field.
     */
    public int getnIsRecommend() {
        return recommendStatus;
    }

    public void setnIsRecommend(int nIsRecommend) {
        this.recommendStatus = nIsRecommend;
    }

    public List<User> getArrRecommendUserLists() {
        return recommendUsers;
    }

    public void setArrRecommendUserLists(List<User> arrRecommendUserLists) {
        this.recommendUsers = arrRecommendUserLists;
    }

    public List<User> getArrSameSchoolLists() {
        return sameSchoolUsers;
    }

    public void setArrSameSchoolLists(List<User> arrSameSchoolLists) {
        this.sameSchoolUsers = arrSameSchoolLists;
    }

    public  List<User> getArrFriendFollows() {
        return friendFollowUsers;
    }

    public void setArrFriendFollows(List<User> arrFriendFollows) {
        this.friendFollowUsers = arrFriendFollows;
    }

    public List<User> getArrHotUsers() {
        return hotUsers;
    }

    public void setArrHotUsers(List<User> arrHotUsers) {
        this.hotUsers = arrHotUsers;
    }

    public UserListData getArrRecommendUserList() {
        return recommendUserList;
    }

    public void setArrRecommendUserList(UserListData arrRecommendUserList) {
        this.recommendUserList = arrRecommendUserList;
    }

    public UserListData getArrSameSchoolList() {
        return sameSchoolUserList;
    }

    public void setArrSameSchoolList(UserListData arrSameSchoolList) {
        this.sameSchoolUserList = arrSameSchoolList;
    }

    public UserListData getArrFriendFollow() {
        return friendFollow;
    }

    public void setArrFriendFollow(UserListData arrFriendFollow) {
        this.friendFollow = arrFriendFollow;
    }

    public UserListData getArrHotUser() {
        return hotUser;
    }

    public void setArrHotUser(UserListData arrHotUser) {
        this.hotUser = arrHotUser;
    }

    public List<Classify> getArrGroups() {
        return groups;
    }

    public void setArrGroups(List<Classify> arrGroups) {
        this.groups = arrGroups;
    }

    public String getStrTips() {
        return tips;
    }

    public void setStrTips(String strTips) {
        this.tips = strTips;
    }

    public int getnStatu() {
        return statu;
    }

    public void setnStatu(int nStatu) {
        this.statu = nStatu;
    }

    public List<Classify> getArrGoodClassifyList() {
        return goodClassifies;
    }

    /**
     * Writes goodClassifies, even though the parameter is named hotActList. hotActivities is
     * written by setArrHotAct.
     */
    public void setArrGoodClassifyList(List<Classify> hotActList) {
        this.goodClassifies = hotActList;
    }

    public  List<ClubActivity> getArrHotAct() {
        return hotActivities;
    }

    public void setArrHotAct(List<ClubActivity> arrHotAct) {
        this.hotActivities = arrHotAct;
    }

    public GoodActivityList getArrGoodActivityList() {
        return goodActivities;
    }

    public void setArrGoodActivityList(GoodActivityList arrHotAct) {
        this.goodActivities = arrHotAct;
    }

    public  GroupInfo getArrGroupInfo() {
        return groupInfo;
    }

    public void setArrGroupInfo(GroupInfo arrGroupInfo) {
        this.groupInfo = arrGroupInfo;
    }

    public RecommendGroupList getArrMyGroups() {
        return myGroups;
    }

    public void setArrMyGroups(RecommendGroupList arrMyGroups) {
        this.myGroups = arrMyGroups;
    }

    public RecommendGroupList getArrRecommendGroups() {
        return recommendGroups;
    }

    public void setArrRecommendGroups(RecommendGroupList arrRecommendGroups) {
        this.recommendGroups = arrRecommendGroups;
    }

    public List<User> getArrUserList() {
        return userList;
    }

    public void setArrUserList(List<User> arrUserList) {
        this.userList = arrUserList;
    }

    public List<User> getArrFocusUserList() {
        return focusUsers;
    }

    public void setArrFocusUserList(List<User> arrFocusUserList) {
        this.focusUsers = arrFocusUserList;
    }

    public List<Subscription> getArrNewsList() {
        return newsList;
    }

    public void setArrNewsList(List<Subscription> arrNewsList) {
        this.newsList = arrNewsList;
    }

    /**
     * Returns the Subscription list sameSchool. getArrSameSchoolList returns a UserListData, and
     * getArrSameSchoolLists returns a User list.
     */
    public List<Subscription> getArrSameSchool() {
        return sameSchool;
    }

    public void setArrSameSchool(List<Subscription> arrSameSchool) {
        this.sameSchool = arrSameSchool;
    }

    public List<Entrance> getArrEntrance() {
        return entrances;
    }

    public void setArrEntrance(List<Entrance> arrEntrance) {
        this.entrances = arrEntrance;
    }

    public List<RecommendInteresting> getArrTypeList() {
        return typeList;
    }

    public void setArrTypeList(List<RecommendInteresting> arrTypeList) {
        this.typeList = arrTypeList;
    }

    public int getnCurPageSchool() {
        return curPageSchool;
    }

    public void setnCurPageSchool(int nCurPageSchool) {
        this.curPageSchool = nCurPageSchool;
    }

    public int getnMaxPageSchool() {
        return maxPageSchool;
    }

    public void setnMaxPageSchool(int nMaxPageSchool) {
        this.maxPageSchool = nMaxPageSchool;
    }

    public int getnTotalSchool() {
        return totalSchool;
    }

    public void setnTotalSchool(int nTotalSchool) {
        this.totalSchool = nTotalSchool;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public List<RecommendUser> getArrRecommendList() {
        return recommendList;
    }

    public void setArrRecommendList(List<RecommendUser> arrRecommendList) {
        this.recommendList = arrRecommendList;
    }

    public List<RecommendUser> getArrSchoolList() {
        return schoolList;
    }

    public void setArrSchoolList(List<RecommendUser> arrSchoolList) {
        this.schoolList = arrSchoolList;
    }

    public List<String> getArrHotSearchList() {
        return hotSearches;
    }

    public void setArrHotSearchList(List<String> arrHotSearchList) {
        this.hotSearches = arrHotSearchList;
    }

    public List<FleaMarketList> getArrMyFleaList() {
        return myFleaList;
    }

    public void setArrMyFleaList(List<FleaMarketList> arrMyFleaList) {
        this.myFleaList = arrMyFleaList;
    }

    public  List<ActPushTips> getArrPushLists() {
        return pushTips;
    }

    public void setArrPushLists(List<ActPushTips> arrPushLists) {
        this.pushTips = arrPushLists;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public long getnTime() {
        return time;
    }

    public void setnTime(long nTime) {
        this.time = nTime;
    }

    /**
     * Returns shopComments, a ShopComment list, while getCommentList returns Comment objects from
     * comments.
     */
    public List<ShopComment> getArrCommentList() {
        return shopComments;
    }

    public void setArrCommentList(List<ShopComment> arrCommentList) {
        this.shopComments = arrCommentList;
    }

    public List<DiscoveryFuntion> getArrFunctionList() {
        return functionList;
    }

    public void setArrFunctionList(List<DiscoveryFuntion> arrFunctionList) {
        this.functionList = arrFunctionList;
    }

    public  List<User> getArrUserDataList() {
        return userDataList;
    }

    public void setArrUserDataList(List<User> arrUserDataList) {
        this.userDataList = arrUserDataList;
    }

    public List<GuideImage> getArrimageList() {
        return guideImages;
    }

    public  void setArrimageList(List<GuideImage> arrimageList) {
        this.guideImages = arrimageList;
    }

    public List<Discovery> getArrShareListt() {
        return shareList;
    }

    public void setArrShareListt(List<Discovery> arrShareListt) {
        this.shareList = arrShareListt;
    }

    public List<User> getArrUserGoodList() {
        return userGoodList;
    }

    public List<User> getArrUserRelationList() {
        return userRelations;
    }

    /**
     * Writes userRelations. Despite its parameter name, it never reaches userGoodList, which only
     * setArrUserGoodList writes.
     */
    public void setArrUserRelationList(List<User> arrUserGoodList) {
        this.userRelations = arrUserGoodList;
    }

    public void setArrUserGoodList(List<User> arrUserGoodList) {
        this.userGoodList = arrUserGoodList;
    }

    public List<Wishes> getArrWishesList() {
        return wishes;
    }

    public void setArrWishesList(List<Wishes> arrWishesList) {
        this.wishes = arrWishesList;
    }

    public List<PostCard> getArrPostCardList() {
        return postCards;
    }

    public void setArrPostCardList(List<PostCard> arrPostCardList) {
        this.postCards = arrPostCardList;
    }

    public List<JobSearch> getArrSearchList() {
        return searchList;
    }

    public void setArrSearchList(List<JobSearch> arrSearchList) {
        this.searchList = arrSearchList;
    }

    public int getnGroupid() {
        return groupId;
    }

    public void setnGroupid(int nGroupid) {
        this.groupId = nGroupid;
    }

    public Organization getArrOrganizationInfo() {
        return organizationInfo;
    }

    public void setArrOrganizationInfo(Organization arrOrganizationInfo) {
        this.organizationInfo = arrOrganizationInfo;
    }

    public List<Contacts> getArrContactList() {
        return contactList;
    }

    public void setArrContactList(List<Contacts> arrContactList) {
        this.contactList = arrContactList;
    }

    /**
     * Parses isPass on each call with Integer.valueOf and unboxes the result. "1" gives 1 and the
     * default "-1" gives -1, while null, "", " 1" or "yes" throw NumberFormatException, because no
     * trimming or fallback happens here.
     */
    public int getnIsPass() {
        return Integer.valueOf(isPass);
    }

    /**
     * Takes a String while the matching getter returns an int. The text is stored without
     * checking, so an unparsable value only fails later, when getnIsPass reads it.
     */
    public void setnIsPass(String nIsPass) {
        this.isPass = nIsPass;
    }

    public List<Moments> getUserMonentList() {
        return userMoments;
    }

    public void setUserMonentList(List<Moments> userMonentList) {
        this.userMoments = userMonentList;
    }

    public List<Job> getArrUserJobList() {
        return userJobs;
    }

    public void setArrUserJobList(List<Job> arrUserJobList) {
        this.userJobs = arrUserJobList;
    }

    public List<GroupMember> getVoteUserList() {
        return voteUsers;
    }

    public  List<Job> getArrJobList() {
        return jobList;
    }

    public void setArrJobList(List<Job> arrJobList) {
        this.jobList = arrJobList;
    }

    public void setVoteUserList(List<GroupMember> voteUserList) {
        this.voteUsers = voteUserList;
    }

    public  List<Request> getRequestList() {
        return requests;
    }

    public void setRequestList(List<Request> requestList) {
        this.requests = requestList;
    }

    public Subscription getNewsData() {
        return newsData;
    }

    public void setNewsData(Subscription newsData) {
        this.newsData = newsData;
    }

    public List<PunchCard> getPuchCardRcordList() {
        return punchCardRecords;
    }

    public List<Subscription> getNewList() {
        return newList;
    }

    public void setNewList(List<Subscription> newList) {
        this.newList = newList;
    }

    public int getnFlag() {
        return flag;
    }

    public void setnFlag(int nFlag) {
        this.flag = nFlag;
    }

    public String getStrError() {
        return error;
    }

    public void setStrError(String strError) {
        this.error = strError;
    }

    public int getnCurPage() {
        return curPage;
    }

    public void setnCurPage(int nCurPage) {
        this.curPage = nCurPage;
    }

    public int getnMaxPage() {
        return maxPage;
    }

    public void setnMaxPage(int nMaxPage) {
        this.maxPage = nMaxPage;
    }

    public int getnTotal() {
        return total;
    }

    public void setnTotal(int nTotal) {
        this.total = nTotal;
    }

    public int getnID() {
        return itemId;
    }

    public void setnID(int nID) {
        this.itemId = nID;
    }

    public String getStrMsg() {
        return msg;
    }

    public void setStrMsg(String strMsg) {
        this.msg = strMsg;
    }

    public int getnErrorID() {
        return errorId;
    }

    public void setnErrorID(int nErrorID) {
        this.errorId = nErrorID;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public List<Contacts> getContactsList() {
        return contactsList;
    }

    public void setContactsList(List<Contacts> contactsList) {
        this.contactsList = contactsList;
    }

    /**
     * Returns newsItems. Despite the matching name, getArrNewsList returns the separate newsList
     * field.
     */
    public  List<Subscription> getNewsList() {
        return newsItems;
    }

    public void setNewsList(List<Subscription> newsList) {
        this.newsItems = newsList;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<Topic> topicList) {
        this.topicList = topicList;
    }

    public List<Group> getArrUserGroup() {
        return userGroups;
    }

    public void setArrUserGroup(List<Group> arrUserGroup) {
        this.userGroups = arrUserGroup;
    }

    public List<GroupMember> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(List<GroupMember> friendsList) {
        this.friendsList = friendsList;
    }

    public List<Comment> getCommentList() {
        return comments;
    }

    public void setCommentList(List<Comment> commentList) {
        this.comments = commentList;
    }

    public  List<MessageData> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MessageData> msgList) {
        this.msgList = msgList;
    }

    public void setPuchCardRcordList(List<PunchCard> puchCardRcordList) {
        this.punchCardRecords = puchCardRcordList;
    }

    public List<Vote> getVoteOptionList() {
        return voteOptions;
    }

    public void setVoteOptionList(List<Vote> voteOptionList) {
        this.voteOptions = voteOptionList;
    }

    public String getStrPhotoUrl() {
        return photoUrl;
    }

    public void setStrPhotoUrl(String strPhotoUrl) {
        this.photoUrl = strPhotoUrl;
    }

    public String getStrBackPhotoUrl() {
        return backPhotoUrl;
    }

    /**
     * Stores into backPhotoUrl; photoUrl is written only by setStrPhotoUrl.
     */
    public void setStrBackPhotoUrl(String strPhotoUrl) {
        this.backPhotoUrl = strPhotoUrl;
    }

    public int getnNoGoodCount() {
        return noGoodCount;
    }

    public void setnNoGoodCount(int nNoGoodCount) {
        this.noGoodCount = nNoGoodCount;
    }

    public int getnGoodCount() {
        return goodCount;
    }

    public void setnGoodCount(int nGoodCount) {
        this.goodCount = nGoodCount;
    }

    public String getStrCommentImageUrl() {
        return commentImageUrl;
    }

    public void setStrCommentImageUrl(String strCommentImageUrl) {
        this.commentImageUrl = strCommentImageUrl;
    }

    public int getnCommentID() {
        return commentId;
    }

    public void setnCommentID(int nCommentID) {
        this.commentId = nCommentID;
    }

    public int getnCount() {
        return count;
    }

    public void setnCount(int nCount) {
        this.count = nCount;
    }

    public int getnIsVote() {
        return isVote;
    }

    public void setnIsVote(int nIsVote) {
        this.isVote = nIsVote;
    }

    public List<Project> getActivityProjectList() {
        return projects;
    }

    public void setActivityProjectList(List<Project> activityProjectList) {
        this.projects = activityProjectList;
    }

    /**
     * Returns ActivityData items. getArrActivityList returns UnionActivity items from a different
     * field.
     */
    public List<ActivityData> getActivityList() {
        return activities;
    }

    public void setActivityList(List<ActivityData> activityList) {
        this.activities = activityList;
    }

    public List<UnionActivity> getArrActivityList() {
        return unionActivities;
    }

    public void setArrActivityList(List<UnionActivity> arrActivityList) {
        this.unionActivities = arrActivityList;
    }

    public UnionActivity getArrActivityInfo() {
        return unionActivityInfo;
    }

    public void setArrActivityInfo(UnionActivity arrActivityInfo) {
        this.unionActivityInfo = arrActivityInfo;
    }

    public UnionActivity getArrActivity() {
        return unionActivity;
    }

    public void setArrActivity(UnionActivity arrActivity) {
        this.unionActivity = arrActivity;
    }

    public User getArrUser() {
        return currentUser;
    }

    public void setArrUser(User arrUser) {
        this.currentUser = arrUser;
    }

    public Job getArrPosition() {
        return position;
    }

    public void setArrPosition(Job arrPosition) {
        this.position = arrPosition;
    }

    public List<ArrUserRankList> getArrUserRankList() {
        return userRankList;
    }

    public void setArrUserRankList(List<ArrUserRankList> arrUserRankList) {
        this.userRankList = arrUserRankList;
    }

    public int getnType() {
        return type;
    }

    public void setnType(int nType) {
        this.type = nType;
    }

    public EnterpriseSummary getArrCompanyInfo() {
        return companyInfo;
    }

    public void setArrCompanyInfo(EnterpriseSummary arrCompanyInfo) {
        this.companyInfo = arrCompanyInfo;
    }

    public  List<JobHeadData> getArrAdList() {
        return adList;
    }

    public void setArrAdList(List<JobHeadData> arrAdList) {
        this.adList = arrAdList;
    }

    public Job getArrJobInfo() {
        return jobInfo;
    }

    public void setArrJobInfo(Job arrJobInfo) {
        this.jobInfo = arrJobInfo;
    }

    /**
     * Returns one Advertisement, not a list; the shareList Discovery list comes from
     * getArrShareListt.
     */
    public Advertisement getArrShareList() {
        return shareAd;
    }

    public  void setArrShareList(Advertisement arrShareList) {
        this.shareAd = arrShareList;
    }

    public List<SpecialTopic> getArrTopicList() {
        return specialTopicList;
    }

    public void setArrTopicList(List<SpecialTopic> arrTopicList) {
        this.specialTopicList = arrTopicList;
    }

    public SpecialTopic getArrTopic() {
        return topic;
    }

    public void setArrTopic(SpecialTopic arrTopic) {
        this.topic = arrTopic;
    }

    public String getStrJsonResult() {
        return jsonResult;
    }

    public void setStrJsonResult(String strJsonResult) {
        this.jsonResult = strJsonResult;
    }

    public Job getArrJob() {
        return job;
    }

    public void setArrJob(Job arrJob) {
        this.job = arrJob;
    }

    public  String getStrResult() {
        return result;
    }

    public void setStrResult(String strResult) {
        this.result = strResult;
    }

    public List<FleaMarketList> getArrFleaList() {
        return fleaList;
    }

    public void setArrFleaList(List<FleaMarketList> arrFleaList) {
        this.fleaList = arrFleaList;
    }

    public int getnGoodID() {
        return goodId;
    }

    public void setnGoodID(int nGoodID) {
        this.goodId = nGoodID;
    }

    public FleaMarketList getSecData() {
        return secData;
    }

    public  void setSecData(FleaMarketList secData) {
        this.secData = secData;
    }

    public  List<ActivityGoods> getArrUserPrizes() {
        return userPrizes;
    }

    public void setArrUserPrizes(List<ActivityGoods> arrUserPrizes) {
        this.userPrizes = arrUserPrizes;
    }

    public   List<ActivityGoods> getArrActivityPrizes() {
        return activityPrizes;
    }

    public void setArrActivityPrizes(List<ActivityGoods> arrActivityPrizes) {
        this.activityPrizes = arrActivityPrizes;
    }

    public int getnISJoin() {
        return joinStatus;
    }

    public void setnISJoin(int nISJoin) {
        this.joinStatus = nISJoin;
    }

    public  int getnRemainJoinCount() {
        return remainJoinCount;
    }

    public  void setnRemainJoinCount(int nRemainJoinCount) {
        this.remainJoinCount = nRemainJoinCount;
    }

    public int getnRemainPrizeCount() {
        return remainPrizeCount;
    }

    public  void setnRemainPrizeCount(int nRemainPrizeCount) {
        this.remainPrizeCount = nRemainPrizeCount;
    }

    public ShakeActivityInfo getArrShopActivity() {
        return shakeActivity;
    }

    public void setArrShopActivity(ShakeActivityInfo arrShopActivity) {
        this.shakeActivity = arrShopActivity;
    }

    public String getStrSuccessUrl() {
        return successUrl;
    }

    public  void setStrSuccessUrl(String strSuccessUrl) {
        this.successUrl = strSuccessUrl;
    }

    public  String getStrHint() {
        return hint;
    }

    public   void setStrHint(String strHint) {
        this.hint = strHint;
    }

    public List<ShakeGoodsInfo> getArrGoods() {
        return shakeGoods;
    }

    public  void setArrGoods(List<ShakeGoodsInfo> arrGoods) {
        this.shakeGoods = arrGoods;
    }

    public int getnPrizeNo() {
        return prizeNo;
    }

    public   void setnPrizeNo(int nPrizeNo) {
        this.prizeNo = nPrizeNo;
    }

    /**
     * Returns the ClassifySet wrapper. The Classify lists come from getArrGoodClassifyList and
     * getGoodClassifyListt.
     */
    public ClassifySet getGoodClassifyList() {
        return goodClassifySet;
    }

    public  void setGoodClassifyList(ClassifySet goodClassifySet) {
        this.goodClassifySet = goodClassifySet;
    }

    public  List<Classify> getGoodClassifyListt() {
        return goodClassifyItems;
    }

    public  void setGoodClassifyListt(List<Classify> goodClassifyItems) {
        this.goodClassifyItems = goodClassifyItems;
    }

    public List<ArrUserRankList> getArrFanRankList() {
        return fanRankList;
    }

    public void setArrFanRankList(List<ArrUserRankList> arrFanRankList) {
        this.fanRankList = arrFanRankList;
    }

    public List<Comment> getOrgComments() {
        return orgComments;
    }

    public void setOrgComments(List<Comment> orgComments) {
        this.orgComments = orgComments;
    }
    /**
     * Returns clubActivities. getArrHotAct and getOrgActList return other ClubActivity lists held
     * in their own fields.
     */
    public List<ClubActivity> getActivities() {
        return clubActivities;
    }

    public void setActivities(List<ClubActivity> clubActivities) {
        this.clubActivities = clubActivities;
    }

    public  ClubActivity getActivity() {
        return clubActivity;
    }

    public void setActivity(ClubActivity clubActivity) {
        this.clubActivity = clubActivity;
    }

    public  List<Comment> getArrRewardList() {
        return rewardList;
    }

    public void setArrRewardList(List<Comment> arrRewardList) {
        this.rewardList = arrRewardList;
    }

    public List<User> getRegUserList() {
        return regUsers;
    }

    public  void setRegUserList(List<User> regUserList) {
        this.regUsers = regUserList;
    }

    public  int getnMoney() {
        return money;
    }

    public void setnMoney(int nMoney) {
        this.money = nMoney;
    }

    public List<User> getArrActivityUsers() {
        return activityUsers;
    }

    public void setArrActivityUsers(List<User> arrActivityUsers) {
        this.activityUsers = arrActivityUsers;
    }

    /**
     * Returns the User list friendsLists; getFriendsList returns the GroupMember list friendsList.
     */
    public List<User> getGetFriendsLists() {
        return friendsLists;
    }

    public void setGetFriendsLists(List<User> getFriendsLists) {
        this.friendsLists = getFriendsLists;
    }

    public  List<Discovery> getArrBannerList() {
        return bannerList;
    }

    public  void setArrBannerList(List<Discovery> arrBannerList) {
        this.bannerList = arrBannerList;
    }

    public List<ClassmateModule> getArrCateList() {
        return cateList;
    }

    public void setArrCateList(List<ClassmateModule> arrCateList) {
        this.cateList = arrCateList;
    }

    /**
     * Returns adDiscoveries. getArrAdList, whose name differs only in case, returns adList.
     */
    public  List<Discovery> getArrADList() {
        return adDiscoveries;
    }

    public  void setArrADList(List<Discovery> arrADList) {
        this.adDiscoveries = arrADList;
    }

    public List<ShareExperienceComment> getArrCommentDetailList() {
        return commentDetails;
    }

    public void setArrCommentDetailList(List<ShareExperienceComment> arrCommentDetailList) {
        this.commentDetails = arrCommentDetailList;
    }

    public   ShareExperienceTopic getArrTopicDetail() {
        return  topicDetail;
    }

    public void setArrTopicDetail(ShareExperienceTopic arrTopicDetail) {
        this.topicDetail = arrTopicDetail;
    }

    public List<ShareExperience> getArrDiscussionTopicList() {
        return discussionTopics;
    }

    public  void setArrDiscussionTopicList(List<ShareExperience> arrDiscussionTopicList) {
        this.discussionTopics = arrDiscussionTopicList;
    }

    public List<ShareExperienceComment> getArrHotComment() {
        return hotComments;
    }

    public void setArrHotComment(List<ShareExperienceComment> arrHotComment) {
        this.hotComments = arrHotComment;
    }

    /**
     * Returns latestComments, while getArrLatestCommentList returns latestCommentList. The two
     * lists are never merged here.
     */
    public List<ShareExperienceComment> getArrLatestComment() {
        return latestComments;
    }

    public  void setArrLatestComment(List<ShareExperienceComment> arrLatestComment) {
        this.latestComments = arrLatestComment;
    }

    public  int getnTopicCommentCount() {
        return topicCommentCount;
    }

    public  void setnTopicCommentCount(int nTopicCommentCount) {
        this.topicCommentCount = nTopicCommentCount;
    }

    public List<ShareExperienceComment> getArrLatestCommentList() {
        return latestCommentList;
    }

    public void setArrLatestCommentList(List<ShareExperienceComment> arrLatestCommentList) {
        this.latestCommentList = arrLatestCommentList;
    }

    public   List<OutStandingClassmate> getArrOutstandingList() {
        return outstandingList;
    }

    public  void setArrOutstandingList(List<OutStandingClassmate> arrOutstandingList) {
        this.outstandingList = arrOutstandingList;
    }

    public   OutStandingClassmate getArrOutstandingDetail() {
        return outstandingDetail;
    }

    public  void setArrOutstandingDetail(OutStandingClassmate arrOutstandingDetail) {
        this.outstandingDetail = arrOutstandingDetail;
    }

    public   List<CampusRankingModel> getArrAgentList() {
        return agentList;
    }

    public void setArrAgentList(List<CampusRankingModel> arrAgentList) {
        this.agentList = arrAgentList;
    }

    public   List<ShareExperienceTopic> getArrHotSubjectList() {
        return hotSubjectList;
    }

    public  void setArrHotSubjectList(List<ShareExperienceTopic> arrHotSubjectList) {
        this.hotSubjectList = arrHotSubjectList;
    }

    public List<ShareExperience> getArrHotSubject() {
        return hotSubjects;
    }

    public  void setArrHotSubject(List<ShareExperience> arrHotSubject) {
        this.hotSubjects = arrHotSubject;
    }

    public String getStrStudentPhotoUrl() {
        return studentPhotoUrl;
    }

    public void setStrStudentPhotoUrl(String strStudentPhotoUrl) {
        this.studentPhotoUrl = strStudentPhotoUrl;
    }

    public String getStrUploadToken() {
        return uploadToken;
    }

    public void setStrUploadToken(String strUploadToken) {
        this.uploadToken = strUploadToken;
    }

    public  LanguageSyncData getArrSyncData() {
        return syncData;
    }

    public void setArrSyncData(LanguageSyncData arrSyncData) {
        this.syncData = arrSyncData;
    }

    public SearchResult getArrData() {
        return searchData;
    }

    public void setArrData(SearchResult arrData) {
        this.searchData = arrData;
    }

    public   List<Classify> getArrClassifyList() {
        return classifyList;
    }

    public void setArrClassifyList(List<Classify> arrClassifyList) {
        this.classifyList = arrClassifyList;
    }

    public int getnIsAdmin() {
        return isAdmin;
    }

    public void setnIsAdmin(int nIsAdmin) {
        this.isAdmin = nIsAdmin;
    }

    public  List<MsgCommunity> getArrOrgMessageList() {
        return orgMessages;
    }

    public void setArrOrgMessageList(List<MsgCommunity> arrOrgMessageList) {
        this.orgMessages = arrOrgMessageList;
    }

    public List<MsgCommunity> getArrSetMemberStatusList() {
        return memberStatusList;
    }

    public void setArrSetMemberStatusList(List<MsgCommunity> arrSetMemberStatusList) {
        this.memberStatusList = arrSetMemberStatusList;
    }

    public List<CommunityPersonalRanking> getArrContribution() {
        return contributions;
    }

    public void setArrContribution(List<CommunityPersonalRanking> arrContribution) {
        this.contributions = arrContribution;
    }

    public  int getnIsFollow() {
        return isFollow;
    }

    public void setnIsFollow(int nIsFollow) {
        this.isFollow = nIsFollow;
    }

    public List<Community> getArrOrganizationRecommendList() {
        return organizationRecommendList;
    }

    public void setArrOrganizationRecommendList(List<Community> arrOrganizationRecommendList) {
        this.organizationRecommendList = arrOrganizationRecommendList;
    }

    /**
     * Being static, it is not seen as a bean property. It returns a literal copy rather than
     * reading the serialVersionUID field.
     */
    public static long getSerialVersionUID() {
        return -361939727345278835L;
    }

    // Keys of the job server replies: arrResultList, entity and strCode ("10000" on success).
    private List<T> resultList;
    /**
     * Holds one reply object typed T. Generics are erased at runtime, so the object's actual class
     * is whatever was passed to setEntity.
     */
    private T entity;
    /**
     * Kept as a String, so tests against an expected code must use equals. Putting the literal
     * first keeps such a test false, instead of failing, when the code was never set.
     */
    private String code;

    /**
     * Returns the stored list reference itself, or null when it was never set, so callers that
     * iterate need a null check first.
     */
    public List<T> getArrResultList() {
        return resultList;
    }

    public void setArrResultList(List<T> arrResultList) {
        this.resultList = arrResultList;
    }

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public String getStrCode() {
        return code;
    }

    public void setStrCode(String strCode) {
        this.code = strCode;
    }

    /** The text of a scan result, kept in strResult. */
    public String getText() {
        // Reads the same field as getStrResult, so setStrResult is the way to change what this
        // returns.
        return result;
    }

    /** The organization of Organization.getInfo (arrOrganizationInfo). */
    public Organization getOrganization() {
        // Reads the same field as getArrOrganizationInfo; setArrOrganizationInfo is its only
        // writer.
        return organizationInfo;
    }

}
