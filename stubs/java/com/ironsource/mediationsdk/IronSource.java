// Stand-in for the IronSource SDK: only what the adapters call. init keeps the app key. One static
// interstitial and one rewarded video: a load makes it ready on the main thread unless init was
// given an empty app key; show reports opened, (interstitial: show succeeded; video: rewarded),
// then closed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static String appKey;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoAvailable;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setRewardedVideoListener(RewardedVideoListener videoListener) {
        rewardedVideoListener = videoListener;
    }

    public static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Availability depends only on a non-empty app key from init, not on a network
                // fill as in the SDK; a load before init reports false.
                rewardedVideoAvailable = !TextUtils.isEmpty(appKey);
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable || rewardedVideoListener == null) {
            return;
        }
        // No video plays: opened, rewarded and closed fire at once, and the reward call passes no
        // placement, unlike the SDK.
        rewardedVideoAvailable = false;
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdRewarded();
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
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
        // No ad appears; closed fires at once rather than when the user dismisses the ad.
        interstitialReady = false;
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        }
    }
}
