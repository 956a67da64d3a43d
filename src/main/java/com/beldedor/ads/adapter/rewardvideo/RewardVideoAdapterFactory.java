/*
 * Builds the rewarded-video adapter for a network key, each network gated by its AdSdkSwitch flag.
 * createAdapter compares the key with each network's key in turn and returns the first match whose
 * switch is on; a disabled or unlisted network yields null. AdapterFactory.createFactory returns
 * this factory for REWARDVIDEO. The adapters are built from the context alone, and their load
 * methods return early while affInfo is null, so the placement configuration must reach the
 * adapter before load.
 */
package com.beldedor.ads.adapter.rewardvideo;

import android.content.Context;

import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.adapter.network.AdapterFactory;
import com.beldedor.ads.adapter.rewardvideo.impl.AdColonyRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.AdmobRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.AppLovinRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.AppnextRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.CentrixlinkRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.ChartboostRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.DapRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.DomobRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.FacebookRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.IronSourceRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.MaioRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.MobvistaRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.NendRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.OnewayRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.PlayableAdsRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.PlayableAdsInnerRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.TapjoyRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.UnityRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.VkRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.VungleRewardVideoAdapter;
import com.beldedor.ads.adapter.rewardvideo.impl.YoappiRewardVideoAdapter;
import com.beldedor.ads.helper.AdSdkSwitch;

public class RewardVideoAdapterFactory extends AdapterFactory {
    @Override
    public AdAdapter createAdapter(Context context, String network) {
        // network must be non-null because equals is called on it. The keys are distinct, so
        // branch order does not change which adapter is chosen; a matching network whose switch is
        // off cannot match any later branch and ends at null.
        if (network.equals(AdNetwork.VUNGLE.getKey()) && AdSdkSwitch.isVungleEnabled()) {
            return VungleRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.MOBVISTA.getKey()) && AdSdkSwitch.isMobvistaEnabled()) {
            return MobvistaRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.APPNEXT.getKey()) && AdSdkSwitch.isAppnextEnabled()) {
            return AppnextRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.FACEBOOK.getKey()) && AdSdkSwitch.isFacebookEnabled()) {
            return FacebookRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.VK.getKey()) && AdSdkSwitch.isVkEnabled()) {
            return VkRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.YOUAPPI.getKey()) && AdSdkSwitch.isYoappiEnabled()) {
            return YoappiRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.TAPJOY.getKey()) && AdSdkSwitch.isTapjoyEnabled()) {
            return TapjoyRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.NEND.getKey()) && AdSdkSwitch.isNendEnabled()) {
            return NendRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.ADCOLONY.getKey()) && AdSdkSwitch.isAdColonyEnabled()) {
            // AdColony's newInstance returns null unless the context is an Activity, so this
            // branch can yield null even with the switch on.
            return AdColonyRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.APPLOVIN.getKey()) && AdSdkSwitch.isAppLovinEnabled()) {
            return AppLovinRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.UNITY.getKey()) && AdSdkSwitch.isUnityEnabled()) {
            return UnityRewardVideoAdapter.newInstance(context);
        }  else if (network.equals(AdNetwork.MAIO.getKey()) && AdSdkSwitch.isMaioEnabled()) {
            return MaioRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.ADMOB.getKey()) && AdSdkSwitch.isAdmobEnabled()) {
            // admob is served by a process-wide instance, so every admob reward-video request
            // shares one adapter and its load state, unlike AdColony and Appnext, which build a
            // new adapter per call.
            return AdmobRewardVideoAdapter.getInstance(context);
        } else if (network.equals(AdNetwork.IRONSOURCE.getKey()) && AdSdkSwitch.isIronSourceEnabled()) {
            return IronSourceRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.CHARTBOOST.getKey()) && AdSdkSwitch.isChartboostEnabled()) {
            return ChartboostRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.PLAYABLEADS.getKey()) && AdSdkSwitch.isPlayableAdsEnabled()) {
            return PlayableAdsRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.PLAYABLEADS_INNER.getKey()) && AdSdkSwitch.isPlayableAdsInnerEnabled()) {
            return PlayableAdsInnerRewardVideoAdapter.newInstance(context);
        }else if (network.equals(AdNetwork.DOMOB.getKey()) && AdSdkSwitch.isDomobEnabled()) {
            return DomobRewardVideoAdapter.newInstance(context);
        }else if (network.equals(AdNetwork.ONEWAY.getKey()) && AdSdkSwitch.isOnewayEnabled()) {
            return OnewayRewardVideoAdapter.newInstance(context);
        }else if (network.equals(AdNetwork.CENTRIXLINK.getKey()) && AdSdkSwitch.isCentrixlinkEnabled()) {
            return CentrixlinkRewardVideoAdapter.newInstance(context);
        } else if (network.equals(AdNetwork.DAP.getKey()) && AdSdkSwitch.isDapEnabled()) {
            return DapRewardVideoAdapter.newInstance(context);
        }

        // Reached for disabled networks and for keys with no branch here, such as
        // admob_reward_interstitial, fb_reward_interstitial, fbn or inner.
        return null;
    }
}
