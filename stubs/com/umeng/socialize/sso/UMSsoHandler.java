/*
 * Stand-in for U-Share 5.x's SSO handler (com.umeng.socialize.sso), which no registry serves: the
 * activity result of an SSO sign-in goes to it. The stand-in's sign-in needs none.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
