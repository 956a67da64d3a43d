// Stand-in for the AppLovin SDK: one SDK instance per SDK key, giving its ad service.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey) {
        adService = new AppLovinAdService(sdkKey);
    }

    /**
     * This stub makes a new instance on every call; AppLovin keeps one per SDK key.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
