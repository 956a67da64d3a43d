// Stand-in for the AppLovin SDK: loads an ad on the main thread unless the SDK key (or the zone id
// asked for) is empty.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(!TextUtils.isEmpty(sdkKey), listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(!TextUtils.isEmpty(sdkKey) && !TextUtils.isEmpty(zoneId), listener);
    }

    private void load(final boolean ok, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.adReceived(new AppLovinAd());
                } else {
                    listener.failedToReceiveAd(204); // no fill
                }
            }
        });
    }
}
