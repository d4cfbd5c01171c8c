/*
 * Stand-in for the RongCloud IM SDK 2.x UI kit (io.rong.imkit), which no registry serves: the
 * entry point over the stand-in IM client (io.rong.imlib.RongIMClient), holding the app's
 * providers and listeners that the conversation screen (fragment.ConversationFragment) uses.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private static ConversationBehaviorListener behaviorListener;
	private static LocationProvider locationProvider;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface LocationProvider {
		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String message);
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private RongIM() {
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	/** Connects the IM client with the token; the callback runs on the main thread. */
	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.getInstance().connect(token, callback);
		return RongIMClient.getInstance();
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	/** Disconnects; on the app's logout the conversations go too. */
	public void disconnect(boolean isAppLogout) {
		if (isAppLogout) {
			RongIMClient.getInstance().logout();
		} else {
			RongIMClient.getInstance().disconnect();
		}
	}

	public synchronized void refreshUserInfoCache(UserInfo userInfo) {
		users.put(userInfo.getUserId(), userInfo);
	}

	/** The user's info: cached, else from the app's provider (cached when it asked so), else null. */
	public UserInfo getUserInfo(String userId) {
		synchronized (this) {
			if (users.containsKey(userId)) {
				return users.get(userId);
			}
		}
		UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
		if (info != null && cacheUserInfo) {
			refreshUserInfoCache(info);
		}
		return info;
	}

	public ConversationBehaviorListener getConversationBehaviorListener() {
		return behaviorListener;
	}

	public LocationProvider getLocationProvider() {
		return locationProvider;
	}
}
