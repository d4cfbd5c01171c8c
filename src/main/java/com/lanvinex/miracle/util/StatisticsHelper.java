/*
 * Sends usage events to the UmsAgent analytics client and manages the analytics session. Each
 * track method builds a label from simple class names plus a detail string from the caller, and
 * reports it once under a fixed event name, but only while LOG_ENABLED is true. onAppStart stores
 * the start time that onAppExit later subtracts to report the session length, so onAppStart must
 * run first in a process, or the duration is measured from zero. trackPushRecord reports
 * push-message states only when the user id is non-zero and the message JSON has the required
 * fields.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.ScrollPositionEvent;
import com.lanvinex.miracle.service.HeartBeatService;
import com.lanvinex.miracle.ui.base.SubActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHelper {

    public final static String PUSH_RECORD_EVENT = "statistics_push_record";

    public final static String PAGE_RECORD_EVENT = "statistics_page_record";

    /**
     * A compile-time constant; setting it to false turns every track method and the start and exit
     * reporting into no-ops. onAppStart still records the start time, and trackPushRecord is not
     * gated by it.
     */
    private static final boolean LOG_ENABLED = true;

    /**
     * Milliseconds value from the caller of onAppStart; it stays 0 until that call.
     */
    private static long sessionStartTime;

    /**
     * The label joins the class, the view's class and str with "+", for example
     * "MainActivity+Button+login", and the event is counted once.
     */
    public static void trackClick(Context context, Class<?> clazz, View view, String str) {
        if (LOG_ENABLED){
            com.wbtech.ums.UmsAgent.onEvent(context, "click_event",
                    clazz.getSimpleName() + "+" + view.getClass().getSimpleName() + "+" + str, 1);
        }
    }

    public static void trackPageJump(Context context, Class<?> fromClazz, Class<?> toClazz, String str) {
        if (LOG_ENABLED){
            com.wbtech.ums.UmsAgent.onEvent(context, "page_jump",
                    fromClazz.getSimpleName() + "页面跳到" + toClazz.getSimpleName() + ":" + str, 1);
        }
    }

    /**
     * The label names the calling context's class. When that class is exactly SubActivity (equals
     * does not match subclasses), it also names the fragment in R.id.sub_content, which must be
     * present, since findFragmentById would return null and getClass would throw.
     */
    public static void trackNetRequest(Context context, String str) {
        if (LOG_ENABLED){
            StringBuffer sb = new StringBuffer();
            sb.append("在" + context.getClass().getSimpleName());
            if (context.getClass().equals(SubActivity.class)) {
                sb.append("中的" + ((SubActivity)context).getSupportFragmentManager().findFragmentById(R.id.sub_content).getClass().getSimpleName());
            }
            // Keeps only what follows the first "="; with no "=", indexOf gives -1 and the whole
            // string is kept. For example, "api=getUser" becomes "getUser".
            String requestStr = sb.append("请求接口启动：").append(str.substring(str.indexOf("=") + 1, str.length())).toString();
            if (requestStr == null || requestStr.trim().equals("")) {
                return;
            }

            com.wbtech.ums.UmsAgent.onEvent(context, "net_request", "网络请求接口:" + requestStr, 1);
        }
    }

    public static void trackDialogClick(Context context, Class<?> clazz, DialogInterface dialog, String str) {
        if (LOG_ENABLED){
            com.wbtech.ums.UmsAgent.onEvent(context, "dialog_click",
                    clazz.getSimpleName() + "+" + dialog.getClass().getSimpleName() + "+" + str, 1);
        }
    }

    public static void trackScroll(Context context, Class<?> clazz, String str) {
        if (LOG_ENABLED){
            com.wbtech.ums.UmsAgent.onEvent(context, "scroll_wheel", clazz.getSimpleName() + "+" + str, 1);
        }
    }

    public static void trackItemList(Context context, Class<?> clazz, String str) {
        if (LOG_ENABLED){
            com.wbtech.ums.UmsAgent.onEvent(context, "item_list", clazz.getSimpleName() + "+ListView+" + str, 1);
        }
    }

    public static void trackAdapter(Context context, Class<?> clazz, String str) {
        if (LOG_ENABLED){
            com.wbtech.ums.UmsAgent.onEvent(context, "adapter", clazz.getSimpleName() + "+Adapter+" + str, 1);
        }
    }

    /**
     * Returns a JSON string with "mac" and "device_id". The device id falls back to the MAC
     * address and then to ANDROID_ID when empty. Any exception, such as a SecurityException
     * without the phone-state permission, is printed and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * startTime is stored before the LOG_ENABLED check. Inside the check this starts
     * HeartBeatService and sets the client's report URL before calling update and setting the
     * default report policy.
     */
    public static void onAppStart(long startTime) {
        sessionStartTime = startTime;
        if (LOG_ENABLED){
            Context context = AppConfig.getInstance().getContext();

            context.startService(new Intent(context, HeartBeatService.class));

            com.wbtech.ums.UmsAgent.setBaseURL("http://stats.example/index.php");

            com.wbtech.ums.UmsAgent.update(context);
            com.wbtech.ums.UmsAgent.setDefaultReportPolicy(context, 0);
        }
    }

    public static void onAppExit() {
        Logger.debug("init","onAppExit");
        if (LOG_ENABLED){
            Context context = AppConfig.getInstance().getContext();
            ScrollPositionEvent event = new ScrollPositionEvent(0);
            // 清零
            EventBus.getDefault().post(event);
            // 运行时间
            com.wbtech.ums.UmsAgent.postSessionDuration(context, System.currentTimeMillis() - sessionStartTime);
        }
    }

    /**
     * Returns without reporting when json is empty, when the user id is 0, or when nMsgid,
     * nMsgTime or nMsgType is missing or null. Only nMsgid is copied into the event, and "time" is
     * the local report time, not nMsgTime. Malformed JSON only prints a stack trace.
     */
    public static void trackPushRecord(int msgState,String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Context context = AppConfig.getInstance().getContext();
        int userId = MiracleApp.getUserId(context);
        if (userId == 0) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(json);
            if (object.isNull("nMsgid") ||
                    object.isNull("nMsgTime") ||
                    object.isNull("nMsgType")) {
                return;
            }
            HashMap<String,Object> map = new HashMap<>();
            map.put("userId",userId);
            map.put("msgId",object.getString("nMsgid"));
            map.put("msgState",msgState);
            map.put("time",System.currentTimeMillis());
            com.wbtech.ums.UmsAgent.onEvent(context, PUSH_RECORD_EVENT, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
