/*
 * Bridges the game side's rewarded-video calls to the SDK's single rewarded-video object. That
 * object is obtained on first use from the current game activity and is given one listener, which
 * turns each playback event into a named message for the proxy callback. Load results go through a
 * separate callback passed with each setLoadCallback call. Events are tagged with the areaId of
 * the most recent show, not of the object. setGameActivity must come first; until then every call
 * does nothing or reports not ready.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.BeldedorRewardVideoAd;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoAdListener;
import com.beldedor.ads.wrapper.video.BeldedorRewardVideoLoadCallback;

import java.lang.ref.WeakReference;

public class BeldedorAdSDKUnityVideoImpl {

    private static BeldedorAdSDKUnityVideoImpl instance;

    private static final String Function_Reward_DidLoadSuccess = "reward_didloadsuccess";
    private static final String Function_Reward_DidLoadFail = "reward_didloadfail";
    private static final String Function_Reward_DidOpen = "reward_didopen";
    private static final String Function_Reward_DidClick = "reward_didclick";
    private static final String Function_Reward_DidClose = "reward_didclose";
    private static final String Function_Reward_DidGiven = "reward_didgiven";
    private static final String Function_Reward_DidAbandon = "reward_didabandon";

    private WeakReference<Activity> mGameActivity;

    private PolyProxyCallback polyProxyCallback;

    /**
     * Created once and then kept, even if the game activity changes later. Afterwards the activity
     * only decides whether the null check in getRewardVideoAd passes.
     */
    private BeldedorRewardVideoAd mRewardVideoAd;

    /**
     * areaId of the last show(), reported as cpadsid with the events of that show.
     */
    private String mAreaId = "";

    protected static BeldedorAdSDKUnityVideoImpl getInstance() {
        synchronized (BeldedorAdSDKUnityVideoImpl.class) {
            if (instance == null) instance = new BeldedorAdSDKUnityVideoImpl();
        }
        return instance;
    }

    protected void setGameActivity(Activity gameActivity) {
        if (mGameActivity != null) mGameActivity.clear();
        mGameActivity = new WeakReference<>(gameActivity);
    }

    protected void setPolyProxyCallback(PolyProxyCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }

    /**
     * The rewarded-video singleton, created on first use with the one listener that forwards its
     * events to Unity; null while there is no game activity.
     */
    private synchronized BeldedorRewardVideoAd getRewardVideoAd() {
        // The activity check runs before the cache check, so null is returned with no live
        // activity even when the ad already exists.
        if (mGameActivity == null || mGameActivity.get() == null) return null;
        if (mRewardVideoAd == null) {
            PolyProxy.unityLogi("video ====>", "create reward video");
            mRewardVideoAd = BeldedorRewardVideoAd.getInstance(mGameActivity.get());
            // Attached only at creation, so repeated calls never add the listener twice.
            mRewardVideoAd.setBeldedorVideoAdListener(videoAdListener);
        }
        return mRewardVideoAd;
    }

    protected boolean isReady() {
        BeldedorRewardVideoAd rewardVideoAd = getRewardVideoAd();
        boolean ready = rewardVideoAd != null && rewardVideoAd.isReady();
        PolyProxy.unityLogi("video ====>", "isReady: " + ready);
        return ready;
    }

    protected void show(String areaId) {
        BeldedorRewardVideoAd rewardVideoAd = getRewardVideoAd();
        PolyProxy.unityLogi("video ====>", "show at:" + areaId);
        if (rewardVideoAd == null) return;
        // Recorded before show, so display events fired during show already carry this areaId. A
        // second show before the first one closes retags the first show's later events with the
        // new areaId.
        mAreaId = areaId;
        rewardVideoAd.show(areaId);
    }

    /**
     * Each call starts a load with its own callback. Load results carry an empty cpadsid because
     * no areaId is known at load time.
     */
    protected void setLoadCallback() {
        BeldedorRewardVideoAd rewardVideoAd = getRewardVideoAd();
        if (rewardVideoAd == null) return;
        PolyProxy.unityLogi("video ====>", "setLoadCallback");
        rewardVideoAd.load(new BeldedorRewardVideoLoadCallback() {
            @Override
            public void onLoadSuccessed() {
                sendMessage(Function_Reward_DidLoadSuccess, "Reward Video Ad onLoadSuccessed()", "");
            }

            @Override
            public void onLoadFailed() {
                sendMessage(Function_Reward_DidLoadFail, "Reward Video Ad onLoadFailed()", "");
            }
        });
    }

    /**
     * All messages pass through here, so a missing proxy callback drops them instead of throwing.
     */
    private void sendMessage(String functionName, String functionParam, String cpadsid) {
        if (polyProxyCallback != null)
            polyProxyCallback.invokeUnitySendMessage(functionName, functionParam, cpadsid);
    }

    /**
     * As a field initializer it exists before any instance method runs, so getRewardVideoAd never
     * attaches a null listener.
     */
    private BeldedorRewardVideoAdListener videoAdListener = new BeldedorRewardVideoAdListener() {
        @Override
        public void onVideoAdDisplayed() {
            sendMessage(Function_Reward_DidOpen, "Reward Video Ad onVideoAdDisplayed(), at:" + mAreaId, mAreaId);
        }

        @Override
        public void onVideoAdClosed() {
            sendMessage(Function_Reward_DidClose, "Reward Video Ad onVideoAdClosed(), at:" + mAreaId, mAreaId);
        }

        @Override
        public void onVideoAdClicked() {
            sendMessage(Function_Reward_DidClick, "Reward Video Ad onVideoAdClicked(), at:" + mAreaId, mAreaId);
        }

        @Override
        public void onVideoAdReward() {
            sendMessage(Function_Reward_DidGiven, "Reward Video Ad onVideoAdReward(), at:" + mAreaId, mAreaId);
        }

        @Override
        public void onVideoAdDontReward(String reason) {
            // The reason is embedded in the message: reason "skipped" at areaId "a1" gives "Reward
            // Video Ad onVideoAdDontReward(skipped), at:a1".
            sendMessage(Function_Reward_DidAbandon, "Reward Video Ad onVideoAdDontReward(" + reason + "), at:" + mAreaId, mAreaId);
        }
    };
}
