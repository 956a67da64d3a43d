// Stand-in for the VK myTarget SDK: only what the adapters call. A load succeeds on the main
// thread unless the slot id is 0; show reports display, video completed, dismiss.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface InterstitialAdListener {

        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slotId == 0) {
                    listener.onNoAd("empty slot id", InterstitialAd.this);
                } else {
                    loaded = true;
                    listener.onLoad(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Shows nothing in this stub: onDisplay, onVideoCompleted and onDismiss all run at once inside
     * the call, unlike myTarget, which first opens the full-screen ad.
     */
    public void show() {
        if (loaded && listener != null) {
            loaded = false;
            listener.onDisplay(this);
            listener.onVideoCompleted(this);
            listener.onDismiss(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
