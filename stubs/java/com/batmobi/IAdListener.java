// Stand-in for the Batmobi SDK: ad callbacks.
package com.batmobi;

public interface IAdListener {

    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClosed();

    void onAdClicked();
}
