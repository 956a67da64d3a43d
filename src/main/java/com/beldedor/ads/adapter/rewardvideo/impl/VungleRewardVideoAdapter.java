/*
 * Adapts Vungle placements to the shared reward video adapter. load requires affInfo.appId and
 * affInfo.subSlotId, initializes VunglePub once per process, then loads the placement. The
 * eventListener is given to both load and play. Availability updates become loaded or failed on
 * the callback saved by the latest load, and the single end event is split into click, reward and
 * close notifications for the listener.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.vungle.publisher.VunglePub;

/**
 * Vungle reward video: the app id is affInfo.appId, the placement affInfo.subSlotId.
 */
public class VungleRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    /**
     * Replaced by each load; the listener reports availability to whichever callback was stored
     * last.
     */
    private LoadCallback loadCallback;

    // Shared across instances, so VunglePub.init runs once per process.
    private static boolean initialized = false;

    public static VungleRewardVideoAdapter newInstance(Context context) {
        return new VungleRewardVideoAdapter(context);
    }

    private VungleRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.VUNGLE.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.error("VungleRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;

        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Only the first instance's appId initializes the SDK; later instances reuse it even
            // when their appId differs.
            if (!initialized) {
                VunglePub.init(context, affInfo.appId);
                initialized = true;
            }
            VunglePub.loadAd(affInfo.subSlotId, eventListener);
        }
    }

    private final VunglePub.EventListener eventListener = new VunglePub.EventListener() {
        @Override
        public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
            // Any availability update reaches the callback, so a false update after a success
            // still reports a failure to the current callback.
            if (isAdAvailable) {
                notifyLoaded(loadCallback);
            } else {
                notifyLoadFailed(loadCallback, "no ad available for " + placementId);
            }
        }

        @Override
        public void onAdStart(String placementId) {
            notifyOpened();
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Order is click, then reward, then close; for example, a successful view without a
            // click reports rewarded and then closed.
            if (wasCallToActionClicked) {
                notifyClicked();
            }
            if (wasSuccessfulView) {
                notifyRewarded();
            }
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // Readiness is read from the SDK per placement, shared by all instances with the same
        // subSlotId.
        return null != affInfo && VunglePub.isAdPlayable(affInfo.subSlotId);
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        VunglePub.playAd(affInfo.subSlotId, eventListener);
    }

    /**
     * The SDK is static and holds no per-instance object here.
     */
    @Override
    public void destroy() {
    }
}
