/*
 * Stateless; hash returns Md5Util.hash of the same string.
 */
package com.lanvinex.miracle.util;

/**
 * 字符串的MD5(小写十六进制), 同Md5Util.hash
 */
public class HashUtil {

    public static String hash(String str) {
        return Md5Util.hash(str);
    }
}
