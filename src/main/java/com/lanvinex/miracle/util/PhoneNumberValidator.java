/*
 * Validates phone numbers, digit strings and emails with precompiled patterns, and cleans strings
 * for display. Each cleaner returns null for null input. Most methods below the core ones are
 * aliases that forward to a core method unchanged.
 */
package com.lanvinex.miracle.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱等输入的校验, 以及列表显示用文字的整理
 */
public class PhoneNumberValidator {

    /**
     * Java's \d without UNICODE_CHARACTER_CLASS matches only ASCII 0-9, so full-width digits fail.
     */
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    /**
     * "13800000000" matches; "+8613800000000", "1380000000" (10 digits) and "23800000000" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * Needs at least one dot group after the @: "a.b+c@x-y.co" matches, while "a@x" does not.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 号码(或编号)由数字组成, 国家区号另选
     */
    public static boolean isValid(String text) {
        // "0123" gives true; "12a", "" and null give false. The empty check runs before the
        // matcher, so null never reaches the regex.
        return !TextUtils.isEmpty(text) && DIGITS.matcher(text).matches();
    }

    public static boolean isNumeric(String text) {
        return isValid(text);
    }

    /**
     * 大陆手机号: 1开头的11位数字
     */
    public static boolean isValidPhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhoneNumber(phone);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /**
     * 去掉首尾空白并还原html转义的&amp;
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only the exact "&amp;" entity is decoded; other entities such as "&lt;" stay as they
        // are. " a?x=1&amp;y=2 " becomes "a?x=1&y=2".
        return url.trim().replace("&amp;", "&");
    }

    public static String formatImageUrl(String url) {
        return formatUrl(url);
    }

    /**
     * 统一换行符并去掉首尾空白
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // CRLF is replaced first so that it becomes one newline and not two; "a\r\nb\rc " becomes
        // "a\nb\nc".
        return text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }

    public static String formatText(String text) {
        return normalize(text);
    }

    /**
     * 换行与连续空白合并为一个空格, 用于单行显示
     */
    public static String cleanText(String text) {
        if (text == null) {
            return null;
        }
        // "a \n\t b " becomes "a b".
        return text.replaceAll("\\s+", " ").trim();
    }

    public static String trimContent(String text) {
        return cleanText(text);
    }

    /**
     * 验证码去掉空白
     */
    public static String normalizeCode(String code) {
        if (code == null) {
            return null;
        }
        // All whitespace, inner as well, is removed: " 12 34\n" becomes "1234".
        return code.replaceAll("\\s+", "");
    }

    /**
     * 第一个文字(字母或汉字)的位置, 没有时返回-1
     */
    public static int indexOfFirstLetter(String text) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isLetter is true for CJK ideographs and false for digits and punctuation,
            // so for "  #3张三" the result is 4.
            if (Character.isLetter(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public static int findInitialIndex(String text) {
        return indexOfFirstLetter(text);
    }

    public static int findAvatarCharIndex(String text) {
        return indexOfFirstLetter(text);
    }

    public static int findFirstCharIndex(String text) {
        return indexOfFirstLetter(text);
    }
}
