/*
 * Connects the app to the RongCloud IM SDK and opens chat screens once the connection is up. A
 * request (customer service, a private chat, or the conversation list plus a customer-service
 * session) runs at once when the static connected flag is set; otherwise it sets a pending flag
 * and calls connect(). connect() fetches a token off the UI thread through TokenFetchTask, then
 * connectIm calls RongIM.connect, whose callback posts MSG_CONNECT_SUCCESS or MSG_CONNECT_ERROR to
 * a Handler that calls back into handleMessage. Token, profile, dialog, context and handler are
 * static, so every instance shares them and the most recently constructed instance receives the
 * handler messages.
 */
package com.lanvinex.miracle.rongim;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.event.LevelEvent;
import com.lanvinex.miracle.nets.ServerUrls;
import com.lanvinex.miracle.ui.base.SubActivity;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.util.ToastUtil;
import com.lanvinex.miracle.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云IM中转器
 */

public class RongImManager implements Handler.Callback {

    /**
     * At most one token request is live at a time: fetchToken cancels an unfinished task before
     * starting a new one.
     */
    private TokenFetchTask tokenTask;
    /**
     * Empty means no token yet; that picks the getToken endpoint over refresh, and only an empty
     * token is ever replaced from a server reply.
     */
    private static String token;
    /**
     * Changed only by handleMessage and disconnectIm; gates the open methods, removeConversation
     * and getUnreadCount.
     */
    private static boolean connected;
    private static LoadingDialog loadingDialog;
    /**
     * Weak, so an Activity passed to the constructor is not kept alive by this static field; code
     * that starts activities, shows toasts or builds user info checks get() for null first.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Rebuilt by each constructor with that instance as callback, so connect results go to the
     * latest instance.
     */
    private static Handler handler;

    private static final int MSG_CONNECT_SUCCESS = 1;
    private static final int MSG_CONNECT_ERROR = 2;
    private static final int MSG_RESERVED = 3;

    private static Message pendingMessage;
    /**
     * Target ID of the customer-service conversation; buildUserInfo gives this ID the server logo
     * as portrait.
     */
    private static final String CUSTOMER_SERVICE_ID = "KEFU1423186716552";

    private static String userId;
    private static String photoUrl;
    private static String nickName;

    /**
     * These three flags remember which screen to open once MSG_CONNECT_SUCCESS arrives;
     * handleMessage clears a flag when it serves it.
     */
    private boolean pendingService = false;
    private boolean pendingConnect = false;
    private boolean pendingPrivateChat = false;

    /**
     * Kept so a private chat requested while disconnected can be opened after the connection
     * succeeds.
     */
    private String targetId;
    private String title;

    /**
     * Both set by openChat and reused when a deferred openChat is served in handleMessage.
     */
    private ConversationListListener listener;
    private CustomServiceListener pendingCallback;

    /**
     * Each loader is created once and reused by later load calls, keeping the listener or callback
     * it was built with.
     */
    private ConversationListLoader imTaskRunner;
    private CustomServiceConversationLoader chatSession;


    /**
     * Stores the context and reloads the shared static state, replacing whatever an earlier
     * instance set.
     */
    public RongImManager(Context context) {
        contextRef = new WeakReference<Context>(context);
        loadConfig();
    }

    /**
     * Reads the user ID, photo URL, nickname and any saved token from preferences; the int user ID
     * is turned into a string.
     */
    private void loadConfig() {

        userId=String.valueOf(MiraclePrefs.getInt(contextRef.get(), R.string.NewMiracle_nUserID));
        photoUrl = MiraclePrefs.getString(contextRef.get(), R.string.NewMiracle_strPhoto);
        nickName = MiraclePrefs.getString(contextRef.get(), R.string.NewMiracle_strNickName);
        token = MiraclePrefs.getString(contextRef.get(), R.string.Rc_Token);

        // The dialog needs a live context; without one, connect runs with no dialog.
        if (contextRef.get() != null) {

            loadingDialog = new LoadingDialog(contextRef.get());
        }
        // Handler(this) binds to the constructing thread's Looper, so handleMessage runs on that
        // thread.
        handler = new Handler(this);
    }

