/*
 * Banner placement settings: requests use the Parallel load strategy and the BANNER format, with
 * everything else from AdConfig.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory.LoadStrategy;

/**
 * Class desc: 对象
 */
public class BannerConfig extends AdConfig {
    @Override
    public LoadStrategy getStrategy() {
        return LoadStrategy.Parallel;
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.BANNER;
    }
}
