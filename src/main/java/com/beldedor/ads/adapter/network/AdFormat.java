/*
 * Lists the ad formats that select adapter factories and cache-key rules.
 */
package com.beldedor.ads.adapter.network;

public enum AdFormat {

    BANNER,
    RECTANGLE,

    REWARDVIDEO,

    INTERSTITIAL,
    EXIT,

    ICON,

}
