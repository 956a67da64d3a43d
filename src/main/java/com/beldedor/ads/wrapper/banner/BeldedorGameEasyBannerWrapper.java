/*
 * Gives a game a simple banner API on top of BeldedorAdSDKUnityBannerImpl, as one shared instance
 * that shows, hides and removes banners by place id at the top or the bottom.
 * initGameBannerWithActivity has to run first, since it passes the parent the activity and the
 * proxy callback. The parent reports events through invokeUnitySendMessage with a method name and
 * an ad id. The proxy finds the listener stored for that id and turns the show and click names
 * into onDisplayed and onClicked. It ignores other names, unknown ids and empty input.
 */
package com.beldedor.ads.wrapper.banner;

import android.app.Activity;
import android.text.TextUtils;

import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.unity.BeldedorAdSDKUnityBannerImpl;
import com.beldedor.ads.unity.PolyProxyCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeldedorGameEasyBannerWrapper extends BeldedorAdSDKUnityBannerImpl {

    private static BeldedorGameEasyBannerWrapper instance;

    /**
     * A ConcurrentHashMap, so a null place id throws NullPointerException in add and remove.
     */
    private Map<String, BeldedorBannerAdListener> mCallbacks = new ConcurrentHashMap<>();

    public static BeldedorGameEasyBannerWrapper getInstance() {

        // The instance is created lazily under the class lock.
        synchronized (BeldedorGameEasyBannerWrapper.class) {
            if (instance == null) {
                instance = new BeldedorGameEasyBannerWrapper();
            }
        }

        return instance;
    }

    private PolyProxyCallback polyProxyCallback = new PolyProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String methodName, String message, String adId) {

            try {
                Logger.info("invokeBannerCallback function :" + methodName);
                Logger.info("invokeBannerCallback  cpadsid :" + adId);

                // Events with no method name or no ad id are dropped before the lookup.
                if (TextUtils.isEmpty(methodName) || TextUtils.isEmpty(adId)) {
                    return;
                }

                if (!mCallbacks.containsKey(adId)) {
                    return;
                }

                BeldedorBannerAdListener callback = mCallbacks.get(adId);
                if (callback == null) {
                    return;
                }

                if (Function_Banner_DidShow.equals(methodName)) {
                    callback.onDisplayed();
                } else if (Function_Banner_DidClick.equals(methodName)) {
                    callback.onClicked();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * banner广告初始化
     */
    public void initGameBannerWithActivity(Activity activity) {
        setGameActivity(activity);
        setPolyProxyCallback(polyProxyCallback);
    }

    /**
     * 移除banner
     */
    public void removeGameBannerAtADPlaceId(String adPlaceId) {
        removeBanner(adPlaceId);
    }

    /**
     * 展示顶部banner广告
     */
    public void showTopBannerAtADPlaceId(String adPlaceId) {
        showBanner(adPlaceId, Banner_Layout_Top);
    }

    /**
     * 展示底部banner广告
     */
    public void showBottomBannerAtADPlaceId(String adPlaceId) {
        showBanner(adPlaceId, Banner_Layout_Bottom);
    }

    /**
     * 隐藏顶部banner广告
     */
    public void hideTopBanner() {
        hideBanner(Banner_Layout_Top);
    }

    /**
     * 隐藏底部banner广告
     */
    public void hideBottomBanner() {
        hideBanner(Banner_Layout_Bottom);
    }

    /**
     * 添加Banner广告位的回调监听
     * @param adPlaceId    广告位id
     * @param callback    Banner监听接口
     */
    public void addBannerCallbackAtADPlaceId(String adPlaceId, BeldedorBannerAdListener callback) {
        // A null callback only clears this place id's listener; a non-null one replaces any
        // earlier listener.
        if (mCallbacks.containsKey(adPlaceId)) {
            mCallbacks.remove(adPlaceId);
        }

        if (callback != null) {
            mCallbacks.put(adPlaceId, callback);
        }
    }

    /**
     * 移除Banner广告位的回调监听
     * @param adPlaceId    广告位id
     */
    public void removeBannerCallbackAtADPlaceId(String adPlaceId) {
        if (mCallbacks.containsKey(adPlaceId)) {
            mCallbacks.remove(adPlaceId);
        }
    }
}
