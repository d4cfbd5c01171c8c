/*
 * Implements social login in stages: Umeng OAuth for the chosen platform, then a profile fetch for
 * that platform, then a post to the app server's User.open_login, whose tokens are saved to
 * preferences. login sets the static loginState to LOGIN_ING and will not start again until a
 * later path sets it to UN_LOGIN or LOGIN_ED; the failure paths reset it and report through the
 * callback field. Twitter skips the profile fetch and submits the OAuth data directly. buildUser
 * turns each platform's profile map into a User, and getLoginState lets a persisted flag override
 * the in-memory state.
 */
package com.lanvinex.miracle.sociallogin.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.R;
import com.lanvinex.miracle.model.Data;
import com.lanvinex.miracle.model.Result;
import com.lanvinex.miracle.model.User;
import com.lanvinex.miracle.nets.HttpCallbackAdapter;
import com.lanvinex.miracle.nets.NetClient;
import com.lanvinex.miracle.sociallogin.SocialLogin;
import com.lanvinex.miracle.sociallogin.SocialLoginCallback;
import com.lanvinex.miracle.ui.main.register.LoginActivity;
import com.lanvinex.miracle.util.FileUtil;
import com.lanvinex.miracle.util.Logger;
import com.lanvinex.miracle.util.MiraclePrefs;
import com.lanvinex.miracle.view.LoadingDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SociaLoginImpl implements SocialLogin {

    private Activity activity;
    private UMShareAPI shareApi = null;
    private LoadingDialog loadingDialog;
    /**
     * Static, so all instances share one state, and a login in progress on one instance blocks
     * login on every other. It starts as UN_LOGIN in each new process, which is why getLoginState
     * also checks the saved flag.
     */
    private static transient LoginState loginState = LoginState.UN_LOGIN;
    /**
     * Notified by the listeners below; login(platform, callback) overwrites it.
     */
    private SocialLoginCallback callback;
    /**
     * True when no app key was stored locally at submit time, so that the key returned by the
     * server gets saved.
     */
    private boolean needAppKeySync = true;
    private SHARE_MEDIA pendingMedia;

    public SociaLoginImpl(Activity activity, Context appContext) {
        this.activity = (Activity) new WeakReference<Activity>(activity).get();
        // UMShareAPI is obtained from the application context, while the OAuth calls below pass
        // the activity.
        shareApi = UMShareAPI.get(appContext);
    }

    public void setCallback(SocialLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the dialog lazily and shows it only when it is not already showing, so repeated
     * calls do not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Creates the dialog if none exists, then dismisses it only if it is showing.
     */
    public void hideLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(activity);
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void login(SHARE_MEDIA platform) {
        // Both overloads record pendingMedia. The server-failure paths log out of that
        // platform.
        pendingMedia = platform;
        // Passes on the callback set through setCallback.
        login(platform, this.callback);
    }

    @Override
    public synchronized void login(final SHARE_MEDIA platform, SocialLoginCallback callback) {
        // Returns silently, with no callback at all, when a login is already running or no
        // activity is set.
        if (loginState == LoginState.LOGIN_ING)
            return;
        if (activity == null)
            return;
        // Set before the SDK call, so a second login started before any listener fires is
        // rejected.
        loginState = LoginState.LOGIN_ING;
        pendingMedia = platform;
        this.callback = callback;
        shareApi.doOauthVerify(activity, platform, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                loginState = LoginState.UN_LOGIN;
                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginFailed(throwable.getMessage());
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int i, Map<String, String> map) {
                if (map != null) {
                    String key;
                    // Switches on the requested platform, not on the media argument, to pick the
                    // map entry that identifies the user: unionid for WEIXIN, uid for QQ, SINA and
                    // FACEBOOK, and an empty string for any other platform.
                    switch (platform) {
                        case WEIXIN:
                            key = map.get("unionid");
                            break;
                        case QQ:
                            key = map.get("uid");
                            break;
                        case SINA:
                            key = map.get("uid");
                            break;
                        case FACEBOOK:
                            key = map.get("uid");
                            break;
                        case TWITTER:
                            // Twitter goes straight to the server with the OAuth map: usid is
                            // copied under zun1UserId, the key buildUser reads, and there is no
                            // profile fetch and no onAuthorized call.
                            map.put("zun1UserId", map.get("usid"));
                            try {
                                submitLogin(buildUser(platform, map));
                            } catch (JSONException e) {
                                Logger.error(getClass().getSimpleName().toString(), e.getMessage());
                            }
                            return;
                        default:
                            key = "";
                            break;
                    }
                    Logger.debug("SocialU", key);

                    // Passes the identifier on; fetchPlatformInfo stores it as zun1UserId before
                    // it builds the User.
                    fetchPlatformInfo(activity, platform, key, callback);
                } else {
                    // A null OAuth map is treated as a failed authorization.
                    Toast.makeText(activity, activity.getString(R.string.Authorization_fail), Toast.LENGTH_SHORT).show();
                    loginState = LoginState.UN_LOGIN;
                    if (SociaLoginImpl.this.callback != null)
                        SociaLoginImpl.this.callback.onLoginFailed(activity.getString(R.string.Authorization_fail));
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {
                loginState = LoginState.UN_LOGIN;
                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginFailed("auth is cancel");
            }
        });
    }

    @Override
    public void logout(SHARE_MEDIA p, UMAuthListener listener) {
        // Clears the saved flag first; otherwise getLoginState would keep reporting LOGIN_ED.
        MiraclePrefs.putBoolean(activity, R.string.social_login_state, false);
        loginState = LoginState.UN_LOGIN;
        // The listener receives only the SDK's revoke result; the local state has already been
        // reset.
        shareApi.deleteOauth(activity, p, listener);
    }

    /** Name the settings screen uses for logout: same as logout. */
    public void deleteOauth(SHARE_MEDIA p, UMAuthListener listener) {
        logout(p, listener);
    }

    @Override
    public LoginState getLoginState() {
        // The saved flag wins: after a restart the static state is UN_LOGIN, but a flag set by a
        // successful login still yields LOGIN_ED.
        boolean isSocialLogIn = MiraclePrefs.getBoolean(activity, R.string.social_login_state);
        return isSocialLogIn ? LoginState.LOGIN_ED : loginState;
    }

    @Override
    public boolean isLoggedIn() {
        return getLoginState() == LoginState.LOGIN_ED;
    }

    private void fetchPlatformInfo(Activity activity, final SHARE_MEDIA platform, final String userId, final SocialLoginCallback callback) {
        shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                // Proceeds only when the action code is 2 and data is present; any other code is
                // reported as a failure that includes the code.
                if (action == 2 && data != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = data.keySet();
                    for (String key : keys) {
                        sb.append(key + "=" + data.get(key).toString() + "\r\n");
                    }
                    Logger.debug("Social", data.toString());

                    // onAuthorized fires before the server call, so the callback sees it even when
                    // the server login later fails.
                    if (SociaLoginImpl.this.callback != null)
                        SociaLoginImpl.this.callback.onAuthorized();
                    // buildUser reads the user id from this key.
                    data.put("zun1UserId", userId);

                    try {
                        submitLogin(buildUser(platform, data));
                    } catch (JSONException e) {
                        Logger.error(getClass().getSimpleName().toString(), e.getMessage());
                        loginState = LoginState.UN_LOGIN;
                        if (SociaLoginImpl.this.callback != null)
                            SociaLoginImpl.this.callback.onLoginFailed(e.getMessage());
                    }
                } else {
                    loginState = LoginState.UN_LOGIN;
                    if (SociaLoginImpl.this.callback != null)
                        SociaLoginImpl.this.callback.onLoginFailed("getPlatformInfo: status is " + action);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                loginState = LoginState.UN_LOGIN;
                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginFailed(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int i) {
                loginState = LoginState.UN_LOGIN;
                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginFailed("getPlatformInfo is cancel");
            }
        });
    }


    /**
     * Maps one platform's profile map to a User. The id comes from zun1UserId. The loginType code
     * is 1 for WEIXIN, 2 for QQ, 3 for SINA, 4 for FACEBOOK, 5 for TWITTER and 6 for INSTAGRAM,
     * and any other platform leaves it unset. Throws JSONException when a parsed SINA result lacks
     * a field that is read with getString.
     */
    public User buildUser(SHARE_MEDIA platform, Map<String, String> platformInfo) throws JSONException {
        User user = new User();
        JSONObject json = null;
        user.setUid(platformInfo.get("zun1UserId").toString());

        // Gender starts at 2 and becomes 1 only on a platform-specific match. Example: a QQ
        // profile with gender 男 gives 1, while any other value, or a platform with no gender rule
        // such as FACEBOOK, keeps 2.
        int gender = 2;
        switch (platform) {
            case WEIXIN:
                user.setLoginType(1);
                user.setStrNickName(platformInfo.get("nickname").toString());
                user.setStrPhoto(platformInfo.get("headimgurl").toString());
                if (platformInfo.containsKey("sex") && Integer.valueOf(platformInfo.get("sex").toString()) == 1) {
                    gender = 1;
                }
                break;
            case QQ:
                user.setLoginType(2);
                user.setStrNickName(platformInfo.get("screen_name").toString());
                user.setStrPhoto(platformInfo.get("profile_image_url").toString());
                String g = platformInfo.get("gender").toString();
                if (!TextUtils.isEmpty(g) && g.equals("男"))
                    gender = 1;
                break;
            case SINA:
                user.setLoginType(3);
                // SINA's profile arrives as a JSON string under result; if that entry is missing
                // or fails to parse, nickname and photo stay unset.
                if (platformInfo.containsKey("result")) {
                    try {
                        json = new JSONObject(platformInfo.get("result").toString());
                    } catch (JSONException e) {
                        Logger.error(getClass().getSimpleName().toString(), e.getMessage());
                    }
                    if (json != null) {
                        user.setStrNickName(json.getString("name").toString());
                        user.setStrPhoto(json.getString("profile_image_url").toString());

                        if (json.getString("gender").toString() != null && !TextUtils.isEmpty(json.getString("gender").toString()) && json.getString("gender").toString().equals("m"))
                            gender = 1;
                    }

                }
                break;
            case TWITTER:
                user.setLoginType(5);
                user.setStrNickName(platformInfo.get("username").toString());
                break;
            case FACEBOOK:
                user.setLoginType(4);
                user.setStrNickName(platformInfo.get("name").toString());
                user.setStrPhoto(platformInfo.get("profilePictureUri").toString());
                break;
            case INSTAGRAM:
                user.setLoginType(6);
                user.setStrNickName(platformInfo.get("name").toString());
                user.setStrPhoto(platformInfo.get("profilePictureUri").toString());
                break;
            default:
                break;
        }
        user.setnGender(gender);
        return user;
    }

    /**
     * Sends the User to the app server and, on flag 1, saves the session. The activity must be a
     * LoginActivity because of the cast below.
     */
    public void submitLogin(User user) {
        if (activity != null)
            ((LoginActivity) activity).showLoading(true);
        JSONObject json = new JSONObject();
        try {
            json.put("openid", user.getUid());
            json.put("nickname", user.getStrNickName());
            json.put("gender", user.getnGender());
            json.put("photo", user.getStrPhoto());
            json.put("usertype", user.getLoginType());
            // Sent in seconds, the same unit as the server nTime used for the clock offset below.
            json.put("nTime", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TreeMap<String, Serializable> treeMap = new TreeMap<>();
        treeMap.put("info", json.toString());
        // The app key is sent only when one is stored locally.
        if (!TextUtils.isEmpty(FileUtil.readAppKey()))
            treeMap.put("strAppKey", FileUtil.readAppKey());
        needAppKeySync = TextUtils.isEmpty(FileUtil.readAppKey());
        NetClient.postAsync(activity, "User.open_login", treeMap, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Result<Object> result) {
                Data loginData = null;
                if (result.getnFlag() == 1) {
                    Data data = result.getData();
                    Logger.debug("socialImpl", data.toString());
                    loginState = LoginState.LOGIN_ED;
                    MiraclePrefs.putBoolean(activity, R.string.social_login_state, true);
                    // Offset in seconds between the server and device clocks: a server nTime of
                    // 1000 against a device time of 990 stores 10.
                    long diff = data.getnTime() - System.currentTimeMillis() / 1000;
                    // The offset, tokens and mobile go into the NewMiracle preferences file; a
                    // mobile of 0 is saved as an empty string.
                    activity.getSharedPreferences(activity.getString(R.string.NewMiracle), 0).edit()
                            .putLong(activity.getString(R.string.NewMiracle_nTime), diff)
                            .putString(activity.getString(R.string.NewMiracle_strToken), data.getStrToken())
                            .putInt(activity.getString(R.string.NewMiracle_nTokenID), Integer.valueOf(data.getnTokenID()))
                            .putString(activity.getString(R.string.NewMiracle_strCoreToken), data.getStrCoreToken())
                            .putString(activity.getString(R.string.social_login_mobile), data.getnMoblie() == 0 ? "" : data.getnMoblie() + "")
                            .apply();
                    // Saves the server's key only if none was stored when the request was built.
                    if (data.getStrAppKey() != null && needAppKeySync)
                        FileUtil.saveAppKey(data.getStrAppKey());
                    loginData = data;
                } else
                    loginState = LoginState.UN_LOGIN;

                // For a flag other than 1 the callback still gets onLoginSuccess, but with null
                // data, so a null argument marks a login the server rejected.
                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginSuccess(loginData);

            }

            @Override
            public void onFailure(String error) {
                Logger.debug("socialImpl", error);
                loginState = LoginState.UN_LOGIN;
                // Revoking through logout also clears the saved flag and the state; the empty
                // listener ignores the revoke outcome.
                logout(pendingMedia, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });

                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginFailed("AsyncHttp:" + error);

            }

            @Override
            public void onError(int code, String error) {
                Logger.debug("socialImpl", error);
                loginState = LoginState.UN_LOGIN;
                // Same cleanup and report as onFailure, for an error response that carries a code.
                logout(pendingMedia, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
                if (SociaLoginImpl.this.callback != null)
                    SociaLoginImpl.this.callback.onLoginFailed("AsyncHttp:" + error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * LOGIN_ING means OAuth or the server login is in progress, LOGIN_ED means the server login
     * succeeded, and UN_LOGIN means idle or failed.
     */
    public enum LoginState {
        LOGIN_ING, LOGIN_ED, UN_LOGIN;
    }
}
