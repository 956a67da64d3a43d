/*
 * Adapts Facebook Audience Network's RewardedVideoAd to RewardVideoAdapter. load checks the
 * placement, stores the callback, then either reports loaded for an ad that is already loaded or
 * destroys the old ad and loads a new one with adListener attached. adListener turns error, load,
 * click, impression, completion and close into notify calls. show plays only a loaded ad, and
 * destroy releases the ad and clears the reference.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Facebook Audience Network reward video for affInfo.placementId. A fresh RewardedVideoAd is
 * created for every load that is not already ready.
 */
public class FacebookRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private RewardedVideoAd rewardedVideoAd;
    private LoadCallback loadCallback;

    public static FacebookRewardVideoAdapter newInstance(Context context) {
        return new FacebookRewardVideoAdapter(context);
    }

    private FacebookRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // With no placement, the error is logged and load returns without calling the callback.
        if (null == affInfo || TextUtils.isEmpty(affInfo.placementId)) {
            Logger.error("FacebookRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before branching because adListener reads it when the SDK reports later.
        loadCallback = callback;

        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The previous ad, unloaded or already shown, is destroyed first, so no more than one
            // RewardedVideoAd is alive here at a time.
            destroy();
            rewardedVideoAd = new RewardedVideoAd(context, affInfo.placementId);
            rewardedVideoAd.setAdListener(adListener);
            rewardedVideoAd.loadAd();
        }
    }

    /**
     * One listener is attached to every ad this adapter creates and always reports to the latest
     * callback.
     */
    private final RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            // Any Facebook error is reported as a load failure, with the error's message as the
            // reason.
            notifyLoadFailed(loadCallback, error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // The impression event stands for the video being opened.
            notifyOpened();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Completion alone triggers rewarded; close is reported separately, in
            // onRewardedVideoClosed.
            notifyRewarded();
        }

        @Override
        public void onRewardedVideoClosed() {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Requires both a held ad and a finished load; false after destroy.
        return null != rewardedVideoAd && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        rewardedVideoAd.show();
    }

    @Override
    public void destroy() {
        if (null != rewardedVideoAd) {
            // The SDK ad is released, then the reference is cleared so isReady turns false.
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }
}
