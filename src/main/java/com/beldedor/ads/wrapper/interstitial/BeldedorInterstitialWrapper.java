/*
 * Wraps one interstitial placement: it resolves the placement's online config, asks a request
 * strategy for a ready adapter, and shows that adapter after a random delay. The constructors
 * preload when online config allows it. load reports through a callback, either at once or after
 * polling readiness on the main looper. isReady treats a "boot" ad unit as ready and otherwise
 * peeks an adapter. Every readiness check overwrites the shared mInterstitialAdapter and binds it
 * to an internal listener, so show snapshots it into mTempAdapter and mTempRequestId for the close
 * and click handling that follows.
 */
package com.beldedor.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.manager.config.InterstitialConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.settings.AdSettings;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.manager.trigger.TriggerHelper;
import com.beldedor.ads.manager.trigger.TriggerParam;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.SpHelper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.ads.unity.PolyProxy;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public class BeldedorInterstitialWrapper {

    /**
     * A weak reference does not keep the activity from being collected, so every use below checks
     * get() for null before passing it on.
     */
    private WeakReference<Context> mContext;
    /**
     * Can be rewritten to "local_default" by initConfig when OnlineConfig.useLocalDefault is set,
     * which also changes every tracking event that reports the placement.
     */
    private String mPlacement;

    /**
     * Reloaded from OnlineConfig on every initConfig call, so each check and show sees the current
     * online config.
     */
    private InterstitialConfig mConfig;
    /**
     * The adapter from the latest peek in isReadyNotBoot; it may be null and is replaced by every
     * readiness check, including silent ones.
     */
    private AdAdapter mInterstitialAdapter;
    /**
     * Request id and adapter captured when show actually displays an ad; click and close tracking
     * and the post-close destroy use these rather than the live adapter.
     */
    private String mTempRequestId;
    private AdAdapter mTempAdapter;

    private BeldedorInterstitialAdListener mBeldedorInterstitialAdListener;
    protected BeldedorInterstitialLoadCallback mAdsCallback;
    /**
     * Non-null only while a load poll is pending; a second load during that time only swaps
     * mAdsCallback and reuses the running poller.
     */
    private Handler mHandler;

    private RequestStrategy<AdAdapter> mRequest;

    /**
     * Time of the last logged ready=true and ready=false event, kept separately so each outcome
     * has its own throttle window in logIsReadyResult.
     */
    private long mReadyTrueMills;
    private long mReadyFalseMills;


    @Deprecated
    public BeldedorInterstitialWrapper(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Any non-Activity context is replaced by the SDK context, so the preload check below
        // tests the stored context, not the caller's argument.
        if (!(context instanceof Activity)) {
            context = BeldedorAdsSdk.getContext();
        }
        this.mContext = new WeakReference<>(context);
        this.mPlacement = placement;

        // When config lookup fails, mRequest stays null; the close handler and show guard their
        // strategy calls with null checks for this case.
        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            // Preloading needs online preload or fallback preload enabled plus an Activity
            // context.
            if ((OnlineConfig.getInstance().preloadEnabled
                    || OnlineConfig.getInstance().fallbackPreload)
                    && context instanceof Activity
                    && mRequest != null) {
                mRequest.preload(context);
            }
        }
    }

    public BeldedorInterstitialWrapper(Activity activity, String placement) {
        if(activity == null){
            throw new IllegalArgumentException("activity is null");
        }
        this.mContext = new WeakReference<>(activity);
        this.mPlacement = placement;

        if (initConfig()) {
            mRequest = RequestStrategyFactory.create(mConfig);
            // Unlike the deprecated constructor, preloading here is skipped for Unity games
            // instead of depending on the context type.
            if ((OnlineConfig.getInstance().preloadEnabled
                    || OnlineConfig.getInstance().fallbackPreload)
                    && !PolyProxy.isUnityGame()
                    && mRequest != null) {
                mRequest.preload(activity);
            }
        }
    }

    public void load(BeldedorInterstitialLoadCallback callback) {
        this.mAdsCallback = callback;
        // A null callback only logs a warning; no poll starts and nothing is reported.
        if (mAdsCallback == null) {
            Logger.warn("BeldedorInterstitialLoadCallback， 不要传入null");
            return;
        }
        // The immediate check is silent, so TriggerHelper.canShow is not applied and nothing is
        // logged; it passes doReq=true to peek, while the polls pass false.
        if (isReadyNotBoot(true, true)) {
            if (this.mAdsCallback != null)
                this.mAdsCallback.onLoadSuccessed(mPlacement);
        } else {
            // Only one poller runs at a time.
            if (mHandler == null) {
                // polls readiness every 5 seconds, up to 12 retries
                mHandler = new Handler(Looper.getMainLooper()) {
                    // Timing trace: the first check is at 5 s, each failure below 12 schedules
                    // another, so checks run at 5, 10, ... 65 s and onLoadFailed fires after the
                    // 13th failure at about 65 s.
                    int retryCount = 0;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (isReadyNotBoot(true, false) && mAdsCallback != null) {
                            mAdsCallback.onLoadSuccessed(mPlacement);
                            // Clearing the handler lets a later load call start a fresh poller.
                            mHandler = null;
                        } else {
                            if (retryCount < 12) {
                                retryCount++;
                                // destroy nulls mHandler, so a message already being handled stops
                                // the chain here instead of rescheduling.
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(0, 5000);
                                }
                            } else {
                                if (mAdsCallback != null)
                                    mAdsCallback.onLoadFailed(mPlacement);

                                mHandler = null;
                            }
                        }

                    }
                };
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }


        }
    }

    public boolean isReady() {
        // The public check is not silent, so the result is tracked and TriggerHelper.canShow also
        // has to pass.
        return isReady(false, true);
    }

    public boolean isReady(boolean silence, boolean doReq) {
        try {
            if (!initConfig()) {
                logIsReadyResult(silence, false, "config init failed");
                return false;
            }
            // The strategy is rebuilt from the current config on each call rather than reusing the
            // one from the constructor.
            mRequest = RequestStrategyFactory.create(mConfig);
            // A "boot" ad unit is reported ready without peeking; a load is kicked so an ad can
            // follow, and the isReadyNotBoot path is never reached.
            if (mConfig.getAdUnitId().equals("boot")) {
                if (mRequest != null && mContext != null && mContext.get() != null) {
                    mRequest.load(mContext.get());
                }
                logIsReadyResult(silence, true, "ad_type is boot");
                return true;
            }
        } catch (Throwable error) {
            Logger.error(error.getMessage());
            TrackingHelper.build().error("BeldedorInterstitialWrapper isReady: " + error.getMessage());
            Logger.debug("插屏广告"+mPlacement+" isReady return false");
            logIsReadyResult(silence, false, "exception happened");
            return false;
        }
        return isReadyNotBoot(silence, doReq);
    }

    private void logIsReadyResult(boolean silence, boolean isReady, String msg) {
        // Throttle rule: silence or disabled AdSettings suppress logging; otherwise a result is
        // logged only if 3 s passed since the last logged result of the same value. Example: false
        // logged at t=0, false at t=2 s dropped, true at t=1 s logged, false at t=3.5 s logged.
        if(!silence && AdSettings.getInstance().isEnabled() && (isReady || System.currentTimeMillis() - mReadyFalseMills >= 3 * 1000) && (!isReady || System.currentTimeMillis() - mReadyTrueMills >= 3 * 1000)) {
            if(!isReady){
                mReadyFalseMills = System.currentTimeMillis();
            }else{
                mReadyTrueMills = System.currentTimeMillis();
            }
            try {
                HashMap params = new HashMap<>();
                params.put("__ad_id", mPlacement);
                params.put("__ad_status", isReady ? "1" : "0");
                // Adapter label and request id are attached only to ready events, taken from the
                // adapter peeked by the check that produced the result.
                if(isReady && mInterstitialAdapter != null) {
                    if (mInterstitialAdapter != null && mInterstitialAdapter.getAffInfo() != null && mInterstitialAdapter.getAffInfo().label != null)
                        params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAffInfo().label, "UTF-8"));
                    params.put("__req_id", mInterstitialAdapter.getRequestId());
                }
                params.put("__msg", msg);
                TrackingHelper.build().setKey("_NEW_IL_ISREADY").addParams(params).log();
            }catch (Throwable error) {
            }
        }
    }

    private boolean initConfig() {
        // The config key is the interstitial format, an underscore and the placement; with
        // useLocalDefault the placement itself becomes "local_default", so the override sticks for
        // this wrapper.
        if (OnlineConfig.useLocalDefault) {
            mConfig = OnlineConfig.getInstance().getConfig(AdFormat.INTERSTITIAL + "_" + "local_default");
            mPlacement = "local_default";
        } else {
            mConfig = OnlineConfig.getInstance().getConfig(AdFormat.INTERSTITIAL + "_" + mPlacement);
        }
        // A missing config logs a not-found tracking event and a warning on every call, since
        // every public entry point runs initConfig first.
        if (mConfig == null) {
            HashMap params = new HashMap();
            params.put("__ad_type", "interstitial");
            params.put("__ad_id", mPlacement);
            TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
            Logger.warn("插屏广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        }
        return true;
    }

    private boolean isReadyNotBoot(boolean silence, boolean doReq) {
        // Order of gates: config, live context, trigger show time, then peek; the adapter must be
        // non-null, valid and ready, and non-silent calls also need TriggerHelper.canShow.
        try {
            if (!initConfig()) {
                logIsReadyResult(silence, false, "config init failed");
                return false;
            }
            if (mContext == null || mContext.get() == null) {
                logIsReadyResult(silence, false, "context is null");
                return false;
            }
            TriggerParam trigger = mConfig.getTrigger();
            if (trigger != null) {
                // Example: a trigger showTime of 60000 with the SDK initialised 20 s ago keeps
                // returning false for about another 40 s, whatever ads are loaded.
                if (System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp() < trigger.getShowTime()) {
                    // 还没到该广告展示的时间
                    Logger.verbose("BeldedorInterstitialWrapper: " + mPlacement + " is not time to show, isReady return false");
                    Logger.debug("插屏广告"+mPlacement+" isReady return false");
                    logIsReadyResult(silence, false, "trigger not time to show");
                    return false;
                }
            }

            String showOrder = null;
            if (trigger != null) {
                // The trigger's next backup platform is passed to peek as the preferred show
                // order; without a trigger it stays null.
                showOrder = trigger.getNextBackupPlatform();
                Logger.info("BeldedorInterstitialWrapper show_order配置的展示联盟：" + showOrder);
            }
            Logger.info("BeldedorInterstitialWrapper: " + mPlacement + " peek");
            mRequest = RequestStrategyFactory.create(mConfig);
            mInterstitialAdapter = mRequest.peek(mContext.get(), showOrder, doReq);
            if (mInterstitialAdapter != null) {
                // peek成功，把此adapter挂到监听上
                mInterstitialAdapter.setAdListener(mBaseAdListener);
                Logger.info("BeldedorInterstitialWrapper: " + mPlacement + " peek成功， 联盟: " + mInterstitialAdapter.getType());
            } else {
                Logger.info("BeldedorInterstitialWrapper: " + mPlacement + " peek失败");
            }

            boolean ready = mInterstitialAdapter != null && mInterstitialAdapter.isValid() && mInterstitialAdapter.isReady();
            if (!silence) {
                // Silent checks, such as those in load and in show's delayed runnable, skip this
                // frequency gate.
                ready = ready && TriggerHelper.canShow(mConfig);
            }
            Logger.debug("插屏广告"+mPlacement+" isReady return " + ready);
            logIsReadyResult(silence, ready, "load result");
            return ready;
        } catch (Throwable error) {
            Logger.error(error.getMessage());
            TrackingHelper.build().error("BeldedorInterstitialWrapper isReadyNotBoot: " + error.getMessage());
        }
        // Reached only when the try block threw; every normal path returns inside it.
        Logger.debug("插屏广告"+mPlacement+" isReady return false");
        logIsReadyResult(silence, false, "exception happened");
        return false;
    }

    public void setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener) {
        this.mBeldedorInterstitialAdListener = listener;
    }

    public void show() {

        // Without a config the call just returns; no listener callback reports the failure.
        if (!initConfig()) {
            return;
        }
        Logger.info("BeldedorInterstitialWrapper 插屏广告" + mPlacement + "展示被调用");
        // For a "boot" unit a load is kicked before the delayed readiness check, using the
        // mRequest left by the constructor or the last check.
        if (mConfig.getAdUnitId().equals("boot") && mRequest != null && mContext != null && mContext.get() != null) {
            mRequest.load(mContext.get());
        }
        long minTime = mConfig.getSkipDelay();
        long maxTime = mConfig.getCloseDelay();
        // random delay between minTime and maxTime
        long delay = minTime + (long) (Math.random() * (maxTime - minTime));
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Readiness is checked again, silently, when the delay ends, so the ad is
                    // shown only if an adapter is still ready at that moment.
                    if (isReadyNotBoot(true, false) && mInterstitialAdapter != null) {
                        // has setListener in peek
                        // Kept apart: an isReady call while the ad shows may peek another one.
                        mTempAdapter = mInterstitialAdapter;
                        mTempRequestId = mInterstitialAdapter.getRequestId();
                        Logger.info("BeldedorInterstitialWrapper 插屏广告" + mPlacement + "展示, 联盟：" + mInterstitialAdapter.getAffInfo().network);
                        // Records the placement on the adapter's affiliate info before it is
                        // displayed.
                        mInterstitialAdapter.getAffInfo().loadedAt = mPlacement;
                        // Each tracking block has its own catch so an encoding or logging failure
                        // still lets the ad be shown.
                        try {
                            HashMap params = new HashMap<>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getAffInfo() != null && mInterstitialAdapter.getAffInfo().label != null)
                                params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAffInfo().label, "UTF-8"));
                            params.put("__ad_id", mPlacement);
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_IL_SHOW").addParams(params).log();
                        }catch (Throwable error){

                        }

                        try {
                            HashMap params = new HashMap<>();
                            if (mInterstitialAdapter != null && mInterstitialAdapter.getAffInfo() != null && mInterstitialAdapter.getAffInfo().label != null)
                                params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAffInfo().label, "UTF-8"));
                            params.put("__res_type", mInterstitialAdapter.getResType() + "");
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_IL_SHOW_RES").addParams(params).log();
                        }catch (Throwable error){

                        }

                        if (mInterstitialAdapter != null) {
                            // The adapter is marked as showing before show is called on it.
                            mInterstitialAdapter.markShowing();
                            mInterstitialAdapter.show();
                        }
                        // The show is recorded for trigger accounting, then the strategy is told
                        // which adapter and request id were shown, using the snapshot rather than
                        // the live field.
                        TriggerHelper.recordShown(mConfig);
                        if (mRequest != null) {
                            mRequest.doAfterAdapterShowed(mTempAdapter, mTempRequestId);
                        }
                    } else {
                        Logger.notice("插屏广告" + mPlacement + "没有达到显示条件");
                    }
                } catch (Throwable error) {
                    Logger.error(error.getMessage());
                    TrackingHelper.build().error("BeldedorInterstitialWrapper show: " + error.getMessage());
                }
            }
    }, delay);
    }

    /**
     * Shared by every peeked adapter; click and close tracking report mTempRequestId from the most
     * recent show.
     */
    private BaseAdListener mBaseAdListener = new BaseAdListener() {
        @Override
        public void onAdClicked() {
            Logger.info("BeldedorInterstitialWrapper onAdClicked: " + mPlacement);
            if (mBeldedorInterstitialAdListener != null) {
                mBeldedorInterstitialAdListener.onClicked();
            }

            try {
                HashMap params = new HashMap<>();
                if (mInterstitialAdapter != null && mInterstitialAdapter.getAffInfo() != null && mInterstitialAdapter.getAffInfo().label != null)
                    params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAffInfo().label, "UTF-8"));
                // Click and close events report the config's placement id, while the show events
                // use mPlacement.
                params.put("__ad_id", mConfig.getPlacementId());
                params.put("__req_id", mTempRequestId);
                TrackingHelper.build().setKey("_NEW_IL_CLICK").addParams(params).log();
            } catch (Throwable error) {
                Logger.error(error.getMessage());
                TrackingHelper.build().error("BeldedorInterstitialWrapper onAdClicked: " + error.getMessage());
            }
        }

        @Override
        public void onAdOpened() {
            Logger.info("BeldedorInterstitialWrapper onAdOpened: " + mPlacement);
            if (mBeldedorInterstitialAdListener != null) {
                mBeldedorInterstitialAdListener.onDisplayed();
            }
        }

        @Override
        public void onAdClosed() {
            Logger.info("BeldedorInterstitialWrapper onAdClosed: " + mPlacement);
            // The application context from the SDK is used for preferences and the dialog,
            // independent of the weakly held mContext.
            Context context = BeldedorAdsSdk.getContext().getApplicationContext();
            try {
                if (mBeldedorInterstitialAdListener != null) {
                    mBeldedorInterstitialAdListener.onClosed();
                }

                if (mContext != null && mConfig != null && mConfig.isAutoClose()) {
                    // the dialog is shown at most once a day
                    long lastShowTime = SpHelper.getLong(context, KEY_SHOW_AD_REMOVE_MSG_MILLS);
                    // Example: a stored time from yesterday makes isToday false, so now is saved
                    // and the dialog starts; a second close later the same day finds today's time
                    // and skips it.
                    if (!DateUtils.isToday(lastShowTime)) {
                        SpHelper.putLong(context, KEY_SHOW_AD_REMOVE_MSG_MILLS, System.currentTimeMillis());

                        Intent intent = new Intent(context, BeldedorInterstitialDialogActivity.class);
                        // Starting an activity from a non-Activity context on Android requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }


                try {
                    HashMap params = new HashMap<>();
                    if (mInterstitialAdapter != null && mInterstitialAdapter.getAffInfo() != null && mInterstitialAdapter.getAffInfo().label != null)
                        params.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAffInfo().label, "UTF-8"));
                    params.put("__ad_id", mConfig.getPlacementId());
                    params.put("__req_id", mTempRequestId);
                    TrackingHelper.build().setKey("_NEW_IL_CLOSE").addParams(params).log();
                } catch (Throwable error) {
                    Logger.error(error.getMessage());
                    TrackingHelper.build().error("BeldedorInterstitialWrapper onAdClosed: " + error.getMessage());
                }
                if (mTempAdapter != null) {
                    try {
                        // The shown adapter is destroyed (and nulled if still current) after close
                        // tracking, because tracking reads its affInfo first.
                        mTempAdapter.destroy();
                        // The field is cleared only if no newer peek replaced it, so an adapter
                        // found by a later readiness check survives.
                        if (mInterstitialAdapter == mTempAdapter) mInterstitialAdapter = null;
                    } catch (Throwable error) {

                    }
                }
                // After close a fresh load is requested so the next show can find an ad; a null
                // mRequest skips this.
                if (mRequest != null && mContext != null && mContext.get() != null) {
                    mRequest.load(mContext.get());
                }
            } catch (Throwable error) {

            }
        }

        @Override
        public void onAdRewarded() {
            // 插屏广告不回调
        }
    };

    /**
     * Preference key holding when the post-close dialog was last shown, read and written only in
     * onAdClosed.
     */
    private static final String KEY_SHOW_AD_REMOVE_MSG_MILLS = "show_ad_remove_msg";

    /**
     * The current adapter is destroyed and a pending load poller is stopped. A delayed show
     * runnable is not cancelled and may still run afterwards.
     */
    public void destroy() {
        if (mHandler != null) {
            // Removing queued messages stops the poller before its next check, and nulling the
            // handler lets a later load create a new one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.destroy();
        }
    }
}
