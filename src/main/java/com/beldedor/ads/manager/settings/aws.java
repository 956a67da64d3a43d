/*
 * Holds five static strings assigned elsewhere; va() returns true only when every one of them is
 * non-null and non-empty.
 */
package com.beldedor.ads.manager.settings;

import android.text.TextUtils;

public class aws {
    public static String bu;
    public static String pa;
    public static String k;
    public static String po;
    public static String si;

    public static boolean va(){
        return !TextUtils.isEmpty(bu)
                && !TextUtils.isEmpty(pa)
                && !TextUtils.isEmpty(k)
                && !TextUtils.isEmpty(po)
                && !TextUtils.isEmpty(si);
    }
}
