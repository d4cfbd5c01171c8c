/*
 * MD5 helpers that return lowercase hex strings for text and files, plus a salted variant. Text
 * goes through md5Hex, which creates a fresh MessageDigest per call, while fileMd5 reuses the
 * static digest built in the static block; digest() resets that digest after each file. saltedHash
 * joins the middle-16 hex slices that md5Short takes from salt and plain, hashes the join with
 * md5Hex, then weaves three salt characters into the result.
 */
package com.lanvinex.miracle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Indexed by a nibble value 0 to 15, so each byte becomes two lowercase hex characters.
     */
    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    protected static MessageDigest messageDigest;

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通常意义上的MD5
     *
     * @param str
     * @return
     */
    public static String md5(String str) {
        return md5Hex(str);
    }

    /**
     * 返回加盐的md5
     *
     * @param plain
     * @param salt
     * @return
     */
    public static String saltedHash(String plain, String salt) {
        // Two 16-character slices are joined and hashed again, giving 32 hex characters before any
        // salt characters go in.
        String hashed = md5Hex(Md5Util.md5Short(salt).concat(md5Short(plain)));
        // Positions count in the growing string: 32 characters become 33 after this insert, then
        // 34, then 35. The salt needs at least 3 characters or substring throws
        // StringIndexOutOfBoundsException.
        hashed = insertAt(hashed, salt.substring(0, 1), 10);
        hashed = insertAt(hashed, salt.substring(1, 2), 20);
        hashed = insertAt(hashed, salt.substring(2, 3), 28);
        return hashed;
    }

    /**
     * 在string的指定位置插入插入符
     *
     * @param str    字符串
     * @param append 插入符
     * @param pos    位置偏移值
     * @return
     */
    public static String insertAt(String str, String append, int pos) {
        // pos must lie between 0 and str.length(); e.g. insertAt("abcd", "X", 2) gives "abXcd".
        return str.substring(0, pos) + append + str.substring(pos, str.length());
    }

    /**
     * 验证指定md5值与字符串的md5是否匹配
     *
     * @param hash          md5值
     * @param reversedPlain 待计算md5的字符串
     * @return
     */
    public static boolean matchesHash(String hash, String reversedPlain) {
        // Compares with the unsalted md5Hex of the input, so it matches output of md5 or hash, not
        // of saltedHash.
        if (hash.equals(md5Hex(reversedPlain)))
            return true;
        else
            return false;
    }

    /**
     * same as md5
     *
     * @param str
     * @return
     */
    public static String hash(String str) {
        return md5Hex(str);
    }

    private static String md5Hex(String src) {
        if (src != null) {
            try {
                MessageDigest bmd = MessageDigest.getInstance("MD5");
                // getBytes encodes with the platform default charset, so non-ASCII text is hashed
                // in that encoding.
                byte[] bs = bmd.digest(src.getBytes());
                String result = toHex(bs);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 返回md5十六进制串的中间16位
     */
    private static String md5Short(String src) {
        if (src != null) {
            MessageDigest bmd = null;
            try {
                bmd = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            char[] ca = src.toCharArray();
            byte[] ba = new byte[ca.length];
            for (int i = 0; i < ba.length; i++) {
                // Each char is narrowed to its low 8 bits rather than encoded through a charset.
                ba[i] = (byte) ca[i];
            }
            byte[] by = bmd.digest(ba);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < by.length; i++) {
                int val = (by[i]) & 0xFF;
                // Pads values below 16 so every byte takes two characters; e.g. 0x0a becomes "0a",
                // not "a".
                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }
            // Characters 8 to 23 of the 32-character hex string, which are the middle 16.
            return sb.toString().substring(8, 24);
        }
        return null;
    }


    private static String toHex(byte bytes[]) {
        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            retString.append(byteToHex(bytes[i]));
        }
        return retString.toString();
    }

    private static String byteToHex(byte b) {
        int n = b;
        // Java bytes are signed: -1 becomes 255, which splits into d1 15 and d2 15 and gives "ff".
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String fileMd5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only so the digest takes it in one update; file.length()
            // sets the mapped size.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            messageDigest.update(byteBuffer);
            return toHex(messageDigest.digest());
        } finally {
            in.close();
        }
    }
}
