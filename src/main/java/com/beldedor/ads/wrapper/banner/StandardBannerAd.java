/*
 * A standard banner. It only tells BannerAd to use AdFormat.BANNER, which selects the banner
 * config key, load delay and adapter type; everything else is inherited.
 */
package com.beldedor.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.network.AdFormat;

public class StandardBannerAd extends BannerAd {

    public StandardBannerAd(Activity activity, String placement) {
        super(activity, placement);
    }

    @Deprecated
    public StandardBannerAd(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.BANNER;
    }
}
