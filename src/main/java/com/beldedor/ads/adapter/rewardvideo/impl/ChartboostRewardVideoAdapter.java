/*
 * Connects Chartboost rewarded video at the fixed location "Default" to RewardVideoAdapter.
 * newInstance accepts only an Activity. load checks the app id and signature, stores the callback
 * and installs this adapter's delegate, then reports loaded if a video is cached, or starts
 * Chartboost once per process and caches one. The delegate turns cache, failure, display, click,
 * completion and close into the notify calls. show installs the delegate again before showing,
 * because another instance may have set Chartboost's single delegate in the meantime.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Chartboost reward video with the app id affInfo.appId and signature affInfo.authKey. Chartboost
 * keeps one delegate per process, so load and show set this adapter's.
 */
public class ChartboostRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Kept because Chartboost.startWithAppId takes an Activity.
     */
    private Activity activity;
    private LoadCallback loadCallback;

    // Shared across instances, so Chartboost is started once per process.
    private static boolean started = false;

    // Returns null unless the context is an Activity, as Chartboost.startWithAppId needs one.
    public static ChartboostRewardVideoAdapter newInstance(Context context) {
        // Callers must be ready for a null result when they pass a non-Activity context.
        if (context instanceof Activity) {
            return new ChartboostRewardVideoAdapter((Activity) context);
        }
        Logger.log("ChartboostRewardVideoAdapter newInstance: context is not activity", null);
        return null;
    }

    private ChartboostRewardVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // Both the app id and the signature are required; if either is missing, the error is
        // logged and the callback is never called.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.authKey)) {
            Logger.error("ChartboostRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        // Set before the ready check, so cache events from this load reach this adapter's
        // callback.
        Chartboost.setDelegate(delegate);
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The static flag means Chartboost starts with the credentials of the first adapter to
            // load; later ones are not used for starting.
            if (!started) {
                Chartboost.startWithAppId(activity, affInfo.appId, affInfo.authKey);
                started = true;
            }
            // This location string must match the one used in hasRewardedVideo and
            // showRewardedVideo, or the cached video is not found.
            Chartboost.cacheRewardedVideo("Default");
        }
    }

    private final ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheRewardedVideo(String location) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            // The error enum goes through String.valueOf, so a null error becomes the text "null".
            notifyLoadFailed(loadCallback, String.valueOf(error));
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            notifyOpened();
        }

        @Override
        public void didClickRewardedVideo(String location) {
            notifyClicked();
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            // The reward amount is ignored; completing the video alone triggers rewarded.
            notifyRewarded();
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Cache state is kept by Chartboost per location, not by this instance.
        return Chartboost.hasRewardedVideo("Default");
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        Chartboost.setDelegate(delegate);
        Chartboost.showRewardedVideo("Default");
    }

    /**
     * Nothing is held per instance, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }
}