    /**
     * The dialog shown here is dismissed by handleTokenResponse and again by handleMessage.
     */
    public void connect() {

        fetchToken();

        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Same as connect, but the dialog is shown only when showDialog is true.
     */
    public void connectWithDialog(boolean showDialog) {


        fetchToken();

        if (loadingDialog != null && showDialog) {
            loadingDialog.show();
        }
    }

    /**
     * Disconnects the SDK client and cancels notification ID 0; the connected flag keeps its
     * value, as only disconnectIm and handleMessage change it.
     */
    public static void disconnect() {


        if (RongIM.getInstance() != null) {

            RongIM.getInstance().getRongIMClient().disconnect();
        }

        if (contextRef.get() != null) {
            NotificationManager nm = (NotificationManager) contextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(0);
        }
    }

    /**
     * Cancelling a running AsyncTask stops its onPostExecute, so only the newest task's result
     * reaches handleTokenResponse.
     */
    private void fetchToken() {
        if (tokenTask != null && tokenTask.getStatus() != AsyncTask.Status.FINISHED) {
            tokenTask.cancel(true);
        }
        tokenTask = new TokenFetchTask();
        tokenTask.execute();
    }

    /**
     * Handles only text messages: stores a preview line with the message text in the
     * notify_content_talk preference rather than posting a notification.
     */
    private static void showMessageNotification(io.rong.imlib.model.Message rcMessage) throws JSONException {


        if (rcMessage != null && rcMessage.getContent() instanceof TextMessage && contextRef.get() != null) {


            TextMessage msg = (TextMessage) rcMessage.getContent();


            MiraclePrefs.putString(contextRef.get(), R.string.notify_content_talk, "有人" + contextRef.get().getString(R.string.chat_you) + ": " + msg.getContent());
        }
    }

    /**
     * Uses the static token, so it must run after handleTokenResponse has stored one; any
     * exception thrown by the connect call is caught and dropped.
     */
    private static void connectIm() {

        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(final String s) {

                    handleConnectSuccess(s);
                }

                // Posts the success message first, then registers the message, click, location,
                // user-info and status listeners on the SDK.
                public void handleConnectSuccess(String s) {

                    handler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();

                    RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

                        @Override
                        public boolean onReceived(io.rong.imlib.model.Message message, int arg1) {
                            // Each incoming message posts LevelEvent(0) on the default EventBus
                            // before the preview is stored; the listener returns false for every
                            // message.
                            EventBus.getDefault().post(new LevelEvent(0));
                            try {
                                showMessageNotification(message);
                            } catch (JSONException e) {
                                Logger.error(this.getClass().getSimpleName(), e.getMessage());
                            }
                            return false;
                        }

                    });




                    /**
                     * 设置会话界面操作的监听器。
                     */
                    RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
                        @Override
                        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
                            // Portrait clicks only log the user's name and portrait URI; the
                            // method returns false.
                            if (user.getPortraitUri() != null) {
                                Logger.info("RongIMClient", "getName--------" + user.getName() + "          getPortraitUri--------" + user.getPortraitUri().toString());
                            }

                            return false;
                        }

                        @Override
                        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

