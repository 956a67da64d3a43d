// Stand-in for the Batmobi SDK: a loaded interstitial; show reports showed, then closed.
package com.batmobi;

public class BatInterstitialAd {

    private IAdListener listener;
    private boolean loaded = true;

    BatInterstitialAd(IAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onAdShowed();
        listener.onAdClosed();
    }

    public void onDestory() {
        loaded = false;
    }
}
