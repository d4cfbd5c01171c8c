/*
 * Links the app to the XG push service and turns incoming push payloads into stored notification
 * flags. init keeps the application context, and setPushEnabled and registerDevice do nothing
 * until it has run. Enabling push registers with XG; on success, registerDevice sends the user id
 * and push token to the server's Push.init method through MyAsyncTask. handlePushMessage records
 * the kind of notification in MiraclePrefs, posts a LevelEvent and returns the message's link, if
 * any.
 */
package com.lanvinex.miracle.nets;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.app.MiracleApp;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	private static PushManager instance;
	private Context appContext;
	public static final String TAG = "TPushReceiver";

	private PushManager() {}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the inner check
	 * stops two threads that both saw null from each creating one.
	 */
	public static PushManager getInstance() {
		if (instance == null) {
			synchronized (PushManager.class) {
				if (instance == null) {
					instance = new PushManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		XGPushConfig.enableDebug(appContext, false);
	}

	public void setPushEnabled(boolean enabled) {
		if (null == appContext) {
			return;
		}
		if (enabled) {
			XGPushManager.registerPush(appContext, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Logger.debug("Push", flag + ":" + data);
					// Runs only after XG reports success; on failure the error is only logged and
					// nothing reaches the server.
					PushManager.getInstance().registerDevice();
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Logger.debug("Push", errCode + ":" + msg);
				}
			});
		} else {
			XGPushManager.unregisterPush(appContext);
		}
	}

	public void registerDevice() {
		if (null == appContext) {
			return;
		}
		int userId = MiracleApp.getUserId(appContext);
		String pushid = XGPushConfig.getToken(appContext);
		int deviceType = 0;
		MyAsyncTask mMyAsyncTask = new MyAsyncTask(appContext);
		// No listener is set, so the server's reply is not passed on to anything.
		mMyAsyncTask.setListener(null);

		TreeMap<String, String> mParams = new TreeMap<String, String>();
		mParams.put("nUserID", String.valueOf(userId));
		mParams.put("nPushID", pushid);
		mParams.put("nDeviceType", String.valueOf(deviceType));
		mParams.put("nPlatformType", String.valueOf(0));

		mMyAsyncTask.setRequestType(MyAsyncTask.RequestType.NO_ENCRYPT_PARAMS).setMethodName("Push.init").setParams(mParams);
		mMyAsyncTask.execute();
	}

	public String handlePushMessage(Context context, String pushinfo, String pushTitle) {

		String pushUrl = null;
		Logger.debug(TAG, "推送消息：" + pushinfo);
		if (pushinfo == null || pushinfo.length() == 0) {
			return pushUrl;
		}

		try {
			JSONObject msJson = new JSONObject(pushinfo);
			// isNull is true for a missing key as well as for a JSON null, so all three fields
			// must be present and non-null.
			if (msJson.isNull("nMsgid") || msJson.isNull("nMsgTime") || msJson.isNull("nMsgType")) {
				return null;
			}

			// conUrl is optional. When it is absent, the prefs are still written and null is
			// returned.
			String url = msJson.optString("conUrl");
			if (!TextUtils.isEmpty(url)) {
				pushUrl = url;
			}

			// 消息类型
			String nMsgType = msJson.getString("nMsgType");

			// getString turns a number into text, so 3 and "3" match alike. Types 3, 4 and 5 set
			// the same three flags, 6 sets the community flag, and any other type, 0 included,
			// sets notify_qxm. Each flag is set to the type string itself.
			if (nMsgType.equals("3")) {
				MiraclePrefs.putString(context, R.string.notify_favourite, nMsgType);
				MiraclePrefs.putString(context, R.string.notify_comment, nMsgType);
				MiraclePrefs.putString(context, R.string.notify_contact, nMsgType);
			} else if (nMsgType.equals("4")) {
				MiraclePrefs.putString(context, R.string.notify_favourite, nMsgType);
				MiraclePrefs.putString(context, R.string.notify_comment, nMsgType);
				MiraclePrefs.putString(context, R.string.notify_contact, nMsgType);
			} else if (nMsgType.equals("5")) {
				MiraclePrefs.putString(context, R.string.notify_favourite, nMsgType);
				MiraclePrefs.putString(context, R.string.notify_comment, nMsgType);
				MiraclePrefs.putString(context, R.string.notify_contact, nMsgType);
			} else if (nMsgType.equals("6")) {
				MiraclePrefs.putString(context, R.string.notify_community, nMsgType);
			} else {
				MiraclePrefs.putString(context, R.string.notify_qxm, nMsgType);
			}
			Logger.debug("data", "R.string.notify_favouritepush :" + MiraclePrefs.getString(appContext, R.string.notify_favourite));
			// For type 0 with nSysMsgType present, 3 stores nIsPass 3, 4 stores nIsPass 2, and
			// other values leave nIsPass unchanged. The title is stored only when nSysMsgType is
			// present.
			if (nMsgType.equals("0")) {
				if (!msJson.isNull("nSysMsgType")) {
					int nSysMsgType = Integer.parseInt(msJson.getString("nSysMsgType"));
					switch (nSysMsgType) {
					case 3:
						MiraclePrefs.putInt(context, R.string.NewMiracle_nIsPass, 3);
						break;
					case 4:
						MiraclePrefs.putInt(context, R.string.NewMiracle_nIsPass, 2);
						break;
					default:
						break;
					}
					MiraclePrefs.putString(context, R.string.notify_content_system, pushTitle);
				}
			}
			if (nMsgType.equals("6")) {
				if (!msJson.isNull("nOrgMsgType")) {
					int nOrgMsgType = Integer.parseInt(msJson.getString("nOrgMsgType"));
					if (nOrgMsgType == 0) {
						MiraclePrefs.putBoolean(context, R.string.NewMiracle_isUnionManager, true);
					}
					MiraclePrefs.putString(context, R.string.notify_content_community, pushTitle);
				}
			}
			if (nMsgType.equals("3") || nMsgType.equals("4") || nMsgType.equals("5")) {
				MiraclePrefs.putString(context, R.string.notify_content_moments, pushTitle);
			}

			// Example: nMsgid 12, nMsgType 4 and conUrl u set the favourite, comment and contact
			// flags to "4", store the title as moments content, post LevelEvent(12) and return u.
			// A non-numeric id makes parseInt throw NumberFormatException, which the JSONException
			// catch does not take.
			EventBus.getDefault().post(new LevelEvent(Integer.parseInt(msJson.getString("nMsgid"))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pushUrl;
	}
}
