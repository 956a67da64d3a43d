package com.beldedor.ads.adapter.interstitial.fbn;

import com.beldedor.ads.adapter.interstitial.inner.InnerInterstitialListener;

/**
 * Events of an Fbn interstitial: the same as an in-house interstitial's, whose ad screen it shares.
 */
public interface FbnInterstitialAdListener extends InnerInterstitialListener {
}
