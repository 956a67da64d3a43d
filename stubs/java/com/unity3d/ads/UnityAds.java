// Stand-in for the Unity Ads SDK: only what the adapters call. A load succeeds on the main thread
// unless the placement id is empty; show reports the start, then a completed view.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {

    public interface IUnityAdsListener {

        void onUnityAdsAdLoaded(String placementId);

        void onUnityAdsFailedToLoad(String placementId, String message);

        void onUnityAdsShowStart(String placementId);

        void onUnityAdsShowClick(String placementId);

        void onUnityAdsShowComplete(String placementId, boolean completed);
    }

    private static final Set<String> loaded = new HashSet<String>();

    public static void initialize(Context context, String gameId) {
    }

    public static void load(final String placementId, final IUnityAdsListener adsListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    adsListener.onUnityAdsFailedToLoad(placementId, "empty placement id");
                } else {
                    loaded.add(placementId);
                    adsListener.onUnityAdsAdLoaded(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Plays nothing in this stub: it reports the start and a completed view at once, inside the
     * call, where Unity Ads shows the ad first.
     */
    public static void show(Context context, String placementId, IUnityAdsListener adsListener) {
        if (loaded.remove(placementId)) {
            adsListener.onUnityAdsShowStart(placementId);
            adsListener.onUnityAdsShowComplete(placementId, true);
        }
    }
}
