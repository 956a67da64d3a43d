// Stand-in for the Google Mobile Ads SDK: the process-wide rewarded video. A load succeeds on the
// main thread unless the ad unit id is empty; show reports opened, started, rewarded, closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onRewardedVideoAdLoaded();
                } else {
                    adListener.onRewardedVideoAdFailedToLoad(1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * No video plays: opened, started, rewarded and closed fire at once, unlike the SDK, where the
     * reward follows a watched video and the close follows the user's dismissal.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onRewardedVideoAdOpened();
            adListener.onRewardedVideoStarted();
            adListener.onRewarded(new RewardItem());
            adListener.onRewardedVideoAdClosed();
        }
    }

    public void destroy(Context context) {
        destroy();
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
