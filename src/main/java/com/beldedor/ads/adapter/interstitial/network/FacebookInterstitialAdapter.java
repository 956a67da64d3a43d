/*
 * Loads and shows a Facebook Audience Network interstitial for the placement in affInfo, either
 * directly or through a bid first. load checks the config, records the callback and the app id
 * prefix, then on the main thread takes the bid path when OnlineConfig enables bidding, otherwise
 * loadAd. On the bid path a successful bid price is sent to the auction service; a win loads the
 * ad from the bid payload, while a failed bid, a failed auction call or a throwable falls back to
 * loadAd. Both load paths share one InterstitialAd field and one listener that sends load results
 * to loadCallback and display events to the inherited listener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.request.AuctionRequest;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterstitialAdapter extends BaseInterstitialAdapter {

    /**
     * Taken in load from the part of placementKey before the first "_", and passed as both app id
     * and platform id in the bid request.
     */
    private String appId;
    private String placementKey;
    /**
     * Set by each load and read by both load paths and the shared listener; when null, load
     * results are dropped.
     */
    private LoadCallback loadCallback;

    /**
     * The ad currently held; each load path destroys it before replacing it, and destroy sets it
     * to null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set once a bid succeeds and the auction is requested; nothing in this class clears it, so
     * cancel is ignored from then on.
     */
    private boolean bidded ;

    public static FacebookInterstitialAdapter create(Context context) {
        return new FacebookInterstitialAdapter(context);
    }

    private FacebookInterstitialAdapter(Context context) {
    }

    @Override
    public Object getAd() {
        return interstitialAd;
    }

    @Override
    public boolean hasAd() {
        // True as soon as an ad object exists, even before it has loaded; isReady is the check
        // that requires a loaded ad.
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getKey();
    }

    @Override
    public void cancel() {
        // After a bid has gone to auction, an outside cancel no longer reaches the base class,
        // because requestAuction has already called super.cancel itself.
        if(bidded) return;
        super.cancel();
    }

    @Override
    public void load(LoadCallback callback) {
        // This check and the placement check both return without calling the callback, so the
        // caller gets no result for a missing or empty config.
        if (affInfo == null) {
            Logger.warn("FacebookInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.placementId)) {
            Logger.warn("FacebookInterstitialAdapter 配置有错，请检查配置参数");
            return;
        }
        loadCallback = callback;

        // The placement key is expected to start with the app id followed by "_"; a key without
        // "_" gives no app id, and the bid path then falls back to the plain load.
        placementKey = affInfo.placementId;
        // For a key "123_456", indexOf returns 3 and appId becomes "123".
        if (!TextUtils.isEmpty(placementKey) && placementKey.contains("_")) {
            appId = placementKey.substring(0, placementKey.indexOf("_"));
        }
        Logger.debug("FacebookInterstitialAdapter mAppId is " + appId + " mAffKey is " + placementKey);
        // The path is chosen inside the posted runnable, so bidEnabled is read when the runnable
        // runs on the main thread, not when load is called.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OnlineConfig.getInstance().bidEnabled) {
                    loadBidAd();
                } else {
                    loadAd();
                }
            }
        });
    }

    private void loadAd() {
        //创建广告，设置监听回调
        try {
            // The previous ad is released first, so only one InterstitialAd is held and bound to
            // adListener at a time.
            destroy();
            interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext(), affInfo.placementId);
            interstitialAd.setAdListener(adListener);
            //加载广告
            interstitialAd.loadAd();
        } catch (Throwable throwable) {
            // Only throwables from creating or starting the load land here; load failures reported
            // later arrive through adListener.onError.
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(), "FacebookInterstitialAdapter failed with throwable: " + throwable.getMessage());
            }
        }
    }

    private void loadBidAd() {
        try {
            //实例化bid请求对象
            FBAdBidRequest request = new FBAdBidRequest(BeldedorAdsSdk.getContext(), appId, placementKey, FBAdBidFormat.INTERSTITIAL)
                    //设置平台ID
                    .withPlatformId(appId);
            // The response is handled on the main thread; a null or unsuccessful bid falls back to
            // the plain placement load.
            request.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                @Override
                public void handleBidResponse(final FBAdBidResponse bidResponse) {
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("FacebookInterstitialAdapter bid return " + (bidResponse != null && bidResponse.isSuccess()));
                            if (bidResponse == null || !bidResponse.isSuccess()) {
                                loadAd();
                            } else {
                                requestAuction(bidResponse);
                            }
                        }
                    });
                }
            });
        } catch (Throwable throwable) {
            // If building or sending the bid request throws, the plain load is used instead.
            loadAd();
        }
    }

    /**
     * Sends the bid price to the auction service and loads the ad only on a win; it expects a
     * successful bid response.
     */
    public void requestAuction(final FBAdBidResponse response) {
        try {

            final double price = response.getPrice();
            // The base cancel runs here, and bidded is then set so that later cancel calls skip
            // it.
            super.cancel();
            bidded = true;
            // The request body has the form {"d":[{"req_id":<request id>,"fi":<price>}]}, with one
            // entry for this request.
            JSONArray info = new JSONArray();

            JSONObject object = new JSONObject();
            object.put("req_id", getRequestId());
            object.put("fi", price);
            info.put(object);

            JSONObject params = new JSONObject();
            params.put("d", info);
            // The result is read as a String: "win" loads from the bid and reports the win, and
            // any other value only reports a loss, so no ad is loaded and the load callback is not
            // called from here.
            AuctionRequest.send(BeldedorAdsSdk.getContext(), params.toString(), new Callback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                @Override
                public void onFailed(Exception e) {
                    Logger.debug("FacebookInterstitialAdapter bid callauction failed ");
                    // A failed auction call falls back to the plain placement load, so a load
                    // result can still reach the callback.
                    loadAd();
                }

                public void handleResult(String result) {
                    Logger.debug("FacebookInterstitialAdapter bid callauction return " + result);

                    if (result.equals("win")) {
                        //已赢投 -> 上报赢投，加载广告
                        loadFromBid(response);
                        response.notifyWin();
                    } else {
                        //非赢投 -> 上报输投
                        response.notifyLoss();
                    }
                }
            });
        } catch (Throwable throwable) {
            // A JSON or send error before the auction also falls back to loadAd.
            loadAd();
        }
    }

    /**
     * Loads the ad from the bid payload using the placement id returned by the bid, not
     * affInfo.placementId.
     */
    public void loadFromBid(final FBAdBidResponse response) {
        // Posted to the main thread like the other loads; a throwable while building or starting
        // the load is reported to loadCallback.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    destroy();
                    interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext(), response.getPlacementId());
                    interstitialAd.setAdListener(adListener);

                    // Request an ad
                    interstitialAd.loadAdFromBid(response.getPayload());
                } catch (Throwable throwable) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getCacheKey(), "FacebookInterstitialAdapter failed with throwable: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Ready only once the SDK reports the ad loaded; when this is false, show does nothing.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    /**
     * Both preload hooks are empty for this network.
     */
    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * Shared by both load paths: load outcomes go to loadCallback under affInfo's cache key,
     * display events go to the inherited listener, and impression logging is ignored.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getCacheKey(), "FacebookInterstitialAdapter failed with message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // loadTime is stamped before the callback runs, so code reacting to onLoaded sees this
            // load's time.
            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getCacheKey());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
}
