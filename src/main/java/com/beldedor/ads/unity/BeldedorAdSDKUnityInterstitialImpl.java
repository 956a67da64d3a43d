/*
 * Bridges the game side's interstitial calls to the SDK. One process-wide instance keeps one
 * interstitial per areaId, created on demand against the current game activity. It forwards each
 * ad's shown, clicked and closed events to the proxy callback, tagged with that areaId.
 * setGameActivity must run first, because every lookup returns null while no live activity is
 * held. setPolyProxyCallback may come later, since the listeners read the callback field only when
 * an event fires.
 */
package com.beldedor.ads.unity;

import android.app.Activity;

import com.beldedor.ads.BeldedorInterstitialAd;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeldedorAdSDKUnityInterstitialImpl {

    private static BeldedorAdSDKUnityInterstitialImpl instance;

    private static final String Function_Interstitial_DidShow = "interstitial_didshow";
    private static final String Function_Interstitial_DidClick = "interstitial_didclick";
    private static final String Function_Interstitial_DidClose = "interstitial_didclose";

    /**
     * 已创建的插屏, 以areaId为键
     */
    private Map<String, BeldedorInterstitialAd> mInterstitialAds = new ConcurrentHashMap<>(4);

    /**
     * Held weakly so this singleton does not keep an activity alive. Replacing it does not rebuild
     * ads already in mInterstitialAds; only areaIds seen afterwards are created with the new
     * activity.
     */
    private WeakReference<Activity> mGameActivity;

    private PolyProxyCallback polyProxyCallback;

    protected static BeldedorAdSDKUnityInterstitialImpl getInstance() {
        synchronized (BeldedorAdSDKUnityInterstitialImpl.class) {
            if (instance == null) instance = new BeldedorAdSDKUnityInterstitialImpl();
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
     * One ad per areaId, kept so its listener and loading state survive between calls; null
     * while there is no game activity.
     */
    private synchronized BeldedorInterstitialAd getInterstitialAd(String areaId) {
        // Checks the referent as well as the reference, because the activity may have been
        // collected after setGameActivity.
        if (mGameActivity == null || mGameActivity.get() == null) return null;
        BeldedorInterstitialAd interstitialAd = mInterstitialAds.get(areaId);
        // The method is synchronized, so the check and the create happen as one step and two
        // threads asking for a new areaId get the same ad.
        if (interstitialAd == null) {
            PolyProxy.unityLogi("interstitial ====>", "create interstitial at:" + areaId);
            interstitialAd = new BeldedorInterstitialAd(mGameActivity.get(), areaId);
            mInterstitialAds.put(areaId, interstitialAd);
        }
        return interstitialAd;
    }

    protected boolean isReady(String areaId) {
        BeldedorInterstitialAd interstitialAd = getInterstitialAd(areaId);
        // Reports false instead of failing when no activity is held.
        boolean ready = interstitialAd != null && interstitialAd.isReady();
        PolyProxy.unityLogi("interstitial ====>", "isReady at:" + areaId + ", ready: " + ready);
        return ready;
    }

    protected void show(String areaId) {
        BeldedorInterstitialAd interstitialAd = getInterstitialAd(areaId);
        PolyProxy.unityLogi("interstitial ====>", "show at:" + areaId);
        if (interstitialAd != null) interstitialAd.show();
    }

    /**
     * Events for an areaId are forwarded only after this has been called for it. An ad created
     * only through isReady or show has no listener set here. The areaId captured by the listener
     * is the tag on every message it sends.
     */
    protected void setCallbackAt(final String areaId) {
        BeldedorInterstitialAd interstitialAd = getInterstitialAd(areaId);
        if (interstitialAd == null) return;
        PolyProxy.unityLogi("interstitial ====>", "setCallbackAt:" + areaId);
        interstitialAd.setBeldedorInterstitialAdListener(new BeldedorInterstitialAdListener() {
            @Override
            public void onDisplayed() {
                if (polyProxyCallback != null)
                    polyProxyCallback.invokeUnitySendMessage(Function_Interstitial_DidShow, "Interstitial Ad onDisplayed(), at:" + areaId, areaId);
            }

            @Override
            public void onClicked() {
                if (polyProxyCallback != null)
                    polyProxyCallback.invokeUnitySendMessage(Function_Interstitial_DidClick, "Interstitial Ad onClicked(), at:" + areaId, areaId);
            }

            @Override
            public void onClosed() {
                if (polyProxyCallback != null)
                    polyProxyCallback.invokeUnitySendMessage(Function_Interstitial_DidClose, "Interstitial Ad onClosed(), at:" + areaId, areaId);
            }
        });
    }
}
