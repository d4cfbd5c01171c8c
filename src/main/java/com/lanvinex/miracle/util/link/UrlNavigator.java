/*
 * Sends a link either to the web share screen or to an in-app screen. navigate decides by whether
 * the in-app scheme is present. routeTo extracts the route name and the query parameters, then
 * walks a chain of equals checks and calls the matching IntentLauncher method with the parameters
 * that route needs. Parameters stay plain strings, and ids are converted and checked inside
 * IntentLauncher. An unknown route, or a link with no route prefix or no '?', opens nothing.
 */
package com.lanvinex.miracle.util.link;

import android.content.Context;
import android.text.TextUtils;

import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.PhoneNumberValidator;

import java.util.HashMap;

public class UrlNavigator {

    /**
     * Null or empty urls are ignored. In-app links are passed through formatUrl before routing,
     * while all others go to openWebShare unchanged.
     */
    public static void navigate(Context cx, String url) {
        if (TextUtils.isEmpty(url)) return;

        Logger.info("AutoNavigation", url);
        if (!isUrlLink(url)) {
            IntentLauncher.openWebShare(cx, url);
        } else {
            url = PhoneNumberValidator.formatUrl(url);
            routeTo(cx, url);
        }
    }

    private static boolean isUrlLink(String url) {
        return url.contains(RouteNames.URL_SCHEME);
    }

    private static String extractRoute(String url) {
        return url.substring(url.indexOf(RouteNames.ROUTE_PREFIX) + RouteNames.ROUTE_PREFIX.length(), url.indexOf("?"));
    }

    /**
     * Returns null rather than an empty map whenever the query is missing or malformed, and
     * callers test for null. Splitting on '?' must give exactly two parts, so a url with a second
     * '?' has no parameters.
     */
    private static HashMap<String, String> parseParams(String url) {
        String[] args = url.split("\\?");
        if (args.length != 2) return null;

        String stringParams = args[1];
        if (TextUtils.isEmpty(stringParams)) return null;

        HashMap<String, String> parames = new HashMap<>();
        String[] params = stringParams.split("&");
        for (int i = 0; i < params.length; i++) {
            // Most routes send their id under an empty key: "=42" splits into "" and "42", so
            // params.get("") returns "42".
            String[] temp = params[i].split("=");
            // A pair with no '=' or with an empty value, such as "a" or "a=" (split drops trailing
            // empty parts), discards the whole map, not just that one pair.
            if (temp.length <= 1) return null;
            String paramsValye;
            if (temp.length > 2) {
                // the value itself contained '=', so join the split parts back together
                String tempValue = "";
                // For example, "u=a=b" splits into "u", "a" and "b"; the loop builds "a=b=", and
                // cutting the last character gives "a=b".
                for (int j = 1; j < temp.length; j++) {
                    tempValue += temp[j] + "=";
                }
                paramsValye = tempValue.substring(0, tempValue.length() - 1);
            } else {
                paramsValye = temp[1];
            }
            // A repeated key keeps its last value.
            parames.put(temp[0], paramsValye);
        }
        return parames;
    }

