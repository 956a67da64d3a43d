package com.beldedor.ads.wrapper.video;

/**
 * 激励视频广告加载结果回调.
 */
public interface BeldedorRewardVideoLoadCallback {

    /**
     * 加载成功
     */
    void onLoadSuccessed();

    /**
     * 加载失败
     */
    void onLoadFailed();
}
