/*
 * Callbacks an app sets to learn of banner clicks and displays.
 */
package com.beldedor.ads.wrapper.banner;

public interface BeldedorBannerAdListener {
    void onClicked();
    void onDisplayed();
}
