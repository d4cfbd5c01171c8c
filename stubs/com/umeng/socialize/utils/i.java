/*
 * Stand-in for U-Share's platform check under the obfuscated name share/ShareApiImpl calls it by
 * (com.umeng.socialize.utils.i); no registry serves U-Share. a(context, platform) tells whether the
 * platform's own app is installed on the device.
 */
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class i {
	public static boolean a(Context context, SHARE_MEDIA platform) {
		String pkg;
		switch (platform) {
			case WEIXIN:
			case WEIXIN_CIRCLE:
				pkg = "com.tencent.mm";
				break;
			case QQ:
				pkg = "com.tencent.mobileqq";
				break;
			case SINA:
				pkg = "com.sina.weibo";
				break;
			case RENREN:
				pkg = "com.renren.mobile.android";
				break;
			case FACEBOOK:
				pkg = "com.facebook.katana";
				break;
			case TWITTER:
				pkg = "com.twitter.android";
				break;
			case INSTAGRAM:
				pkg = "com.instagram.android";
				break;
			default:
				return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
