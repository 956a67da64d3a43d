/*
 * Loads a banner for one placement from a ranked list of ad networks and shows the best one that
 * loads, inside a single container view. The constructor builds the container and hands
 * initBannerAd to a work thread. initBannerAd looks up the online config by ad type and placement.
 * If there is none, it waits for a config load; otherwise it posts mRunnable to the main thread
 * after a delay set for the ad type. mRunnable waits for network, or wifi when the config requires
 * it, then creates an adapter for each config entry and starts every load at once. A loaded
 * adapter replaces the shown one only when its list index is lower, and a failed load retries
 * after a delay up to a limit.
 */
package com.beldedor.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.banner.BannerFactory;
import com.beldedor.ads.adapter.banner.BannerListener;
import com.beldedor.ads.adapter.banner.BannerLoadCallback;
import com.beldedor.ads.adapter.banner.adapter.BannerAdapter;
import com.beldedor.ads.adapter.network.AdFormat;
import com.beldedor.ads.adapter.network.AffInfo;
import com.beldedor.ads.manager.config.BannerConfig;
import com.beldedor.ads.manager.config.INetworkListener;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.settings.AdSettings;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.Logger;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.Util;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BannerAd implements INetworkListener {
    /**
     * Replaced with local_default when OnlineConfig.useLocalDefault is set; it is also sent as
     * __ad_id in tracking events.
     */
    private String mPlacement;
    /**
     * Held weakly so the Activity can be collected; mContext.get() may then return null.
     */
    private WeakReference<Context> mContext;
    /**
     * The one container that getBannerView returns; loaded ad views are swapped inside it, so
     * callers never need a new view.
     */
    private RelativeLayout mParentView;
    /**
     * Adapter whose view is now in the container; it is destroyed when a higher-priority adapter
     * replaces it, or in destroy().
     */
    private BannerAdapter mBannerAdapter;
    private BannerConfig mConfig;

    /**
     * Set when mRunnable found no network at all, so onNetworkChanged reloads on any network
     * coming back.
     */
    private boolean isWaitNetworkAvailable;
    /**
     * Keeps this object from being added to the network listeners more than once while it waits.
     */
    private boolean isAddNetworkListener;

    /**
     * Config index of the shown adapter; a lower index wins. 99 means nothing is shown yet, so the
     * first load below 99 is accepted. For example, index 2 shows, then index 0 replaces it, and a
     * later index 3 is ignored; an index of 99 or more is never shown.
     */
    private int mIndex = 99;

    private BeldedorBannerAdListener mBeldedorBannerAdListener;

    /**
     * Throws IllegalArgumentException on null. The config lookup runs later on a work thread, so
     * the object is returned before any load starts.
     */
    protected BannerAd(Activity context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("activity is null");
        }

        mContext = new WeakReference<>(context);
        mPlacement = placement;
        // Made here, before the work thread starts, so getBannerView and the loads share one container.
        mParentView = new RelativeLayout(context);

        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                initBannerAd();
            }
        });
    }

    protected BannerAd(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // A non-Activity context is replaced by the SDK's context, which then builds the container
        // and the adapters.
        if (!(context instanceof Activity)) {
            context = BeldedorAdsSdk.getContext();
        }

        mContext = new WeakReference<>(context);
        mPlacement = placement;
        mParentView = new RelativeLayout(context);

        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                initBannerAd();
            }
        });
    }

    /**
     * Used only when no config was found; it reruns initBannerAd once OnlineConfig reports that a
     * config has loaded.
     */
    private void createBannerConfigListener() {
        OnlineConfig.getInstance().addConfigLoadListener(new BannerConfigLoadListener() {
            @Override
            public void onConfigLoaded() {
                initBannerAd();
            }
        });
    }

    /**
     * The config key joins the ad type and the placement with an underscore.
     */
    private void initBannerAd() {

        try {
            // With useLocalDefault, every placement uses the local_default config, and the
            // placement name itself is overwritten, so later logs and tracking report
            // local_default.
            if (OnlineConfig.useLocalDefault) {
                mConfig = OnlineConfig.getInstance().getConfig(getAdType() + "_" + "local_default");
                mPlacement = "local_default";
            } else {
                mConfig = OnlineConfig.getInstance().getConfig(getAdType() + "_" + mPlacement);
            }

            // A missing config is tracked under the type "banner" or "rectangle" (any type other
            // than BANNER reports rectangle), and then the code waits for a config load.
            if (mConfig == null) {
                Map<String, String> params = new HashMap<>();
                params.put("__ad_type", getAdType() == AdFormat.BANNER ? "banner" : "rectangle");
                params.put("__ad_id", mPlacement);

                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();
                Logger.warn("横幅广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                createBannerConfigListener();
                return;
            }

            if (mParentView == null) {
                mParentView = new RelativeLayout(mContext.get());
            }

            // getTtl gives the wait before the first load for this ad type. mRunnable runs on the
            // main thread, where the adapters and views are made.
            long delay = AdSettings.getInstance().getTtl(getAdType());
            Logger.info("BannerAd: " + mPlacement + ": 根据延迟配置，" + delay + "ms后开始加载");

            Helper.runOnMainThread(mRunnable, delay);
        } catch (Throwable e) {
            TrackingHelper.build().error("BannerAd initBannerAd: " + e.getMessage());
            Logger.warn("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试");
        }
    }

    public void setBeldedorBannerAdListener(BeldedorBannerAdListener listener){
        mBeldedorBannerAdListener = listener;
    }

    /**
     * Returns the same container on every call and changes only its visibility. It is hidden while
     * the config is missing, or until the config's delay has passed since SDK init. For example,
     * with a delay of 30000 ms and init 10 s ago it is GONE. It is made visible once the delay has
     * passed, even if no ad has loaded into it yet.
     */
    public View getBannerView() {

        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }

        try {
            if (mConfig == null) {
                mParentView.setVisibility(View.GONE);
                return mParentView;
            }

            long delayTime = mConfig.getDelayTime();
            long curTime = System.currentTimeMillis();
            long initTime = BeldedorAdsSdk.getInitTimestamp();

            if (curTime - initTime >= delayTime) {
                Logger.info("BannerAd: " + mPlacement + ": 可以显示，设置视图可见");
                Logger.debug("横幅广告: " + mPlacement + "达到显示条件", null);
                mParentView.setVisibility(View.VISIBLE);
            } else {
                Logger.info("BannerAd: " + mPlacement + ": 没达到显示条件，设置视图不可见");
                Logger.debug("横幅广告: " + mPlacement + "没达到显示条件", null);
                mParentView.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage());
            TrackingHelper.build().error("BannerAd getBannerView: " + e.getMessage());
        }

        return mParentView;
    }

    @Override
    public void onNetworkChanged(boolean available, boolean isWifi) {
        if (available) {
            if (isWaitNetworkAvailable) {
                isWaitNetworkAvailable = false;
                Logger.info("BannerAd: " + mPlacement + ", 网络恢复正常，300ms后开始加载");
                Helper.runOnMainThread(mRunnable, 300);
            } else if (isWifi) {
                Logger.info("BannerAd: " + mPlacement + ", wifi网络恢复正常，300ms后开始加载");
                Helper.runOnMainThread(mRunnable, 300);
            }

            isAddNetworkListener = false;
            OnlineConfig.getInstance().removeNetworkListener(this);
        }
    }

    /**
     * Retry counts keyed by config index; a count goes back to 0 when that index loads.
     */
    private Map<Integer, Integer> mRetryMap = new HashMap<>();

    /**
     * Uses mConfig without a null check. It is posted only by initBannerAd after a config was
     * found, or by onNetworkChanged after this runnable registered the listener.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String netType = DeviceInfoHelper.getNetWorkType(BeldedorAdsSdk.getContext());
                Logger.info("BannerAd: " + mPlacement + ": only_wifi：" + mConfig.isOnlyWifi() + "，netType: " + netType);

                // With no network, this records the wait and registers for network changes instead
                // of loading.
                if (!Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
                    Logger.info(mPlacement + ": not network, return");
                    isWaitNetworkAvailable = true;

                    if (!isAddNetworkListener) {
                        isAddNetworkListener = true;
                        OnlineConfig.getInstance().addNetworkListener(BannerAd.this);
                    }

                    return;
                }

                // Without wifi, isWaitNetworkAvailable stays false, so onNetworkChanged reloads
                // only when the new network is wifi.
                if (mConfig.isOnlyWifi() && !netType.equals("wifi")) {
                    Logger.info(mPlacement + ": not wifi, return");

                    if (!isAddNetworkListener) {
                        isAddNetworkListener = true;
                        OnlineConfig.getInstance().addNetworkListener(BannerAd.this);
                    }

                    return;
                }

                ArrayList<AffInfo> adapters = mConfig.getAdapters();
                Logger.info("BannerAd: " + mPlacement + ": 开始请求联盟广告，联盟数: " + adapters.size());

                // All adapters start loading together, not one after another. The list order
                // matters only in addAdView, where a lower index wins.
                for (int i = 0; i < adapters.size(); i++) {
                    AffInfo affInfo = adapters.get(i);
                    Logger.info("BannerAd: " + mPlacement + ": AffInfo json: " + affInfo);

                    // The index is the config position, so a skipped network leaves a gap, but the
                    // priorities stay as the config lists them.
                    int index = i;
                    BannerAdapter adapter = BannerFactory.create(mContext.get(), affInfo.network);

                    // A network the factory cannot build is skipped, and it never appears in
                    // mRetryMap.
                    if (adapter == null) {
                        Logger.debug("BannerFactory return null with: " + affInfo.network, null);

                        continue;
                    }

                    adapter.setAffInfo(affInfo);
                    adapter.setAdType(getAdType());
                    adapter.setBannerListener(new BannerListener() {
                        @Override
                        public void onClicked() {
                            // A click is forwarded to the app listener and then tracked, with the
                            // network label URL-encoded as UTF-8.
                            try {
                                Logger.info("BannerAd: " + mPlacement + " onClicked " + adapter.getAffInfo().network);
                                if(mBeldedorBannerAdListener != null){
                                    mBeldedorBannerAdListener.onClicked();
                                }

                                Map<String, String> params = new HashMap<>();

                                if (adapter != null && adapter.getAffInfo() != null && adapter.getAffInfo().label != null) {
                                    params.put("__aff_info", URLEncoder.encode(adapter.getAffInfo().label, "UTF-8"));
                                }
                                params.put("__ad_id", mPlacement);

                                TrackingHelper.build().setKey("_NEW_BRA_CLICK").addParams(params).log();
                            } catch (Throwable e) {
                                Logger.error(e.getMessage());
                                TrackingHelper.build().error("BannerAd mRunnable onClicked: " + e.getMessage());
                            }
                        }
                    });

                    loadBanner(index, adapter);
                }
            } catch (Throwable e) {
                Logger.error(e.getMessage());
                TrackingHelper.build().error("BannerAd mRunnable: " + e.getMessage());
            }
        }
    };

    /**
     * 广告加载
     */
    private void loadBanner(final int index, final BannerAdapter adapter) {

        // A new callback is set on every call, including retries from retryLoad, which reuse the
        // same adapter and index.
        try {
            Logger.info("BannerAd: " + mPlacement + ": index=" + index + "，联盟" + adapter.getAffInfo().network + "开始加载");
            adapter.setLoadCallback(new BannerLoadCallback() {
                @Override
                public void onLoaded() {
                    try {
                        Logger.info("BannerAd: " + mPlacement + ": onLoaded " + adapter.getAffInfo().network);
                        // Resetting the count means a later failure starts again from the first
                        // retry delay.
                        mRetryMap.put(index, 0);
                        addAdView(index, adapter);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Logger.error(e.getMessage());
                        TrackingHelper.build().error("BannerAd loadBanner onLoaded: " + e.getMessage());
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        Logger.info("BannerAd: " + mPlacement + ": onError " + adapter.getAffInfo().network + "\nmessage: " + message);
                        retryLoad(index, adapter);
                    } catch (Throwable e) {
                        Logger.error(e.getMessage());
                        TrackingHelper.build().error("BannerAd loadBanner onError: " + e.getMessage());
                    }
                }
            });
            // Starts the load; its result comes to the callback set above.
            adapter.load();
        } catch (Throwable e) {
            Logger.error(e.getMessage());
            TrackingHelper.build().error("BannerAd loadBanner: " + e.getMessage());
        }

    }

    /**
     * Only a lower index than the shown one takes over. An equal index, such as the shown adapter
     * loading again, is ignored. The old views are removed and the old adapter destroyed before
     * the new view is added.
     */
    private void addAdView(int index, BannerAdapter adapter) {
        if (mParentView != null && index < mIndex) {
            Logger.info("BannerAd: " + mPlacement + ": 当前联盟优先级更高，替换优先级低的联盟, 联盟：" + adapter.getAffInfo().network);

            mParentView.removeAllViews();

            if (mBannerAdapter != null) {
                mBannerAdapter.destroy();
            }

            mIndex = index;
            mBannerAdapter = adapter;

            // The ad view wraps its content and is centred horizontally in the container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mParentView.addView(adapter.getView(), layoutParams);

            long delayTime = mConfig.getDelayTime();
            long curTime = System.currentTimeMillis();
            long initTime = BeldedorAdsSdk.getInitTimestamp();

            // This is the same delay check as getBannerView. onDisplayed and the show event fire
            // only when it passes here; if getBannerView makes the view visible later, neither one
            // fires.
            if (curTime - initTime >= delayTime) {
                Logger.info("BannerAd: " + mPlacement + ": 可以显示，设置视图可见，index=" + mIndex);
                mParentView.setVisibility(View.VISIBLE);
                if(mBeldedorBannerAdListener != null){
                    mBeldedorBannerAdListener.onDisplayed();
                }

                try {
                    Map<String, String> params = new HashMap<>();

                    if (mBannerAdapter != null && mBannerAdapter.getAffInfo() != null && mBannerAdapter.getAffInfo().label != null) {
                        params.put("__aff_info", URLEncoder.encode(mBannerAdapter.getAffInfo().label, "UTF-8"));
                    }
                    params.put("__ad_id", mPlacement);

                    TrackingHelper.build().setKey("_NEW_BRA_SHOW").addParams(params).log();
                } catch (Throwable throwable) {
                }
            } else {
                Logger.info("BannerAd: " + mPlacement + ": 没达到显示条件，设置视图不可见，index=" + mIndex);
                mParentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The delay is chosen by the count before it is raised. For example, with a maximum of 3,
     * failures schedule retries with getRetryDelay(0), (1) and (2), and a fourth failure stops
     * retrying. A success resets the count.
     */
    private void retryLoad(final int index, final BannerAdapter adapter) {

        int maxRetryCount = AdSettings.getInstance().getMaxRetryCount();
        int retryCount = 0;

        // A missing entry means this index has not failed yet, so the count starts at 0.
        if (mRetryMap.get(index) != null) {
            retryCount = mRetryMap.get(index);
        }

        if (retryCount >= maxRetryCount) {
            return;
        }

        long delay = AdSettings.getInstance().getRetryDelay(retryCount);

        retryCount++;
        mRetryMap.put(index, retryCount);

        Logger.info("BannerAd: " + mPlacement + ": index: " + index + ": " + delay + "ms后重试");

        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("BannerAd: " + mPlacement + ": index: " + index + ": 重试开始");
                loadBanner(index, adapter);
            }
        }, delay);
    }


    /**
     * Destroys only the adapter now shown in the container.
     */
    public void destroy() {
        if (mBannerAdapter != null) {
            mBannerAdapter.destroy();
        }
    }

    /**
     * Each subclass picks the format. It builds the config key, chooses the load delay and is
     * passed on to each adapter.
     */
    public abstract AdFormat getAdType();

    /**
     * Gives initBannerAd's wait for a config a type of its own within OnlineConfig's listener
     * interface.
     */
    public interface BannerConfigLoadListener extends OnlineConfig.ConfigLoadListener {
        void onConfigLoaded();
    }
}
