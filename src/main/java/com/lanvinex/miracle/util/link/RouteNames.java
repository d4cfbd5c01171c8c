/*
 * String constants that UrlNavigator matches links against: a marker for in-app links, the path
 * segment that comes before a route name, and the route names themselves.
 */
package com.lanvinex.miracle.util.link;

public class RouteNames {
    /**
     * A url that contains this text anywhere is routed inside the app; every other url opens in
     * the web share screen with the login token appended.
     */
    public static final  String URL_SCHEME = "url://";
    public static final  String HTTP_SCHEME = "Http://";
    public static final  String ROUTE_PREFIX = "client.zun1/";
    /**
     * Route names are compared with String.equals, so case matters: "Shake" matches while "shake"
     * falls through every branch and opens nothing.
     */
    public static final  String MOMENT_DETAIL = "momentDetail";
    public static final  String MOMENT_TOPIC_LIST = "momentTopicList";
    public static final  String POSTCARD_DETAIL = "postcardDetail";
    public static final  String ACTIVITY_LIST = "activityList";
    public static final  String ACTIVITY_DETAIL = "activityDetail";
    public static final  String TALENT_LIST = "talentList";
    public static final  String ATTENTION_LIST = "attentionList";
    public static final  String FANS_LIST = "fansList";
    public static final  String USER_FILE = "userFile";
    public static final  String UNION_FILE = "unionFile";
    public static final  String JOB_LIST_SPECIAL = "jobListSpecial";
    public static final  String JOB_SPECIAL = "jobSpecial";
    public static final  String SHAKE = "Shake";
    public static final  String USED_MARKET_LIST = "UsedMarketList";
    public static final  String SEARCH_FLEA_MARKET_LIST = "searchFleaMarketList";
    public static final  String CONVERSATION = "Conversation";
    public static final  String CALL_PHONE = "CallPhone";
    public static final  String SHOP_ACTIVITY = "Shop.activity";
    public static final  String USED_MARKET_DETAIL = "UsedMarketDetail";
    public static final  String SUBSCRIPTION_LIST = "SubscriptionList";
    public static final  String POSTCARD_LIST = "PostcardList";
    public static final  String WINNER_LIST = "WinnerList";
    public static final  String OUT_STANDING_LIST = "OutStandingList";
    public static final String SHARE_EXPERIENCE_LIST = "ShareExperienceList";
    public static final  String CAMPUS_LIFE_LIST = "CampusLifeList";
    public static final String FRIDAY_TALK_LIST = "FridayTalkList";
    public static final String SHARE_EXPERIENCE_DETAIL = "ShareExperienceDetail";
    public static final String SIMPLE_PLAYER = "SimplePlayer";
    public static final String GROUP_DETAIL_LIST = "GroupDetailList";
    public static final String PERFECT_USER_INFO ="PerfectUserInfo";
    public static final String ORG_DETAIL ="OrgDetail";
    public static final String ORGANIZATION_MESSAGE_LIST ="OrganizationMessageList";
    public static final String SYSTEM_MESSAGE_LIST ="SystemMessageList";


}
