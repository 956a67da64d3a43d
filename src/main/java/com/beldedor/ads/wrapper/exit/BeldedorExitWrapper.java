/*
 * Resolves the exit-ad config from the online config, gets one ExitAdapter through a request
 * strategy, shows it on the main thread, and passes adapter events on to the caller's listener
 * while logging tracking events. isReady() must run before show(), because it sets mConfig, the
 * strategy and the adapter, and show() does nothing while mConfig is null. The inner ExitListener
 * is attached to the adapter on each isReady() call that holds one. It forwards display, click,
 * more, exit and cancel to the caller's listener, then logs tracking keyed by placement id and
 * request id. Close is not forwarded; it only closes the adapter.
 */
package com.beldedor.ads.wrapper.exit;

import android.content.Context;

import com.beldedor.ads.adapter.exit.ExitListener;
import com.beldedor.ads.adapter.exit.base.ExitAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AdNetwork;
import com.beldedor.ads.manager.config.ExitConfig;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.RequestStrategyFactory;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BeldedorExitWrapper {
    /**
     * The application context is kept, not the caller's context; it is what peek receives.
     */
    private Context mContext;
    /**
     * Reassigned on each isReady() call; it stays null until one finds a config.
     */
    private ExitConfig mConfig;
    /**
     * Rebuilt from mConfig each time isReady() finds a config.
     */
    private RequestStrategy<ExitAdapter> mRequest;
    // 退出广告adapter
    private ExitAdapter mExitAdapter;

    /**
     * Either "local_default" or "exit_ads", chosen by OnlineConfig.useLocalDefault.
     */
    private String mPlacement;
    // 广告监听
    private BeldedorExitAdListener mBeldedorExitListener;

    /**
     * Protected, so only this package or subclasses can create instances.
     */
    protected BeldedorExitWrapper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 广告是否准备好
     */
    public boolean isReady() {
        try {
            // The config key joins AdFormat.EXIT, an underscore and the placement name.
            if (OnlineConfig.useLocalDefault) {
                mConfig = OnlineConfig.getInstance().getConfig(AdFormat.EXIT + "_" + "local_default");
                mPlacement = "local_default";
            } else {
                mConfig = OnlineConfig.getInstance().getConfig(AdFormat.EXIT + "_" + "exit_ads");
                mPlacement = "exit_ads";
            }
            // When no config is found, false is returned, but mRequest and mExitAdapter keep
            // whatever an earlier call left in them.
            if (mConfig == null) {
                Map<String, String> map = new HashMap<>();
                map.put("__ad_type", "exit_ads");
                map.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(map).log();

                Logger.warn("退出广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                return false;
            }

            mRequest = RequestStrategyFactory.create(mConfig);

            // A held adapter that is still valid and ready is kept; otherwise the peek below
            // replaces it, possibly with null.
            boolean ready = mExitAdapter != null && mExitAdapter.isValid() && mExitAdapter.isReady();
            Logger.debug("BeldedorExitWrapper: mExitAdapter isReady: " + ready);

            if (!ready) {
                Logger.debug("BeldedorExitWrapper peek");
                mExitAdapter = mRequest.peek(mContext, null, true);
            }
            // The listener is set again on each call, including on a kept adapter, so events
            // always reach mExitListener.
            if (mExitAdapter != null) {
                mExitAdapter.setListener(mExitListener);
                Logger.debug("BeldedorExitWrapper peek成功， 联盟: " + mExitAdapter.getType());

            } else {
                Logger.debug("BeldedorExitWrapper peek失败");
            }

            // Checked again because a freshly peeked adapter may not be valid or ready yet.
            ready = mExitAdapter != null && mExitAdapter.isValid() && mExitAdapter.isReady();
            Logger.info("退出广告 isReady return: " + ready);

            return ready;
        } catch (Throwable e) {
            Logger.error(e.getMessage());

            // gatherer log
            TrackingHelper.build().error("BeldedorExitWrapper isReady: " + e.getMessage());
        }
        Logger.info("退出广告 isReady return: " + false);

        return false;
    }

    /**
     * 设置广告回调
     *
     * @param listener 回调实例
     */
    public void setBeldedorExitAdListener(BeldedorExitAdListener listener) {
        // Callbacks read this field when events arrive; while it is null, events are only tracked.
        mBeldedorExitListener = listener;
    }


    /**
     * 展示广告
     */
    public void show() {
        // Uses the config from the last isReady() call; without one nothing is scheduled.
        if (mConfig == null) {
            return;
        }

        // The work is posted to the main thread, so show() returns before the ad appears.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // isReady() runs again here, re-reading the config and possibly peeking a new
                    // adapter, so the adapter shown is whatever is held after that call. A null
                    // adapter is never peeked here.
                    if (mExitAdapter != null && isReady()) {
                        Logger.debug("退出广告展示, 联盟：" + mExitAdapter.getAffInfo().network);

                        mExitAdapter.show();

                        Map<String, String> map = new HashMap<>();

                        if (mExitAdapter != null && mExitAdapter.getAffInfo() != null && mExitAdapter.getAffInfo().label != null) {
                            // The label is URL-encoded as UTF-8 before it is added, and left out
                            // when absent.
                            map.put("__aff_info", URLEncoder.encode(mExitAdapter.getAffInfo().label, "UTF-8"));
                        }

                        map.put("__ad_id", mConfig.getPlacementId());
                        map.put("__req_id", mExitAdapter.getRequestId());

                        // _NEW_ETA_SHOW records the show request; _NEW_ETA_SHOWOK in onDisplayed
                        // records the actual display.
                        TrackingHelper.build().setKey("_NEW_ETA_SHOW").addParams(map).log();
                    }
                } catch (Throwable e) {
                    Logger.error(e.getMessage());

                    // gatherer log
                    TrackingHelper.build().error("BeldedorExitWrapper show: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Field initializers run when an instance is created, so this is set before isReady() can
     * attach it.
     */
    private ExitListener mExitListener = new ExitListener() {
        @Override
        public void onDisplayed() {
            Logger.debug("BeldedorExitWrapper onDisplayed");

            // The caller is notified before tracking, so a tracking failure cannot block the
            // callback.
            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onDisplayed();
            }

            try {
                Map<String, String> map = new HashMap<>();

                if (mExitAdapter != null && mExitAdapter.getAffInfo() != null && mExitAdapter.getAffInfo().label != null) {
                    map.put("__aff_info", URLEncoder.encode(mExitAdapter.getAffInfo().label, "UTF-8"));
                }

                map.put("__ad_id", mConfig.getPlacementId());
                map.put("__req_id", mExitAdapter.getRequestId());

                TrackingHelper.build().setKey("_NEW_ETA_SHOWOK").addParams(map).log();
            }catch (Throwable e) {
                Logger.error(e.getMessage());

                // gatherer log
                TrackingHelper.build().error("BeldedorExitWrapper onDisplayed: " + e.getMessage());
            }
        }

        @Override
        public void onClosed() {
            Logger.debug("BeldedorExitWrapper onClosed");

            // No caller callback here; BeldedorExitAdListener has no close event, so closing only
            // tells the adapter.
            if (mExitAdapter != null) {
                mExitAdapter.close();
            }
        }

        @Override
        public void onClicked() {
            Logger.debug("BeldedorExitWrapper onClicked");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onClicked();
            }

            try {
                String key;
                // The ad info is dereferenced before any null check. With no adapter or ad info, the
                // click is not tracked, but the caller has already been notified.
                if (mExitAdapter.getAffInfo().network.equals(AdNetwork.EXIT_INNER_LIST.getKey())) {
                    // The inner list network logs _NEW_ETA_CLICK_LIST; any other network logs
                    // _NEW_ETA_CLICK_INT.
                    key = "_NEW_ETA_CLICK_LIST";
                } else {
                    key = "_NEW_ETA_CLICK_INT";
                }

                Map<String, String> map = new HashMap<>();

                if (mExitAdapter != null && mExitAdapter.getAffInfo() != null && mExitAdapter.getAffInfo().label != null) {
                    map.put("__aff_info", URLEncoder.encode(mExitAdapter.getAffInfo().label, "UTF-8"));
                }

                map.put("__ad_id", mConfig.getPlacementId());
                map.put("__req_id", mExitAdapter.getRequestId());

                TrackingHelper.build().setKey(key).addParams(map).log();
            } catch (Throwable e) {
                Logger.error(e.getMessage());

                // gatherer log
                TrackingHelper.build().error("BeldedorExitWrapper onClicked: " + e.getMessage());
            }
        }

        @Override
        public void onClickMore() {
            Logger.debug("BeldedorExitWrapper onClickMore");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onClickedMore();
            }

            // Any tracking failure is caught after the caller has already received onClickedMore.
            try {
                Map<String, String> map = new HashMap<>();

                if (mExitAdapter != null && mExitAdapter.getAffInfo() != null && mExitAdapter.getAffInfo().label != null) {
                    map.put("__aff_info", URLEncoder.encode(mExitAdapter.getAffInfo().label, "UTF-8"));
                }

                map.put("__ad_id", mConfig.getPlacementId());
                map.put("__req_id", mExitAdapter.getRequestId());

                TrackingHelper.build().setKey("_NEW_ETA_CLICK_MORE").addParams(map).log();
            } catch (Throwable e) {
                Logger.error(e.getMessage());

                // gatherer log
                TrackingHelper.build().error("BeldedorExitWrapper onClickMore: " + e.getMessage());
            }
        }

        @Override
        public void onExit() {
            Logger.debug("BeldedorExitWrapper onExit");

            // Exit and cancel are only forwarded, with no tracking.
            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onExit();
            }
        }

        @Override
        public void onCancel() {
            Logger.debug("BeldedorExitWrapper onCancel");

            if (mBeldedorExitListener != null) {
                mBeldedorExitListener.onCancel();
            }
        }
    };
}
