/*
 * Wraps the Google Mobile Ads rewarded-video object as one process-wide adapter whose loading and
 * loaded flags are read across threads. load builds a request and posts the listener setup and
 * load call to the main thread. rewardListener updates the flags and reports to the most recent
 * LoadCallback and to the inherited listener. isReady asks the SDK directly on the UI thread and
 * otherwise relies on the loaded flag that the callbacks maintain.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;

    private RewardedVideoAd rewardedVideoAd;
    private boolean loaded = false;
    private boolean loading = false;
    private LoadCallback loadCallback;

    private static AdmobRewardVideoAdapter instance;

    /**
     * The context of the first caller is kept for the life of the process; contexts passed in
     * later calls are ignored.
     */
    public static AdmobRewardVideoAdapter getInstance(Context context) {
        if (null == instance) {
            synchronized (AdmobRewardVideoAdapter.class) {
                if (null == instance) {
                    instance = new AdmobRewardVideoAdapter(context);
                }
            }
        }

        return instance;
    }

    /**
     * Null until the first load creates the ad object, and again after destroy.
     */
    @Override
    public Object getAd() {
        return rewardedVideoAd;
    }

    @Override
    public boolean hasAd() {
        return getAd() != null;
    }

    private AdmobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo) {
            Logger.error("AdmobRewardVideoAdapter affInfo == null");
            return;
        }

        // unitId is required; a failed check returns without calling the callback.
        if (TextUtils.isEmpty(affInfo.unitId)) {
            Logger.error("AdmobRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // The callback is replaced even while a load is in flight, so the running request reports
        // to the newest caller.
        this.loadCallback = callback;

        // a request is already in flight
        if (loading) {
            return;
        }

        if (null == rewardedVideoAd) {
            // The ad object is bound to the SDK's application context rather than to the adapter's
            // own context.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BeldedorAdsSdk.getContext());
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("_noRefresh", true);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        final AdRequest adRequest = builder.build();

        // Both flags change before the task is posted, so a second load arriving before the task
        // runs is dropped by the loading check.
        loaded = false;
        loading = true;

        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Repeated because destroy can clear rewardedVideoAd between posting and
                    // running this task.
                    if (null == rewardedVideoAd) {
                        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BeldedorAdsSdk.getContext());
                    }
                    rewardedVideoAd.setRewardedVideoAdListener(rewardListener);
                    rewardedVideoAd.loadAd(affInfo.unitId, adRequest);
                } catch (Throwable ex) {
                    // Clearing loading lets a later load retry after the failure is reported.
                    loading = false;
                    if (null != loadCallback) {
                        loadCallback.onError(affInfo.getCacheKey(), "AdmobRewardVideoAdapter failed with throwable: " + ex.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        // The SDK's isLoaded is queried only on the UI thread; other threads fall back to the flag
        // set by the load callbacks.
        if (Helper.isUIThread()) {
            return null != rewardedVideoAd && rewardedVideoAd.isLoaded();
        }

        return null != rewardedVideoAd && loaded;
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        rewardedVideoAd.show();
    }

    @Override
    public void destroy() {
        // If destroy(Context) throws, the no-arg destroy is tried as a fallback, and any error
        // from it is swallowed. A load in flight gets no callback after destroy, so it no longer
        // counts as loading.
        loading = false;
        try {
            if (null != rewardedVideoAd) {
                // Uses the context captured when the single instance was created.
                rewardedVideoAd.destroy(context);
                rewardedVideoAd = null;
            }
        } catch (Throwable th) {
            try {
                if (null != rewardedVideoAd) {
                    rewardedVideoAd.destroy();
                    rewardedVideoAd = null;
                }
            } catch (Throwable th2) {

            }
        }
    }


    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            loadTime = System.currentTimeMillis();
            loaded = true;
            // Clearing loading lets the next load call start a new request.
            loading = false;
            if (null != loadCallback) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Opening uses up the ad, so loaded is cleared and isReady off the UI thread turns
            // false.
            loaded = false;
            if (null != listener) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            loaded = false;
            if (null != listener) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Reward the user.
            if (null != listener) {
                listener.onAdRewarded();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Leaving the application is reported to the listener as a click.
            if (null != listener) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Both flags are cleared so that isReady is false and the next load is not dropped as
            // in flight.
            loading = false;
            loaded = false;
            if (null != loadCallback) {
                loadCallback.onError(affInfo.getCacheKey(), "AdmobRewardVideoAdapter failed with code: " + errorCode);
            }
        }
    };
}
