/*
 * Receives the result of a reward-video check: a URL on success, a reason string on failure.
 */
package com.beldedor.ads.adapter.video;

public interface RewardVideoAdCheckListener {

    void onSuccess(String url);

    void onFailed(String reason);
}
