/*
 * Receives rewarded-video events: opened, rewarded, closed and clicked.
 */
package com.beldedor.ads.adapter.video;

public interface RewardVideoListener {

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdClick();
}
