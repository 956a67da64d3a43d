package com.beldedor.ads.adapter.rewardvideo.impl;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.load.LoadCallback;

/**
 * Shared base for reward video adapters; each subclass only supplies its network's load, show and
 * lifecycle hooks.
 */
public abstract class RewardVideoAdapter extends AdAdapter {

    @Override
    public AdFormat getAdType() {
        return AdFormat.REWARDVIDEO;
    }

    /**
     * Reward videos keep nothing to hand over between preloads unless a subclass says otherwise.
     */
    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    /**
     * Stamps loadTime and reports the cache key to the load callback, if any.
     */
    protected void notifyLoaded(LoadCallback callback) {
        // Also stamped when an already-ready ad is reported again, so loadTime is the time of the
        // last report, not of the fetch.
        loadTime = System.currentTimeMillis();
        if (null != callback) {
            // Needs a non-null affInfo. Every load checks this before it can get here.
            callback.onLoaded(affInfo.getCacheKey());
        }
    }

    protected void notifyLoadFailed(LoadCallback callback, String error) {
        if (null != callback) {
            // loadTime is left unchanged on failure. For example, a nend failure reads
            // "NendRewardVideoAdapter failed with message: code 5".
            callback.onError(affInfo.getCacheKey(), getClass().getSimpleName() + " failed with message: " + error);
        }
    }

    /**
     * The numeric form of an id, or 0 (which the SDKs report as no ad) when it is not a number.
     */
    protected static int parseId(String id) {
        // "1234" gives 1234. null, "", "12a" and "3000000000", which is beyond Integer.MAX_VALUE,
        // all give 0.
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void notifyOpened() {
        // With no listener set, open, click, reward and close events are dropped.
        if (null != listener) {
            listener.onAdOpened();
        }
    }

    protected void notifyClicked() {
        if (null != listener) {
            listener.onAdClicked();
        }
    }

    protected void notifyRewarded() {
        if (null != listener) {
            listener.onAdRewarded();
        }
    }

    protected void notifyClosed() {
        if (null != listener) {
            listener.onAdClosed();
        }
    }
}
