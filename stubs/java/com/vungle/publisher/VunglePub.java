// Stand-in for the Vungle SDK: only what the adapters call. A load succeeds on the main thread
// unless the placement id is empty; playAd reports the start, then a completed view.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class VunglePub {

    public interface EventListener {

        void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);

        void onAdStart(String placementId);

        void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);
    }

    private static final Set<String> playable = new HashSet<String>();

    /**
     * Does nothing, unlike Vungle's init, which starts the SDK; loads here succeed without it.
     */
    public static void init(Context context, String appId) {
    }

    public static void loadAd(final String placementId, final EventListener eventListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(placementId)) {
                    playable.add(placementId);
                }
                eventListener.onAdAvailabilityUpdate(placementId, playable.contains(placementId));
            }
        });
    }

    public static boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public static void playAd(String placementId, EventListener eventListener) {
        if (playable.remove(placementId)) {
            eventListener.onAdStart(placementId);
            eventListener.onAdEnd(placementId, true, false);
        }
    }
}
