/*
 * Wraps one rewarded video placement: it looks up the online config, asks a request strategy for a
 * ready adapter, shows that adapter, and turns the adapter's events into
 * BeldedorRewardVideoAdListener callbacks plus tracking events. Each isReady call re-reads the
 * config through initConfig, reassigns mRequest from RequestStrategyFactory, peeks an adapter into
 * mRewardVideoAdapter and attaches mBaseAdListener to it, so an adapter only reports here after a
 * peek. show copies the peeked adapter into the mTemp fields, and the listener's event handlers
 * read those fields so they refer to the ad actually shown. The reward decision is made on close,
 * either from the network's own reward event or from watch time.
 */
package com.beldedor.ads.wrapper.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.AdAdapter;
import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.config.RewardVideoConfig;
import com.beldedor.ads.manager.settings.AdSettings;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.manager.trigger.TriggerHelper;
import com.beldedor.ads.manager.trigger.TriggerParam;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The constructor is protected, so instances come from this package or subclasses; all callbacks
 * and state changes in show and on close run through Helper.runOnMainThread.
 */
public class RewardVideoWrapper {

    /**
     * Adapter from the latest successful peek in isReady, or null when peek found none; each call
     * that gets past the show_ad and trigger checks overwrites it.
     */
    private AdAdapter mRewardVideoAdapter;
    private BeldedorRewardVideoAdListener mAdListener;
    /**
     * Times of the last logged true and false isReady results, read by logIsReadyResult to
     * throttle tracking separately per outcome.
     */
    private long mReadyTrueMills;
    private long mReadyFalseMills;

    /**
     * Replaced by initConfig on every isReady and show, so the constructor's lookup only serves to
     * build the first mRequest.
     */
    private RewardVideoConfig mConfig;

    private RequestStrategy<AdAdapter> mRequest;


    /**
     * Snapshot of the ad being shown, taken in show; close, click and open tracking read these
     * rather than mRewardVideoAdapter.
     */
    private AffInfo mTempAffInfo;
    private String mTempRequestId;
    private AdAdapter mTempAdapter;
    /**
     * Placement string the caller passed to show, tracked as __cp_ad_id.
     */
    private String mCpPlacement;
    /**
     * Config key suffix chosen by initConfig, either local_default or rewarded_video, tracked as
     * __ad_id; null until initConfig first runs.
     */
    private String mPlacement;

    /**
     * Set just before show and cleared on the first onAdOpened, so _NEW_RDA_SHOWOK is logged once
     * per show even if the adapter opens twice.
     */
    private boolean mLogShowOk;

    /**
     * Rejects a null activity; a failed config lookup is only logged, leaving mConfig and mRequest
     * null, so preloadAd does nothing until isReady builds a strategy.
     */
    protected RewardVideoWrapper(Activity activity) {

        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }

