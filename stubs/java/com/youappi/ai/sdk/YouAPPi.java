// Stand-in for the YouAPPi SDK: only what the adapters call. A load succeeds on the main thread
// unless the ad unit id is empty; show reports start, reward, end.
package com.youappi.ai.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class YouAPPi {

    public interface RewardedVideoListener {

        void onLoadSuccess(String adUnitId);

        void onLoadFailure(String adUnitId, String error);

        void onAdStarted(String adUnitId);

        void onAdClick(String adUnitId);

        void onRewarded(String adUnitId);

        void onAdEnded(String adUnitId);
    }

    private static final Set<String> available = new HashSet<String>();

    public static void init(Context context, String accessToken) {
    }

    public static void loadRewardedVideo(final String adUnitId, final RewardedVideoListener videoListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    videoListener.onLoadFailure(adUnitId, "empty ad unit id");
                } else {
                    available.add(adUnitId);
                    videoListener.onLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable(String adUnitId) {
        return available.contains(adUnitId);
    }

    /**
     * Shows no video in this stub: start, reward and end come synchronously within the call,
     * unlike the SDK, which plays it first.
     */
    public static void showRewardedVideo(String adUnitId, RewardedVideoListener videoListener) {
        if (available.remove(adUnitId)) {
            videoListener.onAdStarted(adUnitId);
            videoListener.onRewarded(adUnitId);
            videoListener.onAdEnded(adUnitId);
        }
    }

    /**
     * A fixed text in this stub, not the SDK's real version.
     */
    public static String getVersionStr() {
        return "stand-in";
    }
}
