/*
 * Drives Centrixlink's single process-wide video through RewardVideoAdapter. load checks
 * affInfo.appId, then reports loaded at once if a video is already playable, or starts Centrixlink
 * the first time and asks it for a video. One eventListener turns playability changes into loaded
 * or load-failed, and show, click, reward and close events into the matching notify calls.
 * Readiness is read from Centrixlink itself, so isReady and show do not depend on any state held
 * by this instance.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.centrixlink.SDK.Centrixlink;

/**
 * Centrixlink reward video with the app id affInfo.appId. Centrixlink keeps one video per process.
 */
public class CentrixlinkRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private LoadCallback loadCallback;

    // Shared across instances, so Centrixlink is started once per process.
    private static boolean started = false;

    public static CentrixlinkRewardVideoAdapter newInstance(Context context) {
        return new CentrixlinkRewardVideoAdapter(context);
    }

    private CentrixlinkRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.CENTRIXLINK.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // With no app id, the error is logged and load returns without calling the callback.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId)) {
            Logger.error("CentrixlinkRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before branching because eventListener reads it when Centrixlink reports later.
        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Because the flag is static, Centrixlink is started with the app id of the first
            // adapter to load; later app ids are not used to start it.
            if (!started) {
                Centrixlink.startWithAppID(context, affInfo.appId);
                started = true;
            }
            Centrixlink.loadAd(eventListener);
        }
    }

    private final Centrixlink.AdEventListener eventListener = new Centrixlink.AdEventListener() {
        @Override
        public void onAdPlayabilityChanged(boolean playable) {
            // Any change to not playable, even one after a success, goes to notifyLoadFailed with
            // the current callback.
            if (playable) {
                notifyLoaded(loadCallback);
            } else {
                notifyLoadFailed(loadCallback, "no ad playable");
            }
        }

        @Override
        public void onAdShow() {
            notifyOpened();
        }

        @Override
        public void onAdClick() {
            notifyClicked();
        }

        @Override
        public void onAdReward() {
            notifyRewarded();
        }

        @Override
        public void onAdClose() {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        return Centrixlink.isAdPlayable();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        // The same listener is passed again, so the playback events reach this adapter.
        Centrixlink.playAD(eventListener);
    }

    /**
     * Nothing is held per instance, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }
}
