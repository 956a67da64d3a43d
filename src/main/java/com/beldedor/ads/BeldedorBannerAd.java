/*
 * Public standard banner for a placement, built on the banner wrapper; only the Activity
 * constructor also records that Activity as the SDK's current one.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.wrapper.banner.StandardBannerAd;

public class BeldedorBannerAd extends StandardBannerAd{

    public BeldedorBannerAd(Activity activity, String placementId){
        super(activity, placementId);
        BeldedorAdsSdk.setActivity(activity);
    }

    @Deprecated
    public BeldedorBannerAd(Context context, String placementId){
        super(context, placementId);
    }
}
