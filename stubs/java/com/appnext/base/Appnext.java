// Stand-in for the Appnext SDK: only what the adapters call.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    /**
     * Does nothing in this stub, unlike Appnext's own init.
     */
    public static void init(Context context) {
    }
}
