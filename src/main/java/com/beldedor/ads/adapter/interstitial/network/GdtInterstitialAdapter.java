/*
 * Loads and shows a GDT interstitial as a popup over the Activity given at creation, and create
 * returns null unless the context is an Activity. load checks appId and subSlotId, then on the
 * main thread creates the InterstitialAD if needed, clears loaded and starts a load. The shared
 * listener sets loaded and notifies loadCallback when an ad is received, reports no-fill as an
 * error and forwards display events to the inherited listener. show clears the loaded flag, so
 * each received ad is shown at most once.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Held for the adapter's lifetime; it is used to build the ad and is checked in isReady.
     */
    private Activity activity;
    private LoadCallback loadCallback;
    private InterstitialAD interstitialAd;
    /**
     * Tracks whether a received ad is waiting to be shown; onADReceive sets it, and each load and
     * each show clears it.
     */
    private boolean loaded = false;

    public static GdtInterstitialAdapter create(Context context) {
        // A non-Activity context yields null, so callers must handle a null adapter.
        if (!(context instanceof Activity)) {
            Logger.error("GdtInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }
        return new GdtInterstitialAdapter(context);
    }

    private GdtInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.GDT.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            Logger.warn("GdtInterstitialAdapter mAffInfo == null");
            return;
        }
        // Both appId and subSlotId are required; either one empty aborts the load without a
        // callback.
        if (TextUtils.isEmpty(affInfo.appId) || TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.warn("GdtInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The ad object is created once and reused for later loads until destroy.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAD(activity, affInfo.appId, affInfo.subSlotId);
                    interstitialAd.setADListener(adListener);
                }
                // Cleared before loading, so an ad from an earlier load is not reported ready
                // while the new request is in flight.
                loaded = false;
                interstitialAd.loadAD();
            }
        });
    }

    @Override
    public boolean isReady() {
        // Also false once the activity is finishing, so show opens no popup over a closing screen.
        return interstitialAd != null && loaded && activity != null && !activity.isFinishing();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.showAsPopupWindow();
            // Clearing loaded means another load is needed before the next show.
            loaded = false;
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
        // The reference is dropped, so a later load builds a new ad object.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    AbstractInterstitialADListener adListener = new AbstractInterstitialADListener() {
        @Override
        public void onADOpened() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onADClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onADClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // No fill leaves loaded false and passes the SDK's error message to loadCallback.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(), "GdtInterstitialAdapter failed with code: " + adError.getErrorMsg());
            }
        }

        @Override
        public void onADReceive() {
            loaded = true;
            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }
    };
}
