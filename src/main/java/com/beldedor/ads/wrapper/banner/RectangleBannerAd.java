/*
 * A rectangle-format banner. It only tells BannerAd to use AdFormat.RECTANGLE, which selects the
 * rectangle config key, load delay and adapter type; everything else is inherited.
 */
package com.beldedor.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.network.AdFormat;

public class RectangleBannerAd extends BannerAd {

    public RectangleBannerAd(Activity activity, String placement) {
        super(activity, placement);
    }

    @Deprecated
    public RectangleBannerAd(Context context, String placement) {
        super(context, placement);
    }

    @Override
    public AdFormat getAdType() {
        return AdFormat.RECTANGLE;
    }
}
