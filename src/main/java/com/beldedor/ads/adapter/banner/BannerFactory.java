package com.beldedor.ads.adapter.banner;

import android.content.Context;

import com.beldedor.ads.adapter.banner.adapter.AdmobBannerAdapter;
import com.beldedor.ads.adapter.banner.adapter.BannerAdapter;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.helper.AdSdkSwitch;

/**
 * Builds banner adapters (banner and rectangle alike) from a network key. A disabled or unknown
 * network gives null.
 */
public class BannerFactory {

    public static BannerAdapter create(Context context, String network) {
        // Admob is the only banner network built here, so with its switch off every key gives
        // null.
        if (AdNetwork.ADMOB.getKey().equals(network) && AdSdkSwitch.isAdmobEnabled()) {
            return new AdmobBannerAdapter(context);
        }
        return null;
    }
}
