/*
 * Packs a four-character string into one int, with the first character in the lowest byte.
 */
package com.duanqu.qupai.common;

public class FourCc {

    public static int getValue(String s) {
        Assert.assertEquals(4, s.length());
        return s.charAt(0) + (s.charAt(1) << 8) + (s.charAt(2) << 16) + (s.charAt(3) << 24);
    }
}
