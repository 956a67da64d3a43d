package com.beldedor.ads.adapter;

/**
 * The events an adapter reports to the wrapper that shows it.
 */
public interface BaseAdListener {

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    /**
     * Reported apart from onAdClosed, so a close alone does not mean a reward.
     */
    void onAdRewarded();
}
