/*
 * Maps each ad network to the string key used in configuration; AffInfo.network holds such a key,
 * and the factories and cache-key logic compare it with getKey() rather than with the enum name.
 */
package com.beldedor.ads.adapter.network;

public enum AdNetwork {

    PLAYABLEADS_INNER("playable_inner_promotion"),
    PLAYABLEADS("playableads"),
    VK("vk"),
    DAP("dap"),
    NEND("nend"),

    APPLOVIN("applovin"),
    CHARTBOOST("chartboost"),

    TAPJOY("tapjoy"),

    FACEBOOK("facebook"),
    ADMOB("admob"),
    IRONSOURCE("ironsource"),
    YOUAPPI("youappi"),

    ADMOB_R("admob_reward_interstitial"),
    FACEBOOK_R("fb_reward_interstitial"),
    IRONSOURCE_R("ironsource_reward_interstitial"),
    YOUAPPI_R("youappi_reward_interstitial"),

    ADCOLONY("adcolony"),
    APPNEXT("appnext"),
    DOMOB("domob"),
    MAIO("maio"),
    ONEWAY("oneway"),
    CENTRIXLINK("centrixlink"),
    MOBVISTA("mobvista"),
    VUNGLE("vungle"),
    UNITY("unity"),
    FBN("fbn"),
    INNER("inner"),
    BATMOBI("batmobi"),
    INMOBI("inmobi"),
    GDT("gdt"),

    EXIT_INNER_SINGLE("exit_inner_single"),
    EXIT_INNER_LIST("exit_inner_list");


    /**
     * Keys are matched with String.equals, so the configured network string must be identical to
     * one of these, case included.
     */
    private String key;

    AdNetwork (String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
