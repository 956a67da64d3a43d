package com.beldedor.channel;

/**
 * Where the maker's servers are. Each URL is the base of the zone the SDK runs in, plus its path;
 * both bases are unset by default, which gives URLs starting with "null/" that the HTTP helpers
 * skip. An app (or a test) points the SDK at its servers by setting them.
 */
public class ChannelConfig {

    /**
     * Read each time a URL is built, so switching it changes only later requests.
     */
    public static boolean isForeign;
    public static String domesticBaseUrl;
    public static String foreignBaseUrl;

    private static String url(String path) {
        // A null base concatenates as "null", e.g. "null/track". HttpRequester and
        // HttpSender.sendData skip such URLs.
        return (isForeign ? foreignBaseUrl : domesticBaseUrl) + path;
    }

    public static String getTrackingUrl() {
        return url("/track");
    }

    public static String getKeyConfigUrl() {
        return url("/analysis/key_config");
    }

    public static String getUserIdUrl() {
        return url("/analysis/user_id");
    }

    public static String getUploadUrl() {
        return url("/analysis/upload");
    }

    public static String getInstallUrl() {
        return url("/analysis/install");
    }

    public static String getConfigUrl() {
        return url("/config");
    }

    public static String getAbtConfigUrl() {
        return url("/abt_config");
    }

    public static String getIpLocationUrl() {
        return url("/ip_location");
    }

    public static String getAuctionUrl() {
        return url("/auction");
    }

    public static String getInnerAdsUrl() {
        return url("/inner_ads");
    }

    public static String getAppStatusUrl() {
        return url("/app/status");
    }
}
