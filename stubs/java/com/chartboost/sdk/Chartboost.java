// Stand-in for the Chartboost SDK: only what the adapters and the debug screens call. One static
// delegate; starting with a non-empty app id and signature reports didInitialize on the main
// thread. Caching an interstitial or a rewarded video succeeds on the main thread unless Chartboost
// was started with an empty app id or signature; showing a cached interstitial reports display,
// then close; a rewarded video reports display, completion, close.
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
    private static final Set<String> interstitials = new HashSet<String>();

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
        if (started) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.didInitialize();
                    }
                }
            });
        }
    }

    /**
     * Empty here, while the real SDK uses these lifecycle calls to follow the host activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    interstitials.add(location);
                }
                if (delegate == null) {
                    return;
                }
                if (started) {
                    delegate.didCacheInterstitial(location);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (interstitials.remove(location) && delegate != null) {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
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

    /**
     * Gives a fixed value here, not the real SDK's version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
