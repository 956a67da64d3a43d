// Stand-in for the IronSource SDK: its version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    /**
     * Fixed text, unlike IronSource's, which gives its SDK version.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }
}
