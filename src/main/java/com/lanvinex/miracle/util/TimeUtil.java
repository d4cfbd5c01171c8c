package com.lanvinex.miracle.util;

/**
 * 相对时间显示, 同DateTimeUtils.describeRelativeTime
 */
public class TimeUtil {

    /**
     * @param now  当前时间(秒)
     * @param time 发生时间(秒)
     */
    public static String formatTime(int now, int time) {
        return DateTimeUtils.describeRelativeTime(now, time);
    }
}
