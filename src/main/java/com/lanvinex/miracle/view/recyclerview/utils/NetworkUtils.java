/*
 * Reports the device's connection by asking ConnectivityManager about Wi-Fi first and mobile
 * second, and returns the answer as a two-element string array. The three boolean checks each call
 * getNetType and compare only element [0], so each check repeats the whole lookup.
 */
package com.lanvinex.miracle.view.recyclerview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 用于获取网络连接相关状态 */

public class NetworkUtils{

 // 判断是否Wifi连接
  public static boolean isWifi(Context mContext) {
    return ("2".equals(getNetType(mContext)[0])) ? true : false;
  }

  // 判断是否是手机连接
  public static boolean isMobile(Context mContext) {
    return ("1".equals(getNetType(mContext)[0])) ? true : false;
  }

  public static boolean isNetAvailable(Context mContext) {
    // getNetType runs twice here, once per comparison, so the two reads can see different states
    // if the connection changes in between.
    return ("1".equals(getNetType(mContext)[0])) || ("2".equals(getNetType(mContext)[0]));
  }

  /** 返回网络类型及子类型名, [0]: "2":wifi; "1":mobile; "Unknown":没有网络或无法判断 */
  public static String[] getNetType(Context mContext) {
    String[] netWorkNameAndType = { "Unknown", "Unknown" };

    // checkPermission returns 0 when the permission is granted; without it both elements stay
    // "Unknown", so every boolean check returns false.
    if (mContext.getPackageManager().checkPermission(
        "android.permission.ACCESS_NETWORK_STATE", mContext.getPackageName()) != 0) {
      netWorkNameAndType[0] = "Unknown";
      return netWorkNameAndType;
    }
    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      netWorkNameAndType[0] = "Unknown";
      return netWorkNameAndType;
    }
    // Wi-Fi is checked first, so when both are connected the result is "2" and element [1] stays
    // "Unknown".
    NetworkInfo netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if ((netWorkInfo != null) && (netWorkInfo.getState() == NetworkInfo.State.CONNECTED)) {
      netWorkNameAndType[0] = "2";

      return netWorkNameAndType;
    }
    netWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if ((netWorkInfo != null) && (netWorkInfo.getState() == NetworkInfo.State.CONNECTED)) {
      netWorkNameAndType[0] = "1";
      // Only a connected mobile network fills element [1], with a subtype name such as the radio
      // technology.
      netWorkNameAndType[1] = netWorkInfo.getSubtypeName();
      return netWorkNameAndType;
    }
    return netWorkNameAndType;
  }
}
