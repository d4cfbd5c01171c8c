/*
 * Stateless; its one method passes both arguments unchanged to DateTimeUtils.formatTimestamp.
 */
package com.lanvinex.miracle.util;

/**
 * 秒时间格式化, 同DateTimeUtils.formatTimestamp
 */
public class DateFormatUtil {

    public static String format(int timeInSeconds, String pattern) {
        return DateTimeUtils.formatTimestamp(timeInSeconds, pattern);
    }
}
