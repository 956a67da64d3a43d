/*
 * Interstitial placement settings: requests use the Parallel strategy and the INTERSTITIAL format.
 * On top of AdConfig it stores an ad unit id, an auto-close flag, and close and skip delays.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory.LoadStrategy;

/**
 * Class desc: 对象
 */
public class InterstitialConfig extends AdConfig {
    private String adUnitId;
    private long loadTimeout;
    private boolean autoClose;
    /**
     * The delays are plain longs with no unit or range check, and they stay 0 until set.
     */
    private long closeDelay;
    private long skipDelay;

    @Override
    public LoadStrategy getStrategy() {
        return LoadStrategy.Parallel;
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.INTERSTITIAL;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setLoadTimeout(long loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public long getCloseDelay() {
        return closeDelay;
    }

    public void setCloseDelay(long closeDelay) {
        this.closeDelay = closeDelay;
    }

    public long getSkipDelay() {
        return skipDelay;
    }

    public void setSkipDelay(long skipDelay) {
        this.skipDelay = skipDelay;
    }
}
