// Stand-in for the DU (duapps) ad SDK: an interstitial that loads on the main thread unless its
// placement id is unset (not positive); show reports presented, then dismissed.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public enum Type {
        SCREEN
    }

    private final int placementId;
    private AbsInterstitialListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, int placementId, Type type) {
        this.placementId = placementId;
    }

    public void setInterstitialListener(AbsInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId > 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdReceive();
                } else {
                    listener.onAdFail(1001); // no fill
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdPresent();
            listener.onAdDismissed();
        }
    }

    public void destory() {
        loaded = false;
        listener = null;
    }
}
