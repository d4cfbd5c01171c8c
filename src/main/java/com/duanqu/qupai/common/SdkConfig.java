/*
 * Process-wide mutable static holders for the app key, app secret and space values, set and read
 * elsewhere.
 */
package com.duanqu.qupai.common;

public class SdkConfig {
    public static String appkey;
    public static String appSecret;
    public static String space;
}
