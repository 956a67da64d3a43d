/*
 * Adapts Mobvista's MVRewardVideoHandler to RewardVideoAdapter. load checks the unit id, stores
 * the callback, then either reports loaded for a ready handler or creates a new handler for the
 * unit, attaches videoListener and loads it. videoListener turns load success, failure, show,
 * click and close into notify calls, and the close event decides whether a reward is reported.
 * show plays only a ready handler, and destroy drops the handler so isReady turns false.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.mobvista.msdk.out.MVRewardVideoHandler;

/**
 * Mobvista reward video for the unit affInfo.unitId. A fresh handler is created for every load
 * that is not already ready.
 */
public class MobvistaRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private MVRewardVideoHandler videoHandler;
    private LoadCallback loadCallback;

    public static MobvistaRewardVideoAdapter newInstance(Context context) {
        return new MobvistaRewardVideoAdapter(context);
    }

    private MobvistaRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.MOBVISTA.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // With no unit id, the error is logged and load returns without calling the callback.
        if (null == affInfo || TextUtils.isEmpty(affInfo.unitId)) {
            Logger.error("MobvistaRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before branching because videoListener reads it when Mobvista reports later.
        loadCallback = callback;

        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Every load that is not ready builds a new handler, replacing the reference held
            // before.
            videoHandler = new MVRewardVideoHandler(context, affInfo.unitId);
            videoHandler.setRewardVideoListener(videoListener);
            videoHandler.load();
        }
    }

    /**
     * One listener is attached to every handler and always reports to the latest callback.
     */
    private final MVRewardVideoHandler.RewardVideoListener videoListener = new MVRewardVideoHandler.RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            // Mobvista's error message is passed on unchanged as the failure reason.
            notifyLoadFailed(loadCallback, errorMsg);
        }

        @Override
        public void onAdShow() {
            notifyOpened();
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            notifyClicked();
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            // A fully watched video reports rewarded before closed; otherwise only closed is
            // reported.
            if (isCompleteView) {
                notifyRewarded();
            }
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // False before the first load and after destroy, when no handler is held.
        return null != videoHandler && videoHandler.isReady();
    }

    @Override
    public void show() {
        // show is ignored unless the handler is ready.
        if (!isReady()) {
            return;
        }

        videoHandler.show();
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; nothing is called on the Mobvista handler.
        videoHandler = null;
    }
}
