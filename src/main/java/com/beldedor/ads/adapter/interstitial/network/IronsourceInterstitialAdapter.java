/*
 * Loads and shows ironSource interstitials through the static IronSource API, using the Activity
 * given at creation for SDK init. create returns null unless the context is an Activity. load
 * reports an interstitial that is already ready at once; otherwise it registers the shared
 * listener, initializes the SDK unless AdapterFlags marks it done, and requests a load. Readiness
 * and showing are read from IronSource's static state rather than from an ad object held here, and
 * destroy only removes the SDK listener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.adapter.rewardvideo.impl.AdapterFlags;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronsourceInterstitialAdapter extends BaseInterstitialAdapter {
    private Activity activity;
    /**
     * Set on each load and read by the SDK listener.
     */
    private LoadCallback loadCallback;

    public static IronsourceInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            Logger.error("IronsourceInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }
        return new IronsourceInterstitialAdapter(context);
    }

    private IronsourceInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            Logger.warn("IronsourceInterstitialAdapter mAffInfo == null");
            return;
        }
        // Only appId is required; a missing config returns without calling the callback.
        if (TextUtils.isEmpty(affInfo.appId)) {
            Logger.warn("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;
        // An interstitial that is already ready is reported as loaded without a new request, and
        // loadTime is stamped at this moment.
        if (isReady()) {
            loadTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onLoaded(affInfo.getCacheKey());
            }
        } else {
            // The listener is set before init and load, so the load outcome reaches loadCallback.
            IronSource.setInterstitialListener(adListener);
            // skip init when the SDK was already initialized elsewhere
            if (!AdapterFlags.ironSourceInitialized) {
                IronSource.init(activity, affInfo.appId);
            }
            IronSource.loadInterstitial();
        }
    }

    @Override
    public boolean isReady() {
        // Reads IronSource's static readiness, not any state held by this instance.
        return IronSource.isInterstitialReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            IronSource.showInterstitial();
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
        // Removes the listener set in load; this adapter holds no ad object that would need
        // releasing.
        IronSource.removeInterstitialListener();
    }

    InterstitialListener adListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(), "IronsourceInterstitialAdapter failed with message: " + ironSourceError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onInterstitialAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        // Show success and show failure are not forwarded.
        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

        }

        @Override
        public void onInterstitialAdClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };
}