                            return false;
                        }

                        @Override
                        public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {


                            // A location message opens LocationActivity with the content as the
                            // location extra; an image message opens SubActivity with FragmentID
                            // 51 and a one-element list holding the remote URI.
                            if (message.getContent() instanceof LocationMessage) {

                                Intent intent = new Intent(context, LocationActivity.class);
                                intent.putExtra("location", message.getContent());
                                context.startActivity(intent);
                            } else if (message.getContent() instanceof ImageMessage) {

                                Intent intent = new Intent();
                                intent.setClass(context, SubActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putInt("FragmentID", 51);
                                ArrayList<String> image = new ArrayList<String>();
                                // Images without a remote URI return before the activity starts,
                                // leaving the built intent unused.
                                if (message.getContent() == null || ((ImageMessage) message.getContent()).getRemoteUri() == null) {
                                    return false;
                                }
                                image.add(((ImageMessage) message.getContent()).getRemoteUri().toString());
                                bundle.putStringArrayList("image_url_slist_key", image);
                                intent.putExtras(bundle);
                                context.startActivity(intent);

                            }
                            return false;
                        }

                        @Override
                        public boolean onMessageLinkClick(Context context, String s) {

                            return false;
                        }

                        @Override
                        public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                            return false;
                        }
                    });

                    //地理位置提供者
                    RongIM.setLocationProvider(new RongIM.LocationProvider() {
                        @Override
                        public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
                            // The SDK callback is parked in the LocationCallbackHolder singleton
                            // so LocationActivity can hand a location back; FLAG_ACTIVITY_NEW_TASK
                            // lets the start work from a context that is not an Activity.
                            LocationCallbackHolder.getInstance().setLocationCallback(locationCallback);
                            context.startActivity(new Intent(context, LocationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });


                    // Empty IDs give null; any other ID is resolved from preferences by
                    // buildUserInfo.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userId) {
                            if (TextUtils.isEmpty(userId)) return null;
                            Log.i("RongIMClient", userId);
                            return buildUserInfo(userId);
                        }
                    }, true);

                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userId) {
                            if (TextUtils.isEmpty(userId)) return null;
                            Log.i("RongIMClient", userId);

                            return buildUserInfo(userId);
                        }
                    }, true);

                    // The registered listener only logs each status change.
                    if (RongIMClient.getInstance() != null) {
                        RongIMClient.setConnectionStatusListener(new ConnectionStatusLogger());
                    }

                }

                @Override
                public void onTokenIncorrect() {

                }

                // Sends the error message, so handleMessage dismisses the dialog and clears
                // connected; pending flags stay set for a later success.
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                    handler.obtainMessage(MSG_CONNECT_ERROR).sendToTarget();
                    Log.i("RongIMClient", "onError");
                }

            });
        } catch (Exception error) {
        }


    }

    /**
     * Looks up the display name under the key userId and the portrait under userId + "_pic"; for
     * user "42" that means keys "42" and "42_pic". Returns null once the context is gone.
     */
    private static UserInfo buildUserInfo(String userId) {
        Context context = contextRef.get();
        if (context == null) return null;
        String usern = MiraclePrefs.getStringByKey(context, userId);
        String urlp = MiraclePrefs.getStringByKey(context, userId + "_pic");
        String url = (userId.equals(CUSTOMER_SERVICE_ID)) ? ServerUrls.getServerDomain() + "logo.png" : urlp;
        UserInfo userInfo = new UserInfo(userId, usern, Uri.parse(url));
        return userInfo;
    }


    /**
     * On success, serves only the first pending request in the order customer service, private
     * chat, conversation list; the other flags stay set. Always returns false.
     */
    public boolean handleMessage(Message message) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (message.what == MSG_CONNECT_ERROR) {
            connected = false;
        } else if (message.what == MSG_CONNECT_SUCCESS) {
            connected = true;

            EventBus.getDefault().post(new LevelEvent(0));

            // The flag is cleared only when a context is present; otherwise the request waits for
            // the next success message.
            if (pendingService) {
                if (contextRef.get() != null) {
                    openConversation(CUSTOMER_SERVICE_ID, contextRef.get().getString(R.string.my_involved_horse), Conversation.ConversationType.CUSTOMER_SERVICE.getName());
                    pendingService = false;
                }
            } else if (pendingPrivateChat && !TextUtils.isEmpty(this.targetId) && !TextUtils.isEmpty(title)) {
                openConversation(this.targetId, this.title, Conversation.ConversationType.PRIVATE.getName());
                pendingPrivateChat = false;
            } else if (pendingConnect && listener != null) {
                initImTask();
                pendingConnect = false;
                startSession(pendingCallback);
            }

        }

        return false;
    }


    /**
     * Opens the customer-service conversation now, or marks it pending and connects with the
     * dialog shown.
     */
    public void openCustomerService() {

        if (this.connected) {
            if (contextRef.get() != null) {
                openConversation(CUSTOMER_SERVICE_ID, contextRef.get().getString(R.string.my_involved_horse), Conversation.ConversationType.CUSTOMER_SERVICE.getName());

            }
        } else {
            pendingService = true;
            connect();
        }

    }

    /**
     * Target and title are stored even when connected, so a later deferred private chat may reuse
     * them.
     */
    public void openPrivateChat(String targetId, String title) {

        this.targetId = targetId;
        this.title = title;

        if (this.connected) {
            openConversation(targetId, title, Conversation.ConversationType.PRIVATE.getName());
        } else {
            pendingPrivateChat = true;
            connect();
        }
    }

    /**
     * Does nothing for a null callback; the loader is built once, so a later call with another
     * callback still reports to the first one.
     */
    private void startSession(CustomServiceListener pendingCallback) {
        if (pendingCallback == null) return;

        if (chatSession == null && contextRef.get() != null) {
            chatSession = new CustomServiceConversationLoader(contextRef.get(), CUSTOMER_SERVICE_ID, pendingCallback);
        }

        if (chatSession != null) {
            chatSession.load();
        }

    }

    /**
     * Stores the listener and callback before branching, so the deferred path in handleMessage can
     * use them.
     */
    public void openChat(ConversationListListener listener, CustomServiceListener pendingCallBack) {


        this.pendingCallback = pendingCallBack;
        this.listener = listener;

        if (this.connected) {
            initImTask();
            startSession(pendingCallBack);
        } else {
            pendingConnect = true;
            connect();
        }

    }

    /**
     * Creates the list loader once with the listener current at that moment and loads it on every
     * call.
     */
    private void initImTask() {
        if (imTaskRunner == null && contextRef.get() != null) {
            imTaskRunner = new ConversationListLoader(contextRef.get(), listener);
        }
        if (imTaskRunner != null) {
            imTaskRunner.load();
        }
    }

    /**
     * Removes only PRIVATE conversations; a no-op for an empty ID or when not connected.
     */
    public void removeConversation(String id) {
        if (!TextUtils.isEmpty(id) && connected) {
            RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, id);
        }

    }

    /**
     * Reports 0 when no SDK instance exists or the connected flag is false, without asking the
     * SDK.
     */
    public int getUnreadCount() {
        if (RongIM.getInstance() == null || !connected) return 0;
        else {
            return RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
        }
    }

    /**
     * Passes isAppLogout to the SDK, clears connected and drops the dialog, so later connects show
     * no dialog until a new instance is constructed.
     */
    public void disconnectIm(boolean isAppLogout) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(isAppLogout);
        }
        connected = false;
        loadingDialog = null;
    }

    /**
     * Refreshes the SDK's cache with the current user's profile from preferences, then starts
     * ConversationActivity with the target, title and type name under fixed bundle keys.
     */
    private void openConversation(String targetId, String title, String conversationType) {

        if (contextRef.get() == null) return;

        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickName, Uri.parse(photoUrl)));
        Intent intent = new Intent(contextRef.get(), ConversationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("targetId_Key", targetId);
        bundle.putString("title_key", title);
        bundle.putString("conversationType_Key", conversationType);
        intent.putExtras(bundle);
        contextRef.get().startActivity(intent);
    }

    /**
     * Static nested task working only on the static fields; params are passed through but unused
     * by requestToken.
     */
    private static class TokenFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            return requestToken(params);
        }


        @Override
        protected void onPostExecute(String result) {

            handleTokenResponse(result);
        }

        /**
         * Runs on a background thread and returns null once the context is gone; an empty token
         * posts to "/user/getToken.json", a stored one to "/user/refresh.json", with the user ID,
         * nickname and photo URL.
         */
        protected String requestToken(String... params) {

            if (contextRef.get() == null) {
                return null;
            }

            return RongApiClient.postUserRequest(contextRef.get(), TextUtils.isEmpty(token) ? "/user/getToken.json" : "/user/refresh.json", userId, nickName, photoUrl);

        }

        /**
         * Runs on the UI thread; dismisses the dialog, then a reply with code 200 leads to
         * connectIm and any other code stops there. An exception while parsing, such as a missing
         * code or token field, shows the connect error toast.
         */
        protected void handleTokenResponse(String result) {
            if (contextRef == null) {
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            try {

                JSONObject jo = new JSONObject(result);
                int code = jo.getInt("code");

                if (code == 200) {

                    // A refresh reply leaves the stored token unchanged; only a first fetch saves
                    // the returned token to memory and preferences.
                    if (TextUtils.isEmpty(token)) {
                        token = jo.getString("token");

                        if (contextRef.get() != null) {

                            MiraclePrefs.putString(contextRef.get(), R.string.Rc_Token, token);
                        }
                    }

                    connectIm();
                }
            } catch (Exception ex) {

                if (contextRef.get() != null) {
                    ToastUtil.show(contextRef.get(), R.string.molest_horse_connect_error);
                }

            }
            super.onPostExecute(result);
        }
    }


    /**
     * Logs each named connection status under the RcUtil tag; any other status is ignored.
     */
    private static class ConnectionStatusLogger implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {


            Logger.info("RcUtil", "onChanged");

            switch (connectionStatus) {

                case CONNECTED://连接成功。
                    Logger.info("RcUtil", "CONNECTED");
                    break;
                case DISCONNECTED://断开连接。
                    Logger.info("RcUtil", "DISCONNECTED");
                    break;
                case CONNECTING://连接中。
                    Logger.info("RcUtil", "CONNECTING");
                    break;
                case NETWORK_UNAVAILABLE://网络不可用。
                    Logger.info("RcUtil", "NETWORK_UNAVAILABLE");
                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                    Logger.info("RcUtil", "KICKED_OFFLINE_BY_OTHER_CLIENT");
                    break;
                default:
                    break;
            }
        }
    }

}
