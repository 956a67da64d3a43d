/*
 * Loads and shows Appnext rewarded videos for the subSlotId placement. load reports an ad that is
 * already loaded at once. Otherwise it initializes the SDK once per process, replaces the
 * RewardedVideo with a fresh one wired to this adapter's callbacks, and starts loading. Load
 * results go to the most recent LoadCallback and playback events to the inherited listener, with
 * the end of the video counted as the reward.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

public class AppnextRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private RewardedVideo rewardedVideo;

    private LoadCallback loadCallback;

    /**
     * Static, so Appnext.init runs once across all instances of this adapter.
     */
    private static boolean initialized = false;

    public static AppnextRewardVideoAdapter newInstance(Context context) {
        return new AppnextRewardVideoAdapter(context);
    }

    private AppnextRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.APPNEXT.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        if (null == affInfo) {
            Logger.error("AppNextRewardVideoAdapter affInfo == null");
            return;
        }

        // subSlotId is required; a failed check logs and returns without calling the callback.
        if (TextUtils.isEmpty(affInfo.subSlotId)) {
            Logger.error("AppNextRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before either branch, so both the immediate report and the later adLoaded or
        // adError callbacks reach this caller.
        loadCallback = callback;

        // A cached ad is reported as loaded at once, with loadTime refreshed.
        if (isReady()) {
            loadTime = System.currentTimeMillis();
            if (null != loadCallback) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        } else {
            if (!initialized) {
                Appnext.init(context);
                initialized = true;
            }

            // The previous RewardedVideo is destroyed before it is replaced.
            destroy();
            createRewardedVideo();
            rewardedVideo.loadAd();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    private void createRewardedVideo() {
        // The callbacks read affInfo when they fire, so the cache key they report reflects affInfo
        // at that moment.
        rewardedVideo = new RewardedVideo(context, affInfo.subSlotId );
        rewardedVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                loadTime = System.currentTimeMillis();
                if (null != loadCallback) {
                    loadCallback.onLoaded(affInfo.getCacheKey());
                }
            }
        });

        rewardedVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                if (null != loadCallback) {
                    loadCallback.onError(affInfo.getCacheKey(), "AppNextRewardVideoAdapter failed with message: " + error);
                }
            }
        });

        rewardedVideo.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
                if (null != listener) {
                    listener.onAdOpened();

                }
            }
        });

        rewardedVideo.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
                if (null != listener) {
                    listener.onAdClicked();
                }
            }
        });

        // A video played to its end is Appnext's reward event.
        rewardedVideo.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                if (null != listener) {
                    listener.onAdRewarded();
                }
            }
        });

        rewardedVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                if (null != listener) {
                    listener.onAdClosed();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Ready only while a RewardedVideo exists and Appnext reports its ad as loaded.
        return null != rewardedVideo && rewardedVideo.isAdLoaded();
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        rewardedVideo.showAd();
    }

    @Override
    public void destroy() {
        if (null != rewardedVideo) {
            rewardedVideo.destroy();
            // Clearing the field makes isReady false, so the next load builds a new RewardedVideo.
            rewardedVideo = null;
        }
    }
}
