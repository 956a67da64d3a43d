/*
 * Adapts DAP's DuVideoAd to RewardVideoAdapter. load checks the app id and placement, stores the
 * callback, then either reports loaded for a playable video or initialises DuAdNetwork once per
 * process and loads a new DuVideoAd with videoListener attached. videoListener turns playable,
 * error, start, click and end into notify calls, and the end event decides whether a reward is
 * reported. show plays only a playable video, and destroy releases the current ad.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.DuVideoAd;

/**
 * DAP reward video: the app id is affInfo.appId, the numeric placement affInfo.subSlotId. A fresh
 * DuVideoAd is created for every load that is not already ready.
 */
public class DapRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private DuVideoAd videoAd;
    private LoadCallback loadCallback;

    // Shared across instances, so DuAdNetwork.init runs once per process.
    private static boolean initialized = false;

    public static DapRewardVideoAdapter newInstance(Context context) {
        return new DapRewardVideoAdapter(context);
    }

    private DapRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.DAP.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // Both the app id and the placement are required; if either is missing, the error is
        // logged and the callback is never called.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.error("DapRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The static flag means DuAdNetwork is initialised with the app id of the first
            // adapter to load.
            if (!initialized) {
                DuAdNetwork.init(context, affInfo.appId);
                initialized = true;
            }
            // The placement text goes through parseId before DuVideoAd receives it; a new ad
            // object replaces any earlier one.
            videoAd = new DuVideoAd(context, parseId(affInfo.subSlotId));
            videoAd.setListener(videoListener);
            videoAd.load();
        }
    }

    /**
     * One listener is reused by every DuVideoAd this adapter creates, and it always reports to the
     * latest callback.
     */
    private final DuVideoAd.DuVideoAdListener videoListener = new DuVideoAd.DuVideoAdListener() {
        @Override
        public void onAdPlayable() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onAdError(int errorCode) {
            // Every onAdError is reported as a load failure, with "code " followed by the numeric
            // code.
            notifyLoadFailed(loadCallback, "code " + errorCode);
        }

        @Override
        public void onAdStart() {
            notifyOpened();
        }

        @Override
        public void onAdClick() {
            notifyClicked();
        }

        @Override
        public void onAdEnd(boolean completed) {
            // A completed video reports rewarded before closed; a video ended early reports closed
            // only.
            if (completed) {
                notifyRewarded();
            }
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Requires both a held ad and one that DAP says is playable; false before the first load
        // and after destroy.
        return null != videoAd && videoAd.isAdPlayable();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        videoAd.playAd();
    }

    @Override
    public void destroy() {
        if (null != videoAd) {
            // The SDK ad is released first, then the reference is cleared so isReady turns false.
            videoAd.destroy();
            videoAd = null;
        }
    }
}
