/*
 * Static wrappers over android.util.Log. The short names d, i and e forward to debug, info and
 * error, and each message passes through String.valueOf before it is logged.
 */
package com.lanvinex.miracle.util;

import android.util.Log;

/**
 * 日志工具类, 输出到android.util.Log
 */
public class Logger {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so a null message still produces a
        // log line.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void warning(String tag, Throwable tr) {
        // Logs only the throwable, with no message text.
        Log.w(tag, tr);
    }
}
