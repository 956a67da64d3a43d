// Stand-in for the AdColony SDK: the reward callback set with AdColony.setRewardListener.
package com.adcolony.sdk;

public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}
