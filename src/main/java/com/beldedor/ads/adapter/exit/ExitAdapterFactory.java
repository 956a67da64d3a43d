package com.beldedor.ads.adapter.exit;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.exit.network.InnerExitAdapter;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.adapter.network.AdapterFactory;

/**
 * Builds exit-ad adapters from a network key. Both exit networks are in-house, so no SDK switch
 * gates them; an unknown key gives null.
 */
public class ExitAdapterFactory extends AdapterFactory {
    @Override
    public AdAdapter createAdapter(Context context, String network) {
        // network must not be null. equals is called on it, so null throws instead of giving null.
        if (network.equals(AdNetwork.EXIT_INNER_SINGLE.getKey()) || network.equals(AdNetwork.EXIT_INNER_LIST.getKey())) {
            return InnerExitAdapter.create(context, network);
        }
        return null;
    }
}
