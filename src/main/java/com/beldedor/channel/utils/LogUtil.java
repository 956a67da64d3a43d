/*
 * Wraps Android logging so every level except info is written only while Constants.sOpenLog is
 * true, and every tag except the Throwable overload's gets a fixed numeric suffix.
 */
package com.beldedor.channel.utils;

import android.util.Log;

import com.beldedor.channel.Constants;

public class LogUtil {

    // 拼接固定标识
    private static String buildTag(String tag) {
        // For tag "HttpRequests" this yields "HttpRequests_1140".
        return tag + "_" + 1140;
    }

    // info日志
    public static void i(String tag, String msg) {
        // Info is the only level logged regardless of Constants.sOpenLog.
        Log.i(buildTag(tag), msg);
    }

    // debug下打开的详细日志
    public static void v(String tag, String msg) {
        if (Constants.sOpenLog)
            Log.v(buildTag(tag), msg);
    }

    // debug日志
    public static void d(String tag, String msg) {
        if (Constants.sOpenLog)
            Log.d(buildTag(tag), msg);
    }

    // 异常提示
    public static void w(String tag, String msg) {
        if (Constants.sOpenLog)
            Log.w(buildTag(tag), msg);
    }

    // 异常提示
    public static void w(String tag, Throwable thr) {
        // Unlike the other methods, this passes the tag as given, without buildTag's suffix.
        if (Constants.sOpenLog)
            Log.w(tag, thr);
    }

    // 错误提示
    public static void e(String tag, String msg) {
        if (Constants.sOpenLog)
            Log.e(buildTag(tag), msg);
    }
}
