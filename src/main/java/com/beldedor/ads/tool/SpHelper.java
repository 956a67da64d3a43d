package com.beldedor.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Every value lives in one private preferences file, SP_FILE_NAME. Writes use apply(), so they
 * reach disk asynchronously and are not confirmed.
 */
public class SpHelper {
    public static final String SP_FILE_NAME = "beldedor_ads_sdk";

    public static void putString(Context context, String str, String str2) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    public static String getString(Context context, String str) {
        // Returns null when the key has never been written.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(str, null);
    }

    public static boolean contains(Context context, String str) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).contains(str);
    }

    public static void putBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(str, z);
        edit.apply();
    }

    public static boolean getBoolean(Context context, String str) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(str, false);
    }

    public static boolean getBooleanWithDefault(Context context, String str, boolean z) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getBoolean(str, z);
    }

    public static void putInt(Context context, String str, int i2) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(str, i2);
        edit.apply();
    }

    public static int getInt(Context context, String str) {
        // An absent key reads as 0, so 0 cannot be told apart from "never stored".
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getInt(str, 0);
    }

    public static void putLong(Context context, String str, long j) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).edit();
        edit.putLong(str, j);
        edit.apply();
    }

    public static long getLong(Context context, String str) {
        // An absent key reads as 0L, which callers such as millsOverOneDay treat as the epoch.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getLong(str, 0L);
    }

    public static boolean millsOverOneDay(Context context, String str) {
        // True once more than 86400000 ms (24 h) have passed since the stored time; an unset key
        // reads as 0, so it is true then too.
        return System.currentTimeMillis() - getLong(context, str) > DateUtils.DAY_IN_MILLIS;
    }
}
