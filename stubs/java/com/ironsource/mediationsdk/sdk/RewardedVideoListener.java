// Stand-in for the IronSource SDK: rewarded video events.
package com.ironsource.mediationsdk.sdk;

public interface RewardedVideoListener {

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClicked();

    /**
     * No Placement argument here, unlike IronSource's, which passes the rewarded placement.
     */
    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClosed();
}
