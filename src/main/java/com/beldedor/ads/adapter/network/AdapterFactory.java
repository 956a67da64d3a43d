/*
 * Picks an adapter factory by ad format; callers then ask that factory for an adapter by network
 * key.
 */
package com.beldedor.ads.adapter.network;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.exit.ExitAdapterFactory;
import com.beldedor.ads.adapter.interstitial.InterstitialAdapterFactory;
import com.beldedor.ads.adapter.rewardvideo.RewardVideoAdapterFactory;

public abstract class AdapterFactory {


    public abstract AdAdapter createAdapter(Context context, String network);

    /**
     * Only INTERSTITIAL, EXIT and REWARDVIDEO have factories; BANNER, RECTANGLE, ICON and a null
     * format all fall to the last branch and yield null, so callers must check the result.
     */
    public static AdapterFactory createFactory(AdFormat adFormat) {
        if (adFormat == AdFormat.INTERSTITIAL) {
            return new InterstitialAdapterFactory();
        }
        else if (adFormat == AdFormat.EXIT) {
            return new ExitAdapterFactory();
        } else if (adFormat == AdFormat.REWARDVIDEO) {
            return new RewardVideoAdapterFactory();
        } else {
            return null;
        }


    }
}
