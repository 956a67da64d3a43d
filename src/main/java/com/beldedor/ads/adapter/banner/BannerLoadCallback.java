package com.beldedor.ads.adapter.banner;

/**
 * Result of one banner load: exactly one of these per load.
 */
public interface BannerLoadCallback {

    void onLoaded();

    /**
     * The message carries the network's failure text, such as Admob's error code.
     */
    void onError(String message);
}
