// Stand-in for the InMobi SDK: an interstitial that loads on the main thread unless its placement
// id is unset (not positive); show reports will display, displayed, then dismissed.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long placementId;
    private InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Readiness depends only on a positive placement id, not on InMobiSdk.init or a
                // network fill as in the SDK; an id of 0 fails with a NO_FILL status.
                ready = placementId > 0;
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onAdReceived(InMobiInterstitial.this);
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus("NO_FILL"));
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        // Nothing appears on screen: the three display events fire at once.
        ready = false;
        if (listener != null) {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            listener.onAdDismissed(this);
        }
    }
}
