/*
 * Loads one in-house ad through InnerAdRequest and shows it with InnerAdActivity. The app id,
 * placement id and listener should be set before load. load drops any earlier ad, keeps the first
 * ad of the result and reports onLoaded, or reports onError(ERROR_NO_AD) on failure. isReady is
 * true from a successful load until show. show hands the ad's label, description and click url to
 * the ad screen, passes the same listener on for displayed, clicked and dismissed, then forgets
 * the ad, so each load allows one show.
 */
package com.beldedor.ads.adapter.interstitial.inner;

import android.content.Context;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.request.InnerAdRequest;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Logger;

import java.util.ArrayList;

/**
 * An in-house interstitial: the first ad the maker's server has for the app id and placement,
 * shown by InnerAdActivity.
 */
public class InnerInterstitial {

    /**
     * The only code this class ever passes to onError; every load failure is reported with it.
     */
    public static final int ERROR_NO_AD = 1;

    private Context context;
    private String appId;
    private String placementId;
    private InnerInterstitialListener listener;
    private AffInfo ad;

    public InnerInterstitial(Context context) {
        this.context = context;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(InnerInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Cleared first so isReady stays false while the request is running.
        ad = null;
        InnerAdRequest.fetch(appId, placementId, AdFormat.INTERSTITIAL, new Callback<ArrayList<AffInfo>>() {
            @Override
            public void onSuccess(ArrayList<AffInfo> ads) {
                // Only the first ad of the list is kept; the rest are ignored.
                ad = ads.get(0);
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onFailed(Exception e) {
                Logger.debug("InnerInterstitial load failed: " + e.getMessage());
                if (listener != null) {
                    listener.onError(ERROR_NO_AD);
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * Shows the loaded ad once; the request id goes to the log with it.
     */
    public void show(String requestId) {
        // Nothing happens when no ad is held: not loaded yet, the load failed, or the ad was
        // already shown.
        if (ad == null) {
            return;
        }
        Logger.debug("InnerInterstitial show " + ad + " for request " + requestId);
        // The action is null, so the ad screen keeps its default button label.
        InnerAdActivity.show(context, ad.label, ad.description, null, ad.clickUrl, listener);
        // Forgotten right after starting the screen, so a repeated show does nothing until the
        // next load.
        ad = null;
    }

    public void destroy() {
        // A request still in flight can still set ad afterwards, but with the listener gone it
        // reports to no one.
        ad = null;
        listener = null;
    }
}
