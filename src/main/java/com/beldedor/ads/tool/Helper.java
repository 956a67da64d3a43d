/*
 * Looks up resources by name and moves work onto either the main thread or a single background
 * thread that starts on first use. Every caller in the process shares that one work thread, so
 * tasks posted to it run one at a time in post order. removeOnWorkThread cancels only those posts
 * of the runnable that have not started yet.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Resource lookup by name and the SDK's two threads: the main thread and one work thread.
 */
public class Helper {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Handler workHandler;

    /**
     * Returns 0 when no resource of that type and name exists in the app's own package, because
     * getIdentifier reports a miss that way.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runOnWorkThread(Runnable runnable) {
        getWorkHandler().post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        getWorkHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeOnWorkThread(Runnable runnable) {
        getWorkHandler().removeCallbacks(runnable);
    }

    /**
     * Synchronized so that two callers arriving first at the same time cannot start two threads;
     * the thread is never quit.
     */
    private static synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("beldedor_ads_work");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }
}
