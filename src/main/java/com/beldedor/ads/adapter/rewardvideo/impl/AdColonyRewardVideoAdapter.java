/*
 * Loads and shows AdColony rewarded interstitials for one placement, reporting load results to a
 * LoadCallback and playback events to the inherited listener. load configures the SDK once per
 * process with the zone ids and then requests an ad for slotId. onRequestFilled stores the ad that
 * isReady and show rely on. The reward listener is installed globally only when show runs.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

public class AdColonyRewardVideoAdapter extends RewardVideoAdapter {

    private Activity activity;
    private AdColonyInterstitial adColonyAd;
    private LoadCallback loadCallback;

    /**
     * Static, so configuration is shared by all instances; it stays false when AdColony.configure
     * returns false, so the next load tries again.
     */
    private static boolean configured = false;

    public static AdColonyRewardVideoAdapter newInstance(Context context) {
        // The adapter keeps the context as an Activity for AdColony.configure, so any other
        // context yields null instead of an adapter.
        if (context instanceof Activity) {
            return new AdColonyRewardVideoAdapter(context);
        }

        Logger.log("AdcolonyRewardVideoAdapter newInstance: context is not activity", null);
        return null;
    }

    public AdColonyRewardVideoAdapter(Context context) {
        this.activity = (Activity)context;
    }

    @Override
    public String getType() {
        return AdNetwork.ADCOLONY.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo) {
            Logger.error("AdcolonyRewardVideoAdapter affInfo == null");
            return;
        }

        // All three ids are required: zoneIds for configure, appId and slotId for the request. A
        // failed check logs and returns without touching the callback, so the caller gets neither
        // onLoaded nor onError.
        if (TextUtils.isEmpty(affInfo.zoneIds) || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.slotId)) {
            Logger.error("AdcolonyRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before the request so that adColonyListener can report to it when the result
        // arrives.
        this.loadCallback = callback;

        if (!configured) {
            // zone_ids is a comma-separated list, e.g. "z1,z2" gives two zones; spaces around the
            // commas are not trimmed.
            String[] names = affInfo.zoneIds.split(",");
            configured = AdColony.configure(activity, affInfo.appId, names);
        }

        AdColonyAdOptions adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);

        AdColony.requestInterstitial(affInfo.slotId, adColonyListener, adOptions);
    }

    AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            adColonyAd = ad;
            // loadTime records when the ad became available to show.
            loadTime = System.currentTimeMillis();
            // Ad passed back in request filled callback, ad can now be shown
            if (null != loadCallback) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (null != loadCallback) {
                loadCallback.onError(affInfo.getCacheKey(), "AdcolonyRewardVideoAdapter failed ");
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);

            if (null != listener) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if (null != listener) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);

            if (null != listener) {
                listener.onAdClicked();
            }
        }
    };

    AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            // Only a reward that AdColony reports as successful reaches the listener.
            if (reward.success() && null != listener) {
                listener.onAdRewarded();
            }
        }
    };

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        // An ad counts as ready only while AdColony has not expired it; expiry does not clear
        // adColonyAd, so isReady stays false until a later load fills a new ad.
        return null != adColonyAd && !adColonyAd.isExpired();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        // AdColony keeps one reward listener, so the adapter that shows takes it.
        AdColony.setRewardListener(rewardListener);
        adColonyAd.show();
    }

    @Override
    public void destroy() {
        if (null != adColonyAd) {
            adColonyAd.destroy();
            // Clearing the field makes isReady false and show a no-op until the next fill.
            adColonyAd = null;
        }
    }
}
