/*
 * Creates a fresh AdView on each load and maps Google's load, failure and leave-application events
 * onto the base class's load callback and banner listener.
 */
package com.beldedor.ads.adapter.banner.adapter;

import android.content.Context;
import android.view.View;

import com.beldedor.ads.adapter.network.AdFormat;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner adapter over the Google Mobile Ads AdView: a standard banner, or a medium rectangle for
 * rectangle placements. Each load builds a new view with the current ad unit id.
 */
public class AdmobBannerAdapter extends BannerAdapter {
    private final Context context;
    private AdView adView;

    public AdmobBannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void load() {
        // Destroys the previous view first, so a reload never leaves an old AdView alive.
        destroy();
        adView = new AdView(context);
        // Any type other than RECTANGLE, including an unset null, gives the standard banner size.
        adView.setAdSize(adType == AdFormat.RECTANGLE ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        // affInfo must be set before load, otherwise this dereference throws.
        adView.setAdUnitId(affInfo.placementId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (loadCallback != null) {
                    loadCallback.onError("AdmobBannerAdapter failed with code: " + errorCode);
                }
            }

            // Leaving the app is the only event reported as a click.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (bannerListener != null) {
                    bannerListener.onClicked();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View getView() {
        // Null before the first load and after destroy. During a load it returns the new view
        // before that view has loaded.
        return adView;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
