package com.beldedor.ads;

import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.load.LoadCallback;

/**
 * Contract every ad network adapter implements so loading, readiness checks and display stay
 * uniform across networks.
 */
public interface AdAdapter {

    String getType();

    AdFormat getAdType();

    void load(LoadCallback callback);

    boolean isReady();

    void show();

    void destroy();

    void recycleForPreload();

    void restoreForPreload();
}
