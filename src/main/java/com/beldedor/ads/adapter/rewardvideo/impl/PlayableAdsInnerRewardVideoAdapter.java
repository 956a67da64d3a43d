package com.beldedor.ads.adapter.rewardvideo.impl;

import android.content.Context;

import com.beldedor.ads.adapter.network.AdNetwork;

/**
 * The maker's own promotion videos, served through the PlayableAds SDK under their own network
 * key; everything else is PlayableAdsRewardVideoAdapter's.
 */
public class PlayableAdsInnerRewardVideoAdapter extends PlayableAdsRewardVideoAdapter {

    public static PlayableAdsInnerRewardVideoAdapter newInstance(Context context) {
        return new PlayableAdsInnerRewardVideoAdapter(context);
    }

    private PlayableAdsInnerRewardVideoAdapter(Context context) {
        super(context);
    }

    /**
     * Only the network key differs. Ids still come from affInfo, so this type can be configured
     * with its own app id.
     */
    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS_INNER.getKey();
    }
}
