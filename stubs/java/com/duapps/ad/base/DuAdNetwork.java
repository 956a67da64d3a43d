// Stand-in for the DU (duapps) ad SDK: SDK start (nothing to do here).
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    public static void init(Context context, String appId) {
    }
}
