package com.beldedor.ads.adapter.rewardvideo.impl;

/**
 * Process-wide state shared between adapters of different formats.
 */
public class AdapterFlags {

    /**
     * Set by the IronSource reward video adapter once it has initialised IronSource, so the
     * IronSource interstitial adapter skips its own init.
     */
    public static boolean ironSourceInitialized = false;
}
