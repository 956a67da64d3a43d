/*
 * Public rectangle banner for a placement, built on the rectangle wrapper; only the Activity
 * constructor also records that Activity as the SDK's current one.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.wrapper.banner.RectangleBannerAd;

public class BeldedorRectangleAd extends RectangleBannerAd{

    public BeldedorRectangleAd(Activity activity, String placementId){
        super(activity, placementId);
        BeldedorAdsSdk.setActivity(activity);
    }

    @Deprecated
    public BeldedorRectangleAd(Context context, String placementId) {
        super(context,placementId);
    }
}
