/*
 * Wraps a Google Mobile Ads InterstitialAd behind the BaseInterstitialAdapter contract. load
 * checks affInfo, creates the ad object once with the placement id, and starts loading through
 * Helper.runOnMainThread. The shared adListener reports the outcome to the LoadCallback stored by
 * load, and forwards open, close and click events to the inherited listener. The loaded flag
 * tracks the ad's state so that isReady can answer off the UI thread without asking the ad object.
 * destroy detaches the listener and drops the ad, so the next load builds a new one.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Created lazily by load and reused across loads until destroy clears it; getAd and hasAd
     * report this field directly.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set to the callback of the most recent load; listener events report to it, so a second load
     * before the first finishes receives the first load's result too.
     */
    private LoadCallback loadCallback;

    public static AdmobInterstitialAdapter create(Context context) {
        return new AdmobInterstitialAdapter(context);
    }

    private AdmobInterstitialAdapter(Context context) {

    }

    @Override
    public Object getAd() {
        return interstitialAd;
    }

    @Override
    public boolean hasAd() {
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        // Both guards return without calling the callback, so the caller gets neither onLoaded nor
        // onError.
        if (affInfo == null) {
            Logger.logWarning("AdmobInterstitialAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(affInfo.placementId)) {
            Logger.logWarning("AdmobInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        final AdRequest request = new AdRequest.Builder().build();
        // The ad unit id is set only when the ad object is first created. A later change to
        // affInfo.placementId does not reach an existing object.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext());
            interstitialAd.setAdUnitId(affInfo.placementId);
        }

        // Cleared before the request so isReady off the UI thread reports false until onAdLoaded
        // sets it again.
        loaded = false;
        // Listener setup and the request run through Helper.runOnMainThread; any Throwable from
        // them is turned into onError with the throwable's message.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd(request);
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onError(affInfo.getCacheKey(),
                                "AdmobInterstitialAdapter failed with throwable: " +
                                        e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Written by load and by the listener callbacks; read by isReady only when it is called off
     * the UI thread.
     */
    private boolean loaded = false;

    @Override
    public boolean isReady() {
        // On the UI thread the ad's own isLoaded is asked; on other threads the cached flag stands
        // in for it.
        if (Helper.isUIThread()) {
            return interstitialAd != null && interstitialAd.isLoaded();
        }

        return interstitialAd != null && loaded;
    }

    @Override
    public void show() {
        // When nothing is ready, show returns silently and no listener is told.
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // Detaching the listener first keeps late SDK events from reaching loadCallback or
            // listener.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    /**
     * One listener instance serves every load, and each event sets loaded to match the ad's new
     * state.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            loaded = false;
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(),
                        "AdmobInterstitialAdapter failed with code: " + errorCode);
            }
        }

        // Leaving the application is what this adapter reports to listener as a click.
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // An opened ad counts as used, so isReady off the UI thread turns false as soon as it
            // is displayed.
            loaded = false;
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // loadTime is stamped on every successful load, just before the callback is told.
            loadTime = System.currentTimeMillis();
            loaded = true;

            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }
    };
}
