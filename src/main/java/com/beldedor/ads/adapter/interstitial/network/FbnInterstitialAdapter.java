/*
 * Loads and shows an interstitial from the Fbn network for affInfo.placementId, passing
 * affInfo.extraData as its options. load validates the config, keeps the callback and runs loadAd
 * on the main thread, where any throwable is passed to the callback. The listener built in loadAd
 * sends load outcomes to loadCallback and display events to the inherited listener. isReady and
 * show both depend on the FbnInterstitial that loadAd holds.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.interstitial.fbn.FbnInterstitial;
import com.beldedor.ads.adapter.interstitial.fbn.FbnInterstitialAdListener;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;

/**
 * Interstitial adapter for the Fbn network, configured by affInfo.placementId and affInfo.extraData.
 */
public class FbnInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Kept from the last load call and read by the listener; when null, load results are dropped.
     */
    private LoadCallback loadCallback;
    /**
     * Replaced by each loadAd and null after destroy, which makes isReady false.
     */
    private FbnInterstitial fbnAd;

    public static FbnInterstitialAdapter create(Context context) {
        return new FbnInterstitialAdapter(context);
    }

    private FbnInterstitialAdapter(Context context) {
    }

    @Override
    public String getType() {
        return AdNetwork.FBN.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // A missing config or an empty placement id returns without calling the callback.
        if (affInfo == null) {
            Logger.warn("FbnInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.placementId)) {
            Logger.warn("FbnInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        // A throwable from construction or load is reported to the load callback.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAd();
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getCacheKey(), "FbnInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Each call destroys the previous ad object and builds a new one.
     */
    private void loadAd() {
        // The old ad is destroyed before its reference is replaced, so only the newest ad can be
        // shown.
        destroy();
        fbnAd = new FbnInterstitial(BeldedorAdsSdk.getContext(), affInfo.placementId);
        // extraData is handed to the ad unchanged as its options.
        fbnAd.setOptions(affInfo.extraData);
        fbnAd.setListener(new FbnInterstitialAdListener() {
            @Override
            public void onError(int errorCode) {
                if (loadCallback != null) {
                    loadCallback.onError(affInfo.getCacheKey(), "FbnInterstitialAdapter failed with code: " + errorCode);
                }
            }

            @Override
            public void onLoaded() {
                // Stamped on each successful load, before the callback runs.
                loadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded(affInfo.getCacheKey());
                }
            }

            @Override
            public void onDisplayed() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onDismissed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        fbnAd.load();
    }

    @Override
    public boolean isReady() {
        // Needs both an ad object and that ad's own readiness; show does nothing when this is
        // false.
        return fbnAd != null && fbnAd.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            fbnAd.show();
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
        if (fbnAd != null) {
            fbnAd.destroy();
            fbnAd = null;
        }
    }
}
