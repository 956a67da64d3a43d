/*
 * Drives Chartboost's static API for interstitials at the fixed location "Default". Creation needs
 * an Activity, which is used to start the SDK and for the lifecycle calls made before each show.
 * The first load starts the SDK; its didInitialize callback sets the class-wide initialized flag
 * and caches an interstitial. Later loads either report an already cached ad at once or ask for
 * another to be cached. The delegate reports cache results to the latest LoadCallback and forwards
 * display, close and click events to the inherited listener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostInterstitialAdapter extends BaseInterstitialAdapter {
    private Activity activity;

    private LoadCallback loadCallback;

    /**
     * Static, so it is shared by every instance in the process; it becomes true only in
     * didInitialize, not when startWithAppId is called.
     */
    private static boolean initialized = false;

    public static ChartboostInterstitialAdapter create(Context context) {
        // Returns null for a non-Activity context, so callers must check the result before use.
        if (!(context instanceof Activity)) {
            Logger.logError("ChartboostInterstitialAdapter newInstance: context is not activity", null);
            return null;
        }
        return new ChartboostInterstitialAdapter(context);
    }

    private ChartboostInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetwork.CHARTBOOST.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            Logger.logWarning("ChartboostInterstitialAdapter mAffInfo == null");
            return;
        }

        if (TextUtils.isEmpty(affInfo.appId)
                || TextUtils.isEmpty(affInfo.authKey)) {
            Logger.logWarning("ChartboostInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }

        loadCallback = callback;

        // When an interstitial is already cached, onLoaded fires at once and no new request is
        // made.
        if (initialized && isReady()) {
            loadTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onLoaded(affInfo.getCacheKey());
            }
        } else {
            // The delegate is set on the static Chartboost API, so callbacks go to whichever
            // instance set it last.
            Chartboost.setDelegate(delegate);

            // Before initialization only the start and lifecycle calls run; caching waits for
            // didInitialize. A second load before didInitialize fires calls startWithAppId again.
            if (!initialized) {
                Chartboost.startWithAppId(activity, affInfo.appId,
                        affInfo.authKey);
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);
                Chartboost.onResume(activity);
            } else {
                Chartboost.cacheInterstitial("Default");
            }
        }
    }

    @Override
    public boolean isReady() {
        // Readiness is global: any instance sees an interstitial cached for "Default" by another.
        return Chartboost.hasInterstitial("Default");
    }

    @Override
    public void show() {
        if (isReady()) {
            // The lifecycle calls are repeated before each show with the Activity given at
            // creation.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showInterstitial("Default");
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);

            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            // The error's toString text is placed in the message passed to the callback.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(),
                        "ChartboostInterstitialAdapter failed with code: " +
                                error.toString());
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        // A click is reported as onAdClicked and then onAdClosed.
        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
            if (listener != null) {
                listener.onAdClicked();
            }

            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void didInitialize() {
            // Marking initialization here is what lets later loads go straight to
            // cacheInterstitial.
            super.didInitialize();
            initialized = true;
            Chartboost.cacheInterstitial("Default");
        }
    };
}
