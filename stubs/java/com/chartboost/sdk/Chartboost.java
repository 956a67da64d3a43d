// Stand-in for the Chartboost SDK: one static delegate; starting with a non-empty app id and
// signature reports didInitialize on the main thread; caching a location then succeeds on the main
// thread (it fails while the SDK has not started); showing a cached location reports displayed,
// then closed.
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
    private static final Set<String> cached = new HashSet<>();

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                started = true;
                if (delegate != null) {
                    delegate.didInitialize();
                }
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    cached.add(location);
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
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!cached.remove(location)) {
            return;
        }
        if (delegate != null) {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