    /**
     * The parameters are parsed once up front. Routes that need an id return when the map is null,
     * while list routes that take no parameters ignore it.
     */
    private static void routeTo(Context cx, String url) {
        if (!url.contains(RouteNames.ROUTE_PREFIX) || !url.contains("?")) return;
        String route = extractRoute(url);
        HashMap<String, String> params = parseParams(url);

        if (TextUtils.isEmpty(route)) return;
        else if (route.equals(RouteNames.MOMENT_DETAIL)) {
            if (params == null) return;
            IntentLauncher.openSubscription(cx, params.get(""), params.get("type"));
        } else if (route.equals(RouteNames.MOMENT_TOPIC_LIST)) {
            if (params == null) return;
            IntentLauncher.openTopicList(cx, params.get(""), params.get("strTopic"));
        } else if (route.equals(RouteNames.POSTCARD_DETAIL)) {
            if (params == null) return;
            IntentLauncher.openPostCard(cx, params.get(""), params.get("strToName"), params.get("strContent"), params.get("strPostCardPhoto"));
        } else if (route.equals(RouteNames.ACTIVITY_LIST)) {
            IntentLauncher.openActivityList(cx);
        } else if (route.equals(RouteNames.ACTIVITY_DETAIL)) {
            if (params == null) return;
            IntentLauncher.openActivityDetail(cx, params.get(""));
        } else if (route.equals(RouteNames.TALENT_LIST)) {
            // With no query parameters, the talent list opens for the signed-in user's id. If
            // parameters are present but none has an empty key, openTalentList receives null and
            // launches nothing.
            if (params == null) {
                IntentLauncher.openTalentList(cx, String.valueOf(MiracleApp.getUserId(cx)));
                return;
            }
            IntentLauncher.openTalentList(cx, params.get(""));
        } else if (route.equals(RouteNames.ATTENTION_LIST)) {
            IntentLauncher.openAttentionList(cx);
        } else if (route.equals(RouteNames.FANS_LIST)) {
            IntentLauncher.openFansList(cx);
        } else if (route.equals(RouteNames.USER_FILE)) {
            if (params == null) return;
            IntentLauncher.openUserFile(cx, params.get(""), params.get("strName"));
        } else if (route.equals(RouteNames.UNION_FILE)) {
            if (params == null) return;
            IntentLauncher.openUnionFile(cx, params.get(""));
        } else if (route.equals(RouteNames.JOB_SPECIAL)) {
            IntentLauncher.openJobSpecial(cx);
        } else if (route.equals(RouteNames.SHAKE)) {
            IntentLauncher.openShake(cx);
        } else if (route.equals(RouteNames.USED_MARKET_LIST)) {
            IntentLauncher.openUsedMarketList(cx);
        } else if (route.equals(RouteNames.SEARCH_FLEA_MARKET_LIST)) {
            IntentLauncher.openSearchFleaMarket(cx);
        } else if (route.equals(RouteNames.SUBSCRIPTION_LIST)) {
            // Missing values stay null, and openMomentList treats them as empty. So
            // "SubscriptionList?" with nothing after the '?' opens with moment_type 1280 and
            // classify_id 0.
            String habitId = null;
            String habitName = null;
            String type = null;
            if (params != null) {
                type = params.get("type");
                habitId = params.get("classifyid");
                habitName = params.get("classifyname");
            }
            IntentLauncher.openMomentList(cx, type, habitId, habitName);
        } else if (route.equals(RouteNames.POSTCARD_LIST)) {
            IntentLauncher.openPostcardList(cx);
        } else if (route.equals(RouteNames.CONVERSATION)) {
            // A missing user id or name is passed on as null, which makes openConversation open
            // the customer service chat.
            String userId = null;
            String userName = null;
            if (params != null) {
                userId = params.get("userid");
                userName = params.get("username");
            }
            IntentLauncher.openConversation(cx, userId, userName);
        } else if (route.equals(RouteNames.CALL_PHONE)) {
            if (params == null || params.get("number") == null) return;
            IntentLauncher.dialPhone(cx, params.get("number"));
        } else if (route.equals(RouteNames.SHOP_ACTIVITY)) {
            if (params == null || params.get("activityid") == null) return;
            IntentLauncher.openShakeActivity(cx, params.get("activityid"));
        } else if (route.equals(RouteNames.USED_MARKET_DETAIL)) {
            if (params == null || params.get("") == null) return;
            IntentLauncher.openSubscriptionDetail(cx, params.get(""));
        } else if (route.equals(RouteNames.WINNER_LIST)) {
            if (params == null || params.get("activityid") == null) return;
            IntentLauncher.openWinnerList(cx, params.get("activityid"));
        } else if (route.equals(RouteNames.OUT_STANDING_LIST)) {
            IntentLauncher.openOutStandingList(cx);
        } else if (route.equals(RouteNames.SHARE_EXPERIENCE_LIST)) {
            IntentLauncher.openShareExperienceList(cx);
        } else if (route.equals(RouteNames.CAMPUS_LIFE_LIST)) {
            // Both classifyid and select must be present; if either is missing, nothing opens.
            String habitId = null;
            String select = null;
            if (params != null) {
                if (params.containsKey("classifyid")) {
                    habitId = params.get("classifyid");
                }
                if (params.containsKey("select")) {
                    select = params.get("select");
                }
            }
            if (habitId == null) return;
            if (select == null) return;
            IntentLauncher.openCampusLifeList(cx, habitId, select);
        } else if (route.equals(RouteNames.FRIDAY_TALK_LIST)) {
            IntentLauncher.openFridayTalkList(cx);
        } else if (route.equals(RouteNames.SHARE_EXPERIENCE_DETAIL)) {
            if (params == null || params.get("topicid") == null || params.get("titlename") == null ) return;
            IntentLauncher.openShareExperienceDetail(cx, params.get("topicid"), params.get("titlename"));
        } else if (route.equals(RouteNames.SIMPLE_PLAYER)) {
            if (params == null || params.get("path") == null ) return;
            IntentLauncher.playVideo(cx, params.get("path"));
        } else if (route.equals(RouteNames.GROUP_DETAIL_LIST)) {
            // Each of the three values may be absent; openGroupDetailList leaves any absent key
            // out of the bundle.
            if (params == null ) return;
            String habitId = null;
            String activityId = null;
            String titleName = null;
            if (params != null) {
                habitId = params.get("classifyid");
                activityId = params.get("activityid");
                titleName = params.get("titlename");
            }
            IntentLauncher.openGroupDetailList(cx, habitId, activityId, titleName);
        }else if (route.equals(RouteNames.PERFECT_USER_INFO)) {
            IntentLauncher.openPerfectUserInfo(cx);
        }else if (route.equals(RouteNames.ORG_DETAIL)) {
            if(params == null||params.get("orgID") == null) return;
            IntentLauncher.openOrgDetail(cx, params.get("orgID"));
        }else if (route.equals(RouteNames.ORGANIZATION_MESSAGE_LIST)) {
            IntentLauncher.openOrganizationMessages(cx);
        }else if (route.equals(RouteNames.SYSTEM_MESSAGE_LIST)) {
            IntentLauncher.openSystemMessages(cx);
        }
    }
}
