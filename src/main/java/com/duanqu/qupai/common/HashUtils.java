/*
 * Converts bytes to hexadecimal and computes the MD5 digest of a string's bytes in the platform
 * default charset. byteArrayToHex emits uppercase digits, while md5 and toMd5 both emit 32
 * lowercase digits, so hashes from the two paths match only when compared case-insensitively.
 */
package com.duanqu.qupai.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    public static String byteArrayToHex(byte[] a) {
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] result = new char[a.length * 2];
        int index = 0;
        for (byte b : a) {
            // b >>> 4 first promotes the byte to a sign-extended int, and the & 0xf keeps only the
            // high nibble. For (byte)0xAB the two chars are 'A' and 'B'.
            result[index++] = hexChar[b >>> 4 & 0xf];
            result[index++] = hexChar[b & 0xf];
        }
        return new String(result);
    }
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // Masking with 0xFF removes the sign, so byte -1 becomes 255 ("ff"). The loop pads
                // a single digit such as "a" to "0a", keeping two chars per byte.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable; callers get an empty string here, whereas toMd5
        // returns null in the same case.
        return "";
    }


    public static String toMd5(String s){
        MessageDigest digest = null;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer sb = new StringBuffer("");
            int i;

            for(int offset=0;offset<messageDigest.length;offset++){
                i = messageDigest[offset];
                // Adding 256 maps a negative byte into 0..255, so -16 becomes 240 ("f0"); values
                // below 16 get a leading zero.
                if(i<0) i+=256;
                if(i<16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));

            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