        try {
            // Always uses the rewarded_video key here, whatever OnlineConfig.useLocalDefault says,
            // unlike initConfig.
            mConfig = OnlineConfig.getInstance().getConfig(AdFormat.REWARDVIDEO + "_" + "rewarded_video");
            if (mConfig != null) {
                mRequest = RequestStrategyFactory.create(mConfig);
            }

        } catch (Throwable t) {
            Logger.logException(t.getMessage());
            TrackingHelper.build().error("BeldedorRewardVideoWrapper construct: " + t.getMessage());
        }

    }

    /**
     * Preloads only when the online config has been loaded from remote or local, the SDK context
     * exists and a strategy was built.
     */
    protected void preloadAd() {
        if (OnlineConfig.getInstance().remoteLoaded || OnlineConfig.getInstance().localLoaded) {
            Context context = BeldedorAdsSdk.getContext();
            if (context != null) {
                if (mRequest != null) {
                    mRequest.preload(context);
                }

            }
        }
    }


    /**
     * Replaced by each load call; the polling handler reports to whichever callback is current
     * when it finishes.
     */
    protected BeldedorRewardVideoLoadCallback mAdsCallback;
    /**
     * Non-null while a poll is pending; a second load during polling starts no new handler and
     * only swaps mAdsCallback.
     */
    private Handler mHandler;

    /**
     * 加载广告
     *
     * @param callback 回调
     */
    public void load(BeldedorRewardVideoLoadCallback callback) {
        // The null callback is stored before the check, so a pending poll then has no one to
        // report to.
        this.mAdsCallback = callback;
        if (mAdsCallback == null) {
            Logger.error("请传入正确的AvidlyRewardVideoLoadCallback， 不要传入null");
            return;
        }

        // readyRequest true skips TriggerHelper.canShow and isReady tracking; connectRequest true
        // is passed on to peek.
        if (isReady(true, true)) {
            if (mAdsCallback != null) {
                mAdsCallback.onLoadSuccessed();
            }

            return;
        }

        // Polls every 5 s: the first check runs at 5 s and up to 12 retries follow, so a
        // never-ready ad gets 13 checks and onLoadFailed at 65 s.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                // Lives in this handler instance, so a handler created by a later load starts
                // again from zero.
                int retryCount = 0;
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Polling peeks with connectRequest false, unlike the first check in load.
                    if (isReady(true, false) && mAdsCallback != null) {
                        mAdsCallback.onLoadSuccessed();
                        // Dropping the handler lets the next load call build a fresh one.
                        mHandler = null;
                    } else {
                        if (retryCount < 12) {
                            retryCount += 1;
                            // Stops rescheduling once destroy has cleared the handler.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                            }

                        } else {
                            if (mAdsCallback != null) {
                                mAdsCallback.onLoadFailed();
                            }
                            mHandler = null;
                        }
                    }

                }
            };

            mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        }

    }

    /**
     * Picks the config key from OnlineConfig.useLocalDefault, overwrites mConfig and mPlacement,
     * and on a missing config logs _NEW_NT_FOUND_ADID and returns false.
     */
    private boolean initConfig() {
        if (OnlineConfig.useLocalDefault) {
            this.mConfig = OnlineConfig.getInstance().getConfig(AdFormat.REWARDVIDEO + "_" + "local_default");
            mPlacement = "local_default";
        } else {
            mConfig = OnlineConfig.getInstance().getConfig(AdFormat.REWARDVIDEO + "_" + "rewarded_video");
            mPlacement = "rewarded_video";
        }

        if (mConfig == null) {

            HashMap<String, String> p = new HashMap<>();
            p.put("__ad_type", "rewarded_video");
            p.put("__ad_id", mPlacement);
            TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(p).log();

            Logger.error("视频广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        }

        return true;
    }

    /**
     * Public check: applies TriggerHelper.canShow and tracking, and lets peek connect.
     */
    public boolean isReady() {
        return isReady(false, true);
    }


    /**
     * Returns true without an ad when show_ad is off; otherwise rebuilds the strategy, may start a
     * load, applies the trigger's show delay, peeks an adapter and requires it to be valid and
     * ready. readyRequest true drops the canShow and tracking steps; any throwable yields false.
     */
    public boolean isReady(boolean readyRequest, boolean connectRequest) {
        try {
            Context context = BeldedorAdsSdk.getContext();

            if (!initConfig()) {
                logIsReadyResult(readyRequest, false, "config init failed");
                return false;
            }

            // No peek happens on this path, so mRewardVideoAdapter keeps its previous value and
            // show later grants the reward without playing.
            if (!mConfig.isShowAd()) {
                Logger.debug("BeldedorRewardVideoWrapper: show_ad is false, isReady return true");
                Logger.info("视频广告 isReady return true");
                logIsReadyResult(readyRequest, true, "config show_ad is false");
                return true;
            }

            Logger.debug("BeldedorRewardVideoWrapper: show_ad is true");

            // Reassigned on every call that gets past show_ad, so load, peek and
            // doAfterAdapterShowed all use the latest strategy.
            mRequest = RequestStrategyFactory.create(mConfig);

            //启动后ttl时间内请求加载广告
            if ((System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp()) < AdSettings.getInstance().getTtl(AdFormat.REWARDVIDEO)) {
                // Reached only while time since SDK init is below the format's ttl: with a ttl of
                // 60000 ms, a call 30 s after init starts a load and one 90 s after does not.
                mRequest.load(context);
            }

            TriggerParam triggerParam = mConfig.getTrigger();
            if (triggerParam != null) {
                // Before the trigger's show time has passed since SDK init, returns false without
                // peeking.
                if ((System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp()) < triggerParam.getShowTime()) {
                    Logger.trace("BeldedorRewardVideoWrapper is not time to show, isReady return false");
                    Logger.info("视频广告 isReady return false");
                    logIsReadyResult(readyRequest, false, "trigger not time to show");
                    return false;
                }
            }

            String show_order = null;
            if (triggerParam != null) {
                // Preferred network handed to peek; stays null when the config has no trigger.
                show_order = triggerParam.getNextPlatform();
                Logger.debug("BeldedorRewardVideoWrapper show_order配置的展示联盟：" + show_order);
            }

            Logger.debug("BeldedorRewardVideoWrapper peek");

            // Attaching mBaseAdListener here is what routes this adapter's open, reward, close and
            // click events into the wrapper.
            mRewardVideoAdapter = mRequest.peek(context, show_order, connectRequest);
            if (mRewardVideoAdapter != null) {
                Logger.debug("BeldedorRewardVideoWrapper peek成功， 联盟: " + mRewardVideoAdapter.getType());
                mRewardVideoAdapter.setAdListener(mBaseAdListener);
            } else {
                Logger.debug("BeldedorRewardVideoWrapper peek失败");
            }

            boolean result = mRewardVideoAdapter != null && mRewardVideoAdapter.isValid() && mRewardVideoAdapter.isReady();
            if (!readyRequest) {
                // Only the public check applies canShow, so show, which calls isReady(true,
                // false), does not check it.
                result = result && TriggerHelper.canShow(mConfig);
            }

            Logger.info("视频广告 isReady return " + result);
            logIsReadyResult(readyRequest, result, "load result");
            return result;

        } catch (Throwable t) {
            Logger.logException(t.getMessage());
            TrackingHelper.build().error("BeldedorRewardVideoWrapper isReady: " + t.getMessage());
            Logger.info("视频广告 isReady return false");
            logIsReadyResult(readyRequest, false, "exception happened");
            return false;
        }
    }

    /**
     * Logs only public checks with settings enabled, at most once per 3 s for each outcome: false
     * at 0 s is logged, false at 2 s is skipped, true at 2 s is logged if the last logged true is
     * 3 s old.
     */
    private void logIsReadyResult(boolean readyRequest, boolean result, String msg) {
        if (!readyRequest && AdSettings.getInstance().isEnabled() &&
                (result || (System.currentTimeMillis() - mReadyFalseMills) >= 3 * 1000) &&
                (!result || (System.currentTimeMillis() - mReadyTrueMills) >= 3 * 1000)) {

            if (!result) {
                mReadyFalseMills = System.currentTimeMillis();
            } else {
                mReadyTrueMills = System.currentTimeMillis();
            }

            try {
                HashMap<String, String> p = new HashMap<>();
                p.put("__ad_status", result ? "1" : "0");
                if (result) {
                    if (mRewardVideoAdapter != null) {
                        // The network label is URL-encoded as UTF-8 before it goes into tracking,
                        // as in every event below.
                        if (mRewardVideoAdapter.getAffInfo() != null && mRewardVideoAdapter.getAffInfo().label != null) {
                            p.put("__aff_info", URLEncoder.encode(mRewardVideoAdapter.getAffInfo().label, "UTF-8"));
                        }

                        p.put("__req_id", mRewardVideoAdapter.getRequestId());
                    }

                }

                p.put("__msg", msg);
                TrackingHelper.build().setKey("_NEW_RDA_ISREADY").addParams(p).log();
            } catch (Throwable t) {

            }
        }

    }

    /**
     * 设置广告事件监听器
     *
     * @param listener
     */
    public void setBeldedorVideoAdListener(BeldedorRewardVideoAdListener listener) {
        // Takes effect for later events, including a close of an ad already playing.
        this.mAdListener = listener;
    }


    /**
     * 展示激励视频广告
     */
    public void show(final String placement) {

        // Returns silently when no config is found and warns on an empty placement, before
        // anything reaches the main thread.
        if (!initConfig()) {
            return;

        }

        if (TextUtils.isEmpty(placement)) {
            Logger.warn("请传入有效的广告位信息，用来以后统计用户行为");
            return;
        }

        // All reads and writes of the wrapper's state in show happen inside this main-thread task.
        Helper.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    RewardVideoWrapper.this.mCpPlacement = placement;

                    // With show_ad off the user is rewarded without an ad, onVideoAdReward before
                    // onVideoAdClosed, and __req_id comes from whichever adapter was last peeked,
                    // or is empty.
                    if (!RewardVideoWrapper.this.mConfig.isShowAd()) {
                        Logger.info("根据配置，不播放视频直接向用户发奖励");

                        HashMap<String, String> p = new HashMap<>();
                        p.put("__aff_info", "");
                        p.put("__ad_id", mPlacement);
                        p.put("__cp_ad_id", mCpPlacement);
                        p.put("__req_id", mRewardVideoAdapter != null ? mRewardVideoAdapter.getRequestId() : "");
                        TrackingHelper.build().setKey("_NEW_RDA_SHOW_SKIP").addParams(p).log();

                        if (mAdListener != null) {
                            mAdListener.onVideoAdReward();
                            mAdListener.onVideoAdClosed();
                        }

                        return;

                    }

                    // readyRequest true here, so TriggerHelper.canShow is not consulted.
                    if ((isReady(true, false)) && mRewardVideoAdapter != null) {

                        // The shown adapter is kept apart: an isReady call during playback may
                        // peek another one into mRewardVideoAdapter.
                        mTempAdapter = mRewardVideoAdapter;
                        // The request id and network info are copied too, so tracking for this
                        // show does not follow a later peek.
                        mTempRequestId = mRewardVideoAdapter.getRequestId();
                        mTempAffInfo = mRewardVideoAdapter.getAffInfo();
                        if (mTempAffInfo != null) {
                            // Records the caller's placement on the AffInfo object held by the
                            // adapter.
                            mTempAffInfo.loadedAt = mCpPlacement;
                        }

                        // Each tracking block has its own catch, so a tracking failure cannot stop
                        // the ad from showing.
                        try {

                            if (mTempAffInfo != null) {

                                Logger.info("视频广告展示,联盟：" + mTempAffInfo.network);

                                HashMap<String, String> p = new HashMap<String, String>();
                                if (mTempAffInfo != null && mTempAffInfo.label != null) {
                                    p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                                }

                                p.put("__ad_id", mPlacement);
                                p.put("__cp_ad_id", mCpPlacement);
                                p.put("__req_id", mTempRequestId);
                                TrackingHelper.build().setKey("_NEW_RDA_SHOW").addParams(p).log();

                            }

                        } catch (Throwable t) {

                        }

                        try {
                            if (mTempAffInfo != null) {

                                HashMap<String, String> p = new HashMap<String, String>();
                                if (mTempAffInfo != null && mTempAffInfo.label != null) {
                                    p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                                }

                                // mRewardVideoAdapter is still the same object as mTempAdapter at
                                // this point.
                                p.put("__res_type", "" + mRewardVideoAdapter.getResType());
                                p.put("__req_id", mTempRequestId);
                                TrackingHelper.build().setKey("_NEW_RDA_SHOW_RES").addParams(p).log();

                            }
                        } catch (Throwable t) {

                        }

                        if (mRewardVideoAdapter != null) {

                            // mLogShowOk is set before show, so an onAdOpened fired during the
                            // show call still logs _NEW_RDA_SHOWOK.
                            mRewardVideoAdapter.markShowing();

                            mLogShowOk = true;

                            mRewardVideoAdapter.show();

                        }

                        // Recorded once show returns, whether or not the ad actually opens.
                        TriggerHelper.recordShown(mConfig);
                        if (mRequest != null) {
                            // Hands the strategy the shown adapter and its request id, not
                            // whatever a later peek may put in mRewardVideoAdapter.
                            mRequest.doAfterAdapterShowed(mTempAdapter, mTempRequestId);
                        }

                    } else {
                        Logger.warn("视频广告没有达到显示条件");

                    }

                } catch (Throwable t) {
                    Logger.logException(t.getMessage());
                    TrackingHelper.build().error("BeldedorRewardVideoWrapper show: " + t.getMessage());
                }
            }
        });

    }

    /**
     * One listener object serves every adapter peeked by this wrapper, so showStartMillis and
     * rewarded describe the ad most recently opened.
     */
    private BaseAdListener mBaseAdListener = new BaseAdListener() {

        // Zero means no open is pending; onAdClosed resets it so a repeated close measures 0 s.
        private long showStartMillis = 0;
        // Reset on each open; only the networks listed in onAdClosed consult it.
        private boolean rewarded = false;

        // Starts the watch timer, clears the reward flag, notifies the listener, then logs the
        // show once per show call.
        @Override
        public void onAdOpened() {

            Logger.debug("BeldedorRewardVideoWrapper onAdOpened");

            showStartMillis = System.currentTimeMillis();
            rewarded = false;

            if (mAdListener != null) {
                mAdListener.onVideoAdDisplayed();
            }

            try {
                if (mTempAffInfo != null && mLogShowOk) {
                    mLogShowOk = false;

                    HashMap<String, String> p = new HashMap<String, String>();
                    if (mTempAffInfo != null && mTempAffInfo.label != null) {
                        p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                    }

                    p.put("__ad_id", mPlacement);
                    p.put("__cp_ad_id", mCpPlacement);
                    p.put("__req_id", mTempRequestId);
                    TrackingHelper.build().setKey("_NEW_RDA_SHOWOK").addParams(p).log();

                }
            } catch (Throwable t) {
                Logger.logException(t.getMessage());
                TrackingHelper.build().error("BeldedorRewardVideoWrapper onAdOpened: " + t.getMessage());
            }

        }

        // Only sets the flag; the reward callback waits for onAdClosed.
        @Override
        public void onAdRewarded() {
            Logger.debug("BeldedorRewardVideoWrapper onAdRewarded");
            rewarded = true;

        }



        // Destroys the shown adapter and starts a new load at once, then on the main thread
        // decides the reward, calls onVideoAdReward or onVideoAdDontReward, then onVideoAdClosed,
        // logging each step.
        @Override
        public void onAdClosed() {

            Logger.debug("BeldedorRewardVideoWrapper onAdClosed");

            // Destroys mTempAdapter, not mRewardVideoAdapter, which may already hold a newer peek.
            if (mTempAdapter != null) {
                try {
                    mTempAdapter.destroy();
                } catch (Throwable t) {

                }
            }

            // Reloads so another ad can be ready for the next show.
            if (mRequest != null) {
                Context context = BeldedorAdsSdk.getContext();
                mRequest.load(context);
            }

            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        long duration = 0;
                        if (showStartMillis > 0) {
                            // Truncated to whole seconds and compared with getPlayDuration as
                            // seconds: with a play duration of 15, 14999 ms watched gives 14 and
                            // no reward.
                            duration = (long) ((System.currentTimeMillis() - showStartMillis) * 0.001);
                            showStartMillis = 0;
                        }
                        boolean shouldReward;

                        // 这些联盟以其自身的奖励回调为准，其余按观看时长判断
                        if (mTempAffInfo != null && (mTempAffInfo.network.equals(AdNetwork.ADMOB.getKey()) ||
                                mTempAffInfo.network.equals(AdNetwork.MAIO.getKey()) ||
                                mTempAffInfo.network.equals(AdNetwork.NEND.getKey()) ||
                                mTempAffInfo.network.equals(AdNetwork.PLAYABLEADS.getKey()) ||
                                mTempAffInfo.network.equals(AdNetwork.PLAYABLEADS_INNER.getKey())

                                )) {

                            // Rewards only if the adapter reported onAdRewarded, however long the
                            // user watched.
                            shouldReward = rewarded;
                        } else {
                            Logger.debug("BeldedorRewardVideoWrapper 观看时间：" + duration + ", 发奖励的最小观看时间：" + mConfig.getPlayDuration());
                            shouldReward = duration >= mConfig.getPlayDuration();
                        }


                        // The reward outcome is always reported before onVideoAdClosed.
                        if (shouldReward) {
                            //发奖励
                            Logger.debug("BeldedorRewardVideoWrapper 发奖励");

                            if (mAdListener != null) {
                                mAdListener.onVideoAdReward();
                            }

                            if (mTempAffInfo != null) {

                                HashMap<String, String> p = new HashMap<String, String>();
                                if (mTempAffInfo != null && mTempAffInfo.label != null) {
                                    p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                                }

                                p.put("__ad_id", mPlacement);
                                p.put("__cp_ad_id", mCpPlacement);
                                p.put("__req_id", mTempRequestId);
                                TrackingHelper.build().setKey("_NEW_RDA_REWARDOK").addParams(p).log();

                            }

                        } else {
                            //不发奖励
                            Logger.debug("BeldedorRewardVideoWrapper 不发奖励");
                            if (mAdListener != null) {
                                // This reason is sent for every non-reward, including listed
                                // networks whose own reward event never came.
                                mAdListener.onVideoAdDontReward("Video watched time too short");
                            }

                            if (mTempAffInfo != null) {

                                HashMap<String, String> p = new HashMap<String, String>();
                                if (mTempAffInfo != null && mTempAffInfo.label != null) {
                                    p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                                }

                                p.put("__ad_id", mPlacement);
                                p.put("__cp_ad_id", mCpPlacement);
                                p.put("__req_id", mTempRequestId);
                                TrackingHelper.build().setKey("_NEW_RDA_REWARDNOK").addParams(p).log();

                            }

                        }

                        if (mAdListener != null) {
                            mAdListener.onVideoAdClosed();
                        }

                        // Logs the close even if the listener threw nothing but the reward
                        // tracking did not run; any throwable in this task skips the rest.
                        if (mTempAffInfo != null) {

                            HashMap<String, String> p = new HashMap<String, String>();
                            if (mTempAffInfo != null && mTempAffInfo.label != null) {
                                p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                            }

                            p.put("__ad_id", mPlacement);
                            p.put("__cp_ad_id", mCpPlacement);
                            p.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_RDA_CLOSE").addParams(p).log();

                        }

                    } catch (Throwable t) {
                        Logger.logException(t.getMessage());
                        TrackingHelper.build().error("BeldedorRewardVideoWrapper onAdClosed: " + t.getMessage());
                    }
                }
            });

        }

        // Notifies the listener first, then logs the click against the shown ad's snapshot.
        @Override
        public void onAdClicked() {

            Logger.debug("BeldedorRewardVideoWrapper onAdClicked");

            if (mAdListener != null) {
                mAdListener.onVideoAdClicked();
            }

            try {
                if (mTempAffInfo != null) {

                    HashMap<String, String> p = new HashMap<String, String>();
                    if (mTempAffInfo != null && mTempAffInfo.label != null) {
                        p.put("__aff_info", URLEncoder.encode(mTempAffInfo.label, "UTF-8"));
                    }

                    p.put("__ad_id", mPlacement);
                    p.put("__cp_ad_id", mCpPlacement);
                    p.put("__req_id", mTempRequestId);
                    TrackingHelper.build().setKey("_NEW_RDA_CLICK").addParams(p).log();

                }
            } catch (Throwable t) {
                Logger.logException(t.getMessage());
                TrackingHelper.build().error("BeldedorRewardVideoWrapper onAdClicked: " + t.getMessage());
            }

        }
    };

    /**
     * Destroys the adapter currently held and stops any pending load polling.
     */
    public void destroy() {
        // Removing queued messages stops the load poll, so neither onLoadSuccessed nor
        // onLoadFailed arrives afterwards.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Destroys only the last peeked adapter; the one being shown is destroyed in onAdClosed.
        if (mRewardVideoAdapter != null) {
            mRewardVideoAdapter.destroy();
        }
    }

}
