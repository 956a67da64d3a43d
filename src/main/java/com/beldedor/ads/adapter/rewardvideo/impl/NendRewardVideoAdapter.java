/*
 * Adapts the nend rewarded video SDK to the shared reward video adapter. load checks affInfo, then
 * either reports an ad that is already loaded or releases the old NendAdRewardedVideo and builds
 * and loads a new one. The single adListener turns each SDK event into a base-class notify call:
 * load results go to the callback saved by the latest load, and display events go to the listener.
 * show and isReady both depend on rewardedVideo, so after destroy nulls it the adapter stays not
 * ready until the next load.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

import net.nend.android.NendAdRewardedVideo;

/**
 * nend reward video: the spot id is affInfo.slotIndex, the api key affInfo.clientKey. A fresh
 * NendAdRewardedVideo is created for every load that is not already ready.
 */
public class NendRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Kept so that each load can build a new NendAdRewardedVideo.
     */
    private Context context;
    private NendAdRewardedVideo rewardedVideo;
    /**
     * Saved so the asynchronous listener can report to it; each load replaces it, so an earlier
     * callback gets no result from a later load.
     */
    private LoadCallback loadCallback;

    public static NendRewardVideoAdapter newInstance(Context context) {
        return new NendRewardVideoAdapter(context);
    }

    private NendRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.NEND.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // A missing affInfo, a slotIndex of zero or below, or an empty clientKey ends the load
        // after logging, and the callback is never invoked.
        if (null == affInfo || affInfo.slotIndex <= 0 || TextUtils.isEmpty(affInfo.clientKey)) {
            Logger.error("NendRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Releases any previous ad first, so at most one NendAdRewardedVideo is held at a
            // time.
            destroy();
            rewardedVideo = new NendAdRewardedVideo(context, affInfo.slotIndex, affInfo.clientKey);
            rewardedVideo.setAdListener(adListener);
            rewardedVideo.loadAd();
        }
    }

    private final NendAdRewardedVideo.NendAdRewardedListener adListener = new NendAdRewardedVideo.NendAdRewardedListener() {
        @Override
        public void onLoaded(NendAdRewardedVideo ad) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onFailedToLoad(NendAdRewardedVideo ad, int errorCode) {
            notifyLoadFailed(loadCallback, "code " + errorCode);
        }

        @Override
        public void onShown(NendAdRewardedVideo ad) {
            notifyOpened();
        }

        @Override
        public void onAdClicked(NendAdRewardedVideo ad) {
            notifyClicked();
        }

        @Override
        public void onRewarded(NendAdRewardedVideo ad) {
            notifyRewarded();
        }

        @Override
        public void onClosed(NendAdRewardedVideo ad) {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // True only after a load created the ad and the SDK reports it loaded; after destroy the
        // field is null, so this gives false.
        return null != rewardedVideo && rewardedVideo.isLoaded();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        rewardedVideo.showAd();
    }

    @Override
    public void destroy() {
        if (null != rewardedVideo) {
            rewardedVideo.releaseAd();
            rewardedVideo = null;
        }
    }
}
