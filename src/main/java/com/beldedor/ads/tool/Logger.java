package com.beldedor.ads.tool;

import android.util.Log;

import com.beldedor.ads.BeldedorBaseSdk;

/**
 * Logger 日志使用工具类
 */

public class Logger {

    /**
     * Default tag for every call, replaceable through setTag.
     */
    private static String logTag = "AdBase_1140";
    private static boolean debugEnabled = false;

    /**
     * 设置debug标志
     *
     * @param enable debug标志
     */
    public static void setDebugEnabled(boolean enable) {
        // The flag is set before logging. Enabling therefore prints its notice, while the
        // disabling notice is suppressed by the flag it just cleared.
        debugEnabled = enable;
        if (enable) {
            logWarning("聚合广告SDK，开启debug模式！！！");
        } else {
            logWarning("聚合广告SDK，关闭debug模式！！！");
        }
    }

    /**
     * 设置打印日志的标签
     *
     * @param tag 需要设置的标签
     */
    public static void setTag(String tag) {
        logTag = tag;
    }

    /**
     * 根据条件执行信息记录
     *
     * @param message 将要打印的信息
     */
    public static void logInfoIfDebuggable(String message) {

        // The IfDebuggable variants drop null messages, prefix "cplog: ", and also print when
        // BeldedorBaseSdk reports itself debuggable.
        if (message == null) {
            return;
        }

        if (BeldedorBaseSdk.isDebuggable() || debugEnabled) {
            Log.i(logTag, "cplog: " + message, null);
        }
    }

    /**
     * 根据条件执行警告信息记录
     *
     * @param message 将要打印的信息
     */
    public static void logWarnIfDebuggable(String message) {

        if (message == null) {
            return;
        }

        if (BeldedorBaseSdk.isDebuggable() || debugEnabled) {
            Log.w(logTag, "cplog: " + message, null);
        }
    }

    /**
     * 根据条件执行错误信息记录
     *
     * @param message 将要打印的信息
     */
    public static void logErrorIfDebuggable(String message) {

        if (message == null) {
            return;
        }

        if (BeldedorBaseSdk.isDebuggable() || debugEnabled) {
            Log.e(logTag, "cplog: " + message, null);
        }
    }

    /**
     * 记录Debug信息
     *
     * @param message 要记录的信息
     */
    public static void debug(String message) {

        // The plain variants print only when debugEnabled is set, ignore isDebuggable, and pass
        // the message through unchecked.
        if (debugEnabled) {
            Log.d(logTag, message);
        }
    }

    /**
     * 记录Info信息
     *
     * @param message 要记录的信息
     */
    public static void info(String message) {

        if (debugEnabled) {
            Log.i(logTag, message);
        }
    }

    /**
     * 记录警告信息
     *
     * @param message 要记录的警告信息
     */
    public static void logWarning(String message) {
        // With a null throwable, Log.w prints the message without a stack trace.
        logWarning(message, null);
    }

    /**
     * 记录异常信息
     *
     * @param message 要记录的信息
     * @param error   要记录的异常信息
     */
    public static void logWarning(String message, Throwable error) {

        if (debugEnabled) {
            Log.w(logTag, message, error);
        }
    }

    /**
     * 记录错误信息
     *
     * @param message 要记录的错误信息
     */
    public static void logError(String message) {
        logError(message, null);
    }

    /**
     * 记录异常错误信息
     *
     * @param message 要记录的错误信息
     * @param error   要记录的错误的异常
     */
    public static void logError(String message, Throwable error) {

        if (debugEnabled) {
            Log.e(logTag, message, error);
        }
    }

    public static void debug(String message, Throwable error) {
        if (debugEnabled) {
            Log.d(logTag, message, error);
        }
    }

    public static void verbose(String message) {
        if (debugEnabled) {
            Log.v(logTag, message);
        }
    }

    public static void trace(String message) {
        verbose(message);
    }

    public static void notice(String message) {
        info(message);
    }

    public static void log(String message) {
        info(message);
    }

    public static void log(String message, Throwable error) {
        if (debugEnabled) {
            Log.i(logTag, message, error);
        }
    }

    public static void warn(String message) {
        logWarning(message);
    }

    public static void error(String message) {
        logError(message);
    }

    public static void error(String message, Throwable error) {
        logError(message, error);
    }

    public static void logException(String message) {
        logError(message);
    }
}
