/*
 * Adapts the PlayableAds SDK to the shared reward video adapter, and also serves as the base of
 * the in-house variant, which changes only the network key. load needs both affInfo.appId and
 * affInfo.playableId. It reports an ad the SDK can already present, and otherwise initializes the
 * SDK and requests the ad unit. The playListener is handed to both request and present, and it
 * routes load results to the callback saved by the latest load and display events to the listener.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.playableads.PlayableAds;

/**
 * PlayableAds reward video: the app id is affInfo.appId, the ad unit affInfo.playableId.
 */
public class PlayableAdsRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private LoadCallback loadCallback;

    public static PlayableAdsRewardVideoAdapter newInstance(Context context) {
        return new PlayableAdsRewardVideoAdapter(context);
    }

    /**
     * Protected, unlike the other adapters' constructors, so the in-house subclass can call it.
     */
    protected PlayableAdsRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.playableId)) {
            // Using the simple class name means the log names the subclass when the in-house
            // variant is misconfigured.
            Logger.error(getClass().getSimpleName() + " \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Saved before the request so that playListener can report to it later.
        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Called on every load: the app id of the in-house promotion differs from the network's.
            PlayableAds.init(context, affInfo.appId);
            PlayableAds.requestPlayableAds(affInfo.playableId, playListener);
        }
    }

    private final PlayableAds.PlayListener playListener = new PlayableAds.PlayListener() {
        @Override
        public void onLoadFinished() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onLoadFailed(String error) {
            notifyLoadFailed(loadCallback, error);
        }

        @Override
        public void onVideoStart() {
            notifyOpened();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void playableAdsIncentive() {
            notifyRewarded();
        }

        @Override
        public void onAdClosed() {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Readiness is keyed by playableId alone, so two adapters with the same ad unit see the
        // same result.
        return null != affInfo && PlayableAds.canPresentAd(affInfo.playableId);
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        PlayableAds.presentPlayableAD(affInfo.playableId, playListener);
    }

    /**
     * The SDK is driven only through static calls, so there is no instance to release.
     */
    @Override
    public void destroy() {
    }
}
