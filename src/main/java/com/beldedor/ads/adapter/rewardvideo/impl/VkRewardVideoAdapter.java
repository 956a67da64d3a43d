/*
 * Adapts myTarget interstitial ads to the shared reward video adapter, treating video completion
 * as the reward. load converts affInfo.placementId to a number, drops any previous InterstitialAd,
 * and creates and loads a new one. Readiness is tracked locally by the loaded flag. onLoad sets
 * it, while onDisplay and destroy clear it, so each loaded ad can be shown once and the next load
 * builds a fresh one.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.my.target.ads.InterstitialAd;

/**
 * VK (myTarget) reward video for the numeric slot affInfo.placementId. A fresh InterstitialAd is
 * created for every load that is not already ready.
 */
public class VkRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * Set only by onLoad and cleared on display and destroy; isReady needs it to be true together
     * with a non-null ad.
     */
    private boolean loaded;
    private LoadCallback loadCallback;

    public static VkRewardVideoAdapter newInstance(Context context) {
        return new VkRewardVideoAdapter(context);
    }

    private VkRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.VK.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // Only emptiness is checked here; a non-numeric placementId passes and reaches parseId.
        if (null == affInfo || TextUtils.isEmpty(affInfo.placementId)) {
            Logger.error("VkRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            destroy();
            // parseId turns "12345" into 12345, while a non-numeric id such as "abc" becomes 0.
            interstitialAd = new InterstitialAd(parseId(affInfo.placementId), context);
            interstitialAd.setListener(adListener);
            interstitialAd.load();
        }
    }

    private final InterstitialAd.InterstitialAdListener adListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(InterstitialAd ad) {
            loaded = true;
            notifyLoaded(loadCallback);
        }

        @Override
        public void onNoAd(String reason, InterstitialAd ad) {
            notifyLoadFailed(loadCallback, reason);
        }

        @Override
        public void onClick(InterstitialAd ad) {
            notifyClicked();
        }

        @Override
        public void onDisplay(InterstitialAd ad) {
            // Cleared as soon as the ad is displayed, so a second show on the same ad does
            // nothing.
            loaded = false;
            notifyOpened();
        }

        @Override
        public void onVideoCompleted(InterstitialAd ad) {
            // The reward comes from video completion; a dismissal before it reports only closed.
            notifyRewarded();
        }

        @Override
        public void onDismiss(InterstitialAd ad) {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        return null != interstitialAd && loaded;
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        // Reset even when there is no ad, so isReady is false after every destroy.
        loaded = false;
        if (null != interstitialAd) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
