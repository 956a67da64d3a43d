/*
 * Loads a Facebook NativeAd for the placement. When shown, it hands the ad's title, body and
 * call-to-action to InnerAdActivity along with the same listener, then destroys the native ad, so
 * one load serves exactly one show.
 */
package com.beldedor.ads.adapter.interstitial.fbn;

import android.content.Context;

import com.beldedor.ads.adapter.interstitial.inner.InnerAdActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * An Fbn interstitial: a Facebook native ad for the placement, shown full screen by the in-house
 * ad screen (InnerAdActivity).
 */
public class FbnInterstitial {

    /**
     * Every Facebook load error is mapped to this single code, so the AdError's detail never
     * reaches the listener.
     */
    public static final int ERROR_NO_AD = 1;

    private Context context;
    private String placementId;
    private String options;
    private FbnInterstitialAdListener listener;
    private NativeAd nativeAd;

    public FbnInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * The placement's extra options as configured (its extraData), kept with the ad.
     */
    public void setOptions(String options) {
        this.options = options;
    }

    public void setListener(FbnInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates a new NativeAd for the placement, and the listener hears onLoaded or
     * onError through it.
     */
    public void load() {
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onError(ERROR_NO_AD);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    public boolean isReady() {
        // True only after a load has finished, and until show or destroy clears the ad.
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public void show() {
        if (!isReady()) {
            return;
        }
        InnerAdActivity.show(context, nativeAd.getAdTitle(), nativeAd.getAdBody(), nativeAd.getAdCallToAction(),
                null, listener);
        // The text has already been handed to the ad screen, so the native ad is freed at once and
        // isReady turns false until the next load.
        nativeAd.destroy();
        nativeAd = null;
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // With the listener cleared, later callbacks find it null and report nothing.
        listener = null;
    }
}
