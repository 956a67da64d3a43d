// Stand-in for the Batmobi SDK: init keeps the app id; a load finishes on the main thread with an
// interstitial unless the app id or the placement id is empty.
package com.batmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class BatmobiLib {

    private static String appId;

    public static void init(Context context, String appId) {
        BatmobiLib.appId = appId;
    }

    public static void load(final BatAdBuild build) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(build.placementId)) {
                    build.listener.onAdError(new AdError("no fill"));
                } else {
                    build.listener.onAdLoadFinish(new BatInterstitialAd(build.listener));
                }
            }
        });
    }

    /**
     * Gives a fixed value here, not the real SDK's version.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }
}
