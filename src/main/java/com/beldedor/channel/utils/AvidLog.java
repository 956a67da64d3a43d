package com.beldedor.channel.utils;

import android.util.Log;

import com.beldedor.channel.AdsConfig;

public class AvidLog {

    // 拼接固定标识
    private static String buildTag(String tag) {
        // Every tag gets the suffix "_1140", so filtering logs by the bare tag alone will miss
        // these lines.
        return tag + "_" + 1140;
    }

    // info日志
    public static void info(String tag, String msg) {
        // Info is the only level logged regardless of AdsConfig.debugEnabled.
        Log.i(buildTag(tag), msg);
    }

    // debug下打开的详细日志
    public static void verbose(String tag, String msg) {
        if (AdsConfig.debugEnabled)
            Log.v(buildTag(tag), msg);
    }

    // debug日志
    public static void debug(String tag, String msg) {
        if (AdsConfig.debugEnabled)
            Log.d(buildTag(tag), msg);
    }

    // 异常提示
    public static void warn(String tag, String msg) {
        if (AdsConfig.debugEnabled)
            Log.w(buildTag(tag), msg);
    }

    // 异常提示
    public static void warnException(String tag, Throwable thr) {
        // The tag is used without the "_1140" suffix, so these warnings do not match the other
        // methods' tags.
        if (AdsConfig.debugEnabled)
            Log.w(tag, thr);
    }

    // 错误提示
    public static void error(String tag, String msg) {
        if (AdsConfig.debugEnabled)
            Log.e(buildTag(tag), msg);
    }
}
