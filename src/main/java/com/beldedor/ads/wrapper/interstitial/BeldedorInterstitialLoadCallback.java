/*
 * Reports an interstitial load result: the ad id, or a failure message.
 */
package com.beldedor.ads.wrapper.interstitial;

public interface BeldedorInterstitialLoadCallback {
    void onLoadSuccessed(String adId);

    void onLoadFailed(String msg);
}
