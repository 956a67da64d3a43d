/*
 * Reads device and app values from the platform for the tracking parameters. Each getter works on
 * the context it is given, and the getters that catch failures return fallback values. The user
 * and advertising ids come from ChannelS, and the device id is created once and stored. Only
 * getNetWorkType can fall back to the context saved by init.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.beldedor.channel.ChannelS;

import java.util.UUID;

/**
 * Device and app values for the common tracking parameters. Nothing here blocks: the user id and
 * the advertising id are the ones the analytics channel has stored.
 */
public class DeviceInfoHelper {

    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Used only by getNetWorkType when it is called with null; stays null until init runs.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Any failure of the lookup gives null, so the two version getters return 0 or null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getLocale(Context context) {
        // Locale text such as en_US.
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random id kept for this install.
     */
    public static String getDeviceId(Context context) {
        // The first call creates a random UUID and stores it; later calls return the stored one.
        String id = SpHelper.getString(context, KEY_DEVICE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SpHelper.putString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Pixel sizes as strings, for the current orientation.
     */
    public static String getDmWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String getDmHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    public static boolean hasFB(Context context) {
        try {
            // Checks only whether this package is installed; any failure counts as not installed.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static String getUserId(Context context) {
        return ChannelS.getInstance().getUserId(context);
    }

    public static String getGaid(Context context) {
        return ChannelS.getInstance().getAdvertisingId(context);
    }

    public static String getOrientation(Context context) {
        // Anything that is not landscape, undefined included, reports portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetWorkType(Context context) {
        // With no context passed and none from init, the failed call is caught and gives none.
        Context ctx = context != null ? context : appContext;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as none.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected type that is not Wi-Fi, ethernet included, reports mobile.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable t) {
            return "none";
        }
    }
}
