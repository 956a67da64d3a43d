/*
 * Loads and shows an InMobi interstitial, initializing the InMobi SDK with affInfo.appId and using
 * affInfo.subSlotId as the numeric placement. load checks both fields, keeps the callback and runs
 * loadAd on the main thread, where any throwable goes to the callback. loadAd creates a new
 * InMobiInterstitial bound to the shared listener. That listener sends load results to
 * loadCallback and sends display, dismiss and leave-app events to the inherited listener. destroy
 * only detaches the listener and drops the reference.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * Interstitial adapter for InMobi, configured by appId and a numeric subSlotId.
 */
public class InmobiInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Replaced by each loadAd and set to null by destroy.
     */
    private InMobiInterstitial inMobiAd;
    private LoadCallback loadCallback;

    public static InmobiInterstitialAdapter create(Context context) {
        return new InmobiInterstitialAdapter(context);
    }

    private InmobiInterstitialAdapter(Context context) {
    }

    @Override
    public String getType() {
        return AdNetwork.INMOBI.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            Logger.warn("InmobiInterstitialAdapter mAffInfo == null");
            return;
        }
        // Either field being empty aborts without calling the callback.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.warn("InmobiInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAd();
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getCacheKey(), "InmobiInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    private void loadAd() {
        // A non-numeric subSlotId is swallowed and leaves 0, so the load goes ahead with
        // placement 0.
        long placementId = 0;
        try {
            // For a subSlotId of "1234", parseLong gives the placement 1234.
            placementId = Long.parseLong(affInfo.subSlotId);
        } catch (Throwable throwable) {
        }
        // The SDK is initialized on every load with the configured app id, before the ad object is
        // built.
        InMobiSdk.init(BeldedorAdsSdk.getContext(), affInfo.appId);

        inMobiAd = new InMobiInterstitial(BeldedorAdsSdk.getContext(), placementId, adListener);
        inMobiAd.load();
    }

    @Override
    public boolean isReady() {
        return inMobiAd != null && inMobiAd.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            inMobiAd.show();
        }
    }

    /**
     * Both preload hooks are empty for this network.
     */
    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        if (inMobiAd != null) {
            // Only the listener is cleared and the reference dropped; no destroy call is made on
            // the SDK object here.
            inMobiAd.setInterstitialAdListener(null);
            inMobiAd = null;
        }
    }

    /**
     * Acts only on load failure, load success, display, dismiss and leaving the app; the other
     * callbacks are empty.
     */
    InMobiInterstitial.InterstitialAdListener2 adListener = new InMobiInterstitial.InterstitialAdListener2() {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(), "InmobiInterstitialAdapter failed with message: " + inMobiAdRequestStatus.getMessage());
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            // loadTime is taken on load success, not on onAdReceived.
            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            // Leaving the app is the event forwarded as a click; onAdInteraction forwards nothing.
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };
}
