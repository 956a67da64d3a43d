/*
 * Receives interstitial events: click, display and close notifications.
 */
package com.beldedor.ads.adapter.interstitial;

public interface InterstitialListener {

    void onClicked();

    void onDisplayed();

    void onClosed();
}
