package com.beldedor.ads.adapter.banner;

/**
 * Click events a banner adapter reports to the banner placement that shows it.
 */
public interface BannerListener {

    /**
     * AdmobBannerAdapter fires this when the ad leaves the application, not on the tap itself.
     */
    void onClicked();
}
