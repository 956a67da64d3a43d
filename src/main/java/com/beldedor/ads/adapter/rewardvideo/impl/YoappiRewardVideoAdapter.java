/*
 * Adapts YouAPPi rewarded video to the shared reward video adapter. load requires affInfo.appId as
 * the access token and affInfo.subSlotId as the ad unit, initializes YouAPPi once per process,
 * then loads that unit. isReady and show both go through the ad unit id. The videoListener reports
 * load results to the callback saved by the latest load and playback events to the listener.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.youappi.ai.sdk.YouAPPi;

/**
 * YouAPPi reward video: the access token is affInfo.appId, the ad unit affInfo.subSlotId.
 */
public class YoappiRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    /**
     * Overwritten by each load, so only the most recent caller hears about a result.
     */
    private LoadCallback loadCallback;

    // Shared across instances, so YouAPPi.init runs once per process.
    private static boolean initialized = false;

    public static YoappiRewardVideoAdapter newInstance(Context context) {
        return new YoappiRewardVideoAdapter(context);
    }

    private YoappiRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.YOUAPPI.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // An incomplete config is logged and the callback is never invoked.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.error("YoappiRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The static flag means only the first instance's token reaches YouAPPi.init.
            if (!initialized) {
                YouAPPi.init(context, affInfo.appId);
                initialized = true;
            }
            YouAPPi.loadRewardedVideo(affInfo.subSlotId, videoListener);
        }
    }

    private final YouAPPi.RewardedVideoListener videoListener = new YouAPPi.RewardedVideoListener() {
        @Override
        public void onLoadSuccess(String adUnitId) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onLoadFailure(String adUnitId, String error) {
            notifyLoadFailed(loadCallback, error);
        }

        @Override
        public void onAdStarted(String adUnitId) {
            notifyOpened();
        }

        @Override
        public void onAdClick(String adUnitId) {
            notifyClicked();
        }

        // The reward has its own SDK event, separate from onAdEnded, so an ad that ends unrewarded
        // still reports closed.
        @Override
        public void onRewarded(String adUnitId) {
            notifyRewarded();
        }

        @Override
        public void onAdEnded(String adUnitId) {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Availability is read from the SDK per ad unit, so a cached unit counts as ready without
        // a new request.
        return null != affInfo && YouAPPi.isRewardedVideoAvailable(affInfo.subSlotId);
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        YouAPPi.showRewardedVideo(affInfo.subSlotId, videoListener);
    }

    /**
     * Nothing is held per instance to release.
     */
    @Override
    public void destroy() {
    }
}
