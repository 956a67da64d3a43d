/*
 * Loads and shows a DAP interstitial through the DuAdNetwork SDK. load checks affInfo for an appId
 * and a subSlotId, then on the main thread initializes the SDK once per process and calls loadAd.
 * loadAd releases the previous ad object and builds a new full-screen InterstitialAd for the
 * numeric placement. The shared adListener sets the loaded flag and reports to the stored
 * LoadCallback; isReady needs that flag and show clears it, so each loaded ad is shown at most
 * once.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.duapps.ad.AbsInterstitialListener;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.base.DuAdNetwork;

public class DapInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Replaced on every loadAd; the previous object is destroyed first.
     */
    private InterstitialAd interstitialAd;

    private LoadCallback loadCallback;

    public static DapInterstitialAdapter create(Context context) {
        return new DapInterstitialAdapter(context);
    }

    private DapInterstitialAdapter(Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.DAP.getKey();
    }

    /**
     * Static and set before init runs, so init is attempted at most once per process even when it
     * throws.
     */
    private static boolean initialized = false;
    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            Logger.logWarning("DapInterstitialAdapter mAffInfo == null");
            return;
        }

        // Both guards return without calling the callback.
        if (TextUtils.isEmpty(affInfo.appId)
                || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.logWarning("DapInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialized) {
                        initialized = true;
                        DuAdNetwork.init(BeldedorAdsSdk.getContext(), affInfo.appId);
                    }
                    loadAd();
                } catch (Throwable e) {
                    // A throw from init or loadAd becomes onError with the throwable's message.
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getCacheKey(),
                                "DapInterstitialAdapter failed with throwable: " +
                                        e.getMessage());
                    }
                }
            }
        });
    }

    private void loadAd() {
        // Example: subSlotId "1234" parses to 1234; "abc" throws inside the try and leaves 0.
        int placementId = 0;
        try {
            placementId = Integer.parseInt(affInfo.subSlotId);
        } catch (Throwable e) {
            // a non-numeric placement id falls back to 0
        }

        // The old ad loses its listener and is destroyed before replacement, so its late events
        // cannot change loaded or reach loadCallback.
        destroy();
        interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext(),
                placementId, InterstitialAd.Type.SCREEN);
        interstitialAd.setInterstitialListener(adListener);

        // Cleared before the request so isReady stays false until onAdReceive.
        loaded = false;
        interstitialAd.load();
    }

    private boolean loaded;
    @Override
    public boolean isReady() {
        // Both the ad object and the flag set by onAdReceive are required.
        return interstitialAd != null && loaded;
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
            // Cleared after show so the same ad is not shown twice.
            loaded = false;
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // The listener is detached before destory so no further events reach this adapter.
            interstitialAd.setInterstitialListener(null);
            interstitialAd.destory();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    AbsInterstitialListener adListener = new AbsInterstitialListener() {
        @Override
        public void onAdFail(int errorCode) {
            // A failure clears loaded, so an ad left from a previous load is not reported ready.
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(),
                        "DapInterstitialAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onAdReceive() {
            // loadTime is stamped on every successful receive, just before the callback is told.
            loadTime = System.currentTimeMillis();
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void onAdPresent() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdDismissed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };
}
