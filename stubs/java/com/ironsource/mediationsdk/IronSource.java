// Stand-in for the IronSource SDK: only what the adapters call (rewarded video part). A load
// makes the video available on the main thread unless init was given an empty app key; show
// reports opened, rewarded, closed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    private static String appKey;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoAvailable;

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
        rewardedVideoAvailable = false;
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdRewarded();
        rewardedVideoListener.onRewardedVideoAdClosed();
    }
}
