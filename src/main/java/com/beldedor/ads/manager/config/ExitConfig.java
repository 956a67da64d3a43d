/*
 * Exit placement settings: requests use the Parallel load strategy and the EXIT format, with
 * everything else from AdConfig.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory.LoadStrategy;

/**
 * Class desc: 退出弹窗对象
 */
public class ExitConfig extends AdConfig {
    @Override
    public LoadStrategy getStrategy() {
        return LoadStrategy.Parallel;
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.EXIT;
    }
}
