// Stand-in for the Facebook Audience Network SDK: a rewarded video. A load succeeds on the main
// thread unless the placement id is empty; show reports impression, completion, close.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener adListener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (loaded) {
                    adListener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    adListener.onError(RewardedVideoAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * No video plays: impression, completion and close fire at once, unlike the SDK, which grants
     * completion only after the video is watched.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        adListener.onLoggingImpression(this);
        adListener.onRewardedVideoCompleted();
        adListener.onRewardedVideoClosed();
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
