/*
 * Public interstitial ad for a placement, built on the interstitial wrapper; load and the listener
 * setter only pass through to it. The Activity constructor also records that Activity as the SDK's
 * current one, which the deprecated Context constructor does not do.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialDebugActivity;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialLoadCallback;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialWrapper;

public class BeldedorInterstitialAd extends BeldedorInterstitialWrapper {

    public BeldedorInterstitialAd(Activity activity, String placementId){
        super(activity, placementId);
        BeldedorAdsSdk.setActivity(activity);
    }

    @Deprecated
    public BeldedorInterstitialAd(Context context, String placementId){
        super(context, placementId);
    }

    @Override
    public void load(BeldedorInterstitialLoadCallback callback) {
        super.load(callback);
    }

    @Override
    public void setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener) {
        super.setBeldedorInterstitialAdListener(listener);
    }

    /**
     * Starts the debug screen from the given Activity, which must not be null.
     */
    public static void showInterstitialDebugActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BeldedorInterstitialDebugActivity.class));
    }

}
