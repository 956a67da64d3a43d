package com.beldedor.ads.manager.strategy;

public class RequestStrategyFactory {

    public enum LoadStrategy {
        Parallel
    }
}
