/*
 * Stand-in for U-Share 5.x's service factory (com.umeng.socialize.controller), which no registry
 * serves. Only app/BaseUMFragmentActivity reaches it, to pass activity results to a pending SSO
 * sign-in; the stand-in signs in without SSO activities, so none is ever pending.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
