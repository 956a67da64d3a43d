/*
 * Maps a network key to a new interstitial adapter by testing it against the AdNetwork keys in a
 * fixed order. Every branch except the in-house one also checks that network's SDK switch. Any
 * adapter comes from that class's static create with the context passed through, and the result is
 * null when no branch matches. Callers must handle null and must not pass a null key, because
 * equals is called on it.
 */
package com.beldedor.ads.adapter.interstitial;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.interstitial.network.AdmobInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.ApplovinInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.BatmobiInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.ChartboostInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.DapInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.FacebookInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.FbnInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.GdtInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.InmobiInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.InnerInterstitialAdapter;
import com.beldedor.ads.adapter.interstitial.network.IronsourceInterstitialAdapter;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.adapter.network.AdapterFactory;
import com.beldedor.ads.helper.AdSdkSwitch;

/**
 * Builds interstitial adapters from a network key.
 */
public class InterstitialAdapterFactory extends AdapterFactory {
    @Override
    public AdAdapter createAdapter(Context context, String network) {
        // Each branch also requires that network's SDK switch (Fbn renders Facebook native ads, so
        // it needs the Facebook SDK; the in-house network needs none). A disabled or unknown network
        // falls through to null. Chartboost, Gdt and Ironsource also give null without an Activity.
        if (network.equals(AdNetwork.ADMOB.getKey()) && AdSdkSwitch.isAdmobEnabled()) {
            // The context goes through unchanged, and the adapter decides for itself what it needs
            // from it.
            return AdmobInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.APPLOVIN.getKey()) && AdSdkSwitch.isAppLovinEnabled()) {
            return ApplovinInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.BATMOBI.getKey()) && AdSdkSwitch.isBatmobiEnabled()) {
            return BatmobiInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.CHARTBOOST.getKey()) && AdSdkSwitch.isChartboostEnabled()) {
            return ChartboostInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.DAP.getKey()) && AdSdkSwitch.isDapEnabled()) {
            return DapInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.FACEBOOK.getKey()) && AdSdkSwitch.isFacebookEnabled()) {
            // Facebook and Fbn share one switch, so turning it off disables both networks.
            return FacebookInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.FBN.getKey()) && AdSdkSwitch.isFacebookEnabled()) {
            return FbnInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.GDT.getKey()) && AdSdkSwitch.isGdtEnabled()) {
            return GdtInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.INMOBI.getKey()) && AdSdkSwitch.isInmobiEnabled()) {
            return InmobiInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.INNER.getKey())) {
            return InnerInterstitialAdapter.create(context);
        } else if (network.equals(AdNetwork.IRONSOURCE.getKey()) && AdSdkSwitch.isIronSourceEnabled()) {
            return IronsourceInterstitialAdapter.create(context);
        }

        // Reached both for unknown keys and for known keys whose switch is off, and the caller
        // cannot tell these two cases apart.
        return null;
    }
}
