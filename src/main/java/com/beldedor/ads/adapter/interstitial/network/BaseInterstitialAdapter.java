/*
 * Fixes the ad format to interstitial for every subclass, which supplies network-specific loading
 * and display.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdFormat;

public abstract class BaseInterstitialAdapter extends AdAdapter {

    @Override
    public AdFormat getAdType() {
        return AdFormat.INTERSTITIAL;
    }
}
