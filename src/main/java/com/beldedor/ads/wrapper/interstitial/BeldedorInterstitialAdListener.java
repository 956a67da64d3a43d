package com.beldedor.ads.wrapper.interstitial;

/**
 * 类描述：插屏广告回调
 */
public interface BeldedorInterstitialAdListener {
    // 广告展示
    void onDisplayed();

    // 广告点击
    void onClicked();

    // 广告关闭
    void onClosed();
}
