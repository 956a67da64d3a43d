// Stand-in for the InMobi SDK: SDK start (nothing to do here) and its version.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    /**
     * Does nothing, unlike InMobi's init, which starts the SDK with the account id.
     */
    public static void init(Context context, String accountId) {
    }

    public static String getVersion() {
        return "stand-in";
    }
}
