/*
 * Contract for third-party sign-in through the Umeng share SDK: start a login for a SHARE_MEDIA
 * platform, optionally with a callback, revoke that platform's authorization, and query the login
 * state.
 */
package com.lanvinex.miracle.sociallogin;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lanvinex.miracle.sociallogin.impl.SociaLoginImpl;

public interface SocialLogin {

    /**
     * 登录,使用SHARE_MEDIA枚举所命名的第三方平台
     */
    void login(SHARE_MEDIA platform);

    /**
     * Same as login(platform), but the given callback receives the outcome.
     */
    void login(SHARE_MEDIA p, SocialLoginCallback callback);

    /**
     * 登出
     */
    void logout(SHARE_MEDIA p, UMAuthListener listener);

    /**
     * 获取登录状态
     */
    SociaLoginImpl.LoginState getLoginState();

    /**
     * 是否已登录
     *
     * @return true：已登录，false：未登录
     */
    boolean isLoggedIn();
}
