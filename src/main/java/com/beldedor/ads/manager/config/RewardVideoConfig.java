/*
 * Rewarded-video placement settings: requests use the Parallel strategy and the REWARDVIDEO
 * format, and the class adds a play duration, a skippable flag and a show flag.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory.LoadStrategy;

/**
 * Class desc: 对象
 */
public class RewardVideoConfig extends AdConfig {
    private long playDuration;
    private boolean skippable;
    /**
     * Unlike the other flags it starts true, so isShowAd returns true until setShowAd(false) is
     * called.
     */
    private boolean showAd = true;

    @Override
    public LoadStrategy getStrategy() {
        return LoadStrategy.Parallel;
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.REWARDVIDEO;
    }


    public long getPlayDuration() {
        return playDuration;
    }


    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}
