/*
 * Loads the playad_ext_support native library once, when the class initializes, and exposes its
 * native entry points as static methods.
 */
package com.beldedor.playablead.ext;

import android.content.Context;

import java.util.Map;

/*
 * playad_ext_support 原生库的接口, isSoLoaded 表示库是否加载成功
 */
public class PlayableADCall {

    public static boolean isSoLoaded;

    static {
        try {
            System.loadLibrary("playad_ext_support");
            // Reached only when loading succeeds; any Throwable is swallowed, leaving this false.
            isSoLoaded = true;
        } catch (Throwable throwable) {
        }
    }

    public static native void notifyPlayAdLaunch(Context context);

    public static native void notifyPlayAdApply(String key);

    public static native String getPlayAdId(String data);

    public static native void notifyPlayAdCheck(Map<String, Object> params, Object caller);

    public static native String notifyCheckText(String data);


}
