/*
 * Turns link parameters that have already been pulled out of a URL into Android screen launches.
 * Most entry points check their string arguments and convert ids with parseId, where 0 doubles as
 * the "no valid id" marker. They then pack the values into a Bundle and hand it to startFragment,
 * which opens SubActivity with a numeric FragmentID naming the screen to show. A few methods build
 * their own intents for other activities, open a chat through RongImManager or dial a number. The
 * class keeps no state, and UrlNavigator.routeTo maps route names onto these methods.
 */
package com.lanvinex.miracle.util.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.impl.ExoPlayerActivity;
import com.lanvinex.miracle.activity.impl.SearchActivity;
import com.lanvinex.miracle.activity.impl.ShakeActivity;
import com.lanvinex.miracle.activity.WebViewShareActivity;
import com.lanvinex.miracle.event.PingEvent;
import com.lanvinex.miracle.fragment.impl.ActivityGoodsListFragment;
import com.lanvinex.miracle.fragment.impl.CampusLifeFragment;
import com.lanvinex.miracle.fragment.impl.ShareExperienceDetailFragment;
import com.lanvinex.miracle.fragment.impl.TalentRankFragment;
import com.lanvinex.miracle.fragment.impl.group.detail.GroupDetailPresenter;
import com.lanvinex.miracle.model.MainMessageNotify;
import com.lanvinex.miracle.model.PostCard;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.rongim.RongImManager;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.ui.subscription.PostCardDetailActivity;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.PhoneNumberValidator;
import com.lanvinex.miracle.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class IntentLauncher {

    /**
     * Shared launcher for SubActivity screens: a null bundle or a FragmentID of 0 launches
     * nothing. The id is written into the caller's own bundle under "FragmentID", so that key is
     * reserved and overwrites anything the caller put there.
     */
    private static void startFragment(Context context, int FragmentID, Bundle _args) {
        if (_args == null || FragmentID == 0) {
            return;
        }
        _args.putInt("FragmentID", FragmentID);
        Intent i = new Intent();
        // NEW_TASK lets the launch start from a non-Activity Context such as the application
        // context, which Android otherwise rejects.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, SubActivity.class);
        i.putExtras(_args);
        context.startActivity(i);
    }

    /**
     * Overload for screens that need no arguments; the fresh bundle passes the null check in the
     * three-argument form.
     */
    private static void startFragment(Context context, int FragmentID) {
        startFragment(context, FragmentID, new Bundle());
    }

    /**
     * The login check runs before the url check, so with no token the user sees the login toast
     * even when url is empty, and nothing opens.
     */
    public static void openWebShare(Context cx, String url) {
        String strToken = NetClient.encryptCoreToken();

        if (TextUtils.isEmpty(strToken)) {
            ToastUtil.show(cx, cx.getString(R.string.please_login_text));
            return;
        }
        if (TextUtils.isEmpty(url)) return;

        // The separator depends on whether a query already exists: "a/p" becomes "a/p?strToken=T",
        // while "a/p?x=1" becomes "a/p?x=1&strToken=T".
        StringBuilder sb = new StringBuilder(url).append(
                url.contains("?") ? "&" : "?").append("strToken=")
                .append(strToken);

        Intent intent = new Intent();
        intent.setClass(cx, WebViewShareActivity.class);
        url = PhoneNumberValidator.formatUrl(sb.toString());
        intent.putExtra("url", url);
        cx.startActivity(intent);
    }

    /**
     * Both strings must be non-empty and sid must parse to a non-zero int. category picks one of
     * three SubActivity screens and any other number opens nothing. An unparsable category becomes
     * 0 through parseId and so takes the first branch; for example, category "x" behaves like "0".
     */
    public static void openSubscription(Context cx, String sid, String category) {
        if (cx == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(sid))
            return;

        int cat = parseId(category);
        int id = parseId(sid);
        if (id == 0) return;

        Bundle args = new Bundle();
        args.putInt("subcription_id", id);

        switch (cat) {
            case 0:
                startFragment(cx, 1, args);
                break;
            case 1:
                startFragment(cx, 16, args);
                break;
            case 2:
                startFragment(cx, 17, args);
                break;
        }
    }

    /**
     * Both arguments are required; topicId must parse to a non-zero int, and topic is passed on
     * unchanged as the type string.
     */
    public static void openTopicList(Context cx, String topicId, String topic) {

        if (cx == null || TextUtils.isEmpty(topicId) || TextUtils.isEmpty(topic))
            return;

        int _id = parseId(topicId);
        if (_id == 0) return;

        Bundle args = new Bundle();
        args.putInt("subcription_topic_id", _id);
        args.putString("subcription_type", topic);

        startFragment(cx, 14, args);
    }

    /**
     * All four strings must be non-empty and the id must parse to non-zero. The values are copied
     * into a PostCard that travels as the "post_card_data" extra, which compiles only because
     * PostCard is storable in an Intent.
     */
    public static void openPostCard(Context cx, String nPostCardID, String strToName, String strContent,
                                    String strPostCardPhoto) {
        if (cx == null || TextUtils.isEmpty(nPostCardID)
                || TextUtils.isEmpty(strToName) || TextUtils.isEmpty(strContent)
                || TextUtils.isEmpty(strPostCardPhoto))
            return;

        int id = parseId(nPostCardID);
        if (id == 0) return;

        PostCard item = new PostCard();

        item.setnPostCardID(id);
        item.setStrToName(strToName);
        item.setStrContent(strContent);
        item.setStrPostCardPhoto(strPostCardPhoto);

        Intent i = new Intent();
        i.setClass(cx, PostCardDetailActivity.class);
        i.putExtra("post_card_data", item);
        cx.startActivity(i);
    }

    public static void openActivityList(Context context) {
        startFragment(context, 37);
    }

    /**
     * parseId turns null, empty or non-numeric text into 0, which here means nothing is launched.
     */
    public static void openActivityDetail(Context cx, String id) {
        int _id = parseId(id);
        if (_id == 0) return;

        Bundle args = new Bundle();
        args.putInt("data", _id);

        startFragment(cx, 28, args);
    }

    public static void openTalentList(Context cx, String id) {
        int _id = parseId(id);
        if (_id == 0) return;

        Bundle args = new Bundle();
        args.putInt(TalentRankFragment.TALENT_USERID, _id);

        startFragment(cx, 39, args);
    }

    /**
     * The attention and fans lists share screen 35 and differ only in user_list_type: 1 here and 2
     * in openFansList.
     */
    public static void openAttentionList(Context cx) {
        Bundle args = new Bundle();
        args.putInt("user_list_type", 1);
        startFragment(cx, 35, args);
    }

    public static void openFansList(Context cx) {
        Bundle args = new Bundle();
        args.putInt("user_list_type", 2);
        startFragment(cx, 35, args);
    }

    /**
     * Only the id gates the launch; nickname is not checked and may be null.
     */
    public static void openUserFile(Context cx, String id, String nickname) {
        int _id = parseId(id);
        if (_id == 0) return;

        Bundle args = new Bundle();
        args.putInt("rcuserid", _id);
        args.putString("rcname", nickname);

        startFragment(cx, 44, args);
    }

    public static void openUnionFile(Context cx, String id) {

        int _id = parseId(id);
        if (_id == 0) return;

        Bundle args = new Bundle();
        args.putInt("data", _id);

        startFragment(cx, 30, args);
    }

    public static void openJobSpecial(Context cx) {
        startFragment(cx, 48, new Bundle());
    }

    public static void openShake(Context cx) {
        startFragment(cx, 49, new Bundle());
    }

    public static void openUsedMarketList(Context cx) {

        Bundle args = new Bundle();
        args.putBoolean("show_bar_key", true);

        startFragment(cx, 53, args);
    }

    public static void openSearchFleaMarket(Context cx) {
        startFragment(cx, 50, new Bundle());
    }

    /**
     * If either the user id or the nickname is missing, this falls back to the customer service
     * chat instead of doing nothing.
     */
    public static void openConversation(Context cx, String userID, String nickName) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(nickName)) {
            new RongImManager(cx).openCustomerService();
            return;
        }

        RongImManager rim = new RongImManager(cx);
        rim.openPrivateChat(userID, nickName);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still has to place
     * the call.
     */
    public static void dialPhone(Context cx, String number) {
        Intent i = new Intent(Intent.ACTION_DIAL,
                Uri.parse("" + number));
        cx.startActivity(i);
    }

    /**
     * Starts ShakeActivity directly rather than through SubActivity, passing activityId as an
     * unparsed string extra.
     */
    public static void openShakeActivity(Context cx, String activityId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(cx, ShakeActivity.class);
        bundle.putString("activityId", activityId);
        intent.putExtras(bundle);
        cx.startActivity(intent);
    }

    public static void openSubscriptionDetail(Context cx, String id) {

        int _id = parseId(id);
        if (_id == 0) return;

        Bundle args = new Bundle();
        args.putInt("subcription_id", _id);

        startFragment(cx, 52, args);

    }

    /**
     * Nulls are turned into empty strings, which parseId then turns into 0.
     */
    public static void openMomentList(Context cx, String strType, String hid, String habitName) {
        strType = TextUtils.isEmpty(strType) ? "" : strType;
        hid = TextUtils.isEmpty(hid) ? "" : hid;
        habitName = TextUtils.isEmpty(habitName) ? "" : habitName;

        // Worked cases: type "3" with hid "7" gives moment_type 3 and classify_id 0. A missing
        // type with hid "7" gives moment_type 1287 and classify_id 7. With both missing, the
        // result is moment_type 1280 and classify_id 0.
        int type = parseId(strType);
        int habitID = parseId(hid);

        // a zero type means the classify id selects the moment type
        if (type != 0) {
            habitID = 0;
        } else {
            // hid is parsed a second time; the result equals habitID, so moment_type becomes the
            // classify id plus 1280.
            type = parseId(hid) + 1280;
        }

        Bundle args = new Bundle();
        args.putInt("moment_type", type);
        args.putInt("classify_id", habitID);
        args.putString("classify_name", habitName);

        startFragment(cx, 59, args);
    }

    public static void openPostcardList(Context cx) {
        startFragment(cx, 65, new Bundle());
    }

    /**
     * Nothing launches for a null or empty activityId.
     */
    public static void openWinnerList(Context cx, String activityId) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(activityId)) {
            args.putInt(ActivityGoodsListFragment.BANNER_ACTIVITY_ID, Integer.valueOf(activityId));
            startFragment(cx, 56, args);
        }
    }

    public static void openOutStandingList(Context cx) {
        startFragment(cx, 93, new Bundle());
    }

    public static void openShareExperienceList(Context cx) {
        startFragment(cx, 94, new Bundle());
    }

    public static void openFridayTalkList(Context cx) {
        startFragment(cx, 66, new Bundle());
    }

    /**
     * Both values go straight into the bundle; routeTo checks them for null before calling this.
     */
    public static void openShareExperienceDetail(Context cx ,String id, String titlename) {
        Bundle args = new Bundle();
        args.putInt(ShareExperienceDetailFragment.DETAIL_ID,Integer.valueOf(id));
        args.putString(ShareExperienceDetailFragment.TITLE_NAME,titlename);
        startFragment(cx, 95, args);
    }

    /**
     * routeTo calls this only when both classifyid and select are present; each value is stored as
     * an int under CampusLifeFragment's keys.
     */
    public static void openCampusLifeList(Context cx, String classifyId, String select) {
        Bundle args = new Bundle();
        args.putInt(CampusLifeFragment.CLASSIFY_ID , Integer.valueOf(classifyId));
        args.putInt(CampusLifeFragment.IS_SELECT, Integer.valueOf(select));
        startFragment(cx, 87, args);
    }

    /**
     * ExoPlayerActivity is started directly, not through SubActivity, and path is passed as-is
     * under "video_path".
     */
    public static void playVideo(Context cx, String path) {

        Bundle args = new Bundle();
        args.putString("video_path", path);
        Intent i = new Intent(cx, ExoPlayerActivity.class);
        i.putExtras(args);
        cx.startActivity(i);
    }

    /**
     * Builds the SubActivity intent by hand instead of through startFragment, so each key can be
     * added only when its value is present. The ids are parsed as ints but stored as longs, so the
     * reading side must use getLong.
     */
    public static void openGroupDetailList(Context cx, String classifyId, String activityId, String titlename) {
        Intent i = new Intent(cx, SubActivity.class);
        Bundle b = new Bundle();

        b.putInt("FragmentID", 105);

        if (!TextUtils.isEmpty(classifyId))
            b.putLong(GroupDetailPresenter.classifyIdKey, Integer.valueOf(classifyId));
        if (!TextUtils.isEmpty(activityId))
            b.putLong(GroupDetailPresenter.activityIdKey, Integer.valueOf(activityId));
        if(!TextUtils.isEmpty(titlename))
            b.putString(GroupDetailPresenter.classifyNameKey,titlename);

        i.putExtras(b);
        cx.startActivity(i);
    }
    /**
     * Opens SubActivity with FragmentID 2 and no other arguments.
     */
    public static void openPerfectUserInfo(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentID", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A null or empty orgId launches nothing; the parsed id travels under "CommunityIdKey".
     */
    public static void openOrgDetail(Context cx, String orgId) {
        if (TextUtils.isEmpty(orgId)) return;
        Intent i = new Intent();
        i.setClass(cx, SubActivity.class);
        Bundle args = new Bundle();
        args.putInt("FragmentID", 130);
        args.putInt("CommunityIdKey", Integer.valueOf(orgId));
        i.putExtras(args);
        cx.startActivity(i);
    }
    /**
     * The bundle is empty, so SearchActivity starts with no arguments.
     */
    public static void openSearchActivity(Context cx) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(cx, SearchActivity.class);
        intent.putExtras(bundle);
        cx.startActivity(intent);
    }

    /**
     * Before the screen starts, the stored community notification string is emptied, and then
     * PingEvent and MainMessageNotify are posted on the default EventBus so its subscribers are
     * told.
     */
    public static void openOrganizationMessages(Context cx) {
        Intent i = new Intent();
        i.setClass(cx, SubActivity.class);
        Bundle args = new Bundle();
        args.putInt("FragmentID", 123);
        MiraclePrefs.putString(cx, R.string.notify_community,"");
        EventBus.getDefault().post(new PingEvent());
        EventBus.getDefault().post(new MainMessageNotify());
        i.putExtras(args);
        cx.startActivity(i);
    }
    /**
     * Follows the same steps as openOrganizationMessages, but clears the notify_qxm preference and
     * opens screen 24.
     */
    public static void openSystemMessages(Context cx) {
        Intent i = new Intent();
        i.setClass(cx, SubActivity.class);
        Bundle args = new Bundle();
        args.putInt("FragmentID", 24);
        MiraclePrefs.putString(cx, R.string.notify_qxm,"");
        EventBus.getDefault().post(new PingEvent());
        EventBus.getDefault().post(new MainMessageNotify());
        i.putExtras(args);
        cx.startActivity(i);
    }
    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range text, since Integer.parseInt
     * throws NumberFormatException in all those cases. Callers treat 0 as "no id", so a real id of
     * 0 can never be launched, while a negative value such as "-5" parses and passes the non-zero
     * checks.
     */
    private static int parseId(String id) {
        int _id = 0;
        try {
            _id = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
        return _id;
    }
}
