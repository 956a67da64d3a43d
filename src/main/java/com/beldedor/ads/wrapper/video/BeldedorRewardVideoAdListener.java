package com.beldedor.ads.wrapper.video;

/**
 * A default  Interface to report video ad Event.
 *<p>
 * 视频类型广告事件进程汇报.
 */
public interface BeldedorRewardVideoAdListener {

    /**
     * Ad has been shown to user.
     *<p>
     * 广告已展示给用户
     */
    void onVideoAdDisplayed();


    /**
     * Ad has been closed by user.
     *<p>
     * 广告已被用户关闭
     */
    void onVideoAdClosed();

    /**
     * Ad has been clicked by user.
     *<p>
     * 广告已被用户点击
     */
    void onVideoAdClicked();

    /**
     * 用户应获得奖励
     */
    void onVideoAdReward();

    /**
     * 用户不获得奖励
     *
     * @param reason 不发奖励的原因
     */
    void onVideoAdDontReward(String reason);
}
