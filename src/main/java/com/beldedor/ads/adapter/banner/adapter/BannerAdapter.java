package com.beldedor.ads.adapter.banner.adapter;

import android.view.View;

import com.beldedor.ads.adapter.banner.BannerListener;
import com.beldedor.ads.adapter.banner.BannerLoadCallback;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;

/**
 * One network's banner view for one placement. BannerAd sets it up, starts each load and adds the
 * view of the one it shows.
 */
public abstract class BannerAdapter {

    /**
     * Must be set before load, which reads the placement id from it.
     */
    protected AffInfo affInfo;
    protected AdFormat adType;
    protected BannerListener bannerListener;
    protected BannerLoadCallback loadCallback;

    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    /**
     * BANNER or RECTANGLE: decides the size of the view.
     */
    public void setAdType(AdFormat adType) {
        this.adType = adType;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    /**
     * May stay unset; the Admob adapter checks for null and drops the result.
     */
    public void setLoadCallback(BannerLoadCallback callback) {
        loadCallback = callback;
    }

    /**
     * Starts a load; the result goes to the load callback.
     */
    public abstract void load();

    /**
     * For the Admob adapter, null before the first load and after destroy.
     */
    public abstract View getView();

    public abstract void destroy();
}
