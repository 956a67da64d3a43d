package com.beldedor.ads;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.wrapper.exit.BeldedorExitWrapper;

public class BeldedorExitAd extends BeldedorExitWrapper {

    private static BeldedorExitAd sBeldedorExitAd;

    private BeldedorExitAd(Context context) {
        super(context);
    }


    /**
     * Double-checked lazy singleton. Only the context from the first call is used, and the field
     * is not volatile. An Activity it is given is recorded, so the exit dialog is shown on it.
     */
    public static BeldedorExitAd getInstance(Context context){
        if (context instanceof Activity) {
            BeldedorAdsSdk.setActivity((Activity) context);
        }
        if (sBeldedorExitAd == null){
            synchronized (BeldedorExitAd.class){
                if (sBeldedorExitAd == null){
                    sBeldedorExitAd = new BeldedorExitAd(context);
                }
            }
        }
        return sBeldedorExitAd;
    }

}
