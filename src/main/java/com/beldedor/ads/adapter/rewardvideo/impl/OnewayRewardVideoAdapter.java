/*
 * Adapts the process-wide OnewaySdk rewarded video to the shared reward video adapter. load checks
 * affInfo.appId, configures the SDK once per process, then asks it to load. Readiness is read from
 * the SDK itself, so every instance sees the same answer. The adListener is passed to both load
 * and show, and it reports results to the callback saved by the latest load and display events to
 * the listener.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

import mobi.oneway.sdk.OnewaySdk;

/**
 * Oneway reward video with the publish id affInfo.appId. Oneway keeps one video per process.
 */
public class OnewayRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    /**
     * Replaced on each load; the shared listener reads it when the SDK answers.
     */
    private LoadCallback loadCallback;

    // Shared across instances, so OnewaySdk.configure runs once per process.
    private static boolean configured = false;

    public static OnewayRewardVideoAdapter newInstance(Context context) {
        return new OnewayRewardVideoAdapter(context);
    }

    private OnewayRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.ONEWAY.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId)) {
            Logger.error("OnewayRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The first instance to load configures the SDK with its appId; later instances skip
            // this step, even when they carry a different appId.
            if (!configured) {
                OnewaySdk.configure(context, affInfo.appId);
                configured = true;
            }
            OnewaySdk.loadRewardedAd(adListener);
        }
    }

    private final OnewaySdk.RewardedAdListener adListener = new OnewaySdk.RewardedAdListener() {
        @Override
        public void onAdReady() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onSdkError(String message) {
            notifyLoadFailed(loadCallback, message);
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
        public void onAdFinish(boolean completed) {
            // A view that finishes without completing closes with no reward; a completed one
            // reports rewarded and then closed, in that order.
            if (completed) {
                notifyRewarded();
            }
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Asks the SDK rather than this instance, so an ad loaded through any instance counts as
        // ready here.
        return OnewaySdk.isRewardedAdReady();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        OnewaySdk.showRewardedAd(adListener);
    }

    /**
     * No per-instance SDK object exists, so there is nothing to release.
     */
    @Override
    public void destroy() {
    }
}
