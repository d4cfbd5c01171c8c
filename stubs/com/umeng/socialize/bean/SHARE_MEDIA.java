/*
 * Stand-in for U-Share (com.umeng.socialize), which no registry serves: the platforms the app
 * shares to and signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA, RENREN, FACEBOOK, TWITTER, INSTAGRAM
}
