/*
 * Wraps AppLovin's incentivized interstitial behind RewardVideoAdapter. load checks affInfo,
 * stores the callback, then either reports loaded at once for an ad that is already ready or
 * creates a new ad for the zone and preloads it. A single AdEvents object receives the load,
 * display, click and reward callbacks and turns each into the matching notify call. show plays
 * only a ready ad and passes AdEvents for reward, display and click events. The callback from the
 * latest load is the one that is notified.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

/**
 * AppLovin reward (incentivized) video for the zone affInfo.slotId. A fresh ad is created for
 * every load that is not already ready.
 */
public class AppLovinRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Used both to create the ad and to show it.
     */
    private Context context;
    private AppLovinIncentivizedInterstitial incentivizedAd;
    private LoadCallback loadCallback;
    /**
     * One object implements all four AppLovin listener types, so preload and show report through
     * the same place.
     */
    private final AdEvents adEvents = new AdEvents();

    public static AppLovinRewardVideoAdapter newInstance(Context context) {
        return new AppLovinRewardVideoAdapter(context);
    }

    private AppLovinRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // With no zone configured, the error is logged and load returns without calling the
        // callback, so the caller hears neither loaded nor failed.
        if (null == affInfo || TextUtils.isEmpty(affInfo.slotId)) {
            Logger.error("AppLovinRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before branching because AdEvents reads it later and asynchronously; each load
        // replaces it.
        loadCallback = callback;
        // A ready ad is reported at once and reused instead of being requested again.
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Each new request creates a new ad object that replaces the one held before.
            incentivizedAd = AppLovinIncentivizedInterstitial.create(affInfo.slotId, context);
            incentivizedAd.preload(adEvents);
        }
    }

    private class AdEvents implements AppLovinAdLoadListener, AppLovinAdRewardListener,
            AppLovinAdDisplayListener, AppLovinAdClickListener {
        @Override
        public void adReceived(AppLovinAd ad) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // The reason handed on is "code " followed by AppLovin's numeric error code.
            notifyLoadFailed(loadCallback, "code " + errorCode);
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            notifyOpened();
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            notifyClicked();
        }

        @Override
        public void userRewardVerified(AppLovinAd ad) {
            notifyRewarded();
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            // AppLovin's hidden event counts as the video being closed.
            notifyClosed();
        }
    }

    @Override
    public boolean isReady() {
        // False before the first load and after destroy, when no ad object is held.
        return null != incentivizedAd && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public void show() {
        // show is ignored unless an ad is ready, so calling it early has no effect.
        if (!isReady()) {
            return;
        }

        incentivizedAd.show(context, adEvents, adEvents, adEvents);
    }

    @Override
    public void destroy() {
        // Only the reference is dropped, which makes isReady false until the next load.
        incentivizedAd = null;
    }
}
