/*
 * Loads and shows an AppLovin interstitial. load resolves an AppLovinSdk from the configured or
 * app-level SDK key, creates the interstitial dialog once with display and click listeners that
 * forward to the inherited listener, and then requests an ad either for the configured zone or for
 * the generic interstitial size. The received AppLovinAd is kept in the ad field; isReady needs
 * both that ad and the dialog, and show renders it through the dialog and clears the field so each
 * ad is shown once. destroy, recycleForPreload and restoreForPreload leave all state unchanged.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

public class ApplovinInterstitialAdapter extends BaseInterstitialAdapter {
    /**
     * Created on the first load that has an sdk and reused afterwards; its display and click
     * listeners are attached only at creation.
     */
    private AppLovinInterstitialAdDialog dialog;

    /**
     * Latest received ad waiting to be shown; null before the first success and again after each
     * show.
     */
    private AppLovinAd ad;

    private Context context;

    /**
     * Callback of the most recent load; both load listeners report to this field rather than to
     * the callback argument.
     */
    private LoadCallback loadCallback;

    public static ApplovinInterstitialAdapter create(Context context) {
        return new ApplovinInterstitialAdapter(context);
    }

    private ApplovinInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getKey();
    }

    @Override
    public void load(final LoadCallback callback) {
        // With no affInfo the method returns without calling the callback.
        if (affInfo == null) {
            Logger.logWarning("ApplovinInterstitialAdapter mAffInfo == null");
            return;
        }

        loadCallback = callback;

        AppLovinSdk sdk = null;
        if (sdk == null) {
            // A clientKey from affInfo takes precedence. When it is empty, the key is read from the
            // app through AppLovinSdkUtils.retrieveSdkKey.
            String sdkKey = affInfo.clientKey;
            if (TextUtils.isEmpty(sdkKey)) {
                sdkKey = AppLovinSdkUtils.retrieveSdkKey(context);
            }
            sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
        }

        if (sdk != null) {
            // The dialog and its listeners are built once; later loads reuse them and only request
            // a new ad.
            if (dialog == null) {
                dialog = AppLovinInterstitialAd.create(sdk, context);
                // Open and close come from the dialog's display events, so they fire only for ads
                // rendered through this dialog.
                dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });

                dialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
            }

            // A non-empty slotId is used as the zone id; an empty one falls back to loadNextAd for
            // AppLovinAdSize.INTERSTITIAL. Both branches handle the result the same way.
            String zoneId = affInfo.slotId;
            if (TextUtils.isEmpty(zoneId)) {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                        new AppLovinAdLoadListener() {

                            @Override
                            public void adReceived(AppLovinAd appLovinAd) {
                                // Storing the ad is what makes isReady true; show clears it.
                                ad = appLovinAd;
                                loadTime = System.currentTimeMillis();
                                if (loadCallback != null) {
                                    loadCallback.onLoaded(affInfo.getCacheKey());
                                }
                            }

                            @Override
                            public void failedToReceiveAd(int errorCode) {
                                if (loadCallback != null) {
                                    loadCallback.onError(affInfo.getCacheKey(),
                                            "ApplovinInterstitialAdapter failed " +
                                                    " with code: " + errorCode);
                                }
                            }
                        });
            } else {
                sdk.getAdService().loadNextAdForZoneId(zoneId,
                        new AppLovinAdLoadListener() {

                            @Override
                            public void adReceived(AppLovinAd appLovinAd) {
                                ad = appLovinAd;
                                loadTime = System.currentTimeMillis();
                                if (loadCallback != null) {
                                    loadCallback.onLoaded(affInfo.getCacheKey());
                                }
                            }

                            @Override
                            public void failedToReceiveAd(int errorCode) {
                                if (loadCallback != null) {
                                    loadCallback.onError(affInfo.getCacheKey(),
                                            "ApplovinInterstitialAdapter failed " +
                                                    " with code: " + errorCode);
                                }
                            }
                        });
            }
        } else {
            // Here the failure is reported through onError, unlike the affInfo guard above, which
            // returns silently.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(),
                        "ApplovinInterstitialAdapter failed " +
                                " with message: sdk is null");
            }
        }
    }

    /**
     * Ready means a dialog exists and an ad has been received and not yet shown.
     */
    @Override
    public boolean isReady() {
        return dialog != null && ad != null;
    }

    @Override
    public void show() {
        if (isReady()) {
            // The ad is cleared right after showAndRender, so a second show does nothing until the
            // next load delivers another ad.
            dialog.showAndRender(ad);
            ad = null;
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
}
