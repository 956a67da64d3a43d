// Stand-in for the Centrixlink SDK: only what the adapters call. A load succeeds on the main
// thread unless the SDK was started with an empty app id; playAD reports show, reward, close.
package com.centrixlink.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Centrixlink {

    public interface AdEventListener {

        void onAdPlayabilityChanged(boolean playable);

        void onAdShow();

        void onAdClick();

        void onAdReward();

        void onAdClose();
    }

    private static String appId;
    private static boolean playable;

    public static void startWithAppID(Context context, String id) {
        appId = id;
    }

    public static void loadAd(final AdEventListener eventListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = !TextUtils.isEmpty(appId);
                eventListener.onAdPlayabilityChanged(playable);
            }
        });
    }

    public static boolean isAdPlayable() {
        return playable;
    }

    public static void playAD(AdEventListener eventListener) {
        if (playable) {
            playable = false;
            eventListener.onAdShow();
            eventListener.onAdReward();
            eventListener.onAdClose();
        }
    }
}
