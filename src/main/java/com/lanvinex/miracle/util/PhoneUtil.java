/*
 * Small string checks: non-empty, not blank, and phone validity, which is delegated to
 * PhoneNumberValidator.
 */
package com.lanvinex.miracle.util;

import android.text.TextUtils;

/**
 * 字符串与手机号的简单判断
 */
public class PhoneUtil {

    /**
     * 去掉号码中的非数字字符
     */
    public static final String PHONE_CLEAN_PATTERN = "[^0-9]";

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isValid(String text) {
        // Stricter than isNotEmpty: "  " is non-empty but becomes empty after trim, so it gives
        // false.
        return !TextUtils.isEmpty(text) && text.trim().length() > 0;
    }

    public static boolean isValidPhone(String phone) {
        return PhoneNumberValidator.isValidPhoneNumber(phone);
    }
}
