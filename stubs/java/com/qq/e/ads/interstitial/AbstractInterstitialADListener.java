// Stand-in for the GDT (Tencent) ad SDK: interstitial callbacks.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADOpened();

    public abstract void onADClicked();

    public abstract void onADClosed();

    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();
}
