/*
 * Adapts Unity Ads placements to the shared reward video adapter. load requires affInfo.appId as
 * the game id and affInfo.subSlotId as the placement. It initializes Unity Ads once per process,
 * then loads that placement. isReady asks the SDK about the placement, and show plays it with the
 * stored context. The adsListener feeds load results to the callback saved by the latest load and
 * playback events to the listener.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads reward video: the game id is affInfo.appId, the placement affInfo.subSlotId.
 */
public class UnityRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Used both to initialize the SDK and to show the ad.
     */
    private Context context;
    private LoadCallback loadCallback;

    // Shared across instances, so UnityAds.initialize runs once per process.
    private static boolean initialized = false;

    public static UnityRewardVideoAdapter newInstance(Context context) {
        return new UnityRewardVideoAdapter(context);
    }

    private UnityRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.UNITY.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.error("UnityRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;

        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The static flag guards this, so only the first instance's game id is used for the
            // whole process.
            if (!initialized) {
                UnityAds.initialize(context, affInfo.appId);
                initialized = true;
            }
            UnityAds.load(affInfo.subSlotId, adsListener);
        }
    }

    private final UnityAds.IUnityAdsListener adsListener = new UnityAds.IUnityAdsListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, String message) {
            notifyLoadFailed(loadCallback, message);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            notifyOpened();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            notifyClicked();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, boolean completed) {
            // A view that does not complete reports only closed; a completed one reports rewarded
            // first, then closed.
            if (completed) {
                notifyRewarded();
            }
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // The affInfo check lets isReady be called before any config is set, in which case it
        // simply returns false.
        return null != affInfo && UnityAds.isReady(affInfo.subSlotId);
    }

    @Override
    public void show() {
        // Without a ready placement, show does nothing and no listener event follows.
        if (!isReady()) {
            return;
        }

        UnityAds.show(context, affInfo.subSlotId, adsListener);
    }

    /**
     * The SDK holds the placement state, so there is nothing per instance to release.
     */
    @Override
    public void destroy() {
    }
}
