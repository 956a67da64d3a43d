package com.beldedor.ads.manager.strategy;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.manager.config.AdConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStrategyFactory {

    public enum LoadStrategy {
        Parallel
    }

    /**
     * One strategy per placement key (format + "_" + placement), kept across calls; the config is
     * set again on each call. A null config gives null.
     */
    private static final Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends AdAdapter> RequestStrategy<T> create(AdConfig config) {
        if (config == null) {
            return null;
        }
        String key = config.getAdType() + "_" + config.getPlacementId();
        RequestStrategy strategy = strategies.get(key);
        if (strategy == null) {
            strategy = new ParallelRequestStrategy();
            strategies.put(key, strategy);
        }
        strategy.setConfigItem(config);
        return strategy;
    }
}
