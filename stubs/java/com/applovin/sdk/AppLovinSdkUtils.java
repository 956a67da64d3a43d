// Stand-in for the AppLovin SDK: the app-level SDK key lookup (the stand-in knows none).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    /**
     * This stub always returns null; AppLovin reads the key from the app's manifest.
     */
    public static String retrieveSdkKey(Context context) {
        return null;
    }
}
