/*
 * Adapts maio's static MaioAds API to RewardVideoAdapter for one zone. load checks the media id
 * and zone, stores the callback, then either reports loaded when the zone can show or initialises
 * maio once per process and loads the zone with adsListener. adsListener turns can-show changes
 * into loaded or load-failed, and open, click, finish and close into notify calls. Readiness and
 * show both use affInfo.slotId, so affInfo must stay set from load until show.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

import jp.maio.sdk.android.MaioAds;

/**
 * maio reward video: the media id is affInfo.appId, the zone affInfo.slotId.
 */
public class MaioRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private LoadCallback loadCallback;

    // Shared across instances, so MaioAds.init runs once per process.
    private static boolean initialized = false;

    public static MaioRewardVideoAdapter newInstance(Context context) {
        return new MaioRewardVideoAdapter(context);
    }

    private MaioRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.MAIO.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // Both the media id and the zone are required; if either is missing, the error is logged
        // and the callback is never called.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.slotId)) {
            Logger.error("MaioRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // The static flag means maio is initialised with the media id of the first adapter to
            // load.
            if (!initialized) {
                MaioAds.init(context, affInfo.appId);
                initialized = true;
            }
            MaioAds.load(affInfo.slotId, adsListener);
        }
    }

    private final MaioAds.MaioAdsListener adsListener = new MaioAds.MaioAdsListener() {
        @Override
        public void onChangedCanShow(String zoneId, boolean newValue) {
            // A zone that stops being showable, even after a success, is reported as a load
            // failure naming that zone.
            if (newValue) {
                notifyLoaded(loadCallback);
            } else {
                notifyLoadFailed(loadCallback, "zone " + zoneId + " cannot show");
            }
        }

        @Override
        public void onOpenAd(String zoneId) {
            notifyOpened();
        }

        @Override
        public void onClickedAd(String zoneId) {
            notifyClicked();
        }

        @Override
        public void onFinishedAd(String zoneId, boolean skipped) {
            // Only a video that was not skipped reports rewarded; close comes separately through
            // onClosedAd.
            if (!skipped) {
                notifyRewarded();
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // The null check matters because the zone comes from affInfo; with no affInfo set, this
        // returns false.
        return null != affInfo && MaioAds.canShow(affInfo.slotId);
    }

    @Override
    public void show() {
        // show is ignored unless the zone can show.
        if (!isReady()) {
            return;
        }

        MaioAds.show(affInfo.slotId, adsListener);
    }

    @Override
    public void destroy() {
    }
}
