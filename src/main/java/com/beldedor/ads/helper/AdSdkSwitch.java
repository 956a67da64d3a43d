/*
 * Reports which ad network SDKs are on the classpath by trying to load one class from each. Every
 * check runs Class.forName afresh with no cached result, so each call costs a class lookup. The
 * two SwitchOff methods are the negation of their enabled checks, and the in-house PlayableAds
 * check reuses the PlayableAds one.
 */
package com.beldedor.ads.helper;

/**
 * Which ad network SDKs the host app ships: a network is enabled when its SDK's entry class can
 * be loaded.
 */
public class AdSdkSwitch {

    /**
     * Catches Throwable rather than only ClassNotFoundException, so linkage errors and failures in
     * the class's static initializer, which Class.forName runs, also count as absent instead of
     * propagating.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True exactly when the Vungle class cannot be loaded.
     */
    public static boolean isVungleSwitchOff() {
        return !isVungleEnabled();
    }

    public static boolean isFacebookSwitchOff() {
        return !isFacebookEnabled();
    }

    public static boolean isVungleEnabled() {
        // Each check names one class of that SDK; if that exact class name cannot be found, the
        // whole network reports as absent.
        return hasClass("com.vungle.publisher.VunglePub");
    }

    public static boolean isMobvistaEnabled() {
        return hasClass("com.mobvista.msdk.out.MVRewardVideoHandler");
    }

    public static boolean isAppnextEnabled() {
        return hasClass("com.appnext.base.Appnext");
    }

    public static boolean isFacebookEnabled() {
        return hasClass("com.facebook.ads.InterstitialAd");
    }

    public static boolean isVkEnabled() {
        return hasClass("com.my.target.ads.InterstitialAd");
    }

    public static boolean isYoappiEnabled() {
        return hasClass("com.youappi.ai.sdk.YouAPPi");
    }

    public static boolean isTapjoyEnabled() {
        return hasClass("com.tapjoy.Tapjoy");
    }

    public static boolean isNendEnabled() {
        return hasClass("net.nend.android.NendAdRewardedVideo");
    }

    public static boolean isAdColonyEnabled() {
        return hasClass("com.adcolony.sdk.AdColony");
    }

    public static boolean isAppLovinEnabled() {
        return hasClass("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean isUnityEnabled() {
        return hasClass("com.unity3d.ads.UnityAds");
    }

    public static boolean isMaioEnabled() {
        return hasClass("jp.maio.sdk.android.MaioAds");
    }

    public static boolean isAdmobEnabled() {
        return hasClass("com.google.android.gms.ads.MobileAds");
    }

    public static boolean isIronSourceEnabled() {
        return hasClass("com.ironsource.mediationsdk.IronSource");
    }

    public static boolean isChartboostEnabled() {
        return hasClass("com.chartboost.sdk.Chartboost");
    }

    public static boolean isPlayableAdsEnabled() {
        return hasClass("com.playableads.PlayableAds");
    }

    /**
     * Gives the same answer as isPlayableAdsEnabled, since the in-house variant runs on the
     * PlayableAds SDK.
     */
    public static boolean isPlayableAdsInnerEnabled() {
        return isPlayableAdsEnabled();
    }

    public static boolean isDomobEnabled() {
        return hasClass("cn.domob.android.ads.DomobRewardedVideo");
    }

    public static boolean isOnewayEnabled() {
        return hasClass("mobi.oneway.sdk.OnewaySdk");
    }

    public static boolean isCentrixlinkEnabled() {
        return hasClass("com.centrixlink.SDK.Centrixlink");
    }

    public static boolean isDapEnabled() {
        return hasClass("com.duapps.ad.base.DuAdNetwork");
    }

    public static boolean isBatmobiEnabled() {
        return hasClass("com.batmobi.BatmobiLib");
    }

    public static boolean isGdtEnabled() {
        // Here the probe is the interstitial class rather than a general entry class, so this
        // network counts as present only when that class loads.
        return hasClass("com.qq.e.ads.interstitial.InterstitialAD");
    }

    public static boolean isInmobiEnabled() {
        return hasClass("com.inmobi.sdk.InMobiSdk");
    }
}
