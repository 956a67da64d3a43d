/*
 * Adapts IronSource's single process-wide rewarded video to RewardVideoAdapter. newInstance
 * accepts only an Activity. load checks the app key, stores the callback, then either reports
 * loaded at once if a video is available or sets the listener, initialises IronSource once, shared
 * with the interstitial adapter through AdapterFlags, and asks for a video. videoListener turns
 * availability changes into loaded or load-failed, and open, click, reward and close into notify
 * calls. Availability is read from IronSource itself, so isReady and show do not depend on any
 * state held by this instance.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * IronSource reward video with the app key affInfo.appId. IronSource keeps one process-wide
 * rewarded video, so readiness and the listener are global. Initialising IronSource here sets
 * AdapterFlags.ironSourceInitialized, which the IronSource interstitial adapter reads.
 */
public class IronSourceRewardVideoAdapter extends RewardVideoAdapter {

    /**
     * Kept because IronSource.init takes an Activity.
     */
    private Activity activity;
    private LoadCallback loadCallback;

    // Returns null unless the context is an Activity, as IronSource.init needs one.
    public static IronSourceRewardVideoAdapter newInstance(Context context) {
        // Callers must be ready for a null result when they pass a non-Activity context.
        if (context instanceof Activity) {
            return new IronSourceRewardVideoAdapter((Activity) context);
        }
        Logger.log("IronSourceRewardVideoAdapter newInstance: context is not activity", null);
        return null;
    }

    private IronSourceRewardVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // With no app key, the error is logged and load returns without calling the callback.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId)) {
            Logger.error("IronSourceRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        // When a video is already available, the listener is not set again here.
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The listener is set before init and load so no early availability event is missed.
            IronSource.setRewardedVideoListener(videoListener);
            // The flag is shared by both IronSource adapters, so whichever initialises first uses
            // its app key and the other skips init.
            if (!AdapterFlags.ironSourceInitialized) {
                IronSource.init(activity, affInfo.appId);
                AdapterFlags.ironSourceInitialized = true;
            }
            IronSource.loadRewardedVideo();
        }
    }

    private final RewardedVideoListener videoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Any change to unavailable, even one after a success, goes to notifyLoadFailed with
            // the current callback.
            if (available) {
                notifyLoaded(loadCallback);
            } else {
                notifyLoadFailed(loadCallback, "no video available");
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            notifyOpened();
        }

        @Override
        public void onRewardedVideoAdClicked() {
            notifyClicked();
        }

        @Override
        public void onRewardedVideoAdRewarded() {
            notifyRewarded();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Global IronSource state, the same for every instance of this adapter.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void show() {
        // show is ignored unless a video is available.
        if (!isReady()) {
            return;
        }

        IronSource.showRewardedVideo();
    }

    /**
     * Nothing is held per instance, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }
}
