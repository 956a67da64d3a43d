// Stand-in for the AdColony SDK: only what the adapters call. A request is filled on the main
// thread unless the zone id is empty or AdColony was not configured with an app id.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {

    private static boolean configured;
    static AdColonyRewardListener rewardListener;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        configured = !TextUtils.isEmpty(appId);
        return configured;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (configured && !TextUtils.isEmpty(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone());
                }
            }
        });
        return true;
    }
}
