/*
 * Loads and shows an interstitial from the in-house InnerInterstitial for affInfo.appId and
 * placementId. load runs on the calling thread and builds a fresh ad on each call. It binds a
 * listener that sends load results straight to the callback passed in and sends display events to
 * the inherited listener. show passes the request id to the ad.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.interstitial.inner.InnerInterstitial;
import com.beldedor.ads.adapter.interstitial.inner.InnerInterstitialListener;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

/**
 * Interstitial adapter for the in-house network, configured by appId and placementId.
 */
public class InnerInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Replaced by each load and set to null by destroy.
     */
    private InnerInterstitial innerAd;

    public static InnerInterstitialAdapter create(Context context) {
        return new InnerInterstitialAdapter(context);
    }

    private InnerInterstitialAdapter(Context context) {
    }

    @Override
    public String getType() {
        return AdNetwork.INNER.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            Logger.warn("InnerInterstitialAdapter mAffInfo == null");
            return;
        }
        // Either field being empty returns without calling the callback.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.placementId)) {
            Logger.warn("InnerInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        // No try block surrounds this construction and load, so an exception from them propagates
        // to the caller of load.
        innerAd = new InnerInterstitial(BeldedorAdsSdk.getContext());
        innerAd.setAppId(affInfo.appId);
        innerAd.setPlacementId(affInfo.placementId);
        innerAd.setListener(new InnerInterstitialListener() {
            @Override
            public void onError(int errorCode) {
                // The callback is captured by this listener rather than stored in a field, so each
                // ad reports to the callback given with its own load.
                if (callback != null) {
                    callback.onError(affInfo.getCacheKey(), "InnerInterstitialAdapter failed with code: " + errorCode);
                }
            }

            @Override
            public void onLoaded() {
                loadTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onLoaded(affInfo.getCacheKey());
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
        innerAd.load();
    }

    @Override
    public boolean isReady() {
        return innerAd != null && innerAd.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The request id is handed to the ad at show time.
            innerAd.show(getRequestId());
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
        if (innerAd != null) {
            innerAd.destroy();
            innerAd = null;
        }
    }
}
