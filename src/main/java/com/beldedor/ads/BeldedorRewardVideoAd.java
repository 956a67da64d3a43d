/*
 * Process-wide reward video ad, built on the video wrapper and created lazily by getInstance with
 * double-checked locking. Creating it records the Activity as the SDK's current one and starts a
 * preload right away; load and the listener setter pass straight through.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.content.Intent;

import com.beldedor.ads.wrapper.video.BeldedorRewardVideoDebugActivity;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoLoadCallback;
import com.beldedor.ads.wrapper.video.RewardVideoWrapper;

public class BeldedorRewardVideoAd extends RewardVideoWrapper {

    private static BeldedorRewardVideoAd sRewardVideoAd;


    protected BeldedorRewardVideoAd(Activity activity){
        super(activity);
        BeldedorAdsSdk.setActivity(activity);
        preloadAd();
    }

    /**
     * Only the first call's Activity is used and recorded; later calls return the same instance
     * without changing the current Activity.
     */
    public static BeldedorRewardVideoAd getInstance(Activity activity) {
        if (sRewardVideoAd == null) {
            synchronized (BeldedorRewardVideoAd.class) {
                if (sRewardVideoAd == null) {
                    sRewardVideoAd = new BeldedorRewardVideoAd(activity);
                }
            }
        }
        return sRewardVideoAd;
    }

    @Override
    public void load(BeldedorRewardVideoLoadCallback callback) {
        super.load(callback);
    }

    @Override
    public void setBeldedorVideoAdListener(BeldedorRewardVideoAdListener listener) {
        super.setBeldedorVideoAdListener(listener);
    }

    public static void showVideoDebugActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BeldedorRewardVideoDebugActivity.class));
    }


}
