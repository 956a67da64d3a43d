/*
 * Shared base setup that runs once per process. init stores the application context, then sets up
 * device info, the decoder, the tracking config and analysis in that order, and later calls return
 * at once. The foreign-flag overload sets the channel zone before delegating, so the zone is
 * updated even after setup has run. Debug and reporting are plain static switches, and debug
 * starts from the build's DEBUG value.
 */
package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.ChannelConfig;
import com.sm.avid.decode.AvidDecode;

public class BeldedorBaseSdk {
    private static Context sContext;

    private static boolean sIsDebuggable = BuildConfig.DEBUG;

    private static boolean sIsOpenReporting = false;

    private static boolean sInited = false;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context, boolean foreign) {
        ChannelConfig.isForeign = foreign;
        init(context);
    }

    public static void init(Context context) {
        if (sInited) return;

        sInited = true;

        sContext = context.getApplicationContext();

        DeviceInfoHelper.init(context.getApplicationContext());


        AvidDecode.initWithContext(context.getApplicationContext());

        // The map is created before it is filled; the ads SDK adds its own entries only after this
        // init returns.
        TrackingHelper.initConfigMap();

        TrackingHelper.fillConfigMap();

        BeldedorAnalysis.init(context.getApplicationContext(),null, null);

    }

    public static void setDebuggable(boolean enable) {
        sIsDebuggable = enable;
    }

    public static boolean isDebuggable() {
        return sIsDebuggable;
    }


    public static boolean isOpenReporting() {
        return sIsOpenReporting;
    }

    public static void setIsOpenReporting(boolean isOpenReporting) {
        BeldedorBaseSdk.sIsOpenReporting = isOpenReporting;
    }
}
