/*
 * Both methods forward to PhoneNumberValidator.isValidPhoneNumber.
 */
package com.lanvinex.miracle.util;

/**
 * 手机号判断, 同PhoneNumberValidator
 */
public class PhoneUtils {

    public static boolean isValidPhone(String phone) {
        return PhoneNumberValidator.isValidPhoneNumber(phone);
    }

    public static boolean isPhoneNumber(String phone) {
        return PhoneNumberValidator.isValidPhoneNumber(phone);
    }
}
