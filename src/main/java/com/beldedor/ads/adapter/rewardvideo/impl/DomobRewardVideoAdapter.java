/*
 * Adapts Domob's DomobRewardedVideo to RewardVideoAdapter. load checks the publisher id, stores
 * the callback, then either reports loaded for a ready video or creates a new video object,
 * attaches videoListener and loads it. videoListener turns load, failure, start, click, reward and
 * close into the matching notify calls. show plays only a ready video, and destroy drops the video
 * so isReady turns false.
 */
package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Logger;

import cn.domob.android.ads.DomobRewardedVideo;

/**
 * Domob reward video with the publisher id affInfo.appId (one video per network). A fresh
 * DomobRewardedVideo is created for every load that is not already ready.
 */
public class DomobRewardVideoAdapter extends RewardVideoAdapter {

    private Context context;
    private DomobRewardedVideo rewardedVideo;
    private LoadCallback loadCallback;

    public static DomobRewardVideoAdapter newInstance(Context context) {
        return new DomobRewardVideoAdapter(context);
    }

    private DomobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetwork.DOMOB.getKey();
    }

    @Override
    public void load(LoadCallback callback) {
        // With no publisher id, the error is logged and load returns without calling the callback.
        if (null == affInfo || TextUtils.isEmpty(affInfo.appId)) {
            Logger.error("DomobRewardVideoAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
            return;
        }

        // Stored before branching because videoListener reads it when Domob reports later.
        loadCallback = callback;
        if (isReady()) {
            notifyLoaded(loadCallback);
        } else {
            // Every load that is not ready builds a new video object, replacing the reference held
            // before.
            rewardedVideo = new DomobRewardedVideo(context, affInfo.appId);
            rewardedVideo.setListener(videoListener);
            rewardedVideo.load();
        }
    }

    /**
     * One listener is attached to each video this adapter creates and always reports to the latest
     * callback.
     */
    private final DomobRewardedVideo.Listener videoListener = new DomobRewardedVideo.Listener() {
        @Override
        public void onVideoLoaded() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onVideoFailed(String error) {
            // Domob's error text is passed on unchanged as the failure reason.
            notifyLoadFailed(loadCallback, error);
        }

        @Override
        public void onVideoStart() {
            notifyOpened();
        }

        @Override
        public void onVideoClicked() {
            notifyClicked();
        }

        @Override
        public void onVideoRewarded() {
            // The reward comes from its own event, separately from close, so a closed video
            // without this event gets no reward.
            notifyRewarded();
        }

        @Override
        public void onVideoClosed() {
            notifyClosed();
        }
    };

    @Override
    public boolean isReady() {
        // False before the first load and after destroy, when no video object is held.
        return null != rewardedVideo && rewardedVideo.isReady();
    }

    @Override
    public void show() {
        // show is ignored unless a video is ready.
        if (!isReady()) {
            return;
        }

        rewardedVideo.show();
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; nothing is called on the Domob object.
        rewardedVideo = null;
    }
}
