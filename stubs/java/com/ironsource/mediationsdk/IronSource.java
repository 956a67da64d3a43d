// Stand-in for the IronSource SDK: one static interstitial. init keeps the app key; a load reports
// ready on the main thread unless the app key is empty; show reports opened, show succeeded, then
// closed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void init(Activity activity, String appKey) {
        IronSource.appKey = appKey;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = !TextUtils.isEmpty(appKey);
                if (interstitialListener == null) {
                    return;
                }
                if (interstitialReady) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError("Load failed: init with an app key first"));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        }
    }
}
