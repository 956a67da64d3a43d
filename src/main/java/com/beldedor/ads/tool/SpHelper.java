/*
 * Provides static get and put helpers for a single private SharedPreferences file named by
 * SP_FILE_NAME, which is looked up again on every call. Writes use apply: other readers in the
 * same process see the new value at once, and the disk write happens in the background. Reads of a
 * missing key return fixed defaults: null, false, 0 or 0L, unless getBooleanWithDefault supplies
 * one.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class SpHelper {
    /**
     * Renaming this leaves earlier stored values behind in the old file.
     */
    public static final String SP_FILE_NAME = "beldedor_ads_sdk";

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    /**
     * True when the stored time is more than DAY_IN_MILLIS (86,400,000 ms) old. For example, a
     * value stored 90,000,000 ms ago gives true, and one stored exactly a day ago gives false
     * because the test is strict. A missing key reads as 0L, so the elapsed time is the whole
     * current epoch time and the result is true.
     */
    public static boolean millsOverOneDay(Context context, String key) {
        return System.currentTimeMillis() - getLong(context, key) > DateUtils.DAY_IN_MILLIS;
    }
}
