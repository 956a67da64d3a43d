// Stand-in for the AdColony SDK: a filled ad; show reports opened, a successful reward to the
// reward listener, then closed, once.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private AdColonyInterstitialListener adListener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener adListener) {
        this.adListener = adListener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown || adListener == null) {
            return false;
        }
        shown = true;
        adListener.onOpened(this);
        if (AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward(true));
        }
        adListener.onClosed(this);
        return true;
    }

    public boolean destroy() {
        adListener = null;
        return true;
    }
}
