package com.beldedor.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    /**
     * True when the Hola analytics SDK is present; then events go to it instead of this channel.
     */
    public static boolean analysisSdkExists() {
        try {
            Class.forName("com.hola.sdk.HolaAnalysis");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }
}
