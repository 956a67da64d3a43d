/*
 * Contract for per-placement loading: bind a config, load now or preload later, peek a ready
 * adapter, and clean up once it is shown.
 */
package com.beldedor.ads.manager.strategy;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.manager.config.AdConfig;

public interface RequestStrategy<T extends AdAdapter> {
    void setConfigItem(AdConfig configItem);
    T peek(Context context, String platform, boolean reload);
    void load(Context context);
    void preload(Context context);
    void doAfterAdapterShowed(T adapter, String exceptKey);
}
