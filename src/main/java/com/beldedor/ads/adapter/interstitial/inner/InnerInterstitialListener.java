package com.beldedor.ads.adapter.interstitial.inner;

/**
 * Events of an in-house interstitial: its load, and its ad screen.
 */
public interface InnerInterstitialListener {

    /**
     * Both interstitials pass their ERROR_NO_AD here, whatever failed.
     */
    void onError(int errorCode);

    void onLoaded();

    void onDisplayed();

    void onDismissed();

    void onClicked();
}
