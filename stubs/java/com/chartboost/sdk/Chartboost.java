// Stand-in for the Chartboost SDK: only what the adapters call (rewarded video part). Caching
// succeeds on the main thread unless Chartboost was started with an empty app id or signature;
// show reports display, completion, close.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static ChartboostDelegate delegate;
    private static boolean started;
    private static final Set<String> rewardedVideos = new HashSet<String>();

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
    }

    public static void cacheRewardedVideo(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    rewardedVideos.add(location);
                    delegate.didCacheRewardedVideo(location);
                } else {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (rewardedVideos.remove(location)) {
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
        }
    }
}
