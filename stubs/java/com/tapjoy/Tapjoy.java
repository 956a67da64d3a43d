// Stand-in for the Tapjoy SDK: only what the adapters call. A content request succeeds on the
// main thread unless the placement name is empty; showContent reports show, video complete,
// dismiss.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class Tapjoy {

    public interface TJPlacementListener {

        void onRequestSuccess(String placement);

        void onRequestFailure(String placement, String error);

        void onContentShow(String placement);

        void onClick(String placement);

        void onVideoComplete(String placement);

        void onContentDismiss(String placement);
    }

    private static final Set<String> ready = new HashSet<String>();

    /**
     * Does nothing in this stub, unlike Tapjoy's connect, which starts a session with the SDK key;
     * content requests here succeed without it.
     */
    public static void connect(Context context, String sdkKey) {
    }

    public static void requestContent(final String placement, final TJPlacementListener placementListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placement)) {
                    placementListener.onRequestFailure(placement, "empty placement");
                } else {
                    ready.add(placement);
                    placementListener.onRequestSuccess(placement);
                }
            }
        });
    }

    public static boolean isContentReady(String placement) {
        return ready.contains(placement);
    }

    public static void showContent(String placement, TJPlacementListener placementListener) {
        if (ready.remove(placement)) {
            placementListener.onContentShow(placement);
            placementListener.onVideoComplete(placement);
            placementListener.onContentDismiss(placement);
        }
    }
}
