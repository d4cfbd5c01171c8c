/*
 * Receives social-login progress: authorization, then either success with server data or a failure
 * message.
 */
package com.lanvinex.miracle.sociallogin;

import com.lanvinex.miracle.model.Data;

public interface SocialLoginCallback {

    void onAuthorized();

    void onLoginSuccess(Data loginData);

    void onLoginFailed(String msg);
}
