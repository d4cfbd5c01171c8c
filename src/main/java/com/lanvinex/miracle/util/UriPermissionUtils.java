/*
 * Resolves an intent through the package manager and grants read and write access on a URI to each
 * package whose activity can handle that intent.
 */
package com.lanvinex.miracle.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Uri地址权限帮助类
 * 
 */
public class UriPermissionUtils {
	/**
	 * 把uri的读写权限授予所有能处理该intent的应用
	 * 
	 * @param context
	 * @param intent
	 * @param uri
	 */
	public static void grantUriToIntentHandlers(Context context, Intent intent,
			Uri uri) {

		// MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT.
		List<ResolveInfo> resInfoList = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			// Read and write are granted together; a package listed for several activities simply
			// receives the same grant again.
			context.grantUriPermission(packageName, uri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

}
