// Stand-in for the PlayableAds SDK: only what the adapters call. A request succeeds on the main
// thread unless the ad unit id is empty; presenting reports start, incentive, close.
package com.playableads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class PlayableAds {

    public interface PlayListener {

        void onLoadFinished();

        void onLoadFailed(String error);

        void onVideoStart();

        void onAdClicked();

        void playableAdsIncentive();

        void onAdClosed();
    }

    private static final Set<String> loaded = new HashSet<String>();

    public static void init(Context context, String appId) {
    }

    public static void requestPlayableAds(final String adUnitId, final PlayListener playListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    playListener.onLoadFailed("empty ad unit id");
                } else {
                    loaded.add(adUnitId);
                    playListener.onLoadFinished();
                }
            }
        });
    }

    public static boolean canPresentAd(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /**
     * Presents no ad in this stub: start, incentive and close are reported synchronously inside
     * the call, unlike the SDK, which plays the ad on screen first.
     */
    public static void presentPlayableAD(String adUnitId, PlayListener playListener) {
        if (loaded.remove(adUnitId)) {
            playListener.onVideoStart();
            playListener.playableAdsIncentive();
            playListener.onAdClosed();
        }
    }
}
