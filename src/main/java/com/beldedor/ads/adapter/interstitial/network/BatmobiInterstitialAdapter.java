/*
 * Adapts the Batmobi SDK to BaseInterstitialAdapter. load checks affInfo for an appId and a
 * subSlotId, then on the main thread initializes BatmobiLib with the appId and requests a 320x480
 * interstitial for the subSlotId. The ad object arrives in adListener.onAdLoadFinish, which stores
 * it and reports success to the LoadCallback kept by load. isReady and show both work through that
 * stored object, and destroy releases it and nulls the field so isReady turns false.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatInterstitialAd;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;

public class BatmobiInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Null until onAdLoadFinish hands over a BatInterstitialAd; each successful load replaces it.
     */
    private BatInterstitialAd interstitialAd;

    /**
     * Callback of the most recent load, read by every adListener event.
     */
    private LoadCallback loadCallback;

    public static BatmobiInterstitialAdapter create(Context context) {
        return new BatmobiInterstitialAdapter(context);
    }

    private BatmobiInterstitialAdapter(Context context) {

    }

    @Override
    public String getType() {
        return AdNetwork.BATMOBI.getKey();
    }

    /**
     * Returns without calling the callback when affInfo is null or when appId or subSlotId is
     * empty.
     */
    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            Logger.logWarning("BatmobiInterstitialAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(affInfo.appId)
                || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.logWarning("BatmobiInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // init is called on every load, each time with the appId of the current
                    // affInfo.
                    BatmobiLib.init(BeldedorAdsSdk.getContext(), affInfo.appId);
                    // the loaded ad arrives in adListener.onAdLoadFinish
                    BatmobiLib.load(new BatAdBuild.Builder(BeldedorAdsSdk.getContext(),
                            affInfo.subSlotId,
                            BatAdType.INTERSTITIAL_320X480.getType(),
                            adListener)
                            .build());
                } catch (Throwable e) {
                    // A throw from init or from building or sending the request becomes onError
                    // carrying the throwable's message.
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getCacheKey(),
                                "BatmobiInterstitialAdapter failed with throwable: " +
                                        e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Readiness is asked of the SDK object itself; no flag is kept here.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.onDestory();
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    IAdListener adListener = new IAdListener() {
        @Override
        public void onAdLoadFinish(Object ad) {
            // A null result or any object other than a BatInterstitialAd is ignored, so the
            // callback then receives neither onLoaded nor onError.
            if (ad != null && ad instanceof BatInterstitialAd) {
                interstitialAd = (BatInterstitialAd) ad;
                loadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded(affInfo.getCacheKey());
                }
            }
        }

        @Override
        public void onAdError(AdError adError) {
            // adError's message is placed in the error text passed to the callback.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(),
                        "BatmobiInterstitialAdapter failed " +
                                "with message: " + adError.getMsg());
            }
        }

        @Override
        public void onAdShowed() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        // A click is reported to listener as onAdClicked followed by onAdClosed through the method
        // above.
        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }

            onAdClosed();
        }
    };
}
