/*
 * Adapts Tapjoy placements to the shared reward video adapter. load needs affInfo.appId as the SDK
 * key and affInfo.subSlotId as the placement name. It connects to Tapjoy once per process, then
 * requests that placement's content. isReady and show both work through the placement name. The
 * placementListener reports request results to the callback saved by the latest load and content
 * events to the listener.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy reward video: the SDK key is affInfo.appId, the placement name affInfo.subSlotId.
 */
public class TapjoyRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    /**
     * Replaced by each load; an earlier callback gets no further results.
     */
    private LoadCallback loadCallback;

    // Shared across instances, so Tapjoy.connect runs once per process.
    private static boolean initialized = false;

    public static TapjoyRewardVideoAdapter newInstance(Context context) {
        return new TapjoyRewardVideoAdapter(context);
    }

    private TapjoyRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.TAPJOY.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // When the config is incomplete, this logs and returns without touching the callback.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.error("TapjoyRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Only the first load in the process connects, using that instance's appId; later
            // instances reuse the connection whatever their appId.
            if (!initialized) {
                Tapjoy.connect(context, affInfo.appId);
                initialized = true;
            }
            Tapjoy.requestContent(affInfo.subSlotId, placementListener);
        }
    }

    private final Tapjoy.TJPlacementListener placementListener = new Tapjoy.TJPlacementListener() {
        @Override
        public void onRequestSuccess(String placement) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onRequestFailure(String placement, String error) {
            notifyLoadFailed(loadCallback, error);
        }

        @Override
        public void onContentShow(String placement) {
            notifyOpened();
        }

        @Override
        public void onClick(String placement) {
            notifyClicked();
        }

        @Override
        public void onVideoComplete(String placement) {
            // The reward is tied to video completion; content dismissed without completion still
            // reports closed, but with no reward.
            notifyRewarded();
        }

        @Override
        public void onContentDismiss(String placement) {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Readiness is read per placement name, so content the SDK already holds is reported as
        // loaded without a new request.
        return null != affInfo && Tapjoy.isContentReady(affInfo.subSlotId);
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        Tapjoy.showContent(affInfo.subSlotId, placementListener);
    }

    /**
     * Nothing is held per instance that would need releasing.
     */
    @Override
    public void destroy() {
    }
}
