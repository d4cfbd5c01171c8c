/*
 * Stand-in for U-Share 5.x's config (com.umeng.socialize.bean), which no registry serves. The
 * stand-in starts no SSO activity, so no request code has an SSO handler.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
